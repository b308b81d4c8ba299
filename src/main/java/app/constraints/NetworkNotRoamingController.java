/*
 * Constraint controller for work whose required network type code is 4; it reports priority 7 and
 * treats a network state as unmet unless it is connected and not roaming.
 */
package app.constraints;

import kotlin.jvm.internal.Intrinsics;

import app.handler.ConstraintState;
import app.tracker.TrackerSource2;
import app.util4.WorkSpec;
import worker.Logger2;

public final class NetworkNotRoamingController extends ConstraintController {
	static {
		// The tag is computed at class load and only null-checked, not stored.
		Intrinsics.checkNotNullExpressionValue(Logger2.tagWithPrefix("NetworkNotRoamingCtrlr"), "tagWithPrefix(\"NetworkNotRoamingCtrlr\")");
	}

	public final int priority = 7;

	public NetworkNotRoamingController(TrackerSource2 tracker) {
		super(tracker);
		Intrinsics.checkNotNullParameter(tracker, "tracker");
	}

	@Override
	public final int getPriority() {
		return this.priority;
	}

	@Override
	public final boolean isConstrained(WorkSpec workSpec) {
		boolean z;
		if (workSpec.constraints.requiredNetworkType == 4) {
			z = true;
		} else {
			z = false;
		}
		return z;
	}

	@Override
	public final boolean hasUnmetValue(Object value) {
		ConstraintState state = (ConstraintState) value;
		Intrinsics.checkNotNullParameter(state, "value");
		// Either condition failing is enough: disconnected, or connected while roaming, both
		// return true.
		if (!state.isConnected || !state.isNotRoaming) {
			return true;
		}
		return false;
	}
}
