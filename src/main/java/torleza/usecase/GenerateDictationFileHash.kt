/*
 * Computes a hash string for a dictation file, or returns null.
 */
package torleza.usecase

import util.io.File

interface GenerateDictationFileHash {
    operator fun invoke(file: File): String?
}
