package recorder.speechtotext.speechlive.dto

import kotlinx.serialization.Serializable

/**
 * Answer of the createNewSession request; [sessionID] identifies the new speech-to-text session.
 */
@Serializable
data class CreateSttSessionResponse(
    val sessionID: String
)
