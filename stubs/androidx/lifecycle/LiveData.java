// Stand-in for AndroidX's LiveData: observers bound to a LifecycleOwner get each new value while
// the owner is at least started, and the latest one when it becomes active; values are set on
// the main thread (postValue hands them there). d(owner, observer) is observe under its
// shortened name.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class LiveData<T> {
    private static final Object NOT_SET = new Object();
    private final Map<Observer<? super T>, Binding> observers = new LinkedHashMap<>();
    private Object data = NOT_SET;
    private int version = -1;

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        // A duplicate observer is ignored even under another owner; AndroidX throws
        // IllegalArgumentException then.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || observers.containsKey(observer)) {
            return;
        }
        Binding binding = new Binding(owner, observer);
        observers.put(observer, binding);
        owner.getLifecycle().addObserver(binding);
        binding.considerNotify();
    }

    public final void d(LifecycleOwner owner, Observer<? super T> observer) {
        observe(owner, observer);
    }

    public void removeObserver(Observer<? super T> observer) {
        Binding binding = observers.remove(observer);
        if (binding != null) {
            binding.owner.getLifecycle().removeObserver(binding);
        }
    }

    public void postValue(T value) {
        // Every call posts its own update; AndroidX coalesces pending posts, delivering only the
        // latest.
        new Handler(Looper.getMainLooper()).post(() -> setValue(value));
    }

    /**
     * No main-thread check, unlike AndroidX, which throws off the main thread.
     */
    public void setValue(T value) {
        data = value;
        version++;
        for (Binding binding : observers.values().toArray(new LiveData.Binding[0])) {
            binding.considerNotify();
        }
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return data == NOT_SET ? null : (T) data;
    }

    public boolean hasObservers() {
        return !observers.isEmpty();
    }

    private final class Binding implements LifecycleEventObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        int lastVersion = -1;

        Binding(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @SuppressWarnings("unchecked")
        void considerNotify() {
            if (!owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) || lastVersion >= version) {
                return;
            }
            lastVersion = version;
            observer.onChanged((T) data);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                removeObserver(observer);
            } else {
                considerNotify();
            }
        }
    }
}
