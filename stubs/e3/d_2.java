// Stand-in for kotlinx.coroutines.android's HandlerContext (a main-thread dispatcher) under its
// shortened name.
package e3;

import coroutine.dispatch.H_2;

public abstract class d_2 extends H_2 {
}
