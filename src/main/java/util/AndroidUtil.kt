/*
 * Global application Context; reading appContext before AppContextInitializer sets it throws.
 */
package util

import android.content.Context

internal var appContextInternal: Context? = null
val appContext: Context
    get() = appContextInternal!!
