/*
 * Contract for a suspending move of a decrypted temporary file into a dictation's working copy.
 */
package recorder.usecase

import torleza.entity.Dictation
import util.io.File

interface MoveTempFileToWorkingCopy {
    suspend operator fun invoke(
        decryptedFile: File,
        dictation: Dictation,
    )
}
