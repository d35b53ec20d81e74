/*
 * Holds one dictation's raw fields as primitives and derives typed values from them once, at
 * construction: state, group, priority, audio settings and assignee type.
 */
package torleza.entity

import valvitro.entity.Priority
import util.audio.AudioSettings
import util.audio.AudioType

data class Dictation(
    val id: String,
    val stateId: Int,
    val isArchived: Boolean,
    val authorId: String,
    val authorName: String,
    val lastModifiedByUserId: String,
    val lastModifiedByUserName: String,
    val priority: Int,
    val hasTranscription: Boolean,
    val hasAttachments: Boolean,
    val originalMetadataFileHash: String,
    val lastModifiedMillisecondsUtc: Long,
    val uploadedMillisecondsUtc: Long,
    val createdMillisecondsLocal: Long,
    val createDateTimeMillisecondsUtc: Long,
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
    val audioTypeId: Int,
    val audioFormatId: Int,
    val numOfChannels: Int,
    val sampleRate: Int,
    val byteRate: Int,
    val blockAlign: Int,
    val bitsPerSample: Int,

    val originalId: String? = null,

    val assigneeId: String,
    val assigneeName: String,
    val assigneeTypeId: Int,
    val dueDateMillisecondsUtc: Long
){

    /**
     * The only mutable property; it starts null and, being declared in the body, is left out of
     * the data class's equals, hashCode and copy.
     */
    var uploadState: UploadState? = null

    val state = DictationState.fromId(stateId)
    /**
     * An archived dictation is always grouped as ARCHIVE whatever its state; this must follow the
     * state line because body initializers run in order.
     */
    val group = if(isArchived) DictationGroup.ARCHIVE else DictationGroup.fromState(state)

    val priorityEnum = Priority.fromValue(priority)

    val audioType = AudioType.fromId(audioTypeId)
    val audioSettings = AudioSettings(
        audioType,
        audioType.formatFromId(audioFormatId),
        numOfChannels,
        sampleRate,
        bitsPerSample,
        // bytes per second to bits per second
        byteRate * 8,
        blockAlign
    )

    val assigneeType = AssigneeType.fromId(assigneeTypeId)

    /**
     * Drops only the last dot-separated part, so "a.b.wav" gives "a.b", while a name with no dot
     * gives an empty string.
     */
    val audioFileNameWithoutExtension: String
        get() = this.audioFileName.split(".").dropLast(1).joinToString(".")
}
