/*
 * Restarts the app or the current activity by finishing it and starting a fresh intent.
 */
package com.philips.dictation.speechlive.util.extensions

import android.app.Activity
import android.content.Intent
import kotlin.system.exitProcess

fun restartApp(activity: Activity, killProcess: Boolean) {
    val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)!!
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    activity.finish()
    activity.startActivity(intent)
    if (killProcess) {
        exitProcess(0)
    }
}

/**
 * Zeroed transitions around finish and start, plus NO_ANIMATION, hide the swap. The same intent,
 * extras included, is reused.
 */
fun reloadActivity(activity: Activity) {
    activity.overridePendingTransition(0, 0)
    activity.intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
    activity.finish()
    activity.overridePendingTransition(0, 0)
    activity.startActivity(activity.intent)
}
