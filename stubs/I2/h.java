// Stand-in for the NullPointerException Kotlin throws on a null cast to a non-null type, under
// its shortened name (the int is the unused constructor marker).
package I2;

public class h extends NullPointerException {
    public h(String message, int unused) {
        super(message);
    }
}
