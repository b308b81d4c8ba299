// Stand-in for Play services' Task (shortened o1.b_2): a() = getException(), b() = getResult().
package o1;

public abstract class b_2 {
    public abstract Exception a();

    public abstract Object b();

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();
}
