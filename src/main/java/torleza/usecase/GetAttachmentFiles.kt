/*
 * Returns the list of attachment files for a given dictation.
 */
package torleza.usecase

import torleza.entity.AttachmentFile
import torleza.entity.Dictation

interface GetAttachmentFiles {
    suspend operator fun invoke(dictation: Dictation): List<AttachmentFile>
}
