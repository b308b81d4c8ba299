/*
 * Closes the intro activity and its same-affinity task stack after a three-second delay.
 */
package app.view

import com.nl.emergency.view.IntroActivity
import kotlinx.coroutines.delay

class IntroDelayedExitCoroutine(val activity: IntroActivity) {
    suspend operator fun invoke() {
        delay(3000L)
        activity.finishAffinity()
    }
}
