/*
 * Exposes the app's managed configuration as typed values from a snapshot of the application
 * restrictions Bundle. The snapshot is taken at construction and replaced by load(). A receiver
 * registered in init calls load() on each restrictions-changed broadcast. The getters read only
 * the current snapshot and parse string entries. A missing, mistyped or unparsable entry yields
 * the caller's default.
 */
package com.philips.dictation.speechlive.util.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.RestrictionsManager
import android.os.Bundle
import java.util.Locale
import okhttp3.internal.toLongOrDefault
import util.appContext
import util.config.ConfigSource
import util.log.Logger

/**
 * A config source backed by the app's managed configuration (application restrictions),
 * reloaded whenever the restrictions change.
 */
class AndroidUemConfigSource(context: Context) : ConfigSource {

    override val sourceName = "AndroidUemConfigSource"

    /**
     * Whenever the logger is set the messages are logged about the till then managed configurations, even already loaded
     */
    override var logger: Logger? = null
        set(value) {
            // The declaration's null initializer writes the backing field directly, so this setter
            // and its log line run only on later assignments.
            field = value
            if (appRestrictions != null) {
                value?.i("Loaded managed configuration: ${appRestrictions?.toPrettyString()}")
            }
        }

    private val restrictionsManager = context.getSystemService(RestrictionsManager::class.java)
    private var appRestrictions = restrictionsManager.applicationRestrictions

    init {
        // Register a receiver that listens to restriction changes
        appContext.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // load() runs first so that the logged text shows the new restrictions.
                load()
                logger?.i("Managed configuration updated: ${appRestrictions?.toPrettyString()}")
            }
        }, IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED))
    }

    /**
     * The default covers a missing key, a null value and a missing bundle.
     */
    override fun get(key: String, defaultString: String): String = appRestrictions?.getString(key, defaultString) ?: defaultString

    /**
     * Only string-typed entries are read, so "12x" or an integer-typed entry returns defaultInt.
     */
    override fun get(key: String, defaultInt: Int): Int = appRestrictions?.getString(key)?.toIntOrNull() ?: defaultInt

    override fun get(key: String, defaultLong: Long): Long = appRestrictions?.getString(key)?.toLongOrDefault(defaultLong) ?: defaultLong

    override fun get(key: String, defaultFloat: Float): Float = appRestrictions?.getString(key)?.toFloatOrNull() ?: defaultFloat

    override fun get(key: String, defaultDouble: Double): Double = appRestrictions?.getString(key)?.toDoubleOrNull() ?: defaultDouble

    /**
     * Matching ignores case: "TRUE" gives true, while "yes" or "1" gives the default.
     */
    override fun get(key: String, defaultBoolean: Boolean): Boolean = when (appRestrictions?.getString(key)?.lowercase(Locale.ROOT)) {
        "true" -> true
        "false" -> false
        else -> defaultBoolean
    }

    /**
     * Reads 25 indexed entries; for key "servers" these are "{servers}_1" to "{servers}_25". Empty
     * or missing entries are dropped and order is kept. defaultList is not used, so when nothing
     * is found the result is an empty list.
     */
    override fun get(key: String, defaultList: List<String>): List<String> =
        (1..25).map {index ->
            get("{$key}_$index", "")
        }.filter { value ->
            value.isNotEmpty()
        }

    /**
     * False while no restrictions bundle is available.
     */
    override fun exists(key: String): Boolean = appRestrictions?.containsKey(key) ?: false

    override fun load() {
        appRestrictions = restrictionsManager.applicationRestrictions
    }

    /**
     * Produces "key: value" pairs separated by commas; a null bundle yields null.
     */
    private fun Bundle?.toPrettyString() = this?.keySet()?.joinToString { "$it: ${this.get(it)}" }
}
