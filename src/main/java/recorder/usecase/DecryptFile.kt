/*
 * Declares a suspending use case that returns a decrypted file, or null.
 */
package recorder.usecase

import util.io.File

interface DecryptFile {
    suspend operator fun invoke(file: File): File?
}
