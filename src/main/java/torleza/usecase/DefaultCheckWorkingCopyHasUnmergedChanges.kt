/*
 * Decides whether a dictation working copy differs from the original it was made from. It looks up
 * the original, then compares the two dictation records after aligning the fields that are
 * expected to differ. It then compares hash lists of both dictations' attachment files in
 * repository order. Any metadata or attachment difference gives Yes, no difference gives No, and
 * failing to find the original gives UnexpectedError.
 */
package torleza.usecase

import torleza.entity.Dictation
import torleza.repository.AttachmentRepository
import torleza.repository.DictationFilesRepository
import util.log.Logger

class DefaultCheckWorkingCopyHasUnmergedChanges(
    private val getOriginalDictationFromWorkingCopy: GetOriginalDictationFromWorkingCopy,
    private val attachmentRepository: AttachmentRepository,
    private val generateDictationFileHash: DefaultGenerateDictationFileHash,
    private val dictationFilesRepository: DictationFilesRepository,
    private val logger: Logger
): CheckWorkingCopyHasUnmergedChanges {

    override suspend operator fun invoke(
        dictationWorkingCopy: Dictation
    ): CheckWorkingCopyHasUnmergedChanges.Output {
        logger.i("Checking if working copy has unmerged changes: $dictationWorkingCopy")
        val originalOutput = getOriginalDictationFromWorkingCopy.invoke(dictationWorkingCopy)
        // Every non-Success lookup result, whatever its kind, maps to UnexpectedError before any
        // attachments are read.
        if (originalOutput !is GetOriginalDictationFromWorkingCopy.Output.Success) {
            return CheckWorkingCopyHasUnmergedChanges.Output.UnexpectedError
        }

        val original = originalOutput.original
        // There is matching original dictation.

        val workingCopyChangesHasNotBeenMerged =
            dictationWorkingCopy
                .copy(
                    id = original.id,
                    lastModifiedMillisecondsUtc = original.lastModifiedMillisecondsUtc,
                    originalId = null
                ) != original
        // Compare metadata of working copy and original,
        // Make them as similar as possible then compare, and see if there is any difference.

        val originalHashList = attachmentRepository.getAttachments(original.id).mapNotNull {
            // Attachments whose hash comes back null are dropped by mapNotNull, so they play no
            // part in the comparison.
            generateDictationFileHash(dictationFilesRepository.getAttachmentFile(it))
        }

        val workingCopyHashList = attachmentRepository.getAttachments(dictationWorkingCopy.id).mapNotNull {
            generateDictationFileHash(dictationFilesRepository.getAttachmentFile(it))
        }

        // List equality depends on order, so the same files in a different order count as
        // unmerged, e.g. [a, b] against [b, a] gives true, as does one extra file on either side.
        val attachmentsWorkingCopyHasNotBeenMerged = (workingCopyHashList != originalHashList)


        // Both differences lead to Yes; checking metadata first only decides which log message is
        // written.
        return if (workingCopyChangesHasNotBeenMerged) {
            logger.i("Working copy ${dictationWorkingCopy.id} of dictation ${original.id} has unmerged changes!")
            CheckWorkingCopyHasUnmergedChanges.Output.Yes
        } else if (attachmentsWorkingCopyHasNotBeenMerged) {
            logger.i("Working copy ${dictationWorkingCopy.id} attachments of dictation ${original.id} has unmerged changes!")
            CheckWorkingCopyHasUnmergedChanges.Output.Yes
        } else {
            logger.i("Working copy ${dictationWorkingCopy.id} of dictation ${original.id} has no unmerged changes!")
            CheckWorkingCopyHasUnmergedChanges.Output.No
        }
    }
}
