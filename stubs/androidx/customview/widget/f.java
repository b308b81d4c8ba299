// Stand-in for androidx's ViewDragHelper under its shortened name: f() = continueSettling(true);
// nothing is ever settling here.
package androidx.customview.widget;

public class f {
    public boolean f() {
        return false;
    }
}
