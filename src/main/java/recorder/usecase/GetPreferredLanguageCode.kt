package recorder.usecase

/**
 * Returns the dialect id preferred by the user for the recognized text.
 */
interface GetPreferredLanguageCode {
    /**
     * Never null; an empty string means no preference.
     */
    operator fun invoke(): String
}
