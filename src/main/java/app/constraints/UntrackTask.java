/*
 * Pairs a controller with a listener so the detach step can run later as a no-argument callback,
 * working on the tracker the controller holds.
 */
package app.constraints;

import app.listener.RalriLixListener;
import app.callback.VoidCallback;
import app.tracker.TrackerSource2;

import kotlin.jvm.internal.Lambda;

public final class UntrackTask extends Lambda implements VoidCallback {
	public final ConstraintController controller;
	public final ConstraintListener listener;

	public UntrackTask(ConstraintController controller, ConstraintListener listener) {
		super(0);
		this.controller = controller;
		this.listener = listener;
	}

	// Removes the listener and stops the tracker once no listener is left.
	@Override
	public final Object invoke() {
		TrackerSource2 tracker = this.controller.tracker;
		final ConstraintListener listener = this.listener;
		synchronized (tracker.lock) {
			// Stopping only when this call actually removed the listener keeps a repeated invoke
			// from calling stopTracking again; holding tracker.lock keeps the check and the stop
			// atomic with other code that locks it.
			if (tracker.listeners.remove(listener) && tracker.listeners.isEmpty()) {
				tracker.stopTracking();
			}
		}
		return RalriLixListener.INSTANCE;
	}
}
