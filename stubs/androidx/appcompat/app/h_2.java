// Stand-in for the small androidx.appcompat.app class (shortened name h) that TransKeyCtrl builds around itself; it only keeps its owner.
package androidx.appcompat.app;

public final class h_2 {
    public final Object owner;

    public h_2(Object owner) {
        this.owner = owner;
    }
}
