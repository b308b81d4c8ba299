// Stand-in for a node type of AndroidX concurrent-futures' AbstractFuture (shortened name n.g_2);
// only named in the signatures of AppHelper's abstract atomic-helper methods.
package n;

public final class g_2 {
}
