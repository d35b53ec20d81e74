/*
 * Implements the Settings key-value store with EncryptedSharedPreferences, in a fixed preferences
 * file: keys are encrypted with AES256-SIV and values with AES256-GCM under the MasterKey passed
 * in. Each write uses a new editor and apply(), which updates memory right away and writes to disk
 * asynchronously. Doubles have no native slot, so they are stored as the long that holds their raw
 * IEEE-754 bits and turned back when read.
 */
package com.philips.dictation.speechlive.util.clientlibinternals

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import util.environment.Settings

class SecureSettings(val context: Context, masterKey: MasterKey) : Settings {
    // A SharedPreference that keeps its keys and values encrypted.
    private val sharedPref: SharedPreferences = EncryptedSharedPreferences.create(
        context, "com.philips.dictation.speechlive",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    /**
     * Removes every key in this preferences file, whatever its type.
     */
    override fun clear() {
        sharedPref.edit().clear().apply()
    }

    /**
     * Checks only that the key is present, whatever the type of its value.
     */
    override fun exists(key: String): Boolean {
        return sharedPref.contains(key)
    }

    override fun remove(key: String) {
        sharedPref.edit().remove(key).apply()
    }

    /**
     * As with any SharedPreferences, reading a key with a type other than the one it was stored
     * with throws ClassCastException; the default is returned only when the key is missing.
     */
    override fun get(key: String, defaultBoolean: Boolean): Boolean {
        return sharedPref.getBoolean(key, defaultBoolean)
    }

    override fun get(key: String, defaultDouble: Double): Double {
        return sharedPref.getDouble(key, defaultDouble)
    }

    override fun get(key: String, defaultFloat: Float): Float {
        return sharedPref.getFloat(key, defaultFloat)
    }

    override fun get(key: String, defaultInt: Int): Int {
        return sharedPref.getInt(key, defaultInt)
    }

    override fun get(key: String, defaultLong: Long): Long {
        return sharedPref.getLong(key, defaultLong)
    }

    override fun get(key: String, defaultString: String): String {
        // With a non-null default, getString returns that default for a missing key, so the !!
        // only fails if the stored value itself is null.
        return sharedPref.getString(key, defaultString)!!
    }

    override fun put(key: String, booleanValue: Boolean) {
        sharedPref.edit().putBoolean(key, booleanValue).apply()
    }

    override fun put(key: String, doubleValue: Double) {
        // Stored as raw bits, so 1.5 becomes the long 0x3FF8000000000000. Because doubles share
        // the long slot, reading this key with get(key, Long) returns those bits.
        sharedPref.edit().putDouble(key, doubleValue)
            .apply()
    }

    override fun put(key: String, floatValue: Float) {
        sharedPref.edit().putFloat(key, floatValue).apply()
    }

    override fun put(key: String, intValue: Int) {
        sharedPref.edit().putInt(key, intValue).apply()
    }

    override fun put(key: String, longValue: Long) {
        sharedPref.edit().putLong(key, longValue).apply()
    }

    override fun put(key: String, stringValue: String) {
        sharedPref.edit().putString(key, stringValue).apply()
    }

    /** Workaround for double values for SharedPreferences */
    private fun SharedPreferences.Editor.putDouble(
        key: String,
        value: Double
    ) = putLong(key, java.lang.Double.doubleToRawLongBits(value))

    /**
     * The default is turned into bits and back, so a missing key returns exactly the given
     * default.
     */
    private fun SharedPreferences.getDouble(
        key: String,
        default: Double
    ) =
        java.lang.Double.longBitsToDouble(getLong(key, java.lang.Double.doubleToRawLongBits(default)))
}
