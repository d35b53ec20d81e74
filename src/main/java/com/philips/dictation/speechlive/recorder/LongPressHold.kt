package com.philips.dictation.speechlive.recorder

import android.view.View
import kotlinx.coroutines.delay

/**
 * Meant to be cancelled if the touch ends before the delay; otherwise the hold flags are set and
 * hold starts.
 */
suspend fun RecorderActivity.holdAfterLongPress(view: View?) {
    // Press duration after which a touch counts as a hold
    delay(700)
    if (view == binding.imgFwd) {
        isLongPressingFastForward = true
        viewModel.presenter?.onFastForwardHoldStart()
    } else if (view == binding.imgRew) {
        isLongPressingRewind = true
        viewModel.presenter?.onRewindHoldStart()
    }
}
