// Stand-in for AndroidX's ActivityResultContracts under its shortened name: kind 2 is
// StartActivityForResult (the input is the Intent to start), any other kind is
// RequestMultiplePermissions (the input is the String[] of permissions).
package R;

public final class E_2 {
    public static final int START_ACTIVITY_FOR_RESULT = 2;
    public final int kind;

    public E_2(int kind) {
        this.kind = kind;
    }
}
