/*
 * Posts a speech-recognition request for a user. The two-letter language code is first converted
 * to a three-letter code. isNuanceJob chooses the endpoint, and the number of speakers chooses
 * which request body is sent.
 */
package torleza.dictationapi.speechlive

import torleza.dictationapi.speechlive.dto.SendToSpeechRecognitionRequestDto
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody

internal suspend fun SpeechLiveDictationApi.sendToSpeechRecognition(
    metadataFileHash: String? = null,
    languageCode: String,
    numberOfSpeakers: Int,
    isNuanceJob: Boolean?,
    userId: String,
): Unit {
    // Builds the request body and posts it to the given endpoint
    val send: suspend (String) -> Unit = { path ->
        val languageId3 = SpeechLiveDictationApi.alpha2ToAlpha3LanguageCodes(languageCode, logger)
        val body =
            if (numberOfSpeakers > 1) {
                // With more than one speaker, the speaker count and true are sent. For example,
                // numberOfSpeakers = 3 sends 3.
                SendToSpeechRecognitionRequestDto(
                    metadataFileHash,
                    languageId3,
                    numberOfSpeakers,
                    true,
                    isNuanceJob,
                )
            } else {
                // A count of 1, 0 or a negative number leaves the speaker fields at the DTO's
                // defaults.
                SendToSpeechRecognitionRequestDto(
                    metadataFileHash,
                    languageId3,
                    isNuanceJob = isNuanceJob,
                )
            }
        val response =
            httpClient
                .post {
                    apiUrl(path, userId, 1)
                    json()
                    setBody(body)
                }.body<String>()
    }
    // Only an explicit true selects the Nuance endpoint. Both null and false use the V2 endpoint.
    val endpointName = if (isNuanceJob == true) "SendToExternalSpeechRecognitionNuance" else "SendToV2SpeechRecognition"
    send(endpointName)
}
