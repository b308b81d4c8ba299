// Stand-in for Play services' OnCompleteListener (shortened o1.a_2): k(task) = onComplete(task).
package o1;

public interface a_2 {
    void k(b_2 task);
}
