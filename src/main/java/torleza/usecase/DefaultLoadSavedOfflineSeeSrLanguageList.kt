/*
 * Parses the stored offline speech-recognition language setting into SpeechRecognitionLanguage
 * objects, splitting entries on ";;" and fields on "::"; a null setting yields an empty list.
 */
package torleza.usecase

import torleza.entity.SpeechRecognitionLanguage
import settings.entity.AppSettings
import util.log.Logger

class DefaultLoadSavedOfflineSeeSrLanguageList(
    private var appSettings: AppSettings,
    private var logger: Logger
) : LoadSavedOfflineSeeSrLanguageList {
    override suspend fun invoke(): List<SpeechRecognitionLanguage> {
        val seeOfflineSrLanguageList = appSettings.seeOfflineSrLanguageList
        logger.i("Loading offline SR language list: $seeOfflineSrLanguageList")

        return seeOfflineSrLanguageList?.let {
            seeOfflineSrLanguageList.split(";;").map {
                val splitted = it.split("::")
                // Each entry needs at least three fields or indexing throws; "x::y::z" becomes (x,
                // y, z, "") and any extra fields are ignored.
                SpeechRecognitionLanguage(splitted[0], splitted[1], splitted[2], "")
            }
        } ?: emptyList()
    }
}
