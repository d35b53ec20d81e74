package com.philips.dictation.speechlive.torleza

/**
 * Default pager offset as a float, starting at 0.
 */
const val DEFAULT_POSITION = 0.0f
