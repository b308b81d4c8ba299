// Stand-in for WorkManager's WorkSpec under its shortened name: a = id, c = worker class name,
// b() = hasConstraints(); generationalId(spec) stands for WorkSpecKt.generationalId.
package app.util4;

public class o_2 {
    public String a;
    public String c;
    public boolean constrained;

    public final boolean b() {
        return constrained;
    }

    public static String generationalId(o_2 spec) {
        return spec.a;
    }
}
