/*
 * Closes the main activity and its same-affinity task stack after a three-second delay.
 */
package app.view

import com.nl.emergency.view.MainActivity
import kotlinx.coroutines.delay

class MainDelayedExitCoroutine(val activity: MainActivity) {
    suspend operator fun invoke() {
        delay(3000L)
        activity.finishAffinity()
    }
}
