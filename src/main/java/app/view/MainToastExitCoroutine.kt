/*
 * Shows a short toast asking the user to turn off the VPN and relaunch, then closes the main
 * activity stack five seconds later.
 */
package app.view

import android.widget.Toast
import com.nl.emergency.view.MainActivity
import kotlinx.coroutines.delay

class MainToastExitCoroutine(val activity: MainActivity) {
    suspend operator fun invoke() {
        Toast.makeText(activity, "VPN 연결 해제 후 신고앱을 다시 실행해주세요.", Toast.LENGTH_SHORT).show()
        delay(5000L)
        activity.finishAffinity()
    }
}
