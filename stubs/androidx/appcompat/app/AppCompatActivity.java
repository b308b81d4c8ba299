// Stand-in for AndroidX's AppCompatActivity (with ComponentActivity's lifecycle, activity-result
// registry and back dispatcher) over android.app.Activity; AndroidX is not served here.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.P0_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import R.E_2;
import app.result.ActivityResult;
import app.result.ActivityResultCallback;
import e.e_2;

/**
 * Imitates ComponentActivity's lifecycle, result registry and back dispatch over
 * android.app.Activity, with the differences noted below.
 */
public class AppCompatActivity extends Activity implements LifecycleOwner {
    private final int contentLayoutId;
    private final ActivityLifecycle lifecycle = new ActivityLifecycle();
    private final Map<Integer, Registration> registrations = new HashMap<>();
    private final List<i> contextListeners = new ArrayList<>();
    private OnBackPressedDispatcher backDispatcher;
    private AppCompatDelegate delegate;

    /** The saved-state controller; its d is the registry. */
    public final SavedStateController e = new SavedStateController();

    public AppCompatActivity() {
        this(0);
    }

    public AppCompatActivity(int contentLayoutId) {
        this.contentLayoutId = contentLayoutId;
    }

    /** addOnContextAvailableListener. */
    public final void g(i listener) {
        // Unlike AndroidX, a listener added after onCreate is never called.
        contextListeners.add(listener);
    }

    /** getDelegate. */
    public final AppCompatDelegate o() {
        if (delegate == null) {
            delegate = new AppCompatDelegate(this);
        }
        return delegate;
    }

    /** getOnBackPressedDispatcher. */
    public final OnBackPressedDispatcher h() {
        if (backDispatcher == null) {
            backDispatcher = new OnBackPressedDispatcher(this::finish);
        }
        return backDispatcher;
    }

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return h();
    }

    /** registerForActivityResult. */
    public final e_2 l(E_2 contract, ActivityResultCallback callback) {
        // Request codes count up from 0x100 and are never restored; AndroidX uses keyed random
        // codes kept across recreation and throws if registering after STARTED.
        int requestCode = 0x100 + registrations.size();
        registrations.put(requestCode, new Registration(contract, callback));
        return new e_2(this, contract, requestCode);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        for (i listener : contextListeners) {
            listener.a(this);
        }
        super.onCreate(savedInstanceState);
        if (contentLayoutId != 0 && getWindow().getDecorView().findViewById(android.R.id.content) == null) {
            setContentView(contentLayoutId);
        }
        lifecycle.move(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.move(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.move(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycle.move(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.move(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.move(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        h().onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration registration = registrations.get(requestCode);
        if (registration == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        registration.callback.onActivityResult(new ActivityResult(resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Registration registration = registrations.get(requestCode);
        if (registration == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        Map<String, Boolean> result = new HashMap<>();
        for (int k = 0; k < permissions.length; k++) {
            result.put(permissions[k], grantResults.length > k && grantResults[k] == 0);
        }
        registration.callback.onActivityResult(result);
    }

    private static final class Registration {
        final E_2 contract;
        final ActivityResultCallback callback;

        Registration(E_2 contract, ActivityResultCallback callback) {
            this.contract = contract;
            this.callback = callback;
        }
    }

    /** The saved-state registry owner's controller. */
    public static final class SavedStateController {
        /**
         * The registry only stores providers; unlike AndroidX, nothing ever saves or restores
         * their state.
         */
        public final P0_2 d = new P0_2();
    }

    private final class ActivityLifecycle extends Lifecycle {
        private final List<LifecycleObserver> observers = new ArrayList<>();
        private State state = State.INITIALIZED;

        void move(Event event) {
            state = event.getTargetState();
            for (LifecycleObserver observer : new ArrayList<>(observers)) {
                // Only LifecycleEventObserver gets events; AndroidX also serves
                // DefaultLifecycleObserver.
                if (observer instanceof LifecycleEventObserver) {
                    ((LifecycleEventObserver) observer).onStateChanged(AppCompatActivity.this, event);
                }
            }
        }

        @Override
        public void addObserver(LifecycleObserver observer) {
            // Unlike AndroidX's LifecycleRegistry, a late observer gets no catch-up events for
            // states already reached.
            observers.add(observer);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }
    }
}
