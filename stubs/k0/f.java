// Stand-in for WorkManager's Processor under its shortened name: k = lock, c(id) = the running
// WorkerWrapper of that work id (d holds them).
package k0;

import java.util.HashMap;
import java.util.Map;

public class f {
    public final Object k = new Object();
    public final Map<String, r_2> d = new HashMap<>();

    public final r_2 c(String workSpecId) {
        return d.get(workSpecId);
    }
}
