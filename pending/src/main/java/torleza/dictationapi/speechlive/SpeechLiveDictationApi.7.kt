package torleza.dictationapi.speechlive

import torleza.dictationapi.DictationApi
import torleza.dictationapi.speechlive.dto.SendToTranscriptionRequestDto
import torleza.dictationapi.speechlive.dto.SubscriptionAndUserInfoDto
import torleza.dictationapi.speechlive.dto.UserCreditInfoDto
import torleza.dictationapi.speechlive.dto.UserPropertyOptionDto
import torleza.dictationapi.speechlive.dto.UserPropertyOptionType
import torleza.entity.SubscriptionAndUserInfo
import torleza.entity.UserCreditInfo
import valvitro.entity.DictationPropertyType
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import util.Either
import util.log.Logger
import util.network.ApiError

// DictationApi implementation for the SpeechLive backend: sends dictations to the transcription
// service and reads subscription, property option and credit information.
class SpeechLiveDictationApi(private val httpClient: HttpClient, private val logger: Logger) : DictationApi {

    /**
     * The response body is read as a String only to complete the call; its content is discarded
     * and success is returned as Unit.
     */
    override suspend fun sendToTranscriptionService(
        userId: String,
        dictationId: String,
        metadataFileHash: String,
        numberOfSpeakers: Int
    ): Either<Unit, ApiError> = safeCall(userId, "dictations/$dictationId/transcriptions/transcriptionService") {
        // The request carries only the metadata hash and the speaker count; the dictation id
        // travels in the path.
        val body = SendToTranscriptionRequestDto(
            metadataFileHash,
            numberOfSpeakers
        )
        httpClient.post {
            apiUrl(it, userId = userId, apiVersion = 1)
            json()
            setBody(body)
        }.body<String>()
    }

    /**
     * The path and the user id are passed to safeCall, which wraps the request and produces the
     * Either result.
     */
    override suspend fun getSubscriptionAndUserInfo(userId: String): Either<SubscriptionAndUserInfo, ApiError> =
        safeCall(userId, "settings/subscriptionAndUserInfo") {
            httpClient.get {
                apiUrl(it, userId = userId, apiVersion = 1)
                json()
            }.body<SubscriptionAndUserInfoDto>().also { logger.i("STT and TS info: $it") }
                .let {
                    // Escalation fields are never read from the response here: the custom escalate
                    // list is always empty and escalation is always false.
                    SubscriptionAndUserInfo(
                        transcriptionServiceEnabled = it.transcriptionServiceEnabled,
                        transcriptionServiceAvailableMinutes = it.transcriptionServiceAvailableMinutes,
                        sttServiceAvailableMinutes = it.sttServiceForUserEnabled,
                        escalateCustomToDisplay = emptyList(),
                        isTranscriptionServiceEscalateEnabled = false,
                        isCorrectionPendingEnabled = it.correctionPendingEnabled,
                        isEmailSendingEnabled = it.isEmailSendingEnabled,
                        isTrialForTranscription = it.isSRTrialMinutes,
                        custom1Label = it.custom1Label ?: "",
                        custom2Label = it.custom2Label ?: "",
                        custom3Label = it.custom3Label ?: "",
                        custom4Label = it.custom4Label ?: "",
                        custom5Label = it.custom5Label ?: "",
                        userPropertyOptions = mapUserPropertyOptions(it.propOptions),
                        isNuanceLicensed = it.isNuanceLicensed ?: false,
                        preferredTypistTeam = it.preferredTypistTeam ?: "",
                        alternateTypistTeam = it.alternateTypistTeam ?: "",
                        isPreferredTypistTeamConfiguredByAdmin = it.isPreferredTypistTeamConfiguredByAdmin ?: false,
                        isAlternateTypistTeamConfiguredByAdmin = it.isAlternateTypistTeamConfiguredByAdmin ?: false
                    )
                }
        }

    // Groups the options by property name and maps each group to {property id -> sorted option values};
    // unknown property names get the id -1.
    private fun mapUserPropertyOptions(userPropertyOptions: List<UserPropertyOptionDto>?): List<Map<Int, List<String>>> =
        mutableListOf<Map<Int, List<String>>>().apply {
            // Options whose property name repeats are merged into one map; a null list yields an
            // empty result, and every name seen produces exactly one single-entry map in
            // first-seen order.
            userPropertyOptions?.groupBy { it.name }?.forEach { (name, optionsList) ->
                this.add(
                    mapOf(
                        when (name) {
                            // Each option name is matched against the wire value of its option
                            // type and mapped to the id of the dictation property of the same
                            // kind.
                            UserPropertyOptionType.WORK_TYPE.value -> DictationPropertyType.WORK_TYPE.id
                            UserPropertyOptionType.DEPARTMENT.value -> DictationPropertyType.DEPARTMENT.id
                            UserPropertyOptionType.CATEGORY.value -> DictationPropertyType.CATEGORY.id
                            UserPropertyOptionType.KEYWORD.value -> DictationPropertyType.KEYWORD.id
                            UserPropertyOptionType.CUSTOM_ATTRIBUTE_1.value -> DictationPropertyType.CUSTOM_ATTRIBUTE_1.id
                            UserPropertyOptionType.CUSTOM_ATTRIBUTE_2.value -> DictationPropertyType.CUSTOM_ATTRIBUTE_2.id
                            UserPropertyOptionType.CUSTOM_ATTRIBUTE_3.value -> DictationPropertyType.CUSTOM_ATTRIBUTE_3.id
                            UserPropertyOptionType.CUSTOM_ATTRIBUTE_4.value -> DictationPropertyType.CUSTOM_ATTRIBUTE_4.id
                            UserPropertyOptionType.CUSTOM_ATTRIBUTE_5.value -> DictationPropertyType.CUSTOM_ATTRIBUTE_5.id
                            else -> -1
                        }.let { propertyId ->
                            optionsList.sortedBy { it.value }.map { it.value }
                                .let { listOfValues ->
                                    propertyId to listOfValues
                                }
                        }
                    )
                )
            }
        }

    override suspend fun getUserCreditInfo(userId: String): Either<UserCreditInfo, ApiError> =
        safeCall(userId, "settings/userCreditInfo") {
            httpClient.get {
                apiUrl(it, userId = userId, apiVersion = 1)
                json()
            }.body<UserCreditInfoDto>().also { logger.i("User free credit info: $it") }.let {
                // The ndevsr credit fields are mapped to minute fields one to one, with no unit
                // conversion.
                UserCreditInfo(
                    accountId = it.accountID,
                    maxFreeMinutes = it.ndevsrMaxFreeCredit,
                    usedFreeMinutes = it.ndevsrUsedFreeCredit,
                    maxPurchasedMinutes = it.ndevsrMaxPurchasedCredit,
                    isTrialForTranscription = it.isSRTrialMinutes
                )
            }
        }

}
