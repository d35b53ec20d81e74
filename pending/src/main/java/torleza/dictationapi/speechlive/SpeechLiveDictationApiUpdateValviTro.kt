/*
 * Sends a dictation's editable metadata to the speech service as a PUT request and returns the
 * metadata file hash that the service reports back.
 */
package torleza.dictationapi.speechlive

import torleza.dictationapi.speechlive.dto.UpdateValviTroRequestDto
import torleza.dictationapi.speechlive.dto.UpdateValviTroResponseDto
import torleza.entity.Dictation

import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody

internal suspend fun SpeechLiveDictationApi.updateValviTroBody(
    dictationId: String,
    dictation: Dictation,
    userId: String,
    metadataFileHash: String
): String {
    // A due date of zero or less is sent as null rather than formatted, so an unset date never
    // reaches the service as a timestamp.
    val dueDate = if (dictation.dueDateMillisecondsUtc > 0)
        timeFormatter.format(dictation.dueDateMillisecondsUtc, "yyyy-MM-dd'T'HH:mm:ss.SSS", false)
    else null
    // The response hash falls back to an empty string when the service returns null.
    return httpClient.put {
        apiUrl(dictationId, userId, 1)
        json()
        // The arguments are positional, so their order must match the request constructor's
        // parameter order exactly.
        setBody(
            UpdateValviTroRequestDto(
                metadataFileHash,
                dictation.stateId,
                dictation.title,
                dictation.priority,
                dictation.workType,
                dictation.category,
                dictation.comment,
                dictation.custom1,
                dictation.custom2,
                dictation.custom3,
                dictation.custom4,
                dictation.custom5,
                dictation.department,
                dictation.keyword,
                dictation.dpmBarcode,
                dueDate,
            )
        )
    }.body<UpdateValviTroResponseDto>().metadataFileHash ?: ""
}
