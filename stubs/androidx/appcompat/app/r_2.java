// Stand-in for AppCompatDelegate's static helpers (shortened name r_2); l() applies the
// application's night mode, which this build leaves to the platform.
package androidx.appcompat.app;

public final class r_2 {
    private r_2() {
    }

    public static void l() {
    }
}
