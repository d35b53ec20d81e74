package com.philips.dictation.speechlive.torleza

/**
 * Argument key under which the dictation group is passed to the fragment.
 */
private const val ARG_DICT_GROUP = "dictation_group"
