// Stand-in for WorkManager's ConstraintController under its shortened name: a = its tracker,
// b(spec) = hasConstraint, c(state) = isConstrained.
package p0;

public abstract class e_2 {
    public final q0.e_2 a;

    protected e_2(q0.e_2 tracker) {
        this.a = tracker;
    }

    public abstract boolean b(s0.o_2 workSpec);

    public abstract boolean c(Object state);
}
