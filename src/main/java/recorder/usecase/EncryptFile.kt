/*
 * Contract for encrypting a given file, with no result returned.
 */
package recorder.usecase

import util.io.File

interface EncryptFile {

    operator fun invoke(file: File)
}
