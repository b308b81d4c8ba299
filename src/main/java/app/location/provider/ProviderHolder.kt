package app.location.provider

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the location API client, built on first use. Its base URL is the system property
 * location.api.url (default a loopback address), read once when the client is built.
 */
object ProviderHolder {

    const val BASE_URL_PROPERTY = "location.api.url"
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:18090/"

    val provider: Lazy<LocationApi> = lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(LocationApi::class.java)
    }
}
