// Stand-in for kotlinx.coroutines' CancellableContinuation under its shortened name:
// z(dispatcher, value) = resumeUndispatched.
package d3;

import coroutine.dispatch.H_2;

public interface f {
    void z(H_2 dispatcher, Object value);
}
