/*
 * Contract creating an empty audio file from given settings, reporting success or file-system
 * error.
 */
package torleza.usecase

import util.audio.AudioSettings
import util.io.File

interface CreateEmptyAudioFile {
    operator fun invoke(audioFile: File, audioSettings: AudioSettings): Output

    sealed class Output {
        object Success : Output()

        object FileSystemError : Output()
    }
}
