// Stand-in for the string holder R8 placed in androidx.appcompat.app (shortened name e): its text was emptied, so y returns its argument.
package androidx.appcompat.app;

public final class e_2 {
    public static String y(String s) {
        return s;
    }
}
