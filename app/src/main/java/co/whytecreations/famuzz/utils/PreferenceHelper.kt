package co.whytecreations.famuzz.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The app's default preferences, where the login and the country/location filters are kept.
 */
fun defaultPrefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

@JvmName("contextDefaultPrefs")
fun Context.defaultPrefs(): SharedPreferences = defaultPrefs(this)

/**
 * prefs[key] = value stores a String or an Int; null stores a null String.
 */
operator fun SharedPreferences.set(key: String, value: Any?) {
    val editor = edit()
    when (value) {
        null, is String -> editor.putString(key, value as String?)
        is Int -> editor.putInt(key, value)
        else -> throw UnsupportedOperationException("Can't store " + value.javaClass.name)
    }
    editor.apply()
}

@JvmName("setValue")
fun set(prefs: SharedPreferences, key: String, value: Any?) {
    prefs[key] = value
}

/**
 * prefs[key, default] reads a String or an Int, as the default's type; the default when none is stored.
 */
inline operator fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T): T {
    return when (T::class) {
        String::class -> (getString(key, defaultValue as String) ?: defaultValue) as T
        Int::class -> getInt(key, defaultValue as Int) as T
        else -> throw UnsupportedOperationException("Can't read " + T::class.java.name)
    }
}
