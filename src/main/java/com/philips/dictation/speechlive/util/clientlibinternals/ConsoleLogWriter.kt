/*
 * Writes each log message to Timber at debug level and declares that messages carry timestamps.
 */
package com.philips.dictation.speechlive.util.clientlibinternals

import timber.log.Timber

import util.log.LogWriter

class ConsoleLogWriter : LogWriter {
    override fun write(message: String) {
        Timber.d(message)
    }

    override val hasTimestamps: Boolean = true
}
