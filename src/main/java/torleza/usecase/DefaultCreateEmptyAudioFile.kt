/*
 * Asks the audio recorder to write an empty audio file at the given path with the given settings.
 * It turns the result into Success or FileSystemError and logs each outcome.
 */
package torleza.usecase

import torleza.usecase.CreateEmptyAudioFile.Output
import util.audio.AudioFileRecorder
import util.audio.AudioSettings
import util.io.File
import util.log.Logger

class DefaultCreateEmptyAudioFile(
    private val audioFileRecorder: AudioFileRecorder,
    private val logger: Logger,
) : CreateEmptyAudioFile {
    override operator fun invoke(
        audioFile: File,
        audioSettings: AudioSettings,
    ): CreateEmptyAudioFile.Output {
        logger.i("Creating empty audio file at ${audioFile.absolutePath} with settings $audioSettings...")

        return try {
            // A false return and a thrown error both lead to FileSystemError, so callers cannot
            // tell them apart; only the exception message is logged.
            if (!audioFileRecorder.createEmptyFile(audioFile.absolutePath, audioSettings)) {
                logger.e("File system error while attempting to create empty audio file")

                Output.FileSystemError
            } else {
                logger.i("Successfully created empty audio file")

                Output.Success
            }
        } catch (t: Throwable) {
            logger.e("File system error while attempting to create empty audio file", t.message)

            Output.FileSystemError
        }
    }
}
