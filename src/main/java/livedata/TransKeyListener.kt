package livedata

import android.os.Looper
import androidx.lifecycle.LiveData

/**
 * A LiveData the page's requests are emitted on. The page calls from the WebView's JavaBridge
 * thread, so a value set off the main thread is handed to the main thread before the observers
 * see it.
 */
class TransKeyListener<T> : LiveData<T>() {
    public override fun setValue(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(value)
        } else {
            postValue(value)
        }
    }

    fun i(value: T) {
        setValue(value)
    }
}
