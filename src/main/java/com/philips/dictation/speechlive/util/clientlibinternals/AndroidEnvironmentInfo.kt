/*
 * Reports device and locale facts to the client library from Android's Build constants, the
 * default Locale and the Context. Storage paths, Do Not Disturb access and the user agent are
 * looked up again on every property read.
 */
package com.philips.dictation.speechlive.util.clientlibinternals

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.webkit.WebSettings
import util.environment.EnvironmentInfo
import util.io.JvmDirectory
import util.io.Path
import java.util.Locale

class AndroidEnvironmentInfo(private val context: Context) : EnvironmentInfo {
    override val os: EnvironmentInfo.OS
        get() = EnvironmentInfo.OS.ANDROID
    override val osVersion: String
        get() = Build.VERSION.RELEASE
    override val osName: String
        get() = "Android"
    override val modelName: String
        get() = Build.MODEL
    override val manufacturerName: String
        get() = Build.MANUFACTURER
    /**
     * Language and country are read from the process default locale at access time, so a locale
     * change shows on the next read. The country can be empty when the locale has none.
     */
    override val iso2language: String
        get() = Locale.getDefault().language
    override val iso2country: String
        get() = Locale.getDefault().country
    override val isDoNotDisturbPermissionGranted: Boolean
        get() = checkNotificationPolicyAccessGranted()
    override val isDoNotDisturbPermissionSupported: Boolean
        get() = true
    /**
     * The internal files dir always comes first, then each external files dir. Null entries from
     * getExternalFilesDirs, such as unavailable volumes, are dropped.
     */
    override val attachedAccessibleStoragePaths: List<Path>
        get() = listOf(JvmDirectory(context.filesDir)) +
                (context.getExternalFilesDirs(null)?.filterNotNull()?.map{ JvmDirectory(it) } ?: emptyList())
    override val deviceClass: EnvironmentInfo.DeviceClass
        get() = EnvironmentInfo.DeviceClass.MOBILE
    override val defaultUserAgent: String
        get() = WebSettings.getDefaultUserAgent(context)

    // Without a settings screen to grant the access, the access is treated as granted
    private fun checkNotificationPolicyAccessGranted(): Boolean {
        val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
        val packageManager: PackageManager = context.getPackageManager()
        // Access is checked only when at least one activity resolves the settings intent. In that
        // case NotificationManager's isNotificationPolicyAccessGranted gives the answer.
        if (packageManager.queryIntentActivities(intent, 0).size > 0) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            return notificationManager.isNotificationPolicyAccessGranted()
        }
        return true
    }
}
