/*
 * Asks the user, on Android 6.0 and newer, to grant Do Not Disturb (notification policy) access.
 * It first checks that some settings screen can handle the request. Only while access is not yet
 * granted does it show a warning dialog whose OK button opens that screen.
 */
package com.philips.dictation.speechlive.util.permission

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Build
import android.provider.Settings
import com.afollestad.materialdialogs.MaterialDialog
import com.philips.dictation.speechlive.R
import timber.log.Timber

object Sound {
    var askForSilentModePermission = true

    fun askForSilentModePermission(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
            // An empty list means no activity on the device resolves the policy access settings
            // intent.
            val list: MutableList<ResolveInfo> =
                context.packageManager.queryIntentActivities(intent, 0)

            if (list.size > 0) {
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // Only ask while access to the notification policy has not been granted
                if (!notificationManager.isNotificationPolicyAccessGranted) {
                    MaterialDialog(context).apply {
                        title(R.string.general_warning)
                        message(text = context.getString(R.string.do_not_disturb_permission_message))
                        positiveButton(R.string.general_ok) { context.startActivity(intent) }
                        negativeButton(R.string.general_cancel)
                    }.show()
                    return
                }
            }

            // Reached when no settings screen resolves or when access is already granted, because
            // only the dialog path returns early.
            Timber.d("isNotificationPolicyAccessGranted is not available on this device.")
        }
    }
}
