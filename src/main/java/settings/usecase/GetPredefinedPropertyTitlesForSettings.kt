package settings.usecase

/**
 * A Map containing the custom property key and the titles that should be shown for predefined fields.
 * A title that is not set is an empty string.
 */
interface GetPredefinedPropertyTitlesForSettings {
    /**
     * Keys are SettingType ids.
     */
    operator fun invoke(): Map<Int, String>
}
