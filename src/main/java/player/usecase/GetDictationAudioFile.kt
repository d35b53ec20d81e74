/*
 * Suspending lookup that maps a dictation to its audio file, or null.
 */
package player.usecase

import torleza.entity.Dictation

import util.io.File

interface GetDictationAudioFile {
    suspend operator fun invoke(dictation: Dictation): File?
}
