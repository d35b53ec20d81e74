/*
 * Declares a suspending PRDM file download that takes two files, a URL and optional credentials,
 * and reports a Boolean.
 */
package prdm.prdmApi

import util.io.File
import util.log.Logger

interface PrdmApi {


    suspend fun downloadPrdmFiles(
        outFile: File,
        inFile: File,
        url: String,
        domain: String?,
        userName: String?,
        password: String?
    ): Boolean

    fun setLogger(logger: Logger)
}
