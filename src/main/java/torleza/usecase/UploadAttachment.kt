package torleza.usecase

import util.io.File

/**
 * Uploads one attachment file belonging to the given user's dictation.
 */
interface UploadAttachment {
    /**
     * @return true, if successfully uploaded
     */
    suspend operator fun invoke(
        userId: String,
        dictationId: String,
        attachmentFile: File
    ): Boolean
}
