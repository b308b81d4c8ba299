// Stand-in for WorkManager's WorkSpec under its shortened name: its id (a) and generation (t).
package s0;

public final class o_2 {
    public final String a;
    public final int t;

    public o_2(String id, int generation) {
        this.a = id;
        this.t = generation;
    }
}
