/*
 * Turns the given speech recognition languages into one delimited string, logs it and stores it in
 * the app settings field, replacing any earlier list.
 */
package torleza.usecase

import torleza.entity.SpeechRecognitionLanguage
import settings.entity.AppSettings
import util.log.Logger

/**
 * Saves list of SpeechRecognitionLanguages supported by SeeOffline
 */
class DefaultSaveSeeOfflineSrLanguageList(
    private var appSettings: AppSettings,
    private var logger: Logger,
) :
    SaveSeeOfflineSrLanguageList {
    companion object {
        const val fieldDelimiter = "::"
        const val objectDelimiter = ";;"
    }

    override suspend operator fun invoke(languageCodes: List<SpeechRecognitionLanguage>) {
        // Each language becomes nativeName, languageCode and localeLanguage joined by "::", and
        // the languages are joined by ";;", so two entries give "A::a::x;;B::b::y" and an empty
        // list stores an empty string.
        val serializedLanguages = languageCodes.joinToString(
            objectDelimiter
        ) { "${it.nativeName}$fieldDelimiter${it.languageCode}$fieldDelimiter${it.localeLanguage}" }
        logger.i("Saving offline SR language list: $serializedLanguages")
        appSettings.seeOfflineSrLanguageList = serializedLanguages
    }

}
