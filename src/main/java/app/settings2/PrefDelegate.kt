package app.settings2

import android.content.Context
import android.content.SharedPreferences
import java.lang.reflect.Type

/** Where LoginPrefs keeps its values: the app's preferences file, private to the app. */
object PrefConfig {
    @JvmField
    val mode: Int = Context.MODE_PRIVATE
}

/**
 * One stored login value: the preferences that hold it, the stored type, and its index in
 * LoginPrefs.propertyNames' delegate order.
 */
class PrefDelegate(
    @JvmField val preferences: SharedPreferences,
    @JvmField val type: Type,
    @JvmField val index: Int
)
