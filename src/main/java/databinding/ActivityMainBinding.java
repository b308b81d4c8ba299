/*
 * Holds the views of activity_main, each looked up once by id from the inflated root in the
 * constructor, plus the bound MainActivity. ActivityMainBindingImpl supplies the flag handling.
 * Other code reaches the views through these final fields; PermissionGrantedAction, for example,
 * adds the call WebView to container.
 */
package databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.nl.emergency.R;
import com.nl.emergency.view.MainActivity;

/**
 * Binding of layout activity_main: the portal WebView, the web container that child windows are
 * added to, the full-screen video container, and the message and loading overlays. Variable:
 * activity.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
    public final WebView wvMainA;
    public final FrameLayout container;
    public final FrameLayout fullscreenContainer;
    public final FrameLayout messageLayout;
    public final TextView messageText;
    public final View messageBackground;
    public final FrameLayout loadingLayout;
    public final View loadingBackground;
    /**
     * Set by setVariable in ActivityMainBindingImpl; its executeBindings does not read it.
     */
    public MainActivity mActivity;

    /**
     * The 0 tells ViewDataBinding there are no local observable fields. An id missing from the
     * layout leaves its field null, since findViewById returns null.
     */
    protected ActivityMainBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.wvMainA = root.findViewById(R.id.wvMainA);
        this.container = root.findViewById(R.id.container);
        this.fullscreenContainer = root.findViewById(R.id.fullscreenContainer);
        this.messageLayout = root.findViewById(R.id.messageLayout);
        this.messageText = root.findViewById(R.id.messageText);
        this.messageBackground = root.findViewById(R.id.messageBackground);
        this.loadingLayout = root.findViewById(R.id.loadingLayout);
        this.loadingBackground = root.findViewById(R.id.loadingBackground);
    }
}
