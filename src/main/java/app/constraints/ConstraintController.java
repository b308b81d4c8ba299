/*
 * Base for constraint checks: each subclass reports a priority, whether a WorkSpec needs its
 * constraint, and whether a tracked value leaves that constraint unmet.
 */
package app.constraints;

import kotlin.jvm.internal.Intrinsics;

import app.tracker.TrackerSource2;
import app.util4.WorkSpec;

public abstract class ConstraintController {
	public final TrackerSource2 tracker;

	public ConstraintController(TrackerSource2 tracker) {
		Intrinsics.checkNotNullParameter(tracker, "tracker");
		this.tracker = tracker;
	}

	public abstract int getPriority();

	public abstract boolean isConstrained(WorkSpec workSpec);

	public abstract boolean hasUnmetValue(Object value);
}
