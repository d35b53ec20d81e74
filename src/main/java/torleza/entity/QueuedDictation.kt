/*
 * A queued dictation with its target state, language, optional team, upload state id and retry
 * count.
 */
package torleza.entity

data class QueuedDictation(
    val dictationId: String,
    val targetState: DictationState,
    val speechRecognitionLanguageCode: String,
    val teamId: String?,
    val uploadStateId: Int,
    val retryCount: Int,
    val numberOfSpeakers: Int,
    val createdMillisecondsUtc: Long? = 0
) {

    /**
     * Computed once from uploadStateId when the object is built.
     */
    val uploadState = UploadState.fromId(uploadStateId)

}
