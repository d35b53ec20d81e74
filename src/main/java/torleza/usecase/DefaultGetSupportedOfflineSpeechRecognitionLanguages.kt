/*
 * Supplies a fixed list of offline speech recognition languages, each described by a native
 * display name plus language and country codes, sorted by display name before being returned. The
 * list is rebuilt and sorted on each call, so callers get a fresh list every time and no state is
 * shared.
 */
package torleza.usecase

import torleza.entity.SpeechRecognitionLanguage

/**
 * Holds 22 entries. English appears for three countries and French for two, so localeLanguage
 * alone does not identify an entry, and ESP is shared by Catalan and Spanish, so localeCountry
 * does not either. In each entry languageCode is localeLanguage and localeCountry joined by a
 * hyphen, both three-letter codes in the ISO 639 and ISO 3166 alpha-3 style, which keeps
 * languageCode unique across the list.
 */
class DefaultGetSupportedOfflineSpeechRecognitionLanguages : GetSupportedOfflineSpeechRecognitionLanguages {
    /**
     * The sort uses String.CASE_INSENSITIVE_ORDER, which compares characters by their case-folded
     * UTF-16 values rather than by locale collation. For plain Latin names this gives alphabetical
     * order: Afrikaans, Català, Dansk, Deutsch, the three English entries AU then GB then US,
     * Español, and so on through Svenska. Names starting outside basic Latin sort after them:
     * Čeština, whose first letter folds to a code point above 's', lands after Svenska. The Greek
     * and Hebrew names come last, Greek before Hebrew because the Greek block has lower code
     * points.
     */
    override suspend operator fun invoke(): List<SpeechRecognitionLanguage> =
        listOf(
            SpeechRecognitionLanguage(
                nativeName = "Afrikaans",
                languageCode = "afr-ZAF",
                localeLanguage = "afr",
                localeCountry = "ZAF"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Čeština",
                languageCode = "ces-CZE",
                localeLanguage = "ces",
                localeCountry = "CZE"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Català",
                languageCode = "cat-ESP",
                localeLanguage = "cat",
                localeCountry = "ESP"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Dansk",
                languageCode = "dan-DNK",
                localeLanguage = "dan",
                localeCountry = "DNK"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Nederlands",
                languageCode = "nld-NLD",
                localeLanguage = "nld",
                localeCountry = "NLD"
            ),
            SpeechRecognitionLanguage(
                nativeName = "English (AU)",
                languageCode = "eng-AUS",
                localeLanguage = "eng",
                localeCountry = "AUS"
            ),
            SpeechRecognitionLanguage(
                nativeName = "English (GB)",
                languageCode = "eng-GBR",
                localeLanguage = "eng",
                localeCountry = "GBR"
            ),
            SpeechRecognitionLanguage(
                nativeName = "English (US)",
                languageCode = "eng-USA",
                localeLanguage = "eng",
                localeCountry = "USA"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Suomi",
                languageCode = "fin-FIN",
                localeLanguage = "fin",
                localeCountry = "FIN"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Français (CA)",
                languageCode = "fra-CAN",
                localeLanguage = "fra",
                localeCountry = "CAN"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Français (FR)",
                languageCode = "fra-FRA",
                localeLanguage = "fra",
                localeCountry = "FRA"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Deutsch",
                languageCode = "deu-DEU",
                localeLanguage = "deu",
                localeCountry = "DEU"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Ελληνικά",
                languageCode = "ell-GRC",
                localeLanguage = "ell",
                localeCountry = "GRC"
            ),
            SpeechRecognitionLanguage(
                nativeName = "עברית",
                languageCode = "heb-ISR",
                localeLanguage = "heb",
                localeCountry = "ISR"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Magyar",
                languageCode = "hun-HUN",
                localeLanguage = "hun",
                localeCountry = "HUN"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Italiano",
                languageCode = "ita-ITA",
                localeLanguage = "ita",
                localeCountry = "ITA"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Norsk",
                languageCode = "nor-NOR",
                localeLanguage = "nor",
                localeCountry = "NOR"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Polski",
                languageCode = "pol-POL",
                localeLanguage = "pol",
                localeCountry = "POL"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Português",
                languageCode = "por-PRT",
                localeLanguage = "por",
                localeCountry = "PRT"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Slovenčina",
                languageCode = "slk-SVK",
                localeLanguage = "slk",
                localeCountry = "SVK"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Español",
                languageCode = "spa-ESP",
                localeLanguage = "spa",
                localeCountry = "ESP"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Svenska",
                languageCode = "swe-SWE",
                localeLanguage = "swe",
                localeCountry = "SWE"
            ),
        ).sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER, SpeechRecognitionLanguage::nativeName))
}
