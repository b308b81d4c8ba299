/*
 * One object implements several unrelated callbacks and builders, and each works on the single
 * target field. The constructor used decides whether target is a list, a set, a view behavior, an
 * activity, a layout, a screen block manager or a controller list. Every method casts target to
 * the type it needs, so an instance only serves the methods matching how it was built, and other
 * calls throw ClassCastException. On the intro screen, VPN init, or a disconnect without an IPv4
 * address, logs in with stored auto-login data or as a guest, while a rejection, or a disconnect
 * with such an address, launches a coroutine that exits the intro. The header methods keep names
 * and values interleaved in one ArrayList, which toHeaders turns into an array.
 */
package app.vpn;

import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.j0_2;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.nl.emergency.view.IntroActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import callback.ViewDismissListener;
import connection.ConnectionListener;
import app.view.IntroDelayedExitCoroutine;
import app.view.IntroToastExitCoroutine;
import overlay.Logger;
import security.rootcheck.ErrorCallback;
import security.rootcheck.ScreenBlockManager;
import app.settings2.LoginPrefs;
import state.VpnStateListener;
import app.util4.AppHelper;

public final class HeaderBuilder implements ViewDismissListener, VpnStateListener, OnApplyWindowInsetsListener, ConnectionListener, ErrorCallback {
    // Depending on the constructor: header list, view, activity or constraint controllers
    public Object target;


    /**
     * Leaves target null, so it must be assigned before any method that dereferences it is called.
     */
    public HeaderBuilder() {
    }


    public HeaderBuilder(Object target) {
        this.target = target;
    }


    /**
     * Slides an accepted view one full width off screen and makes it transparent, returning false
     * without touching the view when the behavior refuses the swipe. The offset is negative when d
     * is 0 under right-to-left layout or 1 under left-to-right, and positive otherwise. For
     * example, a 300-pixel-wide left-to-right view with d equal to 1 moves by -300.
     */
    @Override
    public boolean dismissView(View view) {
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.target;
        if (!swipeDismissBehavior.canSwipeDismissView(view)) {
            return false;
        }
        WeakHashMap weakHashMap = ViewCompat.a;
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
        boolean rtl = view.getLayoutDirection() == 1;
        int direction = swipeDismissBehavior.d;
        view.offsetLeftAndRight((direction == 0 && rtl) || (direction == 1 && !rtl) ? -view.getWidth() : view.getWidth());
        view.setAlpha(0.0f);
        return true;
    }


    @Override
    public void onVpnInit() {


        int initial = IntroActivity.initialValue;


        final IntroActivity mainActivity = (IntroActivity) this.target;

        Log.i(mainActivity.logTag, "인트로 VPN init");


// 자동로그인일 경우 vpn 접속용 로그인 처리
        LoginPrefs loginPreferences = LoginPrefs.INSTANCE;

        // With auto-login, the session key is rebuilt from the stored cipher, its real data length
        // and the secure value, then used with the saved login id; otherwise the VPN is joined as
        // a guest. onVpnDisconnected repeats this same branch.
        if (loginPreferences.isAutoLogin()) {

            String keypadCipher = loginPreferences.getKeypadCipher();
            String keypadSecure = loginPreferences.getKeypadSecure();
            String sessionKey = AppHelper.decodePlainData(
                    keypadCipher, loginPreferences.getRealDataLength(), keypadSecure
            );
            AppHelper.connectAsUser(mainActivity, loginPreferences.getLoginId(), sessionKey);

        } else {
            AppHelper.connectAsGuest(mainActivity);
        }

    }


    @Override
    public void onVpnRejected() {

        IntroActivity activity = (IntroActivity) this.target;

        // Shows a short toast asking the user to relaunch the app and allow the request, then
        // launches IntroDelayedExitCoroutine for the activity.
        String errorMessage = "VPN 연결 요청이 거부되었습니다." + " "
                + "다시 앱을 실행하여" + " " + "VPN 연결 요청을 허용해주세요.";

        Toast.makeText(
                activity, errorMessage, Toast.LENGTH_SHORT
        ).show();

        kotlinx.coroutines.CoroutineDispatcher dispatcher = kotlinx.coroutines.Dispatchers.getDefault();
        coroutine.dispatch.t_2.g(
                coroutine.dispatch.t_2.a(i3.o_2.a),
                (kotlin.jvm.functions.Function2<Object, kotlin.coroutines.Continuation<? super kotlin.Unit>, Object>) (scope, completion) -> new IntroDelayedExitCoroutine(activity).invoke(completion)
        );
    }


    /**
     * Only logs the success value; no connection state is changed here.
     */
    @Override
    public void onVpnConnected(boolean success, boolean flag) {


        int initial = IntroActivity.initialValue;

        final IntroActivity mainActivity = (IntroActivity) this.target;

        Log.i(mainActivity.logTag, "인트로 VPN 연결 성공 - " + success);
    }


    @Override
    public void onVpnDisconnected(boolean flag) {

        int initial = IntroActivity.initialValue;


        final IntroActivity activity = (IntroActivity) this.target;

        String logTag = activity.logTag;

        Log.i(logTag, "인트로 VPN disconnected");


        // When an IPv4 address is present, the intro exits through IntroToastExitCoroutine;
        // without one, the connection is retried with the same auto-login or guest choice as
        // onVpnInit.
        if (AppHelper.hasIpv4Address()) {
            Log.i(logTag, "인트로 VPN disconnected1");

            kotlinx.coroutines.CoroutineDispatcher dispatcher = kotlinx.coroutines.Dispatchers.getDefault();
            coroutine.dispatch.t_2.g(
                    coroutine.dispatch.t_2.a(i3.o_2.a),
                    (kotlin.jvm.functions.Function2<Object, kotlin.coroutines.Continuation<? super kotlin.Unit>, Object>) (scope, completion) -> new IntroToastExitCoroutine(activity).invoke(completion)
            );

        } else {
            Log.i(logTag, "인트로 VPN disconnected2");

            LoginPrefs loginPreferences = LoginPrefs.INSTANCE;

            if (loginPreferences.isAutoLogin()) {

                String keypadCipher = loginPreferences.getKeypadCipher();
                String keypadSecure = loginPreferences.getKeypadSecure();

                String sessionKey = AppHelper.decodePlainData(
                        keypadCipher, loginPreferences.getRealDataLength(), keypadSecure
                );

                AppHelper.connectAsUser(activity, loginPreferences.getLoginId(), sessionKey);

            } else {
                AppHelper.connectAsGuest(activity);

            }
        }
    }


    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.target;
        // Insets equal to the stored ones return early, so repeated dispatches cause no layout
        // pass.
        if (Objects.equals(coordinatorLayout.n, insets)) {
            return insets;
        }
        coordinatorLayout.n = insets;
        boolean hasTopInset = insets.d() > 0;
        coordinatorLayout.o = hasTopInset;
        // Drawing is switched off only when insets.d() is not positive and there is no background.
        coordinatorLayout.setWillNotDraw(!hasTopInset && coordinatorLayout.getBackground() == null);
        j0_2 impl = insets.a;
        if (!impl.m()) {
            int childCount = coordinatorLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = coordinatorLayout.getChildAt(i);
                WeakHashMap weakHashMap = ViewCompat.a;
                if (childAt.getFitsSystemWindows() && ((v.e_2) childAt.getLayoutParams()).a != null && impl.m()) {
                    break;
                }
            }
        }
        // A layout is requested for every new set of insets, and the insets are returned
        // unchanged.
        coordinatorLayout.requestLayout();
        return insets;
    }


    @Override
    public void onError(int code, String errorMessage) {
        // Only code -30 is handled; other codes and the message are ignored. If the emulator-block
        // preference is true, or absent since it defaults to true, any overlay is removed and a
        // black one is shown, but only when the app may draw overlays.
        if (code == -30) {

            ScreenBlockManager screenBlockManager = (ScreenBlockManager) this.target;

            if (screenBlockManager.context.getSharedPreferences("PREF_EMULATOR", 0).getBoolean("PREF_KEY_WHEN_EMULATOR_BLOCK", true)) {
                Logger.removeOverlay();
                if (Settings.canDrawOverlays(screenBlockManager.context)) {
                    Logger.showOverlay(screenBlockManager.context, "BLACK");
                }
            }
        }
    }

    /**
     * Mode 1 creates the name/value list with capacity 20 that the header methods below use. Mode
     * 5 creates a LinkedHashSet, and any other mode builds a p3.n_2 object.
     */
    public HeaderBuilder(int mode) {
        switch (mode) {
            case 1:
                this.target = new ArrayList(20);
                return;
            case 5:
                this.target = new LinkedHashSet();
                return;
            default: {
                V2.h.f(TimeUnit.MINUTES, "timeUnit");
                this.target = new p3.n_2(o3.d_2.i);
            }
        }
    }

    /**
     * Wraps the trackers in seven controllers: trackers a, b and d are used once each, and tracker
     * c is shared by the last four, two of them with different numeric arguments.
     * meetsAllConstraints walks this list in order.
     */
    public HeaderBuilder(s0.i constraintTrackers) {
        V2.h.f(constraintTrackers, "trackers");

        q0.e_2 networkTracker;
        this.target = J2.m_2.T(
                new p0.e_2[]{
                        new p0.a_2((q0.e_2) constraintTrackers.a, 0), new p0.a_2((q0.a_2) constraintTrackers.b), new p0.a_2((q0.e_2) constraintTrackers.d, 4), new p0.a_2(networkTracker = (q0.e_2) constraintTrackers.c, 2), new p0.a_2(networkTracker, 3), new p0.g_2(networkTracker), new p0.f(networkTracker)
                }
        );
    }

    /**
     * Checks name and value through f1.a_2 before storing; addLenient stores without these checks.
     */
    public void add(String name, String value) {
        V2.h.f(name, "name");
        V2.h.f(value, "value");
        f1.a_2.n(name);
        f1.a_2.o(value, name);
        addLenient(name, value);
    }

    /**
     * Appends the name, then the value passed through c3.f.j0, so every name sits at an even index
     * with its value right after it.
     */
    public void addLenient(String name, String value) {
        V2.h.f(name, "name");
        V2.h.f(value, "value");
        ArrayList list = (ArrayList) this.target;
        list.add(name);
        list.add(c3.f.j0(value).toString());
    }

    /**
     * Checks only the name, which must be non-empty with every character between '!' and '~' (0x21
     * to 0x7E). For "my id", the space at index 2 is 0x20 and throws; the value is stored without
     * checks.
     */
    public void addUncheckedValue(String name, String value) {
        V2.h.f(name, "name");
        V2.h.f(value, "value");
        if (name.length() <= 0) {
            throw new IllegalArgumentException("name is empty");
        }
        int length = name.length();
        int i = 0;
        while (i < length) {
            char charAt = name.charAt(i);
            if (charAt >= '!' && charAt < 127) {
                i++;
            } else {
                throw new IllegalArgumentException(m3.b_2.h("Unexpected char %#04x at %d in header name: %s", (int) charAt, i, name).toString());
            }
        }
        addLenient(name, value);
    }


    /**
     * Collects each controller whose b accepts workSpec and whose c holds for the value from
     * a.a(), logging the work id with them if any match. Returns true only when none match, which
     * includes an empty controller list.
     */
    public boolean meetsAllConstraints(s0.o_2 workSpec) {
        ArrayList arrayList = new ArrayList();
        for (Object obj : (List) this.target) {
            p0.e_2 controller = (p0.e_2) obj;
            if (controller.b(workSpec) && controller.c(controller.a.a())) {
                arrayList.add(obj);
            }
        }
        if (!arrayList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Work ");
            sb.append(workSpec.a);
            sb.append(" constrained by ");
            sb.append(J2.l_2.Y(arrayList, null, o0.f.b, 31));
            j0.q_2.d().a(o0.i.a_3, sb.toString());
        }
        return arrayList.isEmpty();
    }

    /**
     * Copies the flat name/value list into a String array handed to o_2.
     */
    public o_2 toHeaders() {
        return new o_2((String[]) ((ArrayList) this.target).toArray(new String[0]));
    }

    public void removeHeader(String name) {
        // Entries are stored as name/value pairs
        int i = 0;
        while (true) {
            ArrayList list = (ArrayList) this.target;
            if (i < list.size()) {
                // Names match ignoring case. Removing at i twice drops the name and its value, and
                // i -= 2 cancels the step below, so the pair shifted into i is checked next. For
                // example, [A,1,B,2,A,3] with "a" leaves [B,2].
                if (name.equalsIgnoreCase((String) list.get(i))) {
                    list.remove(i);
                    list.remove(i);
                    i -= 2;
                }
                i += 2;
            } else {
                return;
            }
        }
    }
}
