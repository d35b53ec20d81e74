/*
 * Exposes Boolean feature flags by asking a ConfigSource for each one on every property read,
 * passing a per-flag fallback default. Nothing is cached here, so calling load(), which only
 * forwards to the source, changes what later reads return without rebuilding this object. The
 * companion also maps each ApiServerEnvironment to a ConfigCat environment key paired with a cache
 * refresh interval.
 */
package util.config

import util.network.ApiServerEnvironment
import util.network.ConfigCatEnvironmentKeys
import kotlin.time.Duration

class DefaultFeatureFlagsConfig(private val configSource: ConfigSource): FeatureFlagsConfig {

    override val isSpeechExecEnterpriseLoginEnabled: Boolean get() =
        configSource[KEY_NAME_IS_SPEECHEXEC_ENTERPRISE_LOGIN_ENABLED, false]

    override val isDirectAssignmentForSpeechToTextEnabled: Boolean get() =
        configSource[KEY_NAME_IS_DIRECT_ASSIGNMENT_FOR_SPEECH_TO_TEXT_ENABLED, false]

    /**
     * The two encryption flags default to true while every other flag here defaults to false, so a
     * source lacking these keys leaves encryption on.
     */
    override val isDictationFilesEncryptionEnabled: Boolean get() =
        configSource[KEY_NAME_IS_DICTATION_FILES_ENCRYPTION_ENABLED, true]

    override val isLogFilesEncryptionEnabled: Boolean get() =
        configSource[KEY_NAME_IS_LOG_FILES_ENCRYPTION_ENABLED, true]

    override val isAddingVideoAttachmentEnabled: Boolean get() =
        configSource[KEY_NAME_IS_ADDING_VIDEO_ATTACHMENT_ENABLED, false]

    override val isPrdmSettingEnabled: Boolean get() =
        configSource[KEY_NAME_IS_PRDM_SETTING_ENABLED, false]

    override val isOverwriteAndDeleteRestModeEnabled: Boolean get() =
        configSource[OVERWRITE_AND_DELETE_REST_MODE_ENABLED, false]

    override val isCustomDictationPropertyDisplayNameEnabled: Boolean get() =
        configSource[KEY_NAME_IS_CUSTOM_DICTATION_PROPERTY_DISPLAY_NAME_ENABLED, false]

    override val isAlternativeTypistEnabled: Boolean get() =
        configSource[KEY_NAME_IS_ALTERNATIVE_TYPIST_ENABLED, false]

    override val isRecorderTrimEnabled: Boolean get() =
        configSource[KEY_NAME_IS_RECORDER_TRIM_ENABLED, false]

    override val isMultiSpeakerEnabled: Boolean get() =
        configSource[KEY_NAME_IS_MULTI_SPEAKER_ENABLED, false]

    override val isApplicationInsightsAnalyticsEnabled: Boolean get() = configSource[KEY_NAME_IS_APPLICATION_INSIGHTS_ANALYTICS_ENABLED, false]

    override fun load() {
        configSource.load()
    }

    companion object {
        const val KEY_NAME_IS_SPEECHEXEC_ENTERPRISE_LOGIN_ENABLED = "isSpeechExecEnterpriseLoginEnabled"
        /**
         * The key text differs from the property name (Alternate versus Alternative); lookups use
         * this exact string, so renaming the property must not change it.
         */
        const val KEY_NAME_IS_ALTERNATIVE_TYPIST_ENABLED = "isAlternateTypistEnabled"
        const val KEY_NAME_IS_RECORDER_TRIM_ENABLED = "isRecorderTrimEnabled"
        const val KEY_NAME_IS_DIRECT_ASSIGNMENT_FOR_SPEECH_TO_TEXT_ENABLED =
            "isDirectAssignmentForSpeechToTextEnabled"
        const val KEY_NAME_IS_DICTATION_FILES_ENCRYPTION_ENABLED = "isDictationFilesEncryptionEnabled"
        const val KEY_NAME_IS_LOG_FILES_ENCRYPTION_ENABLED = "isLogFilesEncryptionEnabled"
        const val KEY_NAME_IS_ADDING_VIDEO_ATTACHMENT_ENABLED = "isAddingVideoAttachmentEnabled"
        const val KEY_NAME_IS_PRDM_SETTING_ENABLED = "isPrdmSettingEnabled"
        /**
         * This key, like the multi-speaker key below, holds text that does not match its constant
         * or property name; the source is queried by the string, not by the constant's name.
         */
        const val OVERWRITE_AND_DELETE_REST_MODE_ENABLED = "isOverwriteDeleteRecordingModeEnabled"
        const val KEY_NAME_IS_CUSTOM_DICTATION_PROPERTY_DISPLAY_NAME_ENABLED =
            "isCustomDictationPropertyDisplayNameEnabled"
        const val KEY_NAME_IS_MULTI_SPEAKER_ENABLED = "isSrMultiSpeakerEnabled"
        const val KEY_NAME_IS_APPLICATION_INSIGHTS_ANALYTICS_ENABLED = "isApplicationInsightsAnalyticsEnabled"

        /**
         * The when has no else branch, so it compiles only while ApiServerEnvironment has exactly
         * these two cases; adding one forces a new branch here. Production pairs its key with the
         * interval entry named for 15 minutes, test with the one named for 1 minute.
         */
        fun getClientSettings(apiServerEnvironment: ApiServerEnvironment): Pair<String, Duration> = when (apiServerEnvironment) {
            ApiServerEnvironment.PRODUCTION ->
                ConfigCatEnvironmentKeys.PRODUCTION.key to ConfigCatCacheRefreshInterval.TIME_15_MIN.duration

            ApiServerEnvironment.TEST ->
                ConfigCatEnvironmentKeys.TEST.key to ConfigCatCacheRefreshInterval.TIME_1_MIN.duration
        }
    }
}
