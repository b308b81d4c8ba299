// Stand-in for androidx.concurrent's AbstractFuture.Cancellation under its shortened name: the
// value a cancelled future holds.
package u0;

public final class a_2 {
}
