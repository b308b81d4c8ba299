// Stand-in for AndroidX's ActivityResultCallback under the name the code calls:
// onResult(result) = onActivityResult.
package app.callbacks;

public interface ResultCallback {
    void onResult(Object result);
}
