/*
 * Reads and writes login settings in shared preferences, using the entries of propertyNames as
 * keys. The init block builds one PrefDelegate for nine of the ten names from a Gson TypeToken, a
 * sharedPreferences() instance and a number. Each accessor picks its key by array position,
 * touches PrefConfig.mode, logs through Log.d, then calls getString, getBoolean, getInt or edit on
 * that delegate's preferences.
 */
package app.settings2

import android.util.Log
import com.google.gson.reflect.TypeToken
import util.sharedPreferences

object LoginPrefs {
    // preference keys are the names of the stored properties
    @JvmField
    val propertyNames = arrayOf(
        "LOGIN_ID",
        "LOGIN_PW",
        "AUTO_LOGIN",
        "BIO_LOGIN",
        "KEYPAD_CIPHER",
        "KEYPAD_SECURE",
        "I_REAL_DATA_LENGTH",
        "IS_BIO_LOGIN",
        "REPORT_APP_CONTENT",
        "FIRST_ENTER_YN"
    )

    /**
     * These fields have no initialisers, so each one must be assigned exactly once in the init
     * block. reportAppContentPref gets a delegate but has no accessor in this object.
     */
    @JvmField
    val loginIdPref: PrefDelegate
    @JvmField
    val loginPasswordPref: PrefDelegate
    @JvmField
    val autoLoginPref: PrefDelegate
    @JvmField
    val bioLoginPref: PrefDelegate
    @JvmField
    val keypadCipherPref: PrefDelegate
    @JvmField
    val keypadSecurePref: PrefDelegate
    @JvmField
    val realDataLengthPref: PrefDelegate
    @JvmField
    val reportAppContentPref: PrefDelegate
    @JvmField
    val firstEnterYnPref: PrefDelegate

    init {
        val token = object : TypeToken<String>() {}
        // reading the field makes sure PrefConfig is initialised
        PrefConfig.mode
        // The third argument does not match the key's position: loginIdPref gets 5 while LOGIN_ID
        // is at index 0.
        loginIdPref = PrefDelegate(sharedPreferences(), token.type, 5)
        val token1 = object : TypeToken<String>() {}
        loginPasswordPref = PrefDelegate(sharedPreferences(), token1.type, 6)
        val token2 = object : TypeToken<Boolean>() {}
        autoLoginPref = PrefDelegate(sharedPreferences(), token2.type, 7)
        val token3 = object : TypeToken<Boolean>() {}
        bioLoginPref = PrefDelegate(sharedPreferences(), token3.type, 8)
        val token4 = object : TypeToken<String>() {}
        keypadCipherPref = PrefDelegate(sharedPreferences(), token4.type, 0)
        val token5 = object : TypeToken<String>() {}
        keypadSecurePref = PrefDelegate(sharedPreferences(), token5.type, 1)
        val token6 = object : TypeToken<Int>() {}
        realDataLengthPref = PrefDelegate(sharedPreferences(), token6.type, 2)
        // IS_BIO_LOGIN keeps no delegate, but its token and preferences are still created
        object : TypeToken<Boolean>() {}
        sharedPreferences()
        val token7 = object : TypeToken<String>() {}
        reportAppContentPref = PrefDelegate(sharedPreferences(), token7.type, 3)
        val token8 = object : TypeToken<Boolean>() {}
        firstEnterYnPref = PrefDelegate(sharedPreferences(), token8.type, 4)
    }

    /**
     * Keys are looked up by position, so reordering or inserting into propertyNames changes which
     * key every accessor below reads or writes.
     */
    fun getLoginId(): String {
        val key = propertyNames[0]
        val pref = loginIdPref
        PrefConfig.mode
        // An absent key yields the empty default. The cast to non-null String throws if getString
        // ever returns null.
        val value = pref.preferences.getString(key, "") as String
        Log.d("domain", "key : $key, get : $value")
        return value
    }

    fun getLoginPassword(): String {
        val key = propertyNames[1]
        val pref = loginPasswordPref
        PrefConfig.mode
        val value = pref.preferences.getString(key, "") as String
        // The value is masked as *** here, and the keypad getters below leave it out of the log
        // entirely.
        Log.d("domain", "key : $key, get : ***")
        return value
    }

    fun isAutoLogin(): Boolean {
        val key = propertyNames[2]
        val pref = autoLoginPref
        PrefConfig.mode
        val value = pref.preferences.getBoolean(key, false)
        Log.d("domain", "key : $key, get : $value")
        return value
    }

    /**
     * This reads BIO_LOGIN at index 3, not IS_BIO_LOGIN at index 7. No method here reads or writes
     * IS_BIO_LOGIN.
     */
    fun isBioLogin(): Boolean {
        val key = propertyNames[3]
        val pref = bioLoginPref
        PrefConfig.mode
        val value = pref.preferences.getBoolean(key, false)
        Log.d("domain", "key : $key, get : $value")
        return value
    }

    fun getKeypadCipher(): String {
        val key = propertyNames[4]
        val pref = keypadCipherPref
        PrefConfig.mode
        val value = pref.preferences.getString(key, "") as String
        Log.d("domain", "key : $key, get")
        return value
    }

    fun getKeypadSecure(): String {
        val key = propertyNames[5]
        val pref = keypadSecurePref
        PrefConfig.mode
        val value = pref.preferences.getString(key, "") as String
        Log.d("domain", "key : $key, get")
        return value
    }

    fun getRealDataLength(): Int {
        val key = propertyNames[6]
        val pref = realDataLengthPref
        PrefConfig.mode
        val value = pref.preferences.getInt(key, 0)
        Log.d("domain", "key : $key, get : $value")
        return value
    }

    fun setBioLogin(isBioLogin: Boolean) {
        val key = propertyNames[3]
        val pref = bioLoginPref
        PrefConfig.mode
        Log.d("domain", "key : $key, value : $isBioLogin")
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a following isBioLogin() already sees the new value.
        pref.preferences.edit().putBoolean(key, isBioLogin).apply()
    }

    fun isFirstEnter(): Boolean {
        val key = propertyNames[9]
        val pref = firstEnterYnPref
        PrefConfig.mode
        // The default is true, so a fresh install reports a first entry until resetFirstEnter()
        // stores false.
        val value = pref.preferences.getBoolean(key, true)
        Log.d("domain", "key : $key, get : $value")
        return value
    }

    /**
     * This always writes false, and nothing in this object sets FIRST_ENTER_YN back to true.
     */
    public fun resetFirstEnter() {
        val key = propertyNames[9]
        val value = false
        val pref = firstEnterYnPref
        PrefConfig.mode
        Log.d("domain", "key : $key, value : $value")
        pref.preferences.edit().putBoolean(key, value).apply()
    }
}
