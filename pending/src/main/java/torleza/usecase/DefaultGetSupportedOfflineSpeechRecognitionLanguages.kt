package torleza.usecase

import torleza.entity.SpeechRecognitionLanguage

/**
 * Fixed list of languages offered for offline speech recognition, built anew on each call.
 */
class DefaultGetSupportedOfflineSpeechRecognitionLanguages : GetSupportedOfflineSpeechRecognitionLanguages {
    /**
     * Sorted case-insensitively by native name, so the order of the entries below does not matter.
     * Names that start with a non-Latin letter, such as the Greek and Hebrew ones, sort after all
     * Latin names because the comparison is by character code. Each code joins the three-letter
     * language code and the three-letter country code with a hyphen, for example "fra" and "CAN"
     * give "fra-CAN". One language code can appear with several countries, as with English and
     * French, while a single country can serve several languages, as with Catalan and Spanish
     * under "ESP". When adding an entry, keep the code equal to its two parts joined this way and
     * give it a native name that tells it apart from the other entries.
     */
    override suspend operator fun invoke(): List<SpeechRecognitionLanguage> =
        listOf(
            SpeechRecognitionLanguage(
                nativeName = "Afrikaans",
                bcp47LanguageCode = "afr-ZAF",
                isoLanguageCode = "afr",
                iso3166Alpha3CountryCode = "ZAF"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Čeština",
                bcp47LanguageCode = "ces-CZE",
                isoLanguageCode = "ces",
                iso3166Alpha3CountryCode = "CZE"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Català",
                bcp47LanguageCode = "cat-ESP",
                isoLanguageCode = "cat",
                iso3166Alpha3CountryCode = "ESP"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Dansk",
                bcp47LanguageCode = "dan-DNK",
                isoLanguageCode = "dan",
                iso3166Alpha3CountryCode = "DNK"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Nederlands",
                bcp47LanguageCode = "nld-NLD",
                isoLanguageCode = "nld",
                iso3166Alpha3CountryCode = "NLD"
            ),
            SpeechRecognitionLanguage(
                nativeName = "English (AU)",
                bcp47LanguageCode = "eng-AUS",
                isoLanguageCode = "eng",
                iso3166Alpha3CountryCode = "AUS"
            ),
            SpeechRecognitionLanguage(
                nativeName = "English (GB)",
                bcp47LanguageCode = "eng-GBR",
                isoLanguageCode = "eng",
                iso3166Alpha3CountryCode = "GBR"
            ),
            SpeechRecognitionLanguage(
                nativeName = "English (US)",
                bcp47LanguageCode = "eng-USA",
                isoLanguageCode = "eng",
                iso3166Alpha3CountryCode = "USA"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Suomi",
                bcp47LanguageCode = "fin-FIN",
                isoLanguageCode = "fin",
                iso3166Alpha3CountryCode = "FIN"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Français (CA)",
                bcp47LanguageCode = "fra-CAN",
                isoLanguageCode = "fra",
                iso3166Alpha3CountryCode = "CAN"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Français (FR)",
                bcp47LanguageCode = "fra-FRA",
                isoLanguageCode = "fra",
                iso3166Alpha3CountryCode = "FRA"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Deutsch",
                bcp47LanguageCode = "deu-DEU",
                isoLanguageCode = "deu",
                iso3166Alpha3CountryCode = "DEU"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Ελληνικά",
                bcp47LanguageCode = "ell-GRC",
                isoLanguageCode = "ell",
                iso3166Alpha3CountryCode = "GRC"
            ),
            SpeechRecognitionLanguage(
                nativeName = "עברית",
                bcp47LanguageCode = "heb-ISR",
                isoLanguageCode = "heb",
                iso3166Alpha3CountryCode = "ISR"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Magyar",
                bcp47LanguageCode = "hun-HUN",
                isoLanguageCode = "hun",
                iso3166Alpha3CountryCode = "HUN"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Italiano",
                bcp47LanguageCode = "ita-ITA",
                isoLanguageCode = "ita",
                iso3166Alpha3CountryCode = "ITA"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Norsk",
                bcp47LanguageCode = "nor-NOR",
                isoLanguageCode = "nor",
                iso3166Alpha3CountryCode = "NOR"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Polski",
                bcp47LanguageCode = "pol-POL",
                isoLanguageCode = "pol",
                iso3166Alpha3CountryCode = "POL"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Português",
                bcp47LanguageCode = "por-PRT",
                isoLanguageCode = "por",
                iso3166Alpha3CountryCode = "PRT"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Slovenčina",
                bcp47LanguageCode = "slk-SVK",
                isoLanguageCode = "slk",
                iso3166Alpha3CountryCode = "SVK"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Español",
                bcp47LanguageCode = "spa-ESP",
                isoLanguageCode = "spa",
                iso3166Alpha3CountryCode = "ESP"
            ),
            SpeechRecognitionLanguage(
                nativeName = "Svenska",
                bcp47LanguageCode = "swe-SWE",
                isoLanguageCode = "swe",
                iso3166Alpha3CountryCode = "SWE"
            ),
        ).sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER, SpeechRecognitionLanguage::nativeName))
}
