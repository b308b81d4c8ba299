// Stand-in for WorkManager's WorkConstraintsTracker lambda under its shortened name: b maps a
// constraint controller to its simple class name.
package o0;

import kotlin.jvm.functions.Function1;

public final class f implements Function1 {
    public static final f b = new f();

    private f() {
    }

    @Override
    public Object invoke(Object controller) {
        return controller.getClass().getSimpleName();
    }
}
