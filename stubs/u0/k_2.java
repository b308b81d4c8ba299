// Stand-in for androidx.work's SettableFuture under its shortened name: a = the value held
// (a_2 once cancelled), l(value) = set (a future value is chained), k(t) = setException.
package u0;

import java.util.concurrent.CompletableFuture;

public class k_2 extends CompletableFuture<Object> {
    public volatile Object a;

    public boolean l(Object value) {
        if (value instanceof CompletableFuture) {
            ((CompletableFuture<?>) value).whenComplete((result, error) -> {
                if (error != null) {
                    k(error);
                } else {
                    l(result);
                }
            });
            return true;
        }
        a = value;
        return complete(value);
    }

    public boolean k(Throwable throwable) {
        a = throwable;
        return completeExceptionally(throwable);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        a = new a_2();
        return super.cancel(mayInterruptIfRunning);
    }
}
