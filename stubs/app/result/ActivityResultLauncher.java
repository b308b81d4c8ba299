// Stand-in for AndroidX's ActivityResultLauncher (the code names it app.result too); e.e_2 is
// the one implementation.
package app.result;

public abstract class ActivityResultLauncher {
    public abstract void launch(Object input);
}
