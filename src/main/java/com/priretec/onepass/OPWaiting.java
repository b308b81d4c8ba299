/*
 * Compound view that inflates a waiting layout into itself and plays a frame animation while a
 * response is pending. Both constructors go through init. In the layout editor, init inflates the
 * packaged op_waiting layout and stops there. At runtime, it looks up the layout and child views
 * by name, then takes the image's background as the animation and starts it. startAnimation and
 * stopAnimation drive that same drawable afterwards, and a static helper reads int[] resource
 * arrays by field name through reflection.
 */
package com.priretec.onepass;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.application.RpContext;
import com.priretec.onepass.sdk.R;

import java.lang.reflect.Field;

/**
 * OnePass Severice에서 결과를 응답 받기 전 대기화면을 보여주는 class
 *
 */
public class OPWaiting extends LinearLayout {
	/**
	 * Shared first logger argument for every log call in this class.
	 */
	private static final String defaultTag = "";

	private View rootView;

	/**
	 * Set only when the image view is found at runtime; it stays null in the layout editor or when
	 * that view is missing.
	 */
	private AnimationDrawable animation = null;

	public OPWaiting(Context context) {
		super(context);
		init(context, null);
	}
	
	public OPWaiting(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		String tag = RpContext.decodeXorString("");
		String methodName = UAFProcessor.xorDecode("");
		OnePassLogger.d(defaultTag, tag, methodName);
		
		// Get the LayoutInflater service 
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(RpContext.decodeXorString(""));

        // The editor path uses the compiled R reference and returns before any by-name lookup,
        // animation or typeface work.
        if(isInEditMode()) {
        	inflater.inflate(R.layout.op_waiting, this, true);
        	methodName = UAFProcessor.xorDecode("");
			tag = RpContext.decodeXorString("");
			OnePassLogger.d(defaultTag, methodName, tag);
        	return;
        }
		
        // Register the layout view 
		rootView = inflater.inflate(RaonUtil.getResourceId(UAFProcessor.xorDecode(""), RpContext.decodeXorString(""), context), this, true); 
        ImageView ivWaitingMain = (ImageView)rootView.findViewById(RaonUtil.getResourceId(UAFProcessor.xorDecode(""), RpContext.decodeXorString(""), context));
        if(ivWaitingMain != null) {
			// The background must be an AnimationDrawable, because any other drawable type makes
			// this cast throw.
			animation = (AnimationDrawable) ivWaitingMain.getBackground();
        }
        
        // Get attributes from XML and set text view
        if(attrs != null) {
	        TextView tvWaitingText = (TextView)rootView.findViewById(RaonUtil.getResourceId(UAFProcessor.xorDecode(""), RpContext.decodeXorString(""), context));
			if(tvWaitingText != null) {
				RaonUtil.applyTypeface(context, tvWaitingText, true);
			}
        }
        
		if(animation != null) {
			animation.start();
		}
		
		tag = UAFProcessor.xorDecode("");
		methodName = RpContext.decodeXorString("");
		OnePassLogger.d(defaultTag, tag, methodName);
	}

	
	/**
	 * Start OPWaiting animation
	 */
	public void startAnimation() {
		animation.start();
	}
	
	/**
	 * Stop OPWaiting animation
	 */
	public void stopAnimation() {
		animation.stop();
	}
	
	
	/**
	 * 문자열로 정의된 변수 이름을 이용하여 resource id를 얻어오는 함수
	 * @return resource id를 가지고 있는 int[] 배열
	 */
	public static final int[] getResourceIntArray(Context context, String className) {

		try {
			String methodName = UAFProcessor.xorDecode("");
			String log = context.getPackageName() + RpContext.decodeXorString("");
			OnePassLogger.i(defaultTag,methodName,log);

			// The class is found from the context's package name plus a fixed suffix, so the
			// result depends on which app's context is passed in.
			Class<?> clazz = Class.forName(context.getPackageName()+UAFProcessor.xorDecode(""));
			Field fields[] = clazz.getFields();
			for(Field field:fields) {
				if(!field.getName().equals(className)) {
					continue;
				}
				
				// field.get(null) reads a static field. An instance field or a non-int[] value
				// throws, is caught below, and gives null.
				int[] intArray = (int[])field.get(null);
				
				methodName = RpContext.decodeXorString("");
				String tag = UAFProcessor.xorDecode("");
				OnePassLogger.d(defaultTag, methodName, tag);
				
				return intArray;
			}
		} catch(Throwable t) {
			String methodName = RpContext.decodeXorString("");
			String tag = UAFProcessor.xorDecode("");
			String log = new StringBuilder()
					.insert(0, tag)
					.append(t.getMessage())
					.toString();
			OnePassLogger.e(defaultTag,methodName,log);
		}
		
		
		String methodName = RpContext.decodeXorString("");
		String tag = UAFProcessor.xorDecode("");
		OnePassLogger.d(defaultTag,methodName,tag);
		
		return null;
	}

	

}
