/*
 * Turns a dictation working copy into a standalone dictation with the same id. It picks an audio
 * file name and title that differ from the author's existing dictations, then clears the copy's
 * link to its original and resets its timestamps. The decrypted audio is moved to the new name,
 * and the record is saved only once that file exists. The audio is then encrypted again, and the
 * attachments are reset to match.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import torleza.entity.DictationState
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import recorder.usecase.DecryptFile
import recorder.usecase.EncryptFile
import util.log.Logger
import util.time.TimeProvider

internal class DefaultConvertWorkingCopyToNewDictation(
    private val dictationRepository: DictationRepository,
    private val attachmentRepository: AttachmentRepository,
    private val dictationFilesRepository: DictationFilesRepository,
    private val generateAutoIncrementingFileName: GenerateAutoIncrementingFileName,
    private val timeProvider: TimeProvider,
    private val encryptFile: EncryptFile,
    private val decryptFile: DecryptFile,
    private val logger: Logger,
    private val getDictationAudioFileNameExistsSuffix: GetDictationAudioFileNameExistsSuffix,
) : ConvertWorkingCopyToNewDictation {
    override suspend fun invoke(dictationWorkingCopy: Dictation): ConvertWorkingCopyToNewDictation.Output {
        var dictation = dictationWorkingCopy

        logger.i("Converting working copy ${dictation.id} to new dictation.")

        val audioFileNameExistsSuffix = getDictationAudioFileNameExistsSuffix()

        // The %d slot is left for generateAutoIncrementingFileName to fill, so the result differs
        // from every audio file name the author already has.
        var audioFileName = dictation.audioFileNameWithoutExtension + "-copy-%d"

        audioFileName = generateAutoIncrementingFileName(
            existingNames =
                dictationRepository.getDictations(dictation.authorId).map {
                    it.audioFileName
                },
            existingNamesContainExtension = true,
            namePattern = audioFileName,
            extension = dictation.audioSettings.type.extension,
            fileNameExistsSuffix = audioFileNameExistsSuffix,
        )

        var dictationTitle = dictation.title
        // A blank title is kept blank rather than becoming " copy 1"-style text, and only titles
        // are compared here, without extensions.
        if (dictationTitle.isNotBlank()) {
            dictationTitle =
                generateAutoIncrementingFileName(
                    existingNames =
                        dictationRepository.getDictations(dictation.authorId).map {
                            it.title
                        },
                    existingNamesContainExtension = false,
                    namePattern = "$dictationTitle copy %d",
                    extension = "",
                    fileNameExistsSuffix = audioFileNameExistsSuffix,
                )
        }

        logger.i(
            "New dictation audio file name will be $audioFileName and title $dictationTitle.",
        )

        // The id is not changed, so this dictation replaces the working copy's record rather than
        // adding a second one; originalId null is what detaches it from the dictation it was
        // copied from.
        dictation =
            dictation.copy(
                // Set the working copy to not be a working copy anymore
                stateId = DictationState.RECORDING_SUSPENDED.id,
                title = dictationTitle,
                audioFileName = audioFileName,
                originalId = null,
                createdMillisecondsLocal = timeProvider.millisecondsUtc,
                uploadedMillisecondsUtc = 0,
            )

        val dictationFilesDir =
            dictationFilesRepository.getDictationFilesDirectory(dictationWorkingCopy.id)
        val oldAudioFile = dictationFilesRepository.getAudioFile(dictationWorkingCopy)

        val decryptedAudioFile = decryptFile(oldAudioFile)
        val newAudioFile = dictationFilesDir.childFile(dictation.audioFileName)
        // When decryptFile returns null, no move happens and the existence check below decides
        // whether to go on.
        if (decryptedAudioFile != null && !decryptedAudioFile.move(newAudioFile.absolutePath)) {
            logger.e(
                "Failed to rename audio file from ${decryptedAudioFile.absolutePath} to ${newAudioFile.absolutePath}!",
            )
            return ConvertWorkingCopyToNewDictation.Output.FileSystemError
        }

        // If the file does not exist remove the DB entry and fail dictation conversion
        if (!newAudioFile.exists) {
            // Because the id is shared, this deletes the working copy's own record, so a failed
            // conversion leaves no dictation entry behind.
            dictationRepository.removeDictation(dictationWorkingCopy.id)
            return ConvertWorkingCopyToNewDictation.Output.FileSystemError
        }

        dictationRepository.updateOrAddDictation(dictation)

        // The file is encrypted only after the database write, so the saved record already points
        // at the new name.
        encryptFile(newAudioFile)

        val attachments = attachmentRepository.getAttachments(dictation.id)

        // Attachments are read by the unchanged id; only the audio attachment is renamed, and each
        // one loses its original link and upload time and gets a fresh creation time.
        attachmentRepository.updateOrAddAttachments(
            attachments.map {
                it.copy(
                    name =
                        if (it.category == DictationFileCategory.AUDIO) {
                            dictation.audioFileName
                        } else {
                            it.name
                        },
                    originalId = null,
                    uploadedMillisecondsUtc = 0,
                    createdMillisecondsUtc = timeProvider.millisecondsUtc,
                )
            },
        )

        return ConvertWorkingCopyToNewDictation.Output.Success(dictation)
    }
}
