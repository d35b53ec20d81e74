/*
 * Relays a broadcast whose action is "STOP" as a StopRecordingEvent on the default EventBus; any
 * other action is ignored, and the receiver keeps no state between broadcasts.
 */
package com.philips.dictation.speechlive.util.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * Receives the stop action of the recording notification and asks the recorder to stop.
 */
class RecordingBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "STOP") {
            Timber.i("Stop requested from the recording notification.")
            EventBus.getDefault().post(StopRecordingEvent())
        }
    }
}
