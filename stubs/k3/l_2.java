// Stand-in for a kotlinx.coroutines dispatcher under its shortened name: B(context, block) =
// dispatch, run on the wrapped executor.
package k3;

import java.util.concurrent.Executor;

public class l_2 {
    public final Executor executor;

    public l_2(Executor executor) {
        this.executor = executor;
    }

    public void B(Object context, Runnable block) {
        executor.execute(block);
    }
}
