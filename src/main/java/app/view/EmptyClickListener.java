package app.view;

import android.view.View;

import com.nl.emergency.view.MainActivity;

/**
 * Attaching it makes the view clickable while a click changes nothing.
 */
public final class EmptyClickListener implements View.OnClickListener {
	// Click handler without an action of its own.
	@Override
	public final void onClick(View view) {
		int state = MainActivity.defaultState;
	}
}
