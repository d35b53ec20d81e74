/*
 * Serves typed configuration values from Firebase Remote Config. The shared instance starts with a
 * 60-second fetch timeout. load() lowers it to 2 seconds for one fetch-and-activate attempt, then
 * restores 60 seconds however that attempt ends. Each typed get returns the caller's default when
 * the key has neither a fetched value nor an in-app default value. It also returns the default
 * when the stored value cannot be converted to the requested type.
 */
package com.philips.dictation.speechlive.util.config

import com.google.firebase.FirebaseApp
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import java.util.concurrent.TimeUnit
import util.config.ConfigSource
import util.log.Logger

class FirebaseRemoteConfigSource(private val firebaseApp: FirebaseApp) : ConfigSource {

    /**
     * Stays null until assigned; while it is null, logValues and the list getter log nothing.
     */
    override var logger = null as Logger?

    private val remoteConfig = Firebase.remoteConfig.apply { setConfigSettingsAsync(settingsWithFetchTimeout(60)) }

    override val sourceName = "FirebaseRemoteConfigSource"

    override fun load() {
        // The fetch is started inside this listener so that it runs only after the 2-second
        // timeout has been applied.
        remoteConfig.setConfigSettingsAsync(settingsWithFetchTimeout(2)).addOnCompleteListener {
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener {
                    logValues()
                    remoteConfig.setConfigSettingsAsync(settingsWithFetchTimeout(60))
                }
                .addOnFailureListener {
                    // After a failed fetch, values fetched earlier but not yet active are
                    // activated first. A new fetch is then started whose result is only stored,
                    // not activated, so it takes effect on a later activate.
                    remoteConfig.setConfigSettingsAsync(settingsWithFetchTimeout(60))
                        .addOnCompleteListener {
                            remoteConfig.activate().addOnCompleteListener {
                                remoteConfig.fetch().addOnCompleteListener {
                                    logValues()
                                }
                            }
                        }
                }
        }
    }

    private fun settingsWithFetchTimeout(timeoutSeconds: Long) =
        remoteConfigSettings {
            // Fetches within 900 seconds of the last successful fetch are answered from the cache,
            // not the network.
            minimumFetchIntervalInSeconds = TimeUnit.SECONDS.convert(15, TimeUnit.MINUTES)
            fetchTimeoutInSeconds = timeoutSeconds
        }

    private fun logValues() {
        // Logs every known key as "key=value", joined with commas.
        logger?.i("Loaded remote config values: ${remoteConfig.all.entries.joinToString { "${it.key}=${it.value.asString()}" }}")
    }

    override fun get(key: String, defaultString: String): String {
        return with(remoteConfig[key]) {
            // VALUE_SOURCE_STATIC means no fetched or in-app default value exists for the key, so
            // the caller's default is used.
            if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
                defaultString
            } else {
                asString()
            }
        }
    }

    override fun get(key: String, defaultInt: Int): Int {
        return with(remoteConfig[key]) {
            if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
                defaultInt
            } else {
                try {
                    // asLong throws IllegalArgumentException for text that is not a number. toInt
                    // keeps only the low 32 bits, so 4294967297 becomes 1.
                    asLong().toInt()
                } catch (ex: IllegalArgumentException) {
                    defaultInt
                }
            }
        }
    }

    override fun get(key: String, defaultLong: Long): Long {
        return with(remoteConfig[key]) {
            if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
                defaultLong
            } else {
                try {
                    asLong()
                } catch (ex: IllegalArgumentException) {
                    defaultLong
                }
            }
        }
    }

    override fun get(key: String, defaultFloat: Float): Float {
        return with(remoteConfig[key]) {
            if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
                defaultFloat
            } else {
                try {
                    // Narrowing to Float keeps only about seven significant digits.
                    asDouble().toFloat()
                } catch (ex: IllegalArgumentException) {
                    defaultFloat
                }
            }
        }
    }

    override fun get(key: String, defaultDouble: Double): Double {
        return with(remoteConfig[key]) {
            if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
                defaultDouble
            } else {
                try {
                    asDouble()
                } catch (ex: IllegalArgumentException) {
                    defaultDouble
                }
            }
        }
    }

    override fun get(key: String, defaultBoolean: Boolean): Boolean {
        return with(remoteConfig[key]) {
            if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
                defaultBoolean
            } else {
                try {
                    // Text the library does not accept as a boolean throws, and the caller's
                    // default is returned.
                    asBoolean()
                } catch (ex: IllegalArgumentException) {
                    defaultBoolean
                }
            }
        }
    }

    override fun get(key: String, defaultList: List<String>): List<String> {
        // Remote config is never read here; the caller's list is returned as given.
        logger?.w("this method is unsupported and always returns and empty list")
        return defaultList
    }

    /**
     * True once the key has a fetched or in-app default value.
     */
    override fun exists(key: String) = remoteConfig[key].source != FirebaseRemoteConfig.VALUE_SOURCE_STATIC
}
