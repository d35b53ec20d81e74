/*
 * Supplies configuration values from Android managed app restrictions. The restrictions bundle is
 * read once at construction and read again by load() whenever the system broadcasts that
 * restrictions changed. Every typed getter reads that cached bundle and falls back to its default
 * while no bundle is present. Attaching a logger afterwards traces the bundle already loaded.
 */
package com.philips.dictation.speechlive.util.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.RestrictionsManager
import android.os.Bundle
import util.appContext
import util.config.ConfigSource
import util.log.Logger

class AndroidMdmConfigSource(context: Context) : ConfigSource {
    override val sourceName: String
        get() = "AndroidMdmConfigSource"
    /**
     * Setting the logger also dumps the current restrictions, so a bundle read in init before any
     * logger existed is still traced once; assigning null logs nothing.
     */
    override var logger: Logger? = null
        set(value) {
            field = value
            val restrictions = appRestrictions
            if (restrictions != null && value != null) { // traces restrictions that were loaded before the logger was attached
                value.i("Loaded managed configuration: ${toPrettyString(restrictions)}")
            }
        }
    /**
     * While this is null, every getter returns its default and exists() reports false.
     */
    private var appRestrictions: Bundle?
    private val restrictionsManager = context.getSystemService(RestrictionsManager::class.java)

    init {
        appRestrictions = restrictionsManager.applicationRestrictions

        // The receiver is registered on the app context rather than the passed one; each broadcast
        // reloads the bundle before logging it, so the log shows the new values.
        appContext.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                load()
                logger?.i("Managed configuration updated: ${toPrettyString(appRestrictions)}")
            }
        }, IntentFilter("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED"))
    }

    override fun get(key: String, defaultString: String) =
        appRestrictions?.getString(key, defaultString) ?: defaultString

    override fun get(key: String, defaultInt: Int) =
        appRestrictions?.getInt(key, defaultInt) ?: defaultInt

    override fun get(key: String, defaultLong: Long) =
        appRestrictions?.getLong(key, defaultLong) ?: defaultLong

    override fun get(key: String, defaultFloat: Float) =
        appRestrictions?.getFloat(key, defaultFloat) ?: defaultFloat

    override fun get(key: String, defaultDouble: Double) =
        appRestrictions?.getDouble(key, defaultDouble) ?: defaultDouble

    override fun get(key: String, defaultBoolean: Boolean) =
        appRestrictions?.getBoolean(key, defaultBoolean) ?: defaultBoolean

    /**
     * Collects up to 20 numbered string entries derived from the key, in index order, keeping only
     * the non-empty ones.
     */
    override operator fun get(key: String, defaultList: List<String>) =
        (1..20).map { index -> get("{$key}_$index", "") }.filter { it.isNotEmpty() }

    override fun exists(key: String) =
        appRestrictions?.containsKey(key) ?: false

    override fun load() {
        appRestrictions = restrictionsManager.applicationRestrictions
    }

    /**
     * Renders the bundle as comma-separated "key: value" pairs, or null when there is no bundle.
     */
    private fun toPrettyString(bundle: Bundle?) =
        bundle?.keySet()?.joinToString { key -> "$key: ${bundle.get(key)}" }
}
