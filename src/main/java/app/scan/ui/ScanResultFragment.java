/*
 * Shows the outcome screen for one of four result types, numbered 0 to 3, read from the fragment
 * arguments along with an int array of counts. The type selects the heading string, the icon from
 * iconNames and which of two layout blocks is visible, and the counts fill the number fields. Taps
 * on the fragment's panel or on the hosting UiScanActivity's logo both call finishWithResult. That
 * method maps the type to a result code, sends it and closes the activity. onCreate must run
 * before onCreateView, because the view reads resultType and counts.
 */
package app.scan.ui;

import app.settings.AppUtils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;

import common.Logger2;
import resources.ResourceUtils;

public final class ScanResultFragment extends Fragment {
    /**
     * Used as an index into iconNames and into the string arrays, so it must be between 0 and 3.
     * It stays 0 when there are no arguments.
     */
    public int resultType;

    /**
     * Type 0 and type 3 show index 0, type 1 shows index 1, and type 2 shows indexes 1 and 2.
     * Whenever the array is set, onCreate reads index 2, so the array needs at least three
     * entries.
     */
    public int[] counts;

    public static final String TAG = MalwareListFragment.class.getSimpleName();

    /**
     * Holds one icon resource name per result type, in type order.
     */
    public final String[] iconNames = {AppUtils.decodeXorA(""), AppUtils.decodeXorC(""), AppUtils.decodeXorA(""), AppUtils.decodeXorC("")};

    /**
     * Resolves the array's id by name through ResourceUtils, then reads its strings from the
     * context's resources.
     */
    public static String[] loadStringArray(Context context, String name) {
        int identifier = ResourceUtils.getResourceId(context, AppUtils.decodeXorA(""), name);
        String[] stringArray = context.getResources().getStringArray(identifier);
        V2.h.b(stringArray, AppUtils.decodeXorC(""));
        return stringArray;
    }

    /**
     * Maps the type to a result code: 0 gives 1000, 1 gives 1010, 2 gives 1100 and 3 gives 1230.
     * After the code is sent, the activity is finished. Any other type does nothing and leaves the
     * screen open.
     */
    public final void finishWithResult() {
        switch (this.resultType) {
            case 0:
                Activity activity = getActivity();
                V2.h.b(activity, AppUtils.decodeXorA(""));
                AppUtils.setResultAndBroadcast(activity, new String[0], 1000);
                getActivity().finish();
                return;
            case 1:
                Activity activity2 = getActivity();
                V2.h.b(activity2, AppUtils.decodeXorC(""));
                AppUtils.setResultAndBroadcast(activity2, new String[0], 1010);
                getActivity().finish();
                return;
            case 2:
                Activity activity3 = getActivity();
                V2.h.b(activity3, AppUtils.decodeXorA(""));
                AppUtils.setResultAndBroadcast(activity3, new String[0], 1100);
                getActivity().finish();
                return;
            case 3:
                Activity activity4 = getActivity();
                V2.h.b(activity4, AppUtils.decodeXorC(""));
                AppUtils.setResultAndBroadcast(activity4, new String[0], 1230);
                getActivity().finish();
                return;
            default:
                return;
        }
    }

    @Override // android.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, resultType stays 0 and counts stays null.
            this.resultType = arguments.getInt("");
            this.counts = arguments.getIntArray("");
        }
        int[] iArr = this.counts;
        // A third count below one cancels notification 123456. For example, counts {4, 1, 0}
        // cancels it, while {4, 1, 2} leaves it in place.
        if (iArr != null && iArr[2] < 1) {
            Activity activity = getActivity();
            V2.h.b(activity, AppUtils.decodeXorA(""));
            common.AppUtils.cancelNotification(activity, 123456);
        }
    }

    @Override // android.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        V2.h.g(layoutInflater, AppUtils.decodeXorC(""));
        // Without a container there is nothing to inflate into, so no view is returned.
        if (viewGroup == null) {
            return null;
        }
        Context context = viewGroup.getContext();
        V2.h.b(context, AppUtils.decodeXorA(""));
        View inflate = layoutInflater.inflate(ResourceUtils.getResourceId(context, AppUtils.decodeXorC(""), AppUtils.decodeXorA("")), viewGroup, false);
        Context context2 = viewGroup.getContext();
        V2.h.b(context2, AppUtils.decodeXorC(""));
        ImageView imageView = (ImageView) inflate.findViewById(ResourceUtils.getResourceId(context2, AppUtils.decodeXorA(""), AppUtils.decodeXorC("")));
        Context context3 = viewGroup.getContext();
        V2.h.b(context3, AppUtils.decodeXorA(""));
        TextView textView = (TextView) inflate.findViewById(ResourceUtils.getResourceId(context3, AppUtils.decodeXorC(""), AppUtils.decodeXorA("")));
        V2.h.b(textView, AppUtils.decodeXorC(""));
        Context context4 = viewGroup.getContext();
        V2.h.b(context4, AppUtils.decodeXorA(""));
        // The heading is picked from a string array by resultType. For example, type 2 shows the
        // array's third entry.
        textView.setText(loadStringArray(context4, AppUtils.decodeXorC(""))[this.resultType]);
        Context context5 = viewGroup.getContext();
        V2.h.b(context5, AppUtils.decodeXorA(""));
        // The icon is resolved from the name at the same index, so iconNames and the heading array
        // must list the types in the same order.
        imageView.setImageResource(ResourceUtils.getResourceId(context5, AppUtils.decodeXorC(""), this.iconNames[this.resultType]));
        Context context6 = viewGroup.getContext();
        V2.h.b(context6, AppUtils.decodeXorA(""));
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(ResourceUtils.getResourceId(context6, AppUtils.decodeXorC(""), AppUtils.decodeXorA("")));
        Context context7 = viewGroup.getContext();
        V2.h.b(context7, AppUtils.decodeXorC(""));
        LinearLayout linearLayout2 = (LinearLayout) inflate.findViewById(ResourceUtils.getResourceId(context7, AppUtils.decodeXorA(""), AppUtils.decodeXorC("")));
        Context context8 = viewGroup.getContext();
        V2.h.b(context8, AppUtils.decodeXorA(""));
        LinearLayout linearLayout3 = (LinearLayout) inflate.findViewById(ResourceUtils.getResourceId(context8, AppUtils.decodeXorC(""), AppUtils.decodeXorA("")));
        Context context9 = viewGroup.getContext();
        V2.h.b(context9, AppUtils.decodeXorC(""));
        TextView textView2 = (TextView) inflate.findViewById(ResourceUtils.getResourceId(context9, AppUtils.decodeXorA(""), AppUtils.decodeXorC("")));
        Context context10 = viewGroup.getContext();
        V2.h.b(context10, AppUtils.decodeXorA(""));
        TextView textView3 = (TextView) inflate.findViewById(ResourceUtils.getResourceId(context10, AppUtils.decodeXorC(""), AppUtils.decodeXorA("")));
        Context context11 = viewGroup.getContext();
        V2.h.b(context11, AppUtils.decodeXorC(""));
        TextView textView4 = (TextView) inflate.findViewById(ResourceUtils.getResourceId(context11, AppUtils.decodeXorA(""), AppUtils.decodeXorC("")));
        Context context12 = viewGroup.getContext();
        V2.h.b(context12, AppUtils.decodeXorA(""));
        TextView textView5 = (TextView) inflate.findViewById(ResourceUtils.getResourceId(context12, AppUtils.decodeXorC(""), AppUtils.decodeXorA("")));
        AppUtils.decodeXorC("");
        Logger2.log(TAG, AppUtils.decodeXorA("") + this.resultType);
        // The panel and the activity's logo each get a FragmentClickListener, so tapping either
        // one ends the screen with this type's result code.
        linearLayout.setOnClickListener(new FragmentClickListener(this, 0));
        Activity activity = getActivity();
        // The host must be a UiScanActivity. A null activity throws I2.h, and an activity of a
        // different class throws ClassCastException.
        if (activity == null) {
            throw new I2.h(AppUtils.decodeXorC(""), 0);
        }
        View view = ((UiScanActivity) activity).logoView;
        if (view != null) {
            view.setOnClickListener(new FragmentClickListener(this, 1));
        }
        // Visibility 0 is View.VISIBLE and 8 is View.GONE. Types 0, 1 and 3 show the single-count
        // block, and type 2 shows the two-count block instead.
        switch (this.resultType) {
            // Types 0 and 3 share the same layout.
            case 0:
            case 3:
                V2.h.b(linearLayout2, AppUtils.decodeXorA(""));
                linearLayout2.setVisibility(0);
                V2.h.b(linearLayout3, AppUtils.decodeXorC(""));
                linearLayout3.setVisibility(8);
                V2.h.b(textView2, AppUtils.decodeXorA(""));
                Context context13 = viewGroup.getContext();
                V2.h.b(context13, AppUtils.decodeXorC(""));
                textView2.setText(loadStringArray(context13, AppUtils.decodeXorA(""))[0]);
                // The count text is the number followed by a fixed suffix. When counts is null the
                // text is set to null, which leaves the field empty. For example, counts[0] = 5
                // shows 5 followed by the suffix.
                String valueOf = this.counts != null ? String.valueOf(this.counts[0]) + AppUtils.decodeXorC("") : null;
                V2.h.b(textView3, AppUtils.decodeXorA(""));
                textView3.setText(valueOf);
                break;
            case 1:
                V2.h.b(linearLayout2, AppUtils.decodeXorC(""));
                linearLayout2.setVisibility(0);
                V2.h.b(linearLayout3, AppUtils.decodeXorA(""));
                linearLayout3.setVisibility(8);
                V2.h.b(textView2, AppUtils.decodeXorC(""));
                Context context14 = viewGroup.getContext();
                V2.h.b(context14, AppUtils.decodeXorA(""));
                // Type 1 uses the second label and counts[1], in the same block that types 0 and 3
                // use.
                textView2.setText(loadStringArray(context14, AppUtils.decodeXorC(""))[1]);
                String valueOf2 = this.counts != null ? String.valueOf(this.counts[1]) + AppUtils.decodeXorA("") : null;
                V2.h.b(textView3, AppUtils.decodeXorC(""));
                textView3.setText(valueOf2);
                break;
            case 2:
                V2.h.b(linearLayout2, AppUtils.decodeXorA(""));
                linearLayout2.setVisibility(8);
                V2.h.b(linearLayout3, AppUtils.decodeXorC(""));
                linearLayout3.setVisibility(0);
                // Type 2 shows counts[1] and counts[2] side by side and sets no label in
                // textView2.
                String valueOf3 = this.counts != null ? String.valueOf(this.counts[1]) + AppUtils.decodeXorA("") : null;
                String valueOf4 = this.counts != null ? String.valueOf(this.counts[2]) + AppUtils.decodeXorC("") : null;
                V2.h.b(textView4, AppUtils.decodeXorA(""));
                textView4.setText(valueOf3);
                V2.h.b(textView5, AppUtils.decodeXorC(""));
                textView5.setText(valueOf4);
                break;
        }
        return inflate;
    }
}
