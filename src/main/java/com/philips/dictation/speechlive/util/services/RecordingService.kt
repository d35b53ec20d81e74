/*
 * Runs as a foreground service that shows an ongoing, silent recording notification. All setup
 * happens in onCreate: it creates a notification channel on Android O and later, a content intent
 * that reopens the current activity, and a Stop action that broadcasts to
 * RecordingBroadcastReceiver. It then calls startForeground. Clients in the same process bind to
 * get the service instance through MyBinder.
 */
package com.philips.dictation.speechlive.util.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.philips.dictation.speechlive.R
import com.philips.dictation.speechlive.SpeechLiveApp
import timber.log.Timber

class RecordingService : Service() {
    private val channelID = "RecordingService"
    /**
     * startForeground needs a non-zero id, and posting again with the same id replaces this
     * notification.
     */
    private val notificationID = 54394
    /**
     * Local binder: a caller casts the IBinder from onBind and calls getService to reach this
     * instance, which works only within the same process.
     */
    inner class MyBinder : Binder() {
        fun getService(): RecordingService {
            return this@RecordingService
        }
    }

    override fun onBind(intent: Intent): IBinder {
        Timber.d("onBind")
        return binder
    }

    private val binder: IBinder = MyBinder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("onStartCommand")
        // The system will not recreate the service after killing it. Setup lives in onCreate, so
        // repeated start commands add nothing.
        return START_NOT_STICKY
    }

    override fun onCreate() {
        Timber.d("onCreate")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Timber.d("creating notification channel")

            val notificationChannel = NotificationChannel(
                channelID,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // A zero vibration pattern and a null sound keep the channel silent. Channel settings
            // cannot be changed once the channel is created.
            notificationChannel.vibrationPattern = longArrayOf(0)
            notificationChannel.enableVibration(true)
            notificationChannel.setSound(null, null)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(notificationChannel)
        }

        // The target class is read from SpeechLiveApp.currentActivity when the service is created,
        // not when the notification is tapped.
        val pendingIntentOfActivity = PendingIntent.getActivity(
            this,
            0,
            Intent(this, SpeechLiveApp.currentActivity.javaClass),
            PendingIntent.FLAG_IMMUTABLE
        )
        // Pressing the notification's Stop button sends this intent, with action STOP, to
        // RecordingBroadcastReceiver.
        val stopIntent = Intent(this, RecordingBroadcastReceiver::class.java).apply { action = "STOP" }
        val pendingIntentForBroadcastReceiver =
            PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE)

        val notification: Notification = NotificationCompat.Builder(this, channelID)
            .setContentTitle(getString(R.string.dictation_state_recording_in_progress))
            .setSmallIcon(R.drawable.ic_rec_notif)
            .setColor(ContextCompat.getColor(this, R.color.red_45))
            .setContentIntent(pendingIntentOfActivity)
            .setVibrate(longArrayOf(0))
            .setSound(null)
            .setSilent(true)
            .addAction(
                R.drawable.ic_rec_pause_button_red,
                getString(R.string.general_stop),
                pendingIntentForBroadcastReceiver
            )
            .build()
        // From Android R the microphone service type is passed explicitly; older versions use the
        // two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startForeground(notificationID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        } else {
            startForeground(notificationID, notification)
        }

        super.onCreate()
    }
}
