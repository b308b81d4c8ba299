package util

import android.content.Context
import android.content.SharedPreferences
import app.settings2.PrefConfig

/** The application context, set when the app starts (EmergencyApplication). */
lateinit var appContext: Context

/** The app's preferences file. */
fun sharedPreferences(): SharedPreferences =
    appContext.getSharedPreferences(appContext.packageName + "_preferences", PrefConfig.mode)
