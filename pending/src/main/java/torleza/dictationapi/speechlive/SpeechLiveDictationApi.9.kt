package torleza.dictationapi.speechlive

import torleza.dictationapi.DictationApi
import torleza.dictationapi.speechlive.dto.AttachmentInfoDto
import torleza.dictationapi.speechlive.dto.DictationInfoDto
import torleza.entity.AssigneeType
import torleza.entity.Attachment
import torleza.entity.Dictation
import torleza.entity.DictationFileCategory
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import login.entity.ApiEndpoint
import login.identity.IdentityService
import util.Failure
import util.Success
import util.log.Logger
import util.time.TimeFormatter

class SpeechLiveDictationApi(
    private val logger: Logger,
    private val apiVersion: Int,
    private val identityService: IdentityService,
    private val timeFormatter: TimeFormatter
) : DictationApi {

    // Adds the auth headers and fully initializes the request to the given API sub URL constructed
    // from the base URL, given api version and the actual sub url.
    // e.g.: apiUrl("Dictations", userId) will result in:
    // -> http://server:port/api/v(Version)/Dictations
    private suspend fun HttpRequestBuilder.apiUrl(path: String, userId: String, apiVersion: Int = this@SpeechLiveDictationApi.apiVersion) {
        // Headers are appended, not set, so calling this twice on one builder duplicates every
        // auth header.
        identityService.authHeaders(userId).forEach { (name, value) -> headers.append(name, value) }
        // On a configuration failure the URL becomes just "/Dictations" with no host, so the
        // request is still built and sent rather than aborted.
        url(when (val configResult = identityService.getEndpointConfiguration(userId, ApiEndpoint.DICTATION_API)) {
            is Failure -> {
                logger.e("Failed to receive endpoint configuration URL!", configResult.error.toString())
                ""
            }
            is Success -> "${configResult.value}/api/v%apiVersion%".replace("%apiVersion%", apiVersion.toString())
        } + "/$path")
    }

    companion object {
        fun DictationFileCategory.toAttachmentTypeVersion(): String =
            when (this) {
                // Core dictation files use the "DictationFile" path segment; every other category,
                // including any added later, falls back to "Attachment".
                DictationFileCategory.METADATA,
                DictationFileCategory.AUDIO,
                DictationFileCategory.TRANSCRIPTION,
                DictationFileCategory.SUMMARY -> "DictationFile"

                else -> "Attachment"
            }

        /**
         * The created time fills two constructor slots, so both always hold the same value.
         */
        private fun attachmentResponseToAttachment(attachmentInfoDto: AttachmentInfoDto, timeFormatter: TimeFormatter) =
            parseApiDateTime(attachmentInfoDto.createdAt, timeFormatter).let { createdAt ->
                Attachment(
                    attachmentInfoDto.id,
                    attachmentInfoDto.dictationId,
                    attachmentInfoDto.name ?: "",
                    attachmentInfoDto.sizeBytes,
                    attachmentInfoDto.fileHash ?: "",
                    createdAt,
                    createdAt,
                    parseApiDateTime(attachmentInfoDto.modifiedAt, timeFormatter),
                    attachmentInfoDto.mimeType ?: "",
                    attachmentInfoDto.category,
                    attachmentInfoDto.createdBy ?: "",
                    attachmentInfoDto.modifiedBy ?: ""
                )
            }

        // Tries the format with fractional seconds first and falls back to the one without them
        private fun parseApiDateTime(dateTime: String?, timeFormatter: TimeFormatter, useLocalTimezone: Boolean = false) = dateTime?.let {
            if (it.isNotBlank())
                // A zero result from the fractional pattern is treated as a failed parse, so
                // "2024-01-01T10:00:00" falls through to the pattern without milliseconds. Null,
                // blank or unparsable input all end up as 0L.
                timeFormatter.parse(it, "yyyy-MM-dd'T'HH:mm:ss.SSS", useLocalTimezone).let { timeWithFraction ->
                    if (timeWithFraction != 0L) timeWithFraction
                    else timeFormatter.parse(it, "yyyy-MM-dd'T'HH:mm:ss", useLocalTimezone)
                }
            else 0L
        } ?: 0L

        private fun dictationResponseToDictation(item: DictationInfoDto, isArchived: Boolean, timeFormatter: TimeFormatter, logger: Logger) =
            item.files.firstOrNull { it.category == DictationFileCategory.AUDIO.id }?.run {
                val lastChangeDateTimeUtc = parseApiDateTime(item.lastChangeDateTimeUtc, timeFormatter)
                val assignedToName = item.assignedTo?.name.orEmpty()
                // Strips the suffix matching the assignment type, e.g. TEAM "Typing Pool (Multiple
                // team)" becomes "Typing Pool". A suffix that doesn't match the type is left in
                // place, and a missing assignee gives an empty name.
                val assignedToDisplayName = when {
                    item.assignedTo?.assignmentType == AssigneeType.TEAM.id ->
                        assignedToName.replace(" (Multiple team)", "")

                    item.assignedTo?.assignmentType == AssigneeType.PRIVATE.id ->
                        assignedToName.replace(" (Unassigned)", "")

                    item.assignedTo?.assignmentType == AssigneeType.SINGLE.id ->
                        assignedToName.replace(" (Typist)", "")

                    item.assignedTo?.assignmentType == AssigneeType.DEFAULT.id ->
                        assignedToName.replace(" (Default Team)", "")

                    else -> assignedToName
                }

                // Missing optional strings become "" and missing numbers become 0, so callers
                // never see null fields; absent assignee type maps to UNKNOWN.
                Dictation(
                    item.id,
                    item.state,
                    isArchived,
                    item.author.id,
                    item.author.friendlyName,
                    item.lastModifiedByUser?.id ?: "",
                    item.lastModifiedByUser?.friendlyName ?: "",
                    item.priority,
                    hasTranscription = (item.hasTranscription == true),
                    hasAttachments = (item.hasAttachments == true),
                    item.metadataHash ?: "",
                    lastChangeDateTimeUtc,
                    parseApiDateTime(item.uploadDateTimeUtc, timeFormatter),
                    parseApiDateTime(item.createDateTime, timeFormatter, true),
                    parseApiDateTime(item.createDateTimeUtc, timeFormatter),
                    item.title ?: "",
                    item.worktype ?: "",
                    item.category ?: "",
                    item.comment ?: "",
                    item.department ?: "",
                    item.keyword ?: "",
                    item.dpmBarcode ?: "",
                    item.custom1 ?: "",
                    item.custom2 ?: "",
                    item.custom3 ?: "",
                    item.custom4 ?: "",
                    item.custom5 ?: "",
                    name ?: "",
                    item.soundLengthInMsec?.toLong() ?: 0,
                    item.audioInformation?.type ?: 0,
                    item.audioInformation?.format ?: 0,
                    item.audioInformation?.numOfChannels ?: 0,
                    item.audioInformation?.sampleRate ?: 0,
                    item.audioInformation?.byteRate ?: 0,
                    item.audioInformation?.blockAlign ?: 0,
                    item.audioInformation?.bitsPerSample ?: 0,
                    assignedTo = item.assignedTo?.id ?: "",
                    assignedToDisplayName = assignedToDisplayName,
                    currentOwnedBy = item.assignedTo?.assignmentType ?: AssigneeType.UNKNOWN.id,
                    dueDate = parseApiDateTime(item.dueDateUtc, timeFormatter),
                )
            } ?: run {
                logger.w("Dictation ${item.id} has no file of category AUDIO and will be skipped!")
                null
            }

        /**
         * Builds a block list body where every id is tagged Latest, e.g. ["a","b"] gives
         * <BlockList><Latest>a</Latest><Latest>b</Latest></BlockList>. The list order is kept, and
         * an empty list yields an empty BlockList element. Ids are inserted without XML escaping.
         */
        private fun getXMLBlockList(blockIds: ArrayList<String>): String {
            var xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><BlockList>"
            for (blockId in blockIds) {
                xml += "<Latest>$blockId</Latest>"
            }
            xml += "</BlockList>"
            return xml
        }

        // Convert alpha2 language code (e.g.: en-US) to alpha3 language code (e.g.: eng-USA)
        internal fun alpha2ToAlpha3LanguageCodes(alpha2LanguageCode: String, logger: Logger): String =
            when (alpha2LanguageCode) {
                "af-ZA" -> "afr-ZAF"
                "ca-ES" -> "cat-ESP"
                "cs-CZ" -> "ces-CZE"
                "da-DK" -> "dan-DNK"
                "de-DE" -> "deu-DEU"
                "el-GR" -> "ell-GRC"
                "en-AU" -> "eng-AUS"
                "en-GB" -> "eng-GBR"
                "en-US" -> "eng-USA"
                "es-ES" -> "spa-ESP"
                "fi-FI" -> "fin-FIN"
                "fr-CA" -> "fra-CAN"
                "fr-FR" -> "fra-FRA"
                "hu-HU" -> "hun-HUN"
                "it-IT" -> "ita-ITA"
                "iw-IL" -> "heb-ISR"
                "nl-NL" -> "nld-NLD"
                "no-NO" -> "nor-NOR"
                "pl-PL" -> "pol-POL"
                "pt-PT" -> "por-PRT"
                "sk-SK" -> "slk-SVK"
                "sv-SE" -> "swe-SWE"
                else -> run {
                    logger.e("Could not find a matching alpha3 language code for alpha2 code $alpha2LanguageCode! Using the alpha2 code as-is.")
                    // The non-local return exits the whole function, so the debug log in the also
                    // block below never runs for an unmapped code; only matched codes are logged
                    // as mapped.
                    return alpha2LanguageCode
                }
            }.also {
                logger.d("Mapped alpha2 language code $alpha2LanguageCode to alpha3 language code $it.")
            }
    }
}
