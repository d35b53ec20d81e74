/*
 * Suspending creation from an audio file and a nullable user id that yields the created dictation,
 * a file system error or an unexpected error.
 */
package torleza.usecase

import torleza.entity.Dictation
import util.io.File

interface CreateDictationFromAudioFile {

    sealed class Output {
        data class Success(val dictation: Dictation) : Output()
        object FileSystemError : Output()
        object UnexpectedError : Output()
    }

    suspend operator fun invoke(file: File, userId: String?): CreateDictationFromAudioFile.Output
}
