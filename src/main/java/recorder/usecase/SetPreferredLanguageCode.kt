package recorder.usecase

/**
 * Saves the user preferred language to dictate
 */
interface SetPreferredLanguageCode {
    /**
     * The stored code is read back by GetPreferredLanguageCode.
     */
    operator fun invoke(languageCode: String)
}
