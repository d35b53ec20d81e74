/*
 * Stores attachments through generated SQLDelight queries, turning each AttachmentEntity row into
 * an Attachment on read and passing Attachment fields as named query arguments on write. Reads
 * return lists, or null when a single-row query finds nothing. All writes go through one private
 * upsert helper, and list writes run it inside a transaction.
 */
package torleza.repository

import com.lansalix.speechlive.sqldelight.AttachmentEntity
import com.lansalix.speechlive.sqldelight.AttachmentQueries
import torleza.entity.Attachment

internal class SqlDelightAttachmentRepository(
    private val attachmentQueries: AttachmentQueries
) : AttachmentRepository {

    override suspend fun getAttachments(dictationId: String): List<Attachment> =
        attachmentQueries.selectByDictationId(dictationId).executeAsList().map { it.toAttachment() }

    override suspend fun getAttachmentsOrderedByLastModified(dictationId: String): List<Attachment> =
        attachmentQueries.selectOrderedByLastModifiedDescending(dictationId)
            .executeAsList()
            .map { it.toAttachment() }

    /**
     * executeAsOneOrNull yields null when no row matches the id and throws if the query returns
     * more than one row.
     */
    override suspend fun getAttachment(attachmentId: String): Attachment? =
        attachmentQueries.selectById(attachmentId).executeAsOneOrNull()?.toAttachment()

    override suspend fun removeAttachment(attachmentId: String) =
        attachmentQueries.deleteById(attachmentId)

    /**
     * This is the shared write path for single and batch updates. Named arguments keep each field
     * matched to the right column whatever order the query declares its parameters in.
     */
    private fun upsert(attachment: Attachment) = attachmentQueries.upsertAttachment(
        dictationId = attachment.dictationId,
        name = attachment.name,
        sizeBytes = attachment.sizeBytes,
        originalFileHash = attachment.originalFileHash,

        createdMillisecondsUtc = attachment.createdMillisecondsUtc,
        uploadedMillisecondsUtc = attachment.uploadedMillisecondsUtc,
        lastModifiedMillisecondsUtc = attachment.lastModifiedMillisecondsUtc,

        mimeType = attachment.mimeType,
        categoryId = attachment.categoryId,
        createdByUserId = attachment.createdByUserId,
        modifiedByUserId = attachment.modifiedByUserId,
        originalId = attachment.originalId,

        id = attachment.id
    )

    override suspend fun updateOrAddAttachment(attachment: Attachment) = upsert(attachment)

    /**
     * The transaction makes the batch commit as one unit, so if any upsert throws, rows already
     * written earlier in the same batch are rolled back.
     */
    override suspend fun updateOrAddAttachments(attachments: List<Attachment>) =
        attachmentQueries
            .transaction {
                attachments.forEach {
                    upsert(it)
                }
            }

    /**
     * Looks up the attachment whose originalId refers to the given id, returning null when there
     * is none.
     */
    override suspend fun getWorkingCopy(originalId: String): Attachment? =
        attachmentQueries
            .selectByOriginalAttachmentId(originalId)
            .executeAsOneOrNull()
            ?.toAttachment()

    /**
     * Copies each entity column into the matching Attachment field by name, so a field added to
     * Attachment has to be added here and in upsert.
     */
    private fun AttachmentEntity.toAttachment(): Attachment =
        Attachment(
            id = id,

            dictationId = dictationId,
            name = name,
            sizeBytes = sizeBytes,
            originalFileHash = originalFileHash,

            createdMillisecondsUtc = createdMillisecondsUtc,
            uploadedMillisecondsUtc = uploadedMillisecondsUtc,
            lastModifiedMillisecondsUtc = lastModifiedMillisecondsUtc,

            mimeType = mimeType,
            categoryId = categoryId,
            createdByUserId = createdByUserId,
            modifiedByUserId = modifiedByUserId,
            originalId = originalId
        )

}
