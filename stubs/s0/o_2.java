// Stand-in for WorkManager's WorkSpec under its shortened name: its id (a), generation (t) and
// constraints (j).
package s0;

public final class o_2 {
    public final String a;
    public final int t;
    /** Its constraints (WorkSpec.constraints). */
    public j0.Constraints j = new j0.Constraints();

    public o_2(String id, int generation) {
        this.a = id;
        this.t = generation;
    }
}
