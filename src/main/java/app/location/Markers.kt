package app.location

import app.model.LocationReport
import com.nl.emergency.LocationService
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body launched by LocationUpdateCallback for one report: sends it through the location
 * API (checkLocation logs the outcome).
 */
class Markers(
    private val report: LocationReport,
    private val service: LocationService,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        checkLocation(report, service)
    }
}
