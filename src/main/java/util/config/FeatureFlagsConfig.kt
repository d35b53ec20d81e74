/*
 * Contract for Boolean feature flags plus load(); DefaultFeatureFlagsConfig reads each flag from a
 * ConfigSource on every access and forwards load() to that source.
 */
package util.config

interface FeatureFlagsConfig {
    val isSpeechExecEnterpriseLoginEnabled: Boolean
    val isDirectAssignmentForSpeechToTextEnabled: Boolean
    val isDictationFilesEncryptionEnabled: Boolean
    val isLogFilesEncryptionEnabled: Boolean
    val isAddingVideoAttachmentEnabled: Boolean
    val isPrdmSettingEnabled: Boolean
    val isOverwriteAndDeleteRestModeEnabled: Boolean
    val isCustomDictationPropertyDisplayNameEnabled: Boolean
    val isAlternativeTypistEnabled: Boolean
    val isRecorderTrimEnabled: Boolean
    val isMultiSpeakerEnabled: Boolean
    val isApplicationInsightsAnalyticsEnabled: Boolean

    fun load()
}
