// Stand-in for AppCompatActivity's context-available listener (shortened name i), which installs
// the AppCompat delegate once the activity has a context.
package androidx.appcompat.app;

import android.content.Context;

public final class i {
    public final AppCompatActivity activity;

    public i(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void a(Context context) {
        activity.o();
    }
}
