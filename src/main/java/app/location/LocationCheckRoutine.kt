/*
 * Takes the provider currently held by ProviderHolder, asks it to locate the report and logs
 * success or failure under the service's tag. Any Exception is caught and logged, so the function
 * does not pass it on to its caller.
 */
package app.location

import android.util.Log
import app.model.LocationReport
import app.location.provider.ProviderHolder
import com.nl.emergency.LocationService

// ============================================================================
// 위치 확인 루틴
// ============================================================================

suspend fun checkLocation(request: LocationReport, service: LocationService) {
    val tag = service.tag
    try {
        val provider = ProviderHolder.provider.value
        val result = provider.locate(request)
        if (result.isSuccessful) Log.d(tag, "성공!") else Log.e(tag, "실패:")
    } catch (e: Exception) {
        Log.e(tag, "에러 발생: ${e.message}")
    }
}
