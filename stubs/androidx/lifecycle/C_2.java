// Stand-in for androidx.lifecycle.ProcessLifecycleOwner (shortened name C_2: C_2.h is the process
// owner, h.f its registry with a = addObserver, f = removeObserver); AndroidX lifecycle-process is
// not available in this build. It follows the app's activities through the framework's activity
// callbacks and sends ON_START / ON_STOP to the observers' @OnLifecycleEvent methods when the
// first activity starts and the last one stops.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class C_2 {
    public static final C_2 h = new C_2();

    public final Registry f = new Registry();

    private C_2() {
    }

    /** The process lifecycle's observers. */
    public static final class Registry {
        private final List<LifecycleObserver> observers = new CopyOnWriteArrayList<>();
        private boolean watching;
        private int started;

        /** addObserver */
        public void a(LifecycleObserver observer) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
            watch();
        }

        /** removeObserver */
        public void f(LifecycleObserver observer) {
            observers.remove(observer);
        }

        private synchronized void watch() {
            if (watching) {
                return;
            }
            Application application = currentApplication();
            if (application == null) {
                return;
            }
            watching = true;
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    if (started++ == 0) {
                        dispatch(Lifecycle.Event.ON_START);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (started > 0 && --started == 0) {
                        dispatch(Lifecycle.Event.ON_STOP);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle state) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle state) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }

        private void dispatch(Lifecycle.Event event) {
            for (LifecycleObserver observer : observers) {
                for (Method method : observer.getClass().getMethods()) {
                    OnLifecycleEvent annotation = method.getAnnotation(OnLifecycleEvent.class);
                    if (annotation != null && annotation.value() == event && method.getParameterCount() == 0) {
                        try {
                            method.invoke(observer);
                        } catch (ReflectiveOperationException ignored) {
                            // an observer that fails is skipped, like a throwing listener
                        }
                    }
                }
            }
        }

        private static Application currentApplication() {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                return (Application) app;
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
    }
}
