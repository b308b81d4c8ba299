/*
 * Turns each value change from a tracker into an update event: the controller judges the value,
 * and the listener emits either a value update carrying the controller's priority or the shared
 * no-update instance.
 */
package app.constraints;

import app.flow.Emitter;
import app.flow.EmitterImpl;
import app.handler.ConstraintUpdate;
import app.handler.ConstraintUpdateNone;
import app.handler.ConstraintUpdateValue;

public final class ConstraintListener {
	public final ConstraintController controller;
	public final Emitter emitter;

	public ConstraintListener(ConstraintController controller, Emitter emitter) {
		this.controller = controller;
		this.emitter = emitter;
	}

	public final void notifyChanged(Object value) {
		ConstraintController controller = this.controller;
		ConstraintUpdate update;
		if (controller.hasUnmetValue(value)) {
			update = new ConstraintUpdateValue(controller.getPriority());
		} else {
			update = ConstraintUpdateNone.INSTANCE;
		}
		((EmitterImpl) this.emitter).emit(update);
	}
}
