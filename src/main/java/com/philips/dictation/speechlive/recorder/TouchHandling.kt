/*
 * Turns touches on the fast forward and rewind buttons into click or hold-stop calls, and passes
 * touches on any other view on as plain clicks.
 */
package com.philips.dictation.speechlive.recorder

import android.view.MotionEvent
import android.view.View

suspend fun RecorderActivity.handleTouch(view: View?, motionEvent: MotionEvent) {
    if (view == binding.imgFwd) {
        longClicking(view, motionEvent) {
            // holdAfterLongPress sets this flag after 700 ms of pressing, and clearing it here
            // lets the next short press count as a click again.
            if (isLongPressingFastForward) {
                viewModel.presenter?.onFastForwardHoldStop()
                isLongPressingFastForward = false
            } else {
                viewModel.presenter?.onFastForwardClick()
            }
        }
    } else if (view == binding.imgRew) {
        longClicking(view, motionEvent) {
            if (isLongPressingRewind) {
                viewModel.presenter?.onRewindHoldStop()
                isLongPressingRewind = false
            } else {
                viewModel.presenter?.onRewindClick()
            }
        }
    } else {
        view?.performClick()
    }
}
