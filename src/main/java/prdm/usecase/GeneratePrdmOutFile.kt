package prdm.usecase

import util.io.File

/**
 * Generate the PRDM out file.
 */
internal fun interface GeneratePrdmOutFile {
    /**
     * Not suspending, so the file is written on the caller's thread.
     */
    operator fun invoke(): File
}
