/*
 * Bundles a recognition language's native name, code and locale parts.
 */
package torleza.entity

data class SpeechRecognitionLanguage(
    val nativeName: String,
    val languageCode: String,
    val localeLanguage: String,
    val localeCountry: String
)
