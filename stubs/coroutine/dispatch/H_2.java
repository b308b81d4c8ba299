// Stand-in for kotlinx.coroutines.CoroutineDispatcher under its shortened name.
package coroutine.dispatch;

import kotlinx.coroutines.CoroutineDispatcher;

public abstract class H_2 extends CoroutineDispatcher {
}
