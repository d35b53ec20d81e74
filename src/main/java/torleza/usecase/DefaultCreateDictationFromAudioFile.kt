/*
 * Turns an existing WAV file into a new dictation that is queued for transcription. It first
 * checks the optional user id against the signed-in user and checks the file's content type. It
 * then measures the duration by preparing the player and polling a value that the player listener
 * sets. After that it creates the dictation, encrypts the audio into it, updates it with the
 * duration and adds it to the upload queue. Any failure before the dictation exists returns
 * UnexpectedError, while FileSystemError can only come from dictation creation.
 */
package torleza.usecase

import torleza.usecase.CreateDictationFromAudioFile.Output
import torleza.entity.Dictation
import torleza.entity.DictationState
import kotlinx.coroutines.delay
import login.usecase.GetCurrentUser
import recorder.usecase.EncryptTempAudio
import recorder.usecase.UpdateDictationOnAudioChange
import settings.entity.AppSettings
import util.audio.AudioFilePlayer
import util.io.ContentTypeExtractor
import util.io.File
import util.log.Logger

class DefaultCreateDictationFromAudioFile(
    private val createDictation: CreateDictation,
    private val contentTypeExtractor: ContentTypeExtractor,
    private val logger: Logger,
    private val updateDictationOnAudioChange: UpdateDictationOnAudioChange,
    private val player: AudioFilePlayer,
    private val encryptTempAudio: EncryptTempAudio,
    private val getCurrentUser: GetCurrentUser,
    private val addToUploadQueue: AddToUploadQueue,
    private val appSettings: AppSettings,
) : CreateDictationFromAudioFile {
    override suspend fun invoke(file: File, userId: String?): CreateDictationFromAudioFile.Output {
        logger.i("Creating dictation from audio file${if (userId != null) " for user $userId" else ""}: ${file.absolutePath}")
        // A null userId skips the check; a non-null one fails both when nobody is signed in and
        // when it differs from the signed-in user's id.
        if (userId != null) {
            val user = getCurrentUser()

            if (user == null) {
                return Output.UnexpectedError
            } else {
                if (userId != user.id) {
                    logger.e("User $userId does not match current user ${user.id}")
                    return Output.UnexpectedError
                }
            }
        }
        // A null content type becomes an empty string here, so it fails the wav check below
        // instead of throwing.
        val contentType = contentTypeExtractor.extract(file.absolutePath).orEmpty()

        // This is a prefix match: "audio/wav" with any suffix or parameters passes, and any other
        // type is rejected.
        if (!contentType.startsWith("audio/wav")) {
            logger.e("File is not wav audio!")

            return Output.UnexpectedError
        }

        // Read duration from file:

        var duration: Long = -1
        // -1 marks the duration as not yet known; i adds up the milliseconds waited so far.
        var i = 0

        // The prepared callback runs asynchronously and writes the duration; the loop below polls
        // for that write.
        player.addListener(object : AudioFilePlayer.Listener {
            override fun onPlayerPrepared() {
                duration = player.durationMilliseconds
            }

            override fun onPlaybackStarted() {
            }

            override fun onPlaybackPaused() {
            }

            override fun onPlayerError(message: String) {
                logger.e("Error reading audio file: $message")
            }
        })

        try {
            player.prepare(file.absolutePath)

            // Polls every 100 ms, and i reaches 2000 after 20 rounds, so it gives up after about
            // two seconds if the prepared callback never fires.
            while (duration == -1L && i < 2000){
                i += 100

                delay(100)
            }
        } catch (t: Throwable) {
            // Errors here are only logged; if duration is still -1 the check below returns
            // UnexpectedError.
            logger.e("Unexpected error trying to read audio file!", t.message)
        }

        try {
            // Reset runs whether or not reading succeeded, so the player is let go of this file
            // before continuing; a reset failure is only logged.
            player.reset()
        } catch (t: Throwable) {
            logger.e("Unexpected error trying to reset player!", t.message)
        }

        if (duration == -1L) {
            logger.e("Could not read duration from audio file!")

            return Output.UnexpectedError
        }

        // Create dictation:

        val dictation = when (val createDictationOutput = createDictation()) {
            is CreateDictation.Output.Success -> createDictationOutput.dictation
            // A creation failure is passed on as the matching output, and none of the later steps
            // run.
            CreateDictation.Output.FileSystemError -> return Output.FileSystemError
            CreateDictation.Output.UnexpectedError -> return Output.UnexpectedError
        }

        // Encrypt audio file for the dictation:

        encryptTempAudio(file, dictation)

        // Update dictation:

        updateDictationOnAudioChange(dictation, duration)

        // From this point the outcome is always Success, because the encryption, update and queue
        // calls return nothing that is checked.
        logger.i("Created new dictation from file.")

        // Queued for transcription with no speech recognition language, one speaker and the
        // preferred typist from settings.
        addToUploadQueue(
            dictationId = dictation.id,
            targetState = DictationState.TRANSCRIPTION_PENDING,
            speechRecognitionLanguageCode = "",
            numberOfSpeakers = 1,
            teamId = appSettings.preferredTypistId
        )

        return Output.Success(dictation)
    }
}
