package util.config

/**
 * Feature switches read from a remote or local source; load() refreshes that source.
 */
interface FeatureFlagsConfig {
    fun isSpeechExecEnterpriseLoginEnabled(): Boolean
    fun isDirectAssignmentForSpeechToTextEnabled(): Boolean
    fun isDictationFilesEncryptionEnabled(): Boolean
    fun isLogFilesEncryptionEnabled(): Boolean
    fun isAddingVideoAttachmentEnabled(): Boolean
    fun isPrdmSettingEnabled(): Boolean
    fun isOverwriteAndDeleteRestModeEnabled(): Boolean
    fun isCustomDictationPropertyDisplayNameEnabled(): Boolean
    fun isAlternativeTypistEnabled(): Boolean
    fun isRecorderTrimEnabled(): Boolean
    fun isMultiSpeakerEnabled(): Boolean
    fun isApplicationInsightsAnalyticsEnabled(): Boolean

    /**
     * Call before relying on the flags; until then implementations may answer with defaults.
     */
    fun load()
}
