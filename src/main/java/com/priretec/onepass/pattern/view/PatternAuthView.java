/*
 * A LinearLayout that hosts a PatternView, takes each finished drawing in setPatternDetected and
 * routes it by nPatternMode into a two-draw registration flow, a single-draw authentication flow
 * or a multi-step change flow. Work is handed on by scheduling PatternTimer objects tagged with
 * the PATTERN_* action codes. resultAuthentication, resultRegistration, resultChange,
 * reInputPattern and patternError take results back in: they update the wrong count, schedule a
 * reset or a lockout and report to the AuthenViewResult callback. Callers must supply the
 * callback, and for most flows the add-info bundle, before a pattern is drawn, because the paths
 * that use them do not check for null. The LockManager and PatternDesign singletons supply
 * hashing, requests and limits, while the static timer fields are shared by every instance.
 */
package com.priretec.onepass.pattern.view;

import helper.BundleHelper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.asm.context.LocalFailCountContext;
import com.priretec.onepass.pattern.R;
import com.priretec.onepass.pattern.api.PatternDesign;
import com.priretec.onepass.pattern.api.PatternManager;
import com.priretec.onepass.pattern.core.LockManager;
import com.priretec.onepass.pattern.core.PatternSvrResultCode;
import com.priretec.onepass.pattern.core.AuthenViewResult;
import com.priretec.onepass.pattern.core.SecureWipe;
import com.priretec.onepass.pattern.PatternUiHelper;
import com.priretec.onepass.pattern.patternlock.PatternView;
import com.priretec.onepass.pattern.patternlock.StringTable;
import com.priretec.onepass.pattern.patternlock.DisplayMode;
import com.priretec.onepass.pattern.patternlock.PatternCell;

import java.util.Arrays;
import java.util.List;

/**
 * The attribute-taking constructors inflate the layout, wire the listeners and may start the
 * standby timer at once through initView. The one-argument constructor does none of this, so
 * methods that touch patternView, patternDesign or lockManager need one of the other constructors.
 */
public class PatternAuthView extends LinearLayout {

	private static final String CLASS_NAME = "";

	private static final String TAG = "";

	// 패턴 모드
	public static final int MODE_TITLE       = 0;
	/**
	 * MODE_TITLE, MODE_CONTENT, MODE_DESC, MODE_TTS and MODE_REG_TEXT label the text slot passed
	 * to AuthenMessage. MODE_CANCEL_TTS, MODE_AUTH_TEXT and MODE_REMOVE_DESC are also values that
	 * setMode stores and setPatternDetected switches on, selecting registration, authentication or
	 * change respectively.
	 */
	public static final int MODE_CONTENT     = 1;
	public static final int MODE_DESC        = 2;
	public static final int MODE_TTS         = 3; // TTS
	public static final int MODE_CANCEL_TTS  = 4; // TTS 취소
	public static final int MODE_AUTH_TEXT   = 5; // 패턴 인증에 사용될 텍스트
	public static final int MODE_REG_TEXT    = 6; // 패턴 등록에 사용될 텍스트
	public static final int MODE_REMOVE_DESC = 7; // 패턴 글자 지우기

	public static final String BIO_PATTERN_AAID	= "";

	/////////////////////////// ASM returning value //////////////////////////////
	private static final short ASMHELPER_SUCCESS      = 0;      // 성공
	private static final short ASMHELPER_CANCEL       = 1;      // 취소
	private static final short ASMHELPER_FAILED       = 2;      // 인증실패
	private static final short ASMHELPER_NOTRID		  = 102;    // rid 없음
	private static final short ASMHELPER_LICENSEERROR = 252;    // license 만료
	private static final short ASMHELPER_TIMEOVER     = 253;    // timeover
	private static final short ASMHELPER_TRYCOUNTOVER = 254;    // trycountover
	private static final short ASMHELPER_UNKNOWN      = 255;    // unknown
	/////////////////////////////////////////////////////////////////////////////

	int nPatternMode = MODE_AUTH_TEXT;
	/**
	 * Stored by every constructor before initView runs, which matters because initView resolves
	 * its layout and view ids through getResourceId, which reads this field.
	 */
	private Context mContext;
	
	/**
	 * Assigned in initView from the inflated layout. Every public styling setter below forwards
	 * straight to it without a null check.
	 */
	PatternView patternView;
	PatternUiHelper patternUiHelper;
	PatternDesign patternDesign;
	LockManager lockManager;

	/**
	 * Supplied through setAddInfo. Its lookup chooses between the handler-driven lock manager
	 * requests and the synchronous ones in authentication, regist and resultAuthentication, and it
	 * is forwarded to change timers and to the fail-count report. Those first two methods
	 * dereference it directly, so it must be set before an authentication result arrives.
	 */
	private Bundle mAddInfo;

	/**
	 * Receives every message and result this view produces; it must be set through
	 * setAuthenViewResult before any drawing, since no call on it checks for null.
	 */
	AuthenViewResult iAuthenViewResult = null;

	/**
	 * Action codes handed to PatternTimer. PATTERN_REGIST, PATTERN_AUTH_LOCAL,
	 * PATTERN_AUTH_REMOTE, PATTERN_CHANGE and PATTERN_CHANGE_VERIFY travel with a pattern buffer,
	 * PATTERN_RESET carries none, and PATTERN_TRYCOUNT_OVER carries the result array plus an
	 * optional bundle.
	 */
	private static final int PATTERN_RESET         = 0;
	private static final int PATTERN_REGIST        = 1;
	private static final int PATTERN_AUTH_LOCAL    = 2;
	private static final int PATTERN_AUTH_REMOTE   = 3;
	private static final int PATTERN_TRYCOUNT_OVER = 4;
	private static final int PATTERN_NOTICE        = 5;
	private static final int PATTERN_FINISH        = 6;
	private static final int PATTERN_CHANGE        = 7;
	private static final int PATTERN_CHANGE_VERIFY = 8;

	/**
	 * Compared with patternDesign.getMaxWrongCnt(). Reaching the maximum sends control to
	 * doOverMaxWrongCnt or to the lockout branch of resultChange, and the result paths push the
	 * new value to lockManager.setWrongCount.
	 */
	int nWrongCnt = 0; // 틀린회수

	/**
	 * Cells of the current drawing. setPatternDetected reads its size first and then derives both
	 * the bracketed code buffer and the digit string from it, so it must hold the finished drawing
	 * when that method runs.
	 */
	List<PatternCell> pattern;

	/**
	 * Step counter shared by the registration and change flows. Registration uses 0 for the first
	 * draw and greater than 0 for the confirming draw. Change uses 0 for the old pattern, 1 for
	 * the new pattern and 2 for its confirmation.
	 */
	int nPatternCnt = 0; // 인증 카운트

	/**
	 * Set to true each time a clear, next-step or action timer is scheduled from the drawing
	 * flows.
	 */
	boolean isTimerStarted = false;
	
	/**
	 * Static, so one reference is shared by every PatternAuthView. Starting an authentication or
	 * change here replaces whatever timer another instance stored in it.
	 */
	static PatternTimer timer;
	/**
	 * Created in initView only when the standby setting is nonzero, and restarted by setTimer.
	 * Being static, a later initView replaces the timer held for earlier instances.
	 */
	private static PatternTimer standbyTimer;
	
	/**
	 * SHA-256 hash of the first registration drawing, kept so the confirming drawing can be
	 * compared by hash instead of by keeping the raw pattern.
	 */
	private String strPrevPatternHash;
	/**
	 * Hash of the old pattern in the change flow, compared with strSecondPatternHash when the
	 * design forbids reusing the old pattern. It is cleared after a confirmed change.
	 */
	private String strFristPatternHash;
	/**
	 * Hash of the new pattern in the change flow. The confirming drawing must produce the same
	 * value before a PATTERN_CHANGE timer is started.
	 */
	private String strSecondPatternHash;

	/**
	 * Bio auth hash of the old pattern, loaded alongside strFristPatternHash and attached to the
	 * PATTERN_CHANGE timer.
	 */
	private String strFristPatternAuthBioHash;
	
	/**
	 * True while a drawing has been accepted and its outcome is pending, or while input is locked
	 * after too many failures. Callers read it through isPatternInputed().
	 */
	boolean isPatternInputed = false;


	/**
	 * Only one clear timer is kept. Every path that schedules a new one cancels the previous one
	 * first, so an older reset cannot fire in the middle of the next attempt.
	 */
	PatternTimer mClearTimer = null; // clear 시키기 위함

	private boolean mEnableTouch = true;

	/**
	 * Both handlers are built with this view. failAuthHandler is passed to the fail-count report,
	 * and mAuthenPatternHandler is installed on the lock manager before each asynchronous request.
	 */
	private OPHandler failAuthHandler    = new FailAuthHandler(this);
	private OPHandler mAuthenPatternHandler = new AuthenPatternHandler(this);

	/**
	 * Only the context is stored here. No layout is inflated and no timers or listeners are set
	 * up.
	 */
	public PatternAuthView(Context context) {
		super(context);

		OnePassLogger.d(TAG, CLASS_NAME, StringTable.get(""));
		mContext = context;
		OnePassLogger.d(TAG, CLASS_NAME, PatternSvrResultCode.get(""));
	}

	/**
	 * This constructor runs initView but does not read styled attributes.
	 */
	public PatternAuthView(Context context, AttributeSet attrs) {
		super(context, attrs);

		OnePassLogger.d(TAG, CLASS_NAME, StringTable.get(""));
		mContext = context;
		initView();
		OnePassLogger.d(TAG, CLASS_NAME, PatternSvrResultCode.get(""));
	}

	public PatternAuthView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		OnePassLogger.d(TAG, CLASS_NAME, StringTable.get(""));
		mContext = context;
		initView();
		getAttrs(attrs);
		OnePassLogger.d(TAG, CLASS_NAME, PatternSvrResultCode.get(""));
	}

    @TargetApi(21)
	public PatternAuthView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		OnePassLogger.d(TAG, CLASS_NAME, StringTable.get(""));
		mContext = context;
		initView();
		getAttrs(attrs, defStyleRes);
		OnePassLogger.d(TAG, CLASS_NAME, PatternSvrResultCode.get(""));
	}

	/**
	 * Obtains the PatternView styleable attributes for the given set and passes them to
	 * setTypeArray.
	 */
	private void getAttrs(AttributeSet attrs) {
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PatternView);
		setTypeArray(typedArray);
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
	}
	
	/**
	 * Passes the int argument as the default style attribute, with 0 as the default style
	 * resource.
	 */
	private void getAttrs(AttributeSet attrs, int defStyleAttr) {
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PatternView, defStyleAttr, 0);
		setTypeArray(typedArray);
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
	}
	
	private void setTypeArray(TypedArray typedArray) {

	}

	/**
	 * Convenience form that passes a null bundle, so a lockout reached from here starts the
	 * over-count timer without a bundle.
	 */
	public void resultAuthentication(final boolean isResult, final char[] arrayResultBySVPP, final int nWrongCntBySvpp, final byte[] arrayResultBySvppAddInfo) {
		resultAuthentication(isResult, arrayResultBySVPP, nWrongCntBySvpp, arrayResultBySvppAddInfo, null);
	}
	
	/**
	 * Handles the outcome of one authentication attempt. On success it either reports immediately
	 * or schedules a remote step. On failure it updates nWrongCnt, then locks out through
	 * doOverMaxWrongCnt or schedules a reset with retry messages and reports the failure.
	 */
	public void resultAuthentication(final boolean isResult, final char[] arrayResultBySVPP, final int nWrongCntBySvpp, final byte[] arrayResultBySvppAddInfo, final Bundle bundle) {
		OnePassLogger.d(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
				
		String strMethod = PatternSvrResultCode.get("");
		BundleHelper.appendAndLog(new StringBuilder().insert(0, StringTable.get("")).append(isResult)
				.append(PatternSvrResultCode.get("")).append(nWrongCntBySvpp)
				.append(StringTable.get("")), nWrongCnt, TAG, strMethod);

		// Input is disabled on success so that no second drawing can start while the success is
		// being reported or the remote step is pending.
		if(isResult) {
			isPatternInputed = true;
			patternView.setInputEnabled(false);

			// When the bundle value matches, the lock manager result callback receives code 5 with
			// the add-info bytes and the view reports success at once with a count of 0. Otherwise
			// a remote authentication is scheduled. A null value from the bundle fails the
			// comparison and takes the else branch.
			if ("".equals(mAddInfo.getString(""))) {
				lockManager.getiAuthenPatternResult().patternResult(5, arrayResultBySvppAddInfo, -1, null);
				// iAuthenViewResult
				iAuthenViewResult.AuthenResult(isResult, nPatternMode, 0, null);
			}
			else {
				// The remote step is deferred through a PATTERN_AUTH_REMOTE timer that carries the
				// SVPP result array.
				PatternTimer.start(new PatternTimer(this, 100, 100, PATTERN_AUTH_REMOTE, arrayResultBySVPP, null));
			}	
		}
		else {
			isPatternInputed = false;
			
			// In the matching branch the count comes from the SVPP result. Otherwise it is counted
			// here. For example, with a local count of 2 the else branch makes it 3.
			if ("".equals(mAddInfo.getString(""))) {
				nWrongCnt = nWrongCntBySvpp;
			}
			else {
				nWrongCnt++;
			}
			
			patternView.setDisplayMode(DisplayMode.DEFAULT);
			
			// With a maximum of 5, a count of 4 that becomes 5 takes the lockout path and returns
			// early, so AuthenResult and setWrongCount below are not called from here;
			// doOverMaxWrongCnt sets the wrong count itself.
			if (nWrongCnt >= patternDesign.getMaxWrongCnt()) {
				OnePassLogger.i(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
				
				doOverMaxWrongCnt(arrayResultBySVPP, bundle);
				
				OnePassLogger.d(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
				return;
			}
			else {
				OnePassLogger.i(TAG, PatternSvrResultCode.get(""), StringTable.get("") + nWrongCnt + PatternSvrResultCode.get("") + patternDesign.getMaxWrongCnt() + StringTable.get(""));
				
				// Cancel-then-replace keeps a single pending reset. The drawn error stays visible
				// until the new clear timer fires.
				if (mClearTimer != null)
					PatternTimer.cancel(mClearTimer);
				
				mClearTimer = new PatternTimer(this, 2000, 2000, PATTERN_RESET, null, null);
				PatternTimer.start(mClearTimer);
				// The description slot gets the lock manager message, and three TTS messages then
				// announce the failure together with the count against the maximum.
				iAuthenViewResult.AuthenMessage(MODE_DESC, lockManager.getMessage(), nWrongCnt);
				// tts
				setTTS(getResources().getString(getResourceId(PatternSvrResultCode.get(""), StringTable.get(""))) + 
					   getResources().getString(getResourceId(PatternSvrResultCode.get(""), StringTable.get(""))));
				setTTS(lockManager.getMessage() + PatternSvrResultCode.get("") + nWrongCnt + StringTable.get("") + patternDesign.getMaxWrongCnt() + PatternSvrResultCode.get(""));
				setTTS(getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))));
			}
			// iAuthenViewResult
			iAuthenViewResult.AuthenResult(isResult, nPatternMode, nWrongCnt, null);
			// Publishes the updated count to the lock manager after the view has reported the
			// failure.
			lockManager.setWrongCount(nWrongCnt);
		}
		
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
	}

	/**
	 * 인증 로직 수행
	 */
	final void authentication(final char[] arrayInputPattern, final char[] arrayInputPattern2) {
		OnePassLogger.d(TAG, PatternSvrResultCode.get(""), StringTable.get(""));

		// A null or empty pattern is logged and ignored, so no result callback fires for it.
		if (arrayInputPattern == null || arrayInputPattern.length <= 0) {
			OnePassLogger.w(TAG, PatternSvrResultCode.get(""), StringTable.get(""));			
			OnePassLogger.d(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
			return;			
		}

		try {
			// In this branch the request is asynchronous. The handler is installed first so the
			// lock manager can deliver the outcome to mAuthenPatternHandler, and the method
			// returns without calling resultAuthentication.
			if ("".equals(mAddInfo.getString(""))) {
				OnePassLogger.i(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
				lockManager.setAuthenPatternHandler(mAuthenPatternHandler);
				lockManager.reqLocalBioRemoteAuth(arrayInputPattern, false);

				OnePassLogger.d(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
				return;
			}

			// Synchronous path: a success is passed straight to resultAuthentication with -1 as
			// the SVPP count, which is ignored there because that branch counts locally.
			boolean isSuccess = lockManager.reqLocalRemoteAuth(arrayInputPattern, false);
			if (isSuccess) {
				resultAuthentication(isSuccess, arrayInputPattern2, -1, null);
			}
			else {
				// When failures must be reported to the server, the fail-count context is sent
				// with failAuthHandler and resultAuthentication is not called here. Otherwise the
				// failure is handled locally at once.
				if (PatternManager.isSendFailAuthToServer() == true) {
					OnePassLogger.i(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
					new LocalFailCountContext().sendToServerFailAuth(mContext, mAddInfo, failAuthHandler);
				}
				else {
					resultAuthentication(isSuccess, arrayInputPattern2, -1, null);
				}
			}

		} catch (Exception e) {
			String strMethod = PatternSvrResultCode.get("");
			BundleHelper.logException(e, new StringBuilder().insert(0, StringTable.get("")), TAG, strMethod);
		}

		OnePassLogger.d(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
	}

	/**
	 * Rejects an easy pattern while registering a bio pattern.
	 */
	private void bioEasyPatternCompare() {
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

		// The drawing is rejected, so input is reopened and the title and content slots are
		// switched to the reset prompts.
		isPatternInputed = false;

		iAuthenViewResult.AuthenMessage(MODE_TITLE, patternUiHelper.getTitleReset(), nWrongCnt);
		iAuthenViewResult.AuthenMessage(MODE_CONTENT, patternUiHelper.getPromptCancel(), nWrongCnt);
				
		// The text depends on the step reached. At 1 the first-input guide is shown, at 2 the
		// retry guide plus an extra TTS part. Any other value sends no description or TTS.
		if(nPatternCnt == 1){
			OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

			iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getGuideFirst(), nWrongCnt);
			iAuthenViewResult.AuthenMessage(MODE_TTS, 
					getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) + 
					getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
					patternUiHelper.getGuideFirst() +
					patternUiHelper.getSuffix(), nWrongCnt);
		}
		else if (nPatternCnt == 2){
			OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

			iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getGuideRetry(), nWrongCnt);
			// tts 한번 더 재생
			iAuthenViewResult.AuthenMessage(MODE_TTS,
					getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
					getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
					patternUiHelper.getGuideRetry() +
					getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
					patternUiHelper.getSuffix(), nWrongCnt);
		}

		patternView.setDisplayMode(DisplayMode.DEFAULT);
		if (mClearTimer != null)
			PatternTimer.cancel(mClearTimer);

		// The 3000 clear timer lets the guide be read before the grid clears. Setting nPatternCnt
		// to 1 makes the next drawing count as a new pattern in the change flow, not as the old
		// pattern again.
		mClearTimer = new PatternTimer(this, 3000, 3000, PATTERN_RESET, null, null);
		isTimerStarted = true;
		PatternTimer.start(mClearTimer);
		nPatternCnt = 1;		

		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
	}

	final void change(final char[] arrayInputPattern, String strPassedNewPatternHash, char[] arrayNewPattern, final Bundle oldPatternBundle) {
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

		// Both guards return without calling the lock manager. Otherwise the handler is installed
		// before reqChange so the change result comes back through mAuthenPatternHandler.
		if (strPassedNewPatternHash.equals("") == true) {
			OnePassLogger.w(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
			OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
			return;				
		}

		if (arrayNewPattern.equals("") == true) {
			OnePassLogger.w(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
			OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
			return;	
		}

		lockManager.setAuthenPatternHandler(mAuthenPatternHandler);

		// The old pattern's stored value is read from the bundle and passed along with the current
		// input, the new hash and the new pattern.
		lockManager.reqChange(arrayInputPattern, strPassedNewPatternHash, arrayNewPattern, oldPatternBundle.getString(""));

		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
	}

	/**
	 * Verifies the old pattern asynchronously, installing the handler first for the same reason as
	 * in change; the verify value comes from the given bundle.
	 */
	final void changeVerify(final char[] arrayInputOldPattern, final Bundle verifyPatternBundle) {
		OnePassLogger.d(TAG, PatternSvrResultCode.get(""), StringTable.get(""));

		lockManager.setAuthenPatternHandler(mAuthenPatternHandler);

		lockManager.reqChangeVerify(arrayInputOldPattern, verifyPatternBundle.getString(""));

		OnePassLogger.d(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
	}

	/**
	 * Locks input after the maximum wrong count. Sending results is turned off, isPatternInputed
	 * is set so the view reports input as taken, the view is disabled, and a PATTERN_TRYCOUNT_OVER
	 * timer carrying the result array and bundle is started with a wait of 1500.
	 */
	final void doOverMaxWrongCnt(final char[] arrayResultBySVPP, Bundle bundle) {
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

		lockManager.setSendResult(false);
		
		isPatternInputed = true;

		patternView.setEnabled(false);

		int nWaitTime = 1500;

		PatternTimer overTimer = new PatternTimer(this, nWaitTime , nWaitTime, PATTERN_TRYCOUNT_OVER, arrayResultBySVPP, null);
		overTimer.setBundle(bundle);
		PatternTimer.start(overTimer);

		// TTS announces the failure message followed by the count against the maximum, for example
		// 5 of 5, and the description slot then shows the same failure message.
		setTTS(getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
			   getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) + 
			   patternUiHelper.getFailMessage() + StringTable.get("") + nWrongCnt + PatternSvrResultCode.get("") + patternDesign.getMaxWrongCnt() + StringTable.get(""));
		
		// Wrong message
		iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getFailMessage(), nWrongCnt);

		OnePassLogger.w(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
		lockManager.setWrongCount(nWrongCnt);

		OnePassLogger.d(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
	}

	/**
	 * Rejects a drawing that matches an entry of patternDesign.getPatternList() during
	 * registration, shows the first or retry guide, and clears the grid. Setting nPatternCnt to 0
	 * makes the next drawing a new first registration pattern.
	 */
	private void easyPatternCompare() {
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

		isPatternInputed = false;

		iAuthenViewResult.AuthenMessage(MODE_TITLE, patternUiHelper.getTitleInput(), nWrongCnt);
		iAuthenViewResult.AuthenMessage(MODE_CONTENT, patternUiHelper.getSuffix(), nWrongCnt);
		
		// The first-attempt guide is used when nothing was stored yet. Any other step gets the
		// retry guide with an extra TTS part.
		if (nPatternCnt == 0) {
			iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getGuideFirst(), nWrongCnt);

			iAuthenViewResult.AuthenMessage(MODE_TTS,
					getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) + 
					getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
					patternUiHelper.getGuideFirst() +
					patternUiHelper.getSuffix(), nWrongCnt);
			
			OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
		}
		else {
			iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getGuideRetry(), nWrongCnt);
			
			OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

			iAuthenViewResult.AuthenMessage(MODE_TTS,
					getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
					getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
					patternUiHelper.getGuideRetry() +
					getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
					patternUiHelper.getSuffix(), nWrongCnt);
		}

		patternView.setDisplayMode(DisplayMode.DEFAULT);
		if (mClearTimer != null)
			PatternTimer.cancel(mClearTimer);

		mClearTimer = new PatternTimer(this, 3000, 3000, PATTERN_RESET, null, null);
		isTimerStarted = true;
		PatternTimer.start(mClearTimer);
		nPatternCnt = 0;

		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
	}

	/**
	 * get inputted char array value
	 */
	private char[] getInputString(List<PatternCell> arrayListInputPattern) {
		// Converts each drawn cell to the digit '1' to '9' of the reference code it equals. A cell
		// matching none leaves '\0' at its position, and the result length always equals the
		// number of cells.
		char[] nPattern1 = { };
		char[] nPattern2 = { };
		char[] nPattern3 = { };
		char[] nPattern4 = { };
		char[] nPattern5 = { };
		char[] nPattern6 = { };
		char[] nPattern7 = { };
		char[] nPattern8 = { };
		char[] nPattern9 = { };

		char[] arrInputStringPattern = new char[arrayListInputPattern.size()];
		char[] arrInputCodePattern;

		// Each cell code is wiped as soon as it has been compared, and the reference arrays are
		// wiped after the loop, so only the digit array leaves the method.
		for (int i = 0; i < arrayListInputPattern.size(); i++) {
			arrInputCodePattern = arrayListInputPattern.get(i).getCode();

			if (Arrays.equals(nPattern1, arrInputCodePattern)) {
				arrInputStringPattern[i] = '1';
			}
			else if (Arrays.equals(nPattern2, arrInputCodePattern)) {
				arrInputStringPattern[i] = '2';
			}
			else if (Arrays.equals(nPattern3, arrInputCodePattern)) {
				arrInputStringPattern[i] = '3';
			}
			else if (Arrays.equals(nPattern4, arrInputCodePattern)) {
				arrInputStringPattern[i] = '4';
			}
			else if (Arrays.equals(nPattern5, arrInputCodePattern)) {
				arrInputStringPattern[i] = '5';
			}
			else if (Arrays.equals(nPattern6, arrInputCodePattern)) {
				arrInputStringPattern[i] = '6';
			}
			else if (Arrays.equals(nPattern7, arrInputCodePattern)) {
				arrInputStringPattern[i] = '7';
			}
			else if (Arrays.equals(nPattern8, arrInputCodePattern)) {
				arrInputStringPattern[i] = '8';
			}
			else if (Arrays.equals(nPattern9, arrInputCodePattern)) {
				arrInputStringPattern[i] = '9';
			}

			// 사용 끝난 버퍼 삭제
			SecureWipe.wipe(arrInputCodePattern);
		}

		// 사용끝난 버퍼 삭제
		SecureWipe.wipe(nPattern1);
		SecureWipe.wipe(nPattern2);
		SecureWipe.wipe(nPattern3);
		SecureWipe.wipe(nPattern4);
		SecureWipe.wipe(nPattern5);
		SecureWipe.wipe(nPattern6);
		SecureWipe.wipe(nPattern7);
		SecureWipe.wipe(nPattern8);
		SecureWipe.wipe(nPattern9);

		return arrInputStringPattern; 
	}

	private char[] getPatternCharArray() {
		// The size assumes 14 chars per cell code, plus the brackets and a two-char separator
		// between cells. For 4 cells that is 1 + 56 + 6 + 1 = 64. setPatternDetected only calls
		// this after the minimum-length check.
		final char[] arrInputPattern = new char[1 + (14 * pattern.size()) + 2 * (pattern.size() - 1) + 1];

		int nStartPoint = 0;

		arrInputPattern[nStartPoint++] = '[';

		int nCounter = 0;
		for (PatternCell patternCell : pattern) {
			char[] arrCode = patternCell.getCode();
			// If a code is shorter than 14 chars, the unused tail of the buffer stays '\0'. A
			// longer code would overflow the computed size.
			System.arraycopy(arrCode, 0, arrInputPattern, nStartPoint, arrCode.length);
			nStartPoint += arrCode.length;

			// The separator ", " is written after every cell except the last, which gives the
			// layout "[a, b, c]".
			if (nCounter++ < pattern.size() - 1) {
				arrInputPattern[nStartPoint++] = ',';
				arrInputPattern[nStartPoint++] = ' ';
			}

			SecureWipe.wipe(arrCode);
		}

		arrInputPattern[nStartPoint++] = ']';

		return arrInputPattern;
	}
	
	/**
	 * Maps a resource type and name to an id in this package through Resources.getIdentifier,
	 * which returns 0 when no such resource exists.
	 */
	final int getResourceId(String resType, String resId) {
		return mContext.getResources().getIdentifier(resId, resType, this.mContext.getPackageName());
	}
	
	private void initView() {
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

		String strService = StringTable.get("");
		// The service name and layout name come from StringTable and PatternSvrResultCode lookups.
		// The layout is inflated into this view with attachToRoot set to true, so its children
		// become children of this layout.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(strService);

		String strLayout = PatternSvrResultCode.get("");
		String strContentView = StringTable.get("");
		inflater.inflate(getResourceId(strLayout, strContentView), this, true);

		// Design limits, UI text and the lock manager are all fetched here. Every later flow reads
		// them, so nothing that uses them may run before initView.
		patternDesign = PatternDesign.getInstance(getContext()); // 패턴 디자인 object
		patternUiHelper = new PatternUiHelper(patternDesign, getContext()); // 패턴 ui 조작 object
		lockManager = LockManager.getInstance(getContext());

		String strID = PatternSvrResultCode.get("");
		String strPattern = StringTable.get("");
		// The grid is configured from the design, then initPattern runs, and this view is passed
		// to setPatternTimer so the grid can reach the view's timer logic.
		patternView = (PatternView) findViewById(getResourceId(strID, strPattern));
		patternView.setDotSize(patternDesign.getDotSize());
		patternView.setDotSizeActivated(patternDesign.getDotSizeActivated());
		patternView.setPathWidth(patternDesign.getLineWidth());
		patternView.initPattern();	
		patternView.setPatternTimer(this);
		
		nWrongCnt = 0;
		int nPeriod = patternDesign.getStandbyTimer();
		// The standby timer is only created when the scaled period is nonzero. For example, a
		// setting of 30 yields 30000 for both timer arguments, while 0 leaves the previous static
		// timer in place.
		if((nPeriod * 1000) != 0) {
			standbyTimer = new PatternTimer(this, nPeriod * 1000, nPeriod * 1000, PATTERN_FINISH, "".toCharArray(), null);
			PatternTimer.start(standbyTimer);
		}
		// event listener
		patternView.setOnClickListener(new ViewClickListener(this));
		
		// Both listeners receive this view. The pattern listener is the path by which finished
		// drawings reach setPatternDetected.
		patternView.setOnPatternListener(new PatternListener(this));

		OnePassLogger.d(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
	}
	
	/**
	 * Returns true when the given digit string equals any entry of the design's pattern list. The
	 * argument is wiped before returning, so callers pass a fresh buffer such as the output of
	 * getInputString.
	 */
	private boolean isContainPattern(char[] arrInputPattern2) {
		boolean isContainPattern = false;
		
		for (String strPattern : patternDesign.getPatternList()) {
			char[] arrInputPattern = strPattern.toCharArray();
			
			if (Arrays.equals(arrInputPattern, arrInputPattern2)) {
				isContainPattern = true;
				break;				
			}
		}
		
		SecureWipe.wipe(arrInputPattern2);
		
		return isContainPattern;
	}
		
	/**
	 * pattern module error : reset
	 * @param nErrorCode
	 */
	final void patternError(short nErrorCode) {
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

		OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get("") + nErrorCode);

		// Reports a module error. Result sending is turned off and input is locked, a timer with
		// action -1 and a null bundle is started, and the lock manager result callback receives
		// code 99 together with the error code.
		lockManager.setSendResult(false);
		
		isPatternInputed = true;
		patternView.setEnabled(false);
		PatternTimer errorTimer = new PatternTimer(this, 400, 400, -1, null, null);
		
		Bundle bundle = null;
		errorTimer.setBundle(bundle);
		PatternTimer.start(errorTimer);
		
		// pattern module error
		lockManager.getiAuthenPatternResult().patternResult(99, null, nErrorCode, null);

		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
	}
	
	/**
	 * Clears the pattern and asks for another input.
	 */
	final void reInputPattern(final int nInputMode) {
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

		OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get("") + nInputMode);

		// Reopens input after a rejected attempt. A fresh 2000 clear timer replaces any pending
		// one before the messages are sent.
		isPatternInputed = false;

		patternView.setDisplayMode(DisplayMode.DEFAULT);
		
		OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get("") + nWrongCnt + StringTable.get("") + patternDesign.getMaxWrongCnt() + PatternSvrResultCode.get(""));

		if (mClearTimer != null)
			PatternTimer.cancel(mClearTimer);
		
		mClearTimer = new PatternTimer(this, 2000, 2000, PATTERN_RESET, null, null);
		PatternTimer.start(mClearTimer);

		// Mode 0 resets the wrong count to 0 before reporting. Any other mode keeps the count and
		// announces it against the maximum.
		if (nInputMode == 0) {
			nWrongCnt = 0;
			// Wrong message
			iAuthenViewResult.AuthenMessage(MODE_DESC, lockManager.getMessage(), nWrongCnt);

			// tts
			setTTS(getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
				   getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))));
			setTTS(getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))));
		}
		else {
			// Wrong message
			iAuthenViewResult.AuthenMessage(MODE_DESC, lockManager.getMessage(), nWrongCnt);

			// tts 한번 더 재생
			setTTS(getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
				   getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))));
			setTTS(lockManager.getMessage() + StringTable.get("") + nWrongCnt + PatternSvrResultCode.get("") + patternDesign.getMaxWrongCnt() + StringTable.get(""));
			setTTS(getResources().getString(getResourceId(PatternSvrResultCode.get(""), StringTable.get(""))));
		}

		// iAuthenViewResult
		iAuthenViewResult.AuthenResult(false, nPatternMode, nWrongCnt, null);
		lockManager.setWrongCount(nWrongCnt);

		OnePassLogger.d(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
	}

	/**
	 * 등록 로직 수행.
	 */
	final void regist(final char[] arrayInputPattern) {
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

        // A null or empty pattern is ignored without calling resultRegistration.
        if (arrayInputPattern == null || arrayInputPattern.length <= 0) {
            OnePassLogger.w(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
            OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
            return;
        }

		boolean isSuccess = false;
		// A missing bundle leaves isSuccess false, so resultRegistration shows the
		// registration-failure guide without asking the lock manager.
		if (mAddInfo != null) {
			// The matching branch registers asynchronously: the handler is installed first and the
			// outcome arrives through mAuthenPatternHandler, so this method returns early.
			if ("".equals(mAddInfo.getString(""))) {
				OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
				lockManager.setAuthenPatternHandler(mAuthenPatternHandler);
				lockManager.reqBioRegister(arrayInputPattern);

				OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
				return;
			}
			isSuccess = lockManager.reqRegister(arrayInputPattern);
		}
		resultRegistration(isSuccess);

		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
	}
	
	/**
	 * Applies a change result, taking the wrong count passed in as the new field value. A result
	 * of 0 below the maximum allows a retry. Any other result, or a count that reached the
	 * maximum, locks input.
	 */
	final void resultChange(final int nResultBySVPP,final char[] strPattern,final int nWrongCnt) {
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

		OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get("") + nResultBySVPP);
		OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get("") + nWrongCnt);

		isPatternInputed = false;
		this.nWrongCnt = nWrongCnt;
		patternView.setDisplayMode(DisplayMode.DEFAULT);

		// With a maximum of 5, a result of 0 and a count of 3 take the retry branch. A count of 5,
		// or any nonzero result, takes the lockout branch.
		if (this.nWrongCnt < patternDesign.getMaxWrongCnt() && nResultBySVPP == 0) {
			OnePassLogger.w(TAG, PatternSvrResultCode.get(""), StringTable.get("") + this.nWrongCnt + PatternSvrResultCode.get("") + patternDesign.getMaxWrongCnt() + StringTable.get(""));

			if (mClearTimer != null)
				PatternTimer.cancel(mClearTimer);

			mClearTimer = new PatternTimer(this, 3000, 3000, PATTERN_RESET, null, null);
			isTimerStarted = true;
			PatternTimer.start(mClearTimer);

			iAuthenViewResult.AuthenMessage(MODE_CONTENT, patternUiHelper.getPromptRetry(), this.nWrongCnt);
			iAuthenViewResult.AuthenMessage(MODE_TITLE, patternUiHelper.getTitleDefault(), this.nWrongCnt);
			iAuthenViewResult.AuthenMessage(MODE_DESC, lockManager.getMessage(), this.nWrongCnt);
			
			setTTS(getResources().getString(getResourceId(PatternSvrResultCode.get(""), StringTable.get(""))) + 
				   getResources().getString(getResourceId(PatternSvrResultCode.get(""), StringTable.get("")))); 
			setTTS(lockManager.getMessage() + PatternSvrResultCode.get("") + this.nWrongCnt + StringTable.get("") + patternDesign.getMaxWrongCnt() + PatternSvrResultCode.get(""));
			setTTS(getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))));

			iAuthenViewResult.AuthenResult(false, nPatternMode, this.nWrongCnt, null);
		}
		else {
			OnePassLogger.w(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
			
			// The lockout branch uses a shorter wait (800) than doOverMaxWrongCnt, and its timer
			// carries the pattern passed in instead of an SVPP result.
			lockManager.setSendResult(false);

			isPatternInputed = true;
			patternView.setEnabled(false);		
			
			PatternTimer.start(new PatternTimer(this, 800, 800, PATTERN_TRYCOUNT_OVER, strPattern, null));

			setTTS(getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) + 
				   getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
				   patternUiHelper.getFailMessage() + StringTable.get("") + this.nWrongCnt + PatternSvrResultCode.get("") + patternDesign.getMaxWrongCnt() + StringTable.get(""));

			// Wrong message
			iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getFailMessage(), this.nWrongCnt);
		}

		// change result wrong count.
		lockManager.setWrongCount(this.nWrongCnt);

		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
	}

	final void resultRegistration(boolean isSuccess) {
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get("") + isSuccess);

		// On success both clicks and input are disabled, the completion text goes to the
		// MODE_REG_TEXT slot, and success is reported with a count of 0. On failure only the guide
		// and TTS are sent and no AuthenResult is issued.
		if (isSuccess) {
			patternView.setEnabled(false);
            patternView.setInputEnabled(false);
			// Complete message, Pattern settings
			iAuthenViewResult.AuthenMessage(MODE_REG_TEXT, 
					getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
					getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))), 0);
			
			// iAuthenViewResult
			iAuthenViewResult.AuthenResult(isSuccess, nPatternMode, 0, null);
		}
		else {				
			// Tts re-registration
			iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getGuideRegisterFail(), nWrongCnt);
			iAuthenViewResult.AuthenMessage(MODE_TTS,
					getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
					getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
					patternUiHelper.getGuideRegisterFail() +
					getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
					patternUiHelper.getSuffix(), nWrongCnt);
		}

		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
	}

	/**
	 * 패턴을 입력 완료한 후 실행되는 기능
	 */
	final void setPatternDetected() {
		OnePassLogger.d(TAG, PatternSvrResultCode.get(""), StringTable.get(""));

		// A drawing shorter than the design minimum is rejected before any buffer is built. Its
		// guide text depends on the mode, and a 3000 clear timer is scheduled. The step counter is
		// not changed.
		if (pattern.size() < patternDesign.getMinPatternLength()) {
			OnePassLogger.w(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
			
			isPatternInputed = false;
			
			// Wrong message
			iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getGuideShort(), nWrongCnt);

			// tts
			if (nPatternMode == MODE_CANCEL_TTS) {
				// Registration mode speaks the short-pattern guide plus the suffix. Authentication
				// mode speaks the guide followed by a separate prompt. The change mode sends no
				// TTS here.
				setTTS(getResources().getString(getResourceId(PatternSvrResultCode.get(""), StringTable.get(""))) +
					   getResources().getString(getResourceId(PatternSvrResultCode.get(""), StringTable.get("")))  +
					   PatternSvrResultCode.get("") + patternUiHelper.getGuideShort() + StringTable.get("") + patternUiHelper.getSuffix());
			}
			else if (nPatternMode == MODE_AUTH_TEXT) {
				setTTS(getResources().getString(getResourceId(PatternSvrResultCode.get(""), StringTable.get(""))) +
					   getResources().getString(getResourceId(PatternSvrResultCode.get(""), StringTable.get(""))) + 
					   PatternSvrResultCode.get("") + patternUiHelper.getGuideShort());
				setTTS(getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))));
			}

			patternView.setDisplayMode(DisplayMode.DEFAULT);

			if (mClearTimer != null)
				PatternTimer.cancel(mClearTimer);
			mClearTimer = new PatternTimer(this, 3000, 3000, PATTERN_RESET, null, null);
			isTimerStarted = true;
			PatternTimer.start(mClearTimer);

			OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
			return;
		}

		// The buffer built here is owned by this method. It is wiped on the exit paths that stop
		// here, or handed to a timer when a step is scheduled.
		char[] arrayInputPattern = getPatternCharArray();
		String strMethod = StringTable.get("");
		BundleHelper.appendAndLog(new StringBuilder().insert(0, PatternSvrResultCode.get("")), nPatternMode, TAG, strMethod);

		// Modes outside the three cases fall through to the common end, which only wipes the
		// buffer.
		switch (nPatternMode) {
		// Pattern registration
		case MODE_CANCEL_TTS:
			OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

			// Registration refuses patterns from the design's list before any hash is stored;
			// getInputString builds the digit buffer that isContainPattern wipes.
			if (isContainPattern(getInputString(pattern))) {
				OnePassLogger.w(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
				easyPatternCompare();

				OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
				return;
			}

			// First registration drawing: only its hash is kept, the raw buffer is wiped at once,
			// and a short PATTERN_RESET timer clears the grid for the confirming drawing.
			if (nPatternCnt == 0) {
				strPrevPatternHash = lockManager.getSHA256Hash(arrayInputPattern);
				nPatternCnt++;
				iAuthenViewResult.AuthenMessage(MODE_CONTENT, patternUiHelper.getPromptFirst(), nWrongCnt);
				iAuthenViewResult.AuthenMessage(MODE_TITLE, patternUiHelper.getTitleDefault2(), nWrongCnt);
				iAuthenViewResult.AuthenMessage(MODE_DESC, "", nWrongCnt);
				iAuthenViewResult.AuthenMessage(MODE_TTS,
								 getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) + 
								 getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) + 
								 getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get("")))
								, nWrongCnt);
				SecureWipe.wipe(arrayInputPattern);
				
				OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

				PatternTimer nextTimer = new PatternTimer(this, 500, 500, PATTERN_RESET, null, null);
				isTimerStarted = true;
				PatternTimer.start(nextTimer);
			} else if (nPatternCnt > 0) {
				OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

				// The confirmation is compared by SHA-256 hash. A mismatch restarts registration
				// from step 0 with the retry guide.
				if (!strPrevPatternHash.equals(lockManager.getSHA256Hash(arrayInputPattern))) {
					OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

					isPatternInputed = false;
					iAuthenViewResult.AuthenMessage(MODE_TITLE, patternUiHelper.getTitleInput(), nWrongCnt);
					iAuthenViewResult.AuthenMessage(MODE_CONTENT, patternUiHelper.getSuffix(), nWrongCnt);

					iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getGuideRetry(), nWrongCnt);
					iAuthenViewResult.AuthenMessage(MODE_TTS,
							getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) + 
							getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) + 
							patternUiHelper.getGuideRetry() + 
							getResources().getString(getResourceId(StringTable.get(""), PatternSvrResultCode.get(""))) +
							patternUiHelper.getSuffix(), nWrongCnt);
					
					patternView.setDisplayMode(DisplayMode.DEFAULT);
					if (mClearTimer != null)
						PatternTimer.cancel(mClearTimer);

					mClearTimer = new PatternTimer(this, 3000, 3000, PATTERN_RESET, null, null);
					isTimerStarted = true;
					PatternTimer.start(mClearTimer);
						
					nPatternCnt = 0;
					SecureWipe.wipe(arrayInputPattern);
					
					OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
					return;
				} else {
					OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
					isPatternInputed = true;					
					// A matching confirmation schedules PATTERN_REGIST with the drawn buffer and
					// resets the step, so a later registration starts from the first drawing.
					PatternTimer.start(new PatternTimer(this, 100, 100, PATTERN_REGIST, arrayInputPattern, null));
	
					nPatternCnt = 0;
				}
			}
			break;
		// Pattern authentication
		case MODE_AUTH_TEXT:
			OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

			try {
				// Authentication defers the request through the shared static timer with
				// PATTERN_AUTH_LOCAL. An exception while scheduling is logged and no result
				// follows.
				timer = new PatternTimer(this, 100, 100, PATTERN_AUTH_LOCAL, arrayInputPattern, null);
				isTimerStarted = true;
				PatternTimer.start(timer);
			} catch (Exception e) {
				String strCatchMethod = StringTable.get("");
				BundleHelper.logException(e, new StringBuilder().insert(0, PatternSvrResultCode.get("")), TAG, strCatchMethod);
			}
			break;
		// Pattern registration/change
		case MODE_REMOVE_DESC:
			OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

			// The easy-pattern check is skipped at step 0, so the old pattern is never rejected
			// for being in the design's list.
			if (nPatternCnt != 0 && isContainPattern(getInputString(pattern))) {
				OnePassLogger.w(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
				bioEasyPatternCompare();

				OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
				return;
			}

			String strCountMethod = StringTable.get("");
			BundleHelper.appendAndLog(new StringBuilder().insert(0, PatternSvrResultCode.get("")), nPatternCnt, TAG, strCountMethod);
			// Step 0 stores both hashes of the old pattern and schedules PATTERN_CHANGE_VERIFY
			// with the add-info bundle attached. The step counter is not advanced here.
			if (nPatternCnt == 0) {
				strFristPatternHash = lockManager.getSHA256Hash(arrayInputPattern);
				strFristPatternAuthBioHash = lockManager.loadBioAuthHash(arrayInputPattern);

				timer = new PatternTimer(this, 500, 500, PATTERN_CHANGE_VERIFY, arrayInputPattern, null);
				PatternTimer.setAddInfo(timer, mAddInfo);
				isTimerStarted = true;
				PatternTimer.start(timer);
			} else if (nPatternCnt > 0) {
				// Second pattern input
				if (nPatternCnt == 1) {
					// Step 1 hashes the new pattern. When the design disallows reuse and it hashes
					// the same as the old one, the drawing is rejected and the step stays at 1.
					strSecondPatternHash = lockManager.getSHA256Hash(arrayInputPattern);
					if (patternDesign.getAllowSameNewPattern() == false) {
						// if it is same to old password, delete mem and return
						if (strFristPatternHash.equals(strSecondPatternHash) != false) {
							OnePassLogger.w(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

							// Wrong message
							iAuthenViewResult.AuthenMessage(MODE_CONTENT, patternUiHelper.getPromptCancel(), nWrongCnt);
							iAuthenViewResult.AuthenMessage(MODE_TITLE, patternUiHelper.getTitleReset(), nWrongCnt);
							iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getGuideSame(), nWrongCnt);

							patternView.setDisplayMode(DisplayMode.DEFAULT);
							timer = new PatternTimer(this, 2000, 2000, PATTERN_RESET, null, null);
							isTimerStarted = true;
							PatternTimer.start(timer);

							SecureWipe.wipe(arrayInputPattern);
							
							OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
							return;
						}
					}

					// An accepted new pattern moves to step 2 after a short clear timer, prompting
					// for the confirming drawing.
					iAuthenViewResult.AuthenMessage(MODE_CONTENT, patternUiHelper.getGuideMatch(), nWrongCnt);
					iAuthenViewResult.AuthenMessage(MODE_TITLE, patternUiHelper.getTitleRegister(), nWrongCnt);
					iAuthenViewResult.AuthenMessage(MODE_DESC, "", nWrongCnt);

					OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

					nPatternCnt++;

					PatternTimer nextTimer = new PatternTimer(this, 500, 500, PATTERN_RESET, null, null);
					isTimerStarted = true;
					PatternTimer.start(nextTimer);
				} else if (nPatternCnt == 2) {
					// second pattern input complete
					if (strSecondPatternHash.equals(lockManager.getSHA256Hash(arrayInputPattern))) {
						// A matching confirmation schedules PATTERN_CHANGE with the old pattern's
						// bio hash and the bundle, clears both stored hashes, and returns to step
						// 1.
						isPatternInputed = true;
						PatternTimer changeTimer = new PatternTimer(this, 100, 100, PATTERN_CHANGE, arrayInputPattern, null);
						PatternTimer.setAuthBioHash(changeTimer, strFristPatternAuthBioHash);
						PatternTimer.setAddInfo(changeTimer, mAddInfo);
						PatternTimer.start(changeTimer);

						strFristPatternHash = null;
						strSecondPatternHash = null;

						nPatternCnt = 1;
					} else {
						OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

						isPatternInputed = false;

						// matching is not same
						iAuthenViewResult.AuthenMessage(MODE_TITLE, patternUiHelper.getTitleReset(), nWrongCnt);
						iAuthenViewResult.AuthenMessage(MODE_CONTENT, patternUiHelper.getPromptCancel(), nWrongCnt);					
						iAuthenViewResult.AuthenMessage(MODE_DESC, patternUiHelper.getGuideRetry(), nWrongCnt);

						patternView.setDisplayMode(DisplayMode.DEFAULT);
						
						if (mClearTimer != null)
							PatternTimer.cancel(mClearTimer);
						mClearTimer = new PatternTimer(this, 2000, 2000, PATTERN_RESET, null, null);
						isTimerStarted = true;
						PatternTimer.start(mClearTimer);
						
						// A mismatched confirmation returns to step 1, so the whole new pattern
						// must be drawn again rather than only the confirmation.
						nPatternCnt = 1;
						SecureWipe.wipe(arrayInputPattern);
						return;
					}
				}
			}
			break;
		}

		// Every path that breaks out of the switch ends here, wiping the drawn buffer and clearing
		// isPatternInputed.
		SecureWipe.wipe(arrayInputPattern);
		isPatternInputed =false;

		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
	}

	/**
	 * Sends a TTS message.
	 */
	final void setTTS(final String strTTSMsg) {
		// Every spoken message goes through the MODE_TTS slot together with the current wrong
		// count.
		iAuthenViewResult.AuthenMessage(MODE_TTS, strTTSMsg, nWrongCnt);
	}

	public void clear() {
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

		// Clears only the drawn cells on the grid. Counters, stored hashes and timers are left as
		// they are.
		patternView.clearPattern();

		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
	}

	public int getMode() {
		String strMethod = PatternSvrResultCode.get("");
		BundleHelper.appendAndLog(new StringBuilder().insert(0, StringTable.get("")), nPatternMode, TAG, strMethod);

		return nPatternMode;
	}

	public boolean isPatternInputed() {
		OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get("") + isPatternInputed);

		return isPatternInputed;
	}
	
	public void setAddInfo(Bundle bundle) {
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
		mAddInfo = bundle;

		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
	}

	public void setAuthenViewResult(AuthenViewResult result) {
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));

		iAuthenViewResult = result;

		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
	}

	public void setDefaultColor(int color) {
		patternView.setDotColor(color);
	}

	public void setDotAlpha(int nAlpha) {
		patternView.setDotAplha(nAlpha);
	}

	public void setEnableTouch(boolean enable) {
		mEnableTouch = enable;
	}

	public void setErrorColor(int color) {
		patternView.setErrorColor(color);
	}

    public void setInputEnable(boolean enable) {
		OnePassLogger.d(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
        OnePassLogger.i(TAG, PatternSvrResultCode.get(""), StringTable.get("") + enable);

        patternView.setInputEnabled(enable);

		OnePassLogger.d(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
    }

	public void setLineAlpha(int nAlpha) {
		patternView.setLineAlpha(nAlpha);
	}

	public void setLineColor(int color) {
		patternView.setPathColor(color);
	}

	/**
	 * Negative values are logged and ignored. Any non-negative value is stored, including values
	 * that none of the switch cases in setPatternDetected handle.
	 */
	public void setMode(int nMode) {
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
		OnePassLogger.i(TAG, StringTable.get(""), PatternSvrResultCode.get("") + nMode);

		if (nMode < 0) {
			OnePassLogger.w(TAG, StringTable.get(""), PatternSvrResultCode.get("") + nMode);
			OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
			return;
		}
		nPatternMode = nMode;
		
		OnePassLogger.d(TAG, StringTable.get(""), PatternSvrResultCode.get(""));
	}

	public void setSelectedColor(int color) {
		patternView.setCircleColor(color);
	}
	
	/**
	 * Restarts the shared standby timer by cancelling and starting it again, and only when the
	 * design's standby setting is nonzero.
	 */
	public void setTimer() {
		int nPeriod = patternDesign.getStandbyTimer();
		if(nPeriod != 0) {
			OnePassLogger.i(TAG, PatternSvrResultCode.get(""), StringTable.get(""));
			
			PatternTimer.cancel(standbyTimer);			
			PatternTimer.start(standbyTimer);
		}	
	}
}
