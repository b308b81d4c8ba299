// Stand-in for AndroidX's ActivityResultCallback.
package app.result;

public interface ActivityResultCallback {
    void onActivityResult(Object result);
}
