package com.philips.dictation.speechlive.properties

/**
 * Argument key for the fragment's read-only flag.
 */
const val ARG_READ_ONLY = "ARG_READ_ONLY"
