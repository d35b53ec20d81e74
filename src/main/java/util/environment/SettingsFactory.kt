/*
 * Creates a Settings store given a logger; creation may fail with I/O or security errors.
 */
package util.environment

import java.io.IOException
import java.security.GeneralSecurityException
import util.log.Logger

interface SettingsFactory {

    @Throws(IOException::class, GeneralSecurityException::class)
    fun newSettings(logger: Logger): Settings
}
