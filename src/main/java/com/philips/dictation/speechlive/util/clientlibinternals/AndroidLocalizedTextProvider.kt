/*
 * Resolves the library's text keys by looking each key up as a string resource name at run time.
 */
package com.philips.dictation.speechlive.util.clientlibinternals

import android.content.Context
import timber.log.Timber
import util.LocalizedTextProvider

/**
 * Gives the client library the app's string resources: the key is the resource name, and the text
 * follows the device language.
 */
class AndroidLocalizedTextProvider(private val context: Context) : LocalizedTextProvider {

    /**
     * A key with no string resource comes back as it is.
     */
    override fun getText(key: String): String {
        // getIdentifier returns 0 for a name with no resource; "app_name" would resolve to
        // R.string.app_name.
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        if (id == 0) {
            Timber.w("No string resource for $key")
            return key
        }
        return context.getString(id)
    }
}
