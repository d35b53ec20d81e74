/*
 * Builds a map from the ids of the five DEFAULT_DICTATION_CUSTOM_ATTRIBUTE setting types to the
 * matching titles in app settings. Any null title becomes an empty string. The map is logged at
 * info level and then returned.
 */
package settings.usecase

import settings.entity.AppSettings
import settings.entity.SettingType
import util.log.Logger

class DefaultGetPredefinedPropertyTitlesForSettings(
    private val logger: Logger,
    private val appSettings: AppSettings
) : GetPredefinedPropertyTitlesForSettings {

    override fun invoke(): Map<Int, String> {
        // mapOf keeps the last value for a repeated key, so five entries remain only while all
        // five ids differ.
        val map = mapOf(
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1.id to (appSettings.customAttribute1title ?: ""),
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2.id to (appSettings.customAttribute2title ?: ""),
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3.id to (appSettings.customAttribute3title ?: ""),
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4.id to (appSettings.customAttribute4title ?: ""),
            SettingType.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5.id to (appSettings.customAttribute5title ?: "")
        )
        logger.i("titles: $map")
        return map
    }
}
