/*
 * An androidx.startup initializer that stores the application context, then loads the database
 * library.
 */
package util

import android.content.Context
import androidx.startup.Initializer
import util.io.db.dbLibraryLoad

class AppContextInitializer : Initializer<Context> {

    override fun create(context: Context): Context {
        // Must come before the return, which reads appContext and throws if it is unset.
        appContextInternal = context.applicationContext
        dbLibraryLoad()
        return appContext
    }

    override fun dependencies(): List<Class<out Initializer<*>?>> = emptyList()
}
