/*
 * Tracks whether the app has any resumed activity by registering itself for Application activity
 * lifecycle callbacks in init. A set of activity hash codes grows on resume and shrinks on stop;
 * its first entry schedules a foreground change, and emptying it schedules a background change.
 * Changes are delayed by 500 ms on a main-looper Handler, and each new request cancels the pending
 * one, so quick switches between activities never toggle the state. When a change runs it sets the
 * volatile flag, notifies listeners and updates SpeechLiveApp: it re-attaches the application view
 * on foreground and clears authentication on background.
 */
package com.philips.dictation.speechlive.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.login.LoginActivity
import com.philips.dictation.speechlive.start.SecurityPromptActivity
import com.philips.dictation.speechlive.start.StartActivity

import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArrayList

import timber.log.Timber

/**
 * Monitor that observes application's foreground &amp; background state.
 *
 * @param context Application based context
 */
class ForegroundStateMonitor(context: Context) : Application.ActivityLifecycleCallbacks, AppForegroundState {
    @Volatile
    private var inForeground: Boolean = false

    /**
     * Hash codes of activities resumed but not yet stopped; its size going from 0 to 1 or from 1
     * to 0 marks a possible state change.
     */
    private val mSessions = HashSet<Int>()
    /**
     * Runnables posted but possibly not yet run, kept so scheduleStateChange can cancel them.
     */
    private val mChangeStateRunnables = ArrayList<ChangeStateRunnable>()
    /**
     * Copy-on-write, so listeners can add or remove themselves while run() iterates without a
     * ConcurrentModificationException.
     */
    private val mListeners = CopyOnWriteArrayList<AppForegroundState.Listener>()
    private val mHandler = Handler(Looper.getMainLooper())

    override fun isInForeground(): Boolean {
        return inForeground
    }

    /**
     * Registers this monitor for the application's activity lifecycle callbacks.
     */
    init {
        val application = context.applicationContext as Application
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        // Set before scheduling so transitionedToForeground can inspect this activity when the
        // delayed runnable fires.
        SpeechLiveApp.currentActivity = activity

        val activityHash = activity.hashCode()
        mSessions.add(activityHash)
        // Only the first resumed activity schedules foreground; for example, when A is resumed
        // (size 1) and B resumes before A stops (size 2), nothing is scheduled.
        if (mSessions.size == 1) {
            scheduleStateChange(true)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        val activityHash = activity.hashCode()
        mSessions.remove(activityHash)
        // When switching activities the old one stops after the new one has resumed, so the set
        // stays non-empty and no background change is scheduled.
        if (mSessions.isEmpty()) {
            scheduleStateChange(false)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun addListener(listener: AppForegroundState.Listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener)
            Timber.i("${javaClass}", "Added listener: $listener")
        }
    }

    override fun removeListener(listener: AppForegroundState.Listener) {
        if (mListeners.remove(listener)) {
            Timber.i("${javaClass}", "Removed listener: $listener")
        }
    }

    /**
     * Only the last request within the delay takes effect; leaving and reopening the app within
     * 500 ms cancels the pending background change.
     */
    private fun scheduleStateChange(toForeground: Boolean) {
        // Cancel every pending change that was scheduled earlier.
        for (changeStateRunnable in mChangeStateRunnables) {
            mHandler.removeCallbacks(changeStateRunnable)
        }
        mChangeStateRunnables.clear()

        val changeStateRunnable = ChangeStateRunnable(toForeground)
        mChangeStateRunnables.add(changeStateRunnable)
        mHandler.postDelayed(changeStateRunnable, STATE_CHANGE_VALIDITY_DELAY)
    }

    /**
     * Inner so it can write inForeground and reach mListeners; each instance carries the target
     * state captured when it was scheduled.
     */
    private inner class ChangeStateRunnable(private val mToForeground: Boolean) : Runnable {

        override fun run() {
            inForeground = mToForeground

            if (isInForeground()) {
                Timber.i(ForegroundStateMonitor::class.java.toString(), "Transitioned to foreground.")
                for (listener in mListeners) {
                    listener.onTransitionedToForeground()
                }

                transitionedToForeground()
            } else {
                Timber.i(ForegroundStateMonitor::class.java.toString(), "Transitioned to background.")
                for (listener in mListeners) {
                    listener.onTransitionedToBackground()
                }

                SpeechLiveApp.alreadyAuthenticated = false
                SpeechLiveApp.applicationPresenter.onTransitionToBackground()
            }

        }
    }

    /**
     * Skips attaching the view and notifying the presenter while the current activity is the
     * login, start or security prompt screen.
     */
    private fun transitionedToForeground() {
        if (SpeechLiveApp.currentActivity !is LoginActivity &&
            SpeechLiveApp.currentActivity !is StartActivity && SpeechLiveApp.currentActivity !is SecurityPromptActivity
        ) {
            SpeechLiveApp.attachApplicationView()
            SpeechLiveApp.applicationPresenter.onTransitionToForeground(false)
        }
    }

    /**
     * The 500 ms window during which a later lifecycle event can still cancel a scheduled change.
     */
    companion object {

        // Delay before a foreground/background state change is applied.
        private const val STATE_CHANGE_VALIDITY_DELAY = 500L
    }
}
