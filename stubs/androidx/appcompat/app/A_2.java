// Stand-in for AppCompat's AutoNightModeManager (shortened name A_2): c() is onChange, which the
// manager's time / power-save receiver calls; it re-applies the night mode through the given action.
package androidx.appcompat.app;

public class A_2 {
    private final Runnable applyNightMode;

    public A_2(Runnable applyNightMode) {
        this.applyNightMode = applyNightMode;
    }

    public void c() {
        if (applyNightMode != null) {
            applyNightMode.run();
        }
    }
}
