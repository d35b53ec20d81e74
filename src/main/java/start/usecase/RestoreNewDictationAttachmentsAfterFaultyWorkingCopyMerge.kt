/*
 * Restores missing attachment records for local dictations from the files still present in each
 * dictation's files directory. It handles only dictations with uploadedMillisecondsUtc of 0, no
 * originalId and no attachments. Each regular file is classified from its name compared with
 * audioFileName and from its detected content type. Audio, transcription and image files are
 * passed to createAttachment, while unknown and metadata files are skipped. A dictation gets at
 * most one audio and at most one transcription attachment, and any failed creation makes the run
 * return false without stopping the remaining work.
 */
package start.usecase

import torleza.entity.DictationFileCategory
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import valvitro.usecase.CreateAttachment
import util.analytics.error.ErrorReporter
import util.io.ContentTypeExtractor
import util.io.File
import util.log.Logger

class RestoreNewDictationAttachmentsAfterFaultyWorkingCopyMerge(
    private val dictationRepository: DictationRepository,
    private val dictationFilesRepository: DictationFilesRepository,
    private val attachmentRepository: AttachmentRepository,
    private val createAttachment: CreateAttachment,
    private val contentTypeExtractor: ContentTypeExtractor,
    private val logger: Logger,
    private val errorReporter: ErrorReporter
) : PerformAppMigration {

    override val id = "8fcf2b36-6009-408a-8144-3744198e6739"

    override suspend operator fun invoke(): Boolean {
        var success = true

        // The labelled lambda lets return@dictation move on to the next dictation instead of
        // leaving invoke.
        dictationRepository.getDictations().forEach dictation@{ dictation ->
            // only dictations that were never uploaded and have no original dictation ID
            if (dictation.uploadedMillisecondsUtc != 0L || dictation.originalId != null) return@dictation

            // we only care about dictations without attachments
            val attachments = attachmentRepository.getAttachments(dictation.id)
            if (attachments.isNotEmpty()) return@dictation

            logger.i("Attempting to restore attachments for dictation ${dictation.id}...")

            val dictationFilesDirectory = dictationFilesRepository.getDictationFilesDirectory(dictation.id)

            // Only entries that are File instances are considered, so anything else in the
            // directory is ignored.
            val children = dictationFilesDirectory.children.filterIsInstance(File::class.java)
            // An empty directory is logged and reported, but it leaves success unchanged.
            if (children.isEmpty()) {
                logger.e("No files found for dictation, skipping...")
                errorReporter.report("RestoreNewDictationAttachmentsAfterFaultyWorkingCopyMerge: No files found for dictation, skipping...")
                return@dictation
            }

            var hasAudioBeenAttached = false
            var hasTranscriptionBeenAttached = false

            children.forEach { child ->
                logger.i("Checking file ${child.absolutePath}...")

                // A null content type becomes an empty string, so the audio and image prefix
                // checks fail and such a file can only match the name-based branch.
                val contentType = contentTypeExtractor.extract(child.absolutePath) ?: ""
                var category = DictationFileCategory.UNKNOWN

                // Branches are tried in order. With audioFileName "rec.wav", "rec.wav" with an
                // audio type is AUDIO. "rec.wav.txt" leaves ".txt" with one dot and becomes
                // TRANSCRIPTION, or METADATA if it is XML. "rec.wav.a.b" has two dots and falls
                // through to the image check. A file named exactly "rec.wav" without an audio type
                // leaves "" with zero dots, so it falls through too.
                when {
                    child.name == dictation.audioFileName && contentType.startsWith("audio") -> {
                        logger.i("File is an audio file.")
                        category = DictationFileCategory.AUDIO
                    }
                    // audio file name followed by exactly one extension
                    child.name.startsWith(dictation.audioFileName) &&
                            child.name.removePrefix(dictation.audioFileName).count { char -> char == '.' } == 1 -> {
                        // xml files are metadata
                        if (contentType == "application/xml") {
                            logger.i("File is a metadata file.")
                            category = DictationFileCategory.METADATA
                        } else {
                            logger.i("File is a transcription.")
                            category = DictationFileCategory.TRANSCRIPTION
                        }
                    }
                    contentType.startsWith("image") -> {
                        category = DictationFileCategory.ATTACHMENT
                    }
                }

                if (category == DictationFileCategory.UNKNOWN || category == DictationFileCategory.METADATA) {
                    logger.w("Skipping file of unhandled category $category...")
                    return@forEach
                }

                logger.i("Attempting to restore attachment of category $category...")

                // Images are not limited, but a second audio or transcription file for the same
                // dictation is skipped.
                if (category == DictationFileCategory.AUDIO && hasAudioBeenAttached ||
                    category == DictationFileCategory.TRANSCRIPTION && hasTranscriptionBeenAttached) {
                    logger.w("Cannot add a second attachment of category $category! Skipping it...")
                    return@forEach
                }

                // The flags are set only on Success, so after a failed audio or transcription
                // attempt a later matching file can still be tried.
                when (createAttachment(
                    dictationId = dictation.id,
                    file = child,
                    category = category
                )) {
                    is CreateAttachment.Output.Success -> {
                        logger.i("Successfully restored attachment.")

                        if (category == DictationFileCategory.AUDIO) {
                            hasAudioBeenAttached = true
                        } else if (category == DictationFileCategory.TRANSCRIPTION) {
                            hasTranscriptionBeenAttached = true
                        }
                    }
                    // Both failure outputs clear success but let the loop carry on with the
                    // remaining files and dictations.
                    CreateAttachment.Output.FileSystemError -> {
                        logger.e("Failed to restore attachment.")
                        errorReporter.report("RestoreNewDictationAttachmentsAfterFaultyWorkingCopyMerge: Failed to restore attachment.")
                        success = false
                    }
                    CreateAttachment.Output.UnexpectedError -> {
                        logger.e("Failed to restore attachment.")
                        errorReporter.report("RestoreNewDictationAttachmentsAfterFaultyWorkingCopyMerge: Failed to restore attachment.")
                        success = false
                    }
                }
            }
        }

        return success
    }
}
