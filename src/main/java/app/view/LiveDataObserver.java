/*
 * Adapts an ActionCallback into a LiveData Observer, forwarding every changed value to it.
 */
package app.view;

import app.callback.ActionCallback;
import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

public final class LiveDataObserver implements Observer {
	public final ActionCallback callback;

	public LiveDataObserver(ActionCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onChanged(Object obj) {
		this.callback.invoke(obj);
	}

	@Override
	public final boolean equals(Object obj) {
		// Equality and hash come from the wrapped callback, so two wrappers around one callback
		// count as the same observer.
		if ((obj instanceof Observer) && (obj instanceof LiveDataObserver)) {
			return Intrinsics.areEqual(this.callback, ((LiveDataObserver) obj).callback);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return this.callback.hashCode();
	}
}
