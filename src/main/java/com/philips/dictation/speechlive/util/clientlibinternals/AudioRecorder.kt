package com.philips.dictation.speechlive.util.clientlibinternals

// 100 milliseconds
private const val EMPTY_AUDIO_DURATION_MS_THRESHOLD = 100
