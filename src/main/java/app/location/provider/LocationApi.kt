package app.location.provider

import app.model.LocationReport
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The location API: one call that takes a location report as JSON. */
interface LocationApi {

    @POST("location")
    suspend fun locate(@Body request: LocationReport): Response<Unit>
}
