/*
 * Implements Analytics by turning each call into an event name plus an optional enum-keyed
 * parameter map. It writes a line to Logger and then forwards the call to every AnalyticsLogger in
 * the list. The constructor tags every logger with the install id before any event can be sent.
 * The Event, Parameter and UserProperty enums supply the reported names as lowercase forms of
 * their constant names. collectionEnabled is state shared across all loggers.
 */
package util.analytics

import settings.entity.SettingType
import util.audio.AudioFileRecorder
import util.environment.AppInfo
import util.log.Logger

/**
 * Loggers are called in list order. With an empty list, calls still write to logger but nothing is
 * reported. appInfo is read only during init and is not stored.
 */
class DefaultAnalytics(
    private val analyticsLoggers: List<AnalyticsLogger>,
    private val logger: Logger,
    appInfo: AppInfo
) : Analytics {

    /**
     * Runs once at construction, so each logger already carries sl_app_install_id when the first
     * screen view or event reaches it.
     */
    init {
        analyticsLoggers.forEach { analyticsLogger ->
            analyticsLogger.setUserProperty(
                UserProperty.SL_APP_INSTALL_ID.propertyName,
                appInfo.installId
            )
        }
    }

    /**
     * Screen views bypass logEvent and call logScreenView with the raw screenName. No name
     * conversion is applied.
     */
    override fun screenView(screenView: ScreenView) {
        logger.i("Screen view \"${screenView.screenName}\" logged.")
        analyticsLoggers.forEach { analyticsLogger ->
            analyticsLogger.logScreenView(screenView.screenName)
        }
    }

    /**
     * Every event method goes through here. Null parameters stay null all the way to the loggers
     * rather than becoming an empty map.
     */
    private fun logEvent(event: Event, parameters: Map<Parameter, Any?>? = null) {
        // For example, {OLD_LANGUAGE to "en", NEW_LANGUAGE to "de"} becomes {old_language=en,
        // new_language=de}. Insertion order is kept because both mapOf and associate preserve it.
        val parametersStringKey = parameters?.entries?.associate { (key, value) -> key.parameterName to value }
        // With parameters this prints "Event stt_language_change, parameters: {old_language=en,
        // new_language=de}". Without parameters it prints only "Event stt_copy_click".
        logger.i("Event ${event.eventName}${parametersStringKey?.let { ", parameters: $it" } ?: ""}")

        // If a logger throws, forEach stops there, so loggers later in the list miss this event.
        analyticsLoggers.forEach { analyticsLogger ->
            analyticsLogger.logEvent(event.eventName, parametersStringKey)
        }
    }

    /**
     * The mode is reported as the string returned by modeName(), not as the enum value itself.
     */
    override fun recorderStartRecordingClick(mode: AudioFileRecorder.Mode) {
        logEvent(
            Event.RECORDER_START_RECORDING_CLICK,
            mapOf(Parameter.RECORDING_MODE to mode.modeName())
        )
    }

    override fun recorderCancelRecordingClickOnDiskWarning() {
        logEvent(Event.RECORDER_DISK_WARNING_CANCEL_CLICK)
    }

    override fun recorderContinueRecordingClickOnDiskWarning() {
        logEvent(Event.RECORDER_DISK_WARNING_CONTINUE_CLICK)
    }

    override fun recorderPauseRecordingClick() {
        logEvent(Event.RECORDER_PAUSE_RECORDING_CLICK)
    }

    override fun recorderStartPlaybackClick() {
        logEvent(Event.RECORDER_START_PLAYBACK_CLICK)
    }

    override fun recorderPausePlaybackClick() {
        logEvent(Event.RECORDER_PAUSE_PLAYBACK_CLICK)
    }

    override fun sttLanguageChange(oldLanguage: String, newLanguage: String) {
        logEvent(
            Event.STT_LANGUAGE_CHANGE,
            mapOf(
                Parameter.OLD_LANGUAGE to oldLanguage,
                Parameter.NEW_LANGUAGE to newLanguage
            )
        )
    }

    override fun sttVoiceCommandsClick(language: String) {
        logEvent(
            Event.STT_VOICE_COMMANDS_CLICK,
            mapOf(Parameter.LANGUAGE to language)
        )
    }

    override fun sttCopyClick() {
        logEvent(Event.STT_COPY_CLICK)
    }

    override fun sttManualEdit() {
        logEvent(Event.STT_MANUAL_EDIT)
    }

    override fun sttFinishClick() {
        logEvent(Event.STT_FINISH_CLICK)
    }

    override fun sttCloseClick() {
        logEvent(Event.STT_CLOSE_CLICK)
    }

    override fun sttDeleteClick() {
        logEvent(Event.STT_DELETE_CLICK)
    }

    override fun sttDeleteWarningView() {
        logEvent(Event.STT_DELETE_WARNING_VIEW)
    }

    override fun sttDeleteWarningAcceptClick() {
        logEvent(Event.STT_DELETE_WARNING_ACCEPT_CLICK)
    }

    override fun sttStartRecordingClick() {
        logEvent(Event.STT_START_RECORDING_CLICK)
    }

    override fun sttPauseRecordingClick() {
        logEvent(Event.STT_PAUSE_RECORDING_CLICK)
    }

    /**
     * The API URL is sent as a plain string parameter next to three booleans. The map order
     * decides the order they appear in the log line.
     */
    override fun speechExecEnterpriseLogin(
        apiUrl: String,
        azureAppProxyUsed: Boolean,
        isInteractive: Boolean,
        isSuccess: Boolean
    ) {
        logEvent(
            Event.SPEECHEXEC_ENTERPRISE_LOGIN,
            mapOf(
                Parameter.AZURE_APP_PROXY_USED to azureAppProxyUsed,
                Parameter.SPEECHEXEC_ENTERPRISE_API_URL to apiUrl,
                Parameter.IS_INTERACTIVE to isInteractive,
                Parameter.IS_SUCCESS to isSuccess
            )
        )
    }

    /**
     * types and source are forwarded as given. count stays an Int, so loggers receive a number
     * rather than text.
     */
    override fun attachmentsAdded(types: String, count: Int, source: String) {
        logEvent(
            Event.ATTACHMENTS_ADDED,
            mapOf(
                Parameter.TYPES to types,
                Parameter.COUNT to count,
                Parameter.SOURCE to source
            )
        )
    }

    /**
     * Reuses the IS_SUCCESS key that the login events also use, so all of them report success
     * under is_success.
     */
    override fun prdmConnectionTested(authenticationUsed: Boolean, success: Boolean) {
        logEvent(
            Event.PRDM_CONNECTION_TESTED,
            mapOf(
                Parameter.AUTHENTICATION_USED to authenticationUsed,
                Parameter.IS_SUCCESS to success
            )
        )
    }

    /**
     * The property name is the lowercase form of settingType.name. For example, a name ABC_DEF is
     * sent as abc_def.
     */
    override fun dictationPropertyMandatoryChanged(value: Boolean, settingType: SettingType) {
        logEvent(
            Event.DICTATION_PROPERTY_MANDATORY_CHANGED,
            mapOf(
                Parameter.IS_MANDATORY to value,
                Parameter.PROPERTY_NAME to settingType.name.lowercase()
            )
        )
    }

    override fun dictationPropertyDefaultValueChanged(settingType: SettingType) {
        logEvent(
            Event.DICTATION_PROPERTY_DEFAULT_VALUE_CHANGED,
            mapOf(
                Parameter.PROPERTY_NAME to settingType.name.lowercase()
            )
        )
    }

    override fun dictationPropertyValueAdded(settingType: SettingType) {
        logEvent(
            Event.DICTATION_PROPERTY_VALUE_ADDED,
            mapOf(
                Parameter.PROPERTY_NAME to settingType.name.lowercase()
            )
        )
    }

    /**
     * Reported as dictation_properties_qr_code_scan_clicked. The method name does not appear in
     * the event name.
     */
    override fun valviTroQrCodeScanClicked() {
        logEvent(Event.DICTATION_PROPERTIES_QR_CODE_SCAN_CLICKED)
    }

    override fun valviTroQrCodeScanned(success: Boolean) {
        logEvent(
            Event.DICTATION_PROPERTIES_QR_CODE_SCANNED,
            mapOf(
                Parameter.IS_SUCCESS to success
            )
        )
    }

    /**
     * The getter returns true if at least one logger is enabled, and false for an empty list. The
     * setter writes the same value to every logger. With no loggers, setting true still reads back
     * false.
     */
    override var collectionEnabled: Boolean
        get() = analyticsLoggers.any { it.collectionEnabled }
        set(value) {
            analyticsLoggers.forEach {
                it.collectionEnabled = value
            }
        }

    override fun speechLiveLogin(isSuccess: Boolean) {
        logEvent(
            Event.SPEECHLIVE_LOGIN,
            mapOf(Parameter.IS_SUCCESS to isSuccess)
        )
    }

    override fun recorderTrimClick() {
        logEvent(Event.RECORDER_TRIM_CLICK)
    }

    override fun trimRewindClick() {
        logEvent(Event.TRIM_REWIND_CLICK)
    }

    override fun trimFastForwardClick() {
        logEvent(Event.TRIM_FAST_FORWARD_CLICK)
    }

    override fun trimDeleteClick(originalLengthSeconds: Long, trimmedSeconds: Long) {
        logEvent(
            Event.TRIM_DELETE_CLICK,
            mapOf(
                Parameter.ORIGINAL_LENGTH_SECONDS to originalLengthSeconds,
                Parameter.TRIMMED_SECONDS to trimmedSeconds
            )
        )
    }

    /**
     * Uses the same two parameter keys as trimDeleteClick. Only the event name, trim_crop_click,
     * separates the two actions.
     */
    override fun tripCropClick(originalLengthSeconds: Long, trimmedSeconds: Long) {
        logEvent(
            Event.TRIM_CROP_CLICK,
            mapOf(
                Parameter.ORIGINAL_LENGTH_SECONDS to originalLengthSeconds,
                Parameter.TRIMMED_SECONDS to trimmedSeconds
            )
        )
    }

    override fun trimCancelClick() {
        logEvent(Event.TRIM_CANCEL_CLICK)
    }

    /**
     * The constant names are the reported event names, so renaming a constant changes what the
     * loggers receive.
     */
    enum class Event {

        RECORDER_START_RECORDING_CLICK,
        RECORDER_DISK_WARNING_CONTINUE_CLICK,
        RECORDER_DISK_WARNING_CANCEL_CLICK,
        RECORDER_PAUSE_RECORDING_CLICK,
        RECORDER_START_PLAYBACK_CLICK,
        RECORDER_PAUSE_PLAYBACK_CLICK,

        STT_VOICE_COMMANDS_CLICK,
        STT_COPY_CLICK,
        STT_MANUAL_EDIT,
        STT_FINISH_CLICK,
        STT_CLOSE_CLICK,
        STT_DELETE_CLICK,
        STT_DELETE_WARNING_VIEW,
        STT_DELETE_WARNING_ACCEPT_CLICK,
        STT_LANGUAGE_CHANGE,
        STT_START_RECORDING_CLICK,
        STT_PAUSE_RECORDING_CLICK,

        SPEECHLIVE_LOGIN,
        SPEECHEXEC_ENTERPRISE_LOGIN,
        ATTACHMENTS_ADDED,
        PRDM_CONNECTION_TESTED,
        DICTATION_PROPERTY_MANDATORY_CHANGED,
        DICTATION_PROPERTY_DEFAULT_VALUE_CHANGED,
        DICTATION_PROPERTY_VALUE_ADDED,
        DICTATION_PROPERTIES_QR_CODE_SCAN_CLICKED,
        DICTATION_PROPERTIES_QR_CODE_SCANNED,

        RECORDER_TRIM_CLICK,
        TRIM_REWIND_CLICK,
        TRIM_FAST_FORWARD_CLICK,
        TRIM_DELETE_CLICK,
        TRIM_CROP_CLICK,
        TRIM_CANCEL_CLICK;


        /**
         * Kotlin's lowercase() is locale-independent, so RECORDER_TRIM_CLICK always becomes
         * recorder_trim_click.
         */
        val eventName = name.lowercase()

    }

    /**
     * Keys for event parameter maps. Each one is converted to its lowercase name in logEvent
     * before forwarding.
     */
    enum class Parameter {
        RECORDING_MODE,
        OLD_LANGUAGE,
        NEW_LANGUAGE,
        LANGUAGE,
        AZURE_APP_PROXY_USED,
        SPEECHEXEC_ENTERPRISE_API_URL,
        IS_INTERACTIVE,
        IS_SUCCESS,
        TYPES,
        COUNT,
        SOURCE,
        AUTHENTICATION_USED,
        IS_MANDATORY,
        PROPERTY_NAME,
        ORIGINAL_LENGTH_SECONDS,
        TRIMMED_SECONDS;

        /**
         * For example, ORIGINAL_LENGTH_SECONDS becomes original_length_seconds.
         */
        val parameterName = name.lowercase()

    }

    /**
     * Holds the user property keys written in init.
     */
    enum class UserProperty {
        SL_APP_INSTALL_ID;

        /**
         * Evaluates to sl_app_install_id.
         */
        val propertyName = name.lowercase()
    }
}
