// Stand-in for AppCompatActivity's saved-state provider (shortened name h): the delegate keeps
// no state of its own, so it saves an empty bundle.
package androidx.appcompat.app;

import android.os.Bundle;

public final class h {
    public final Object activity;

    public h(Object activity) {
        this.activity = activity;
    }

    public Bundle a() {
        return new Bundle();
    }
}
