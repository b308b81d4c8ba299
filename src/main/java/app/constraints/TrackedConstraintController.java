/*
 * Evaluates one of five constraints chosen by the kind code: charging, battery not low, two
 * network-type cases, or storage not low. The kind fixed at construction picks both the WorkSpec
 * field read by isConstrained and how hasUnmetValue reads the tracked value, which is a Boolean
 * for kinds 0, 1 and the default and a ConstraintState for kinds 2 and 3.
 */
package app.constraints;

import android.os.Build;

import app.handler.ConstraintState;
import app.tracker.TrackerSource;
import app.tracker.TrackerSource2;
import app.util4.WorkSpec;

import kotlin.jvm.internal.Intrinsics;

// One controller class for several constraints; kind selects which one is checked.
public final class TrackedConstraintController extends ConstraintController {
	public final int kind;
	public final int priority;

	public TrackedConstraintController(TrackerSource2 tracker, int kind) {
		super(tracker);
		this.kind = kind;
		Intrinsics.checkNotNullParameter(tracker, "tracker");
		// Priority follows kind: 2 and 3 give 7, 4 gives 9, and any other value, including 0,
		// gives 6.
		switch (kind) {
			case 2:
				priority = 7;
				break;
			case 3:
				priority = 7;
				break;
			case 4:
				priority = 9;
				break;
			default:
				priority = 6;
				break;
		}
	}

	/**
	 * Only this constructor yields kind 1 with priority 5; passing 1 to the other constructor
	 * would give priority 6.
	 */
	public TrackedConstraintController(TrackerSource tracker) {
		super(tracker);
		this.kind = 1;
		Intrinsics.checkNotNullParameter(tracker, "tracker");
		priority = 5;
	}

	@Override
	public final int getPriority() {
		switch (kind) {
			case 0:
				return priority;
			case 1:
				return priority;
			case 2:
				return priority;
			case 3:
				return priority;
			default:
				return priority;
		}
	}

	@Override
	public final boolean isConstrained(WorkSpec workSpec) {
		boolean z;
		switch (kind) {
			case 0:
				z = workSpec.constraints.requiresCharging;
				return z;
			case 1:
				z = workSpec.constraints.requiresBatteryNotLow;
				return z;
			case 2:
				z = workSpec.constraints.requiredNetworkType == 2;
				return z;
			case 3:
				int i = workSpec.constraints.requiredNetworkType;
				if (i != 3) {
					// Type code 6 counts only on SDK 30 and later; for example, code 6 on SDK 29
					// returns false, while code 3 returns true on any SDK.
					if (Build.VERSION.SDK_INT < 30 || i != 6) {
						z = false;
						return z;
					}
				}
				z = true;
				return z;
			default:
				z = workSpec.constraints.requiresStorageNotLow;
				return z;
		}
	}

	@Override
	public final boolean hasUnmetValue(Object value) {
		boolean z;
		switch (kind) {
			case 0:
				// XOR with true negates, so a false tracked value means the constraint is unmet.
				z = ((Boolean) value).booleanValue() ^ true;
				return z;
			case 1:
				z = ((Boolean) value).booleanValue() ^ true;
				return z;
			case 2: {
				ConstraintState state = (ConstraintState) value;
				Intrinsics.checkNotNullParameter(state, "value");
				z = true ^ state.isConnected || !state.isValidated;
				return z;
			}
			case 3: {
				ConstraintState state = (ConstraintState) value;
				Intrinsics.checkNotNullParameter(state, "value");
				z = true ^ state.isConnected || state.isMetered;
				return z;
			}
			default:
				return ((Boolean) value).booleanValue() ^ true;
		}
	}
}
