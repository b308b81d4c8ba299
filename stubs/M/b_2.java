// Stand-in for a Play services task-listener lambda under its shortened name: a = kind, b = the
// wrapped callback, b(exception) = onFailure.
package M;

public abstract class b_2 {
    public int a;
    public Object b;

    public abstract void b(Exception exception);
}
