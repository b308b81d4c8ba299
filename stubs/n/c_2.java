// Stand-in for a node type of AndroidX concurrent-futures' AbstractFuture (shortened name n.c_2);
// only named in the signatures of AppHelper's abstract atomic-helper methods.
package n;

public final class c_2 {
}
