// Stand-in for AndroidX's lifecycle Observer (lifecycle-livedata-core is an AAR, not served here).
package androidx.lifecycle;

public interface Observer<T> {
    void onChanged(T value);
}
