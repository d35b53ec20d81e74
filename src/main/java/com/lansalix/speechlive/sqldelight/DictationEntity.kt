/*
 * Holds one dictation record as a flat set of immutable values: ids, user names, millisecond
 * timestamps, free-text metadata, audio format numbers and assignee data. It supplies its own
 * equals, hashCode and toString in place of the ones a data class would generate. All three walk
 * every property in the same declaration order, so comparing, hashing and printing stay in step.
 * Yes-or-no style values such as isArchived and hasTranscription are held as Long, so they compare
 * as numbers. A new property must be added to the constructor and to each override, or equals will
 * ignore it when comparing records.
 */
package com.lansalix.speechlive.sqldelight

/**
 * Only originalId is nullable; hashCode maps its null to 0, and toString prints it as null.
 */
data class DictationEntity(
    val id: String,
    val stateId: Long,
    val isArchived: Long,
    val authorId: String,
    val authorName: String,
    val lastModifiedByUserId: String,
    val lastModifiedByUserName: String,
    val priority: Long,
    val hasTranscription: Long,
    val hasAttachments: Long,
    val originalMetadataFileHash: String,
    val lastModifiedMillisecondsUtc: Long,
    val uploadedMillisecondsUtc: Long,
    val createdMillisecondsLocal: Long,
    val title: String,
    val workType: String,
    val category: String,
    val comment: String,
    val department: String,
    val keyword: String,
    val dpmBarcode: String,
    val custom1: String,
    val custom2: String,
    val custom3: String,
    val custom4: String,
    val custom5: String,
    val audioFileName: String,
    val durationMilliseconds: Long,
    val audioTypeId: Long,
    val audioFormatId: Long,
    val numOfChannels: Long,
    val sampleRate: Long,
    val byteRate: Long,
    val blockAlign: Long,
    val bitsPerSample: Long,
    val originalId: String?,
    val assigneeId: String,
    val assigneeName: String,
    val assigneeTypeId: Long,
    val dueDateMillisecondsUtc: Long,
    val createDateTimeMillisecondsUtc: Long
) {
    /**
     * Compares two records by packing each one's properties into a List<Any?> and using list
     * equality, which checks the size and then each position with the element's own equals. Long
     * values are boxed, so 5L equals 5L by value. Past the first two checks, every call allocates
     * two lists.
     */
    override fun equals(other: Any?): Boolean {
        // The same reference is equal without building any lists.
        if (this === other) return true
        // A data class cannot be subclassed, so passing this check means other has exactly these
        // properties; a null other also fails here and returns false.
        if (other !is DictationEntity) return false
        // Both lists must keep the same order, because list equality pairs elements by position;
        // swapping two entries in only one list would, for example, compare title against
        // workType.
        return listOf<Any?>(
            id,
            stateId,
            isArchived,
            authorId,
            authorName,
            lastModifiedByUserId,
            lastModifiedByUserName,
            priority,
            hasTranscription,
            hasAttachments,
            originalMetadataFileHash,
            lastModifiedMillisecondsUtc,
            uploadedMillisecondsUtc,
            createdMillisecondsLocal,
            title,
            workType,
            category,
            comment,
            department,
            keyword,
            dpmBarcode,
            custom1,
            custom2,
            custom3,
            custom4,
            custom5,
            audioFileName,
            durationMilliseconds,
            audioTypeId,
            audioFormatId,
            numOfChannels,
            sampleRate,
            byteRate,
            blockAlign,
            bitsPerSample,
            originalId,
            assigneeId,
            assigneeName,
            assigneeTypeId,
            dueDateMillisecondsUtc,
            createDateTimeMillisecondsUtc
        ) == listOf<Any?>(
            other.id,
            other.stateId,
            other.isArchived,
            other.authorId,
            other.authorName,
            other.lastModifiedByUserId,
            other.lastModifiedByUserName,
            other.priority,
            other.hasTranscription,
            other.hasAttachments,
            other.originalMetadataFileHash,
            other.lastModifiedMillisecondsUtc,
            other.uploadedMillisecondsUtc,
            other.createdMillisecondsLocal,
            other.title,
            other.workType,
            other.category,
            other.comment,
            other.department,
            other.keyword,
            other.dpmBarcode,
            other.custom1,
            other.custom2,
            other.custom3,
            other.custom4,
            other.custom5,
            other.audioFileName,
            other.durationMilliseconds,
            other.audioTypeId,
            other.audioFormatId,
            other.numOfChannels,
            other.sampleRate,
            other.byteRate,
            other.blockAlign,
            other.bitsPerSample,
            other.originalId,
            other.assigneeId,
            other.assigneeName,
            other.assigneeTypeId,
            other.dueDateMillisecondsUtc,
            other.createDateTimeMillisecondsUtc
        )
    }

    /**
     * Folds every property into an Int with the usual multiply-by-31 scheme, in the same order as
     * equals, so equal records always get equal hashes. Int overflow wraps around without error
     * and does not affect that rule.
     */
    override fun hashCode(): Int {
        // The seed is id's String hash, which depends only on its characters, so equal ids always
        // seed the same value.
        var result = id.hashCode()
        // Long.hashCode() combines the high and low 32 bits with xor, so a stateId of 5 hashes to
        // 5; if id hashed to 1, result becomes 31 * 1 + 5 = 36.
        result = 31 * result + stateId.hashCode()
        result = 31 * result + isArchived.hashCode()
        result = 31 * result + authorId.hashCode()
        result = 31 * result + authorName.hashCode()
        result = 31 * result + lastModifiedByUserId.hashCode()
        result = 31 * result + lastModifiedByUserName.hashCode()
        result = 31 * result + priority.hashCode()
        result = 31 * result + hasTranscription.hashCode()
        result = 31 * result + hasAttachments.hashCode()
        result = 31 * result + originalMetadataFileHash.hashCode()
        result = 31 * result + lastModifiedMillisecondsUtc.hashCode()
        result = 31 * result + uploadedMillisecondsUtc.hashCode()
        result = 31 * result + createdMillisecondsLocal.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + workType.hashCode()
        result = 31 * result + category.hashCode()
        result = 31 * result + comment.hashCode()
        result = 31 * result + department.hashCode()
        result = 31 * result + keyword.hashCode()
        result = 31 * result + dpmBarcode.hashCode()
        result = 31 * result + custom1.hashCode()
        result = 31 * result + custom2.hashCode()
        result = 31 * result + custom3.hashCode()
        result = 31 * result + custom4.hashCode()
        result = 31 * result + custom5.hashCode()
        result = 31 * result + audioFileName.hashCode()
        result = 31 * result + durationMilliseconds.hashCode()
        result = 31 * result + audioTypeId.hashCode()
        result = 31 * result + audioFormatId.hashCode()
        result = 31 * result + numOfChannels.hashCode()
        result = 31 * result + sampleRate.hashCode()
        result = 31 * result + byteRate.hashCode()
        result = 31 * result + blockAlign.hashCode()
        result = 31 * result + bitsPerSample.hashCode()
        // The safe call keeps hashing from throwing when originalId is null, and a null adds 0 at
        // this step.
        result = 31 * result + (originalId?.hashCode() ?: 0)
        result = 31 * result + assigneeId.hashCode()
        result = 31 * result + assigneeName.hashCode()
        result = 31 * result + assigneeTypeId.hashCode()
        result = 31 * result + dueDateMillisecondsUtc.hashCode()
        result = 31 * result + createDateTimeMillisecondsUtc.hashCode()
        return result
    }

    /**
     * trimMargin strips each line up to and including its leading '|' and drops the blank first
     * and last lines. The text therefore starts with "DictationEntity [" and ends with "]", with
     * one indented name: value line per property between them.
     */
    override fun toString(): String = """
  |DictationEntity [
  |  id: $id
  |  stateId: $stateId
  |  isArchived: $isArchived
  |  authorId: $authorId
  |  authorName: $authorName
  |  lastModifiedByUserId: $lastModifiedByUserId
  |  lastModifiedByUserName: $lastModifiedByUserName
  |  priority: $priority
  |  hasTranscription: $hasTranscription
  |  hasAttachments: $hasAttachments
  |  originalMetadataFileHash: $originalMetadataFileHash
  |  lastModifiedMillisecondsUtc: $lastModifiedMillisecondsUtc
  |  uploadedMillisecondsUtc: $uploadedMillisecondsUtc
  |  createdMillisecondsLocal: $createdMillisecondsLocal
  |  title: $title
  |  workType: $workType
  |  category: $category
  |  comment: $comment
  |  department: $department
  |  keyword: $keyword
  |  dpmBarcode: $dpmBarcode
  |  custom1: $custom1
  |  custom2: $custom2
  |  custom3: $custom3
  |  custom4: $custom4
  |  custom5: $custom5
  |  audioFileName: $audioFileName
  |  durationMilliseconds: $durationMilliseconds
  |  audioTypeId: $audioTypeId
  |  audioFormatId: $audioFormatId
  |  numOfChannels: $numOfChannels
  |  sampleRate: $sampleRate
  |  byteRate: $byteRate
  |  blockAlign: $blockAlign
  |  bitsPerSample: $bitsPerSample
  |  originalId: $originalId
  |  assigneeId: $assigneeId
  |  assigneeName: $assigneeName
  |  assigneeTypeId: $assigneeTypeId
  |  dueDateMillisecondsUtc: $dueDateMillisecondsUtc
  |  createDateTimeMillisecondsUtc: $createDateTimeMillisecondsUtc
  |]
  """.trimMargin()
}
