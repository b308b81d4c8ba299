// Stand-in for WorkManager's WorkGenerationalId under its shortened name.
package s0;

public final class j_2 {
    public final String workSpecId;
    public final int generation;

    public j_2(String workSpecId, int generation) {
        this.workSpecId = workSpecId;
        this.generation = generation;
    }
}
