/*
 * Merges a working-copy dictation back into its original. It finds the original through the
 * injected lookup use case, then checks that both dictations are in the repository and that the
 * working copy has attachments and files. It replaces the original's files directory with the
 * working copy's directory and then rewrites the repository records so the working copy's content
 * sits under the original's id. All file-system steps run before any repository removal, so a
 * FileSystemError return leaves the repository records unchanged. Lookup and validation failures
 * return UnexpectedError.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import torleza.repository.DictationRepository
import util.analytics.error.ErrorReporter
import util.log.Logger

class DefaultMergeWorkingCopyWithOriginal(
    private val getOriginalDictationFromWorkingCopy: GetOriginalDictationFromWorkingCopy,
    private val dictationRepository: DictationRepository,
    private val attachmentRepository: AttachmentRepository,
    private val dictationFilesRepository: DictationFilesRepository,
    private val logger: Logger,
    private val errorReporter: ErrorReporter,
) : MergeWorkingCopyWithOriginal {
    override suspend fun invoke(workingCopy: Dictation): MergeWorkingCopyWithOriginal.Output {
        /*
            Find original dictation and attachments
            Check that working copy has files and attachments
            Find working copy files directory
            Delete existing original dictation files directory
            Move working copy files directory to original dictation files directory
            Copy working copy attachment references to existing original

            Fail: no original dictation in local storage
            Fail: no working copy files in local storage
            Fail: could not delete existing original files directory
            Fail: could not move working copy files directory to original dictation files directory
         */

        logger.i("Merging working copy ${workingCopy.id} with original dictation ${workingCopy.originalId}...")

        val getOriginalDictationOutput = getOriginalDictationFromWorkingCopy(workingCopy)

        // Any non-Success lookup output becomes UnexpectedError, and nothing is logged or reported
        // here.
        if(getOriginalDictationOutput !is GetOriginalDictationFromWorkingCopy.Output.Success) {
            return MergeWorkingCopyWithOriginal.Output.UnexpectedError
        }
        val originalDictation = getOriginalDictationOutput.original

        if(dictationRepository.getDictation(originalDictation.id) == null) {
            logger.e("Original dictation ${originalDictation.id} does not exist in repository!")
            errorReporter.report("MergeWorkingCopyWithOriginal: Original dictation does not exist in repository!")
            return MergeWorkingCopyWithOriginal.Output.UnexpectedError
        }

        if(dictationRepository.getDictation(workingCopy.id) == null) {
            logger.e("Working copy ${workingCopy.id} does not exist in repository!")
            errorReporter.report("MergeWorkingCopyWithOriginal: Working copy does not exist in repository!")
            return MergeWorkingCopyWithOriginal.Output.UnexpectedError
        }

        // Read the original attachments before anything is removed.
        val originalAttachments = attachmentRepository.getAttachments(originalDictation.id)
        val workingCopyAttachments = attachmentRepository.getAttachments(workingCopy.id)
        if(workingCopyAttachments.isEmpty()) {
            logger.e("Working copy ${workingCopy.id} has not attachments in repository!")
            errorReporter.report("MergeWorkingCopyWithOriginal: Working copy has no attachments in repository!")
            return MergeWorkingCopyWithOriginal.Output.UnexpectedError
        }

        // The merged record keeps the working copy's content but takes the original's id, and the
        // null originalId stops it counting as a copy. For example, working copy W with originalId
        // O becomes a dictation with id O and originalId null.
        val updatedOriginalDictation = workingCopy.copy(
            id = originalDictation.id,
            originalId = null
        )

        val originalDictationFilesDirectory = dictationFilesRepository.getDictationFilesDirectory(originalDictation.id)
        val workingCopyFilesDirectory = dictationFilesRepository.getDictationFilesDirectory(workingCopy.id)

        // This check runs before anything is deleted, so an empty working-copy directory cannot
        // wipe the original's files.
        if(workingCopyFilesDirectory.children.isEmpty()) {
            logger.e("Working copy ${workingCopy.id} has no files in local storage!")
            errorReporter.report("MergeWorkingCopyWithOriginal: Working copy has no files in local storage!")
            return MergeWorkingCopyWithOriginal.Output.UnexpectedError
        }

        // Deletion only happens when the directory exists. Unlike the earlier checks, a failed
        // delete is logged but not sent to errorReporter, and nothing has been moved yet.
        if(originalDictationFilesDirectory.exists) {
            val deleted = originalDictationFilesDirectory.delete()
            if(!deleted) {
                logger.e("Could not delete original files directory at ${originalDictationFilesDirectory.absolutePath}!")
                return MergeWorkingCopyWithOriginal.Output.FileSystemError
            }
        }

        // The working copy's directory is moved onto the original's path, which the delete above
        // has just freed.
        val moved = workingCopyFilesDirectory.move(originalDictationFilesDirectory.absolutePath)
        if(!moved) {
            logger.e("Could not move working copy files directory from ${workingCopyFilesDirectory.absolutePath} to ${originalDictationFilesDirectory.absolutePath}!")
            return MergeWorkingCopyWithOriginal.Output.FileSystemError
        }

        // Remove the old attachments and dictations before writing the merged ones.
        workingCopyAttachments.forEach {
            attachmentRepository.removeAttachment(it.id)
        }
        dictationRepository.removeDictation(workingCopy.id)
        originalAttachments.forEach {
            attachmentRepository.removeAttachment(it.id)
        }
        // Both old dictations and their attachments are removed first, so the write below is the
        // only record left under the original's id.
        dictationRepository.removeDictation(originalDictation.id)

        // This write comes after removeDictation(originalDictation.id); if the order were
        // reversed, that removal would delete the merged record.
        dictationRepository.updateOrAddDictation(updatedOriginalDictation)
        attachmentRepository.updateOrAddAttachments(workingCopyAttachments.map {
            // Attachments copied from the original carry an originalId, so they take back the
            // original attachment's id. New ones have a null originalId and keep their own id. For
            // example, A2 with originalId A1 becomes A1, and A3 with null stays A3; both then
            // point at the original dictation.
            val originalId = it.originalId ?: it.id
            it.copy(id = originalId, dictationId = originalDictation.id)
        })

        return MergeWorkingCopyWithOriginal.Output.Success(updatedOriginalDictation)
    }
}
