package app.constraints

import androidx.work.Logger
import app.constraints.trackers.TRACKER_TAG
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Registers a listener on the controller's tracker and keeps it registered
 * until the producer scope is closed.
 */
class StateObserverCoroutine(
    val stateHolder: ConstraintController
) {
    suspend operator fun invoke(scope: ProducerScope<*>) {
        val listener = ConstraintListener(stateHolder, scope)
        val tracker = stateHolder.tracker
        synchronized(tracker.lock) {
            if (tracker.listeners.add(listener)) {
                // The first listener reads the initial state and starts tracking
                if (tracker.listeners.size == 1) {
                    tracker.currentState = tracker.readSystemState()
                    Logger.get().debug(
                        TRACKER_TAG,
                        "${tracker.javaClass.simpleName}: initial state = ${tracker.currentState}"
                    )
                    tracker.startTracking()
                }
                listener.onConstraintChanged(tracker.currentState)
            }
        }
        val untrack = UntrackTask(stateHolder, listener)
        scope.awaitClose(untrack)
    }
}
