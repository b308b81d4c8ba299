package app.view;

import app.callback.ActionCallback;
import kotlin.Unit;
import com.nl.emergency.view.MainActivity;

public final class NoOpPermissionAction implements ActionCallback {
	// Accepts a string and does nothing with it.
	@Override
	public final Object invoke(Object obj) {
		// Any non-string argument throws ClassCastException; null passes through.
		String value = (String) obj;
		int state = MainActivity.defaultState;
		return Unit.INSTANCE;
	}
}
