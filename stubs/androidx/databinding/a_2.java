// Stand-in for AndroidX data binding's PropertyChangeRegistry (shortened name a_2): d(sender,
// fieldId, arg) tells each registered callback that a property changed.
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {
    public interface Callback {
        void onPropertyChanged(Object sender, int fieldId);
    }

    private final List<Callback> callbacks = new ArrayList<>();

    public void add(Callback callback) {
        callbacks.add(callback);
    }

    public void d(Object sender, int fieldId, Object arg) {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onPropertyChanged(sender, fieldId);
        }
    }
}
