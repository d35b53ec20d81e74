package util

import android.content.Context

/**
 * The application context for callers that import it as a function; the same as [appContext].
 */
fun getAppContext(): Context = appContext
