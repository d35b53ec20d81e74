/*
 * Loads a decoded sound file into the waveform seek bar, redraws it, and shows it in place of the
 * dashed placeholder line.
 */
package com.philips.dictation.speechlive.recorder

import com.philips.dictation.speechlive.util.audio.CheapSoundFile
import com.philips.dictation.speechlive.util.extensions.hide
import com.philips.dictation.speechlive.util.extensions.show

fun RecorderActivity.applyWaveform(csf: CheapSoundFile) {
    binding.waveformSeekBar.setSoundFile(csf)
    binding.waveformSeekBar.invalidate()
    binding.dashedLine.hide()
    binding.waveformSeekBar.show()
}
