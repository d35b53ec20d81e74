package com.philips.dictation.speechlive.util

interface AppForegroundState {
    /**
     * Adds listener for foreground &amp; background state changes.
     *
     * @param listener The listener to add
     */
    fun addListener(listener: Listener)

    /**
     * Removes listener for foreground &amp; background state changes.
     *
     * @param listener The listener to remove
     */
    fun removeListener(listener: Listener)

    /**
     * Returns app's state.
     *
     * @return True if app's in foreground, false otherwise
     */
    fun isInForeground(): Boolean

    /**
     * Callbacks are delivered on the main thread from a delayed handler post, after the state has
     * settled and isInForeground already reflects it.
     */
    interface Listener {
        fun onTransitionedToForeground()
        fun onTransitionedToBackground()
    }
}
