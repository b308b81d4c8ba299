// Stand-in for a kotlin Continuation under its shortened name: l(result) = resumeWith(result).
package D3;

public interface y_2 {
    void l(Object result);
}
