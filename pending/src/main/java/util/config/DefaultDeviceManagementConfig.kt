package util.config

import login.identity.speechexecenterprise.SpeechExecEnterpriseSettings
import settings.entity.AppSettings

/**
 * Every value is resolved per call, with configSource taking priority and the local settings as
 * fallback. Nothing is cached, so a change in either source shows up on the next call. Each key
 * string is the contract with whatever fills configSource. Renaming a constant's value silently
 * drops the managed setting back to the local fallback.
 */
class DefaultDeviceManagementConfig(
    private val configSource: ConfigSource,
    private val appSettings: AppSettings,
    private val speechExecEnterpriseSettings: SpeechExecEnterpriseSettings
) : DeviceManagementConfig {

    /**
     * The fallbacks for SpeechExec Enterprise values come from speechExecEnterpriseSettings, not
     * appSettings. Their lock flags below fall back to appSettings instead.
     */
    override fun getSpeechExecEnterpriseBaseUrl(): String =
        configSource.get(SPEECHEXEC_ENTERPRISE_API_URL_KEY, speechExecEnterpriseSettings.apiBaseUrl)

    override fun getSpeechExecEnterpriseAuthorityUrl(): String =
        configSource.get(SPEECHEXEC_ENTERPRISE_AUTHORITY_URL_KEY, speechExecEnterpriseSettings.appProxyAuthorityUrl)

    override fun getSpeechExecEnterpriseRedirectUrl(): String =
        configSource.get(SPEECHEXEC_ENTERPRISE_REDIRECT_URL_KEY, speechExecEnterpriseSettings.appProxyRedirectUrl)

    override fun getSpeechExecEnterpriseClientId(): String =
        configSource.get(SPEECHEXEC_ENTERPRISE_CLIENT_ID_KEY, speechExecEnterpriseSettings.appProxyClientId)

    override fun getSpeechExecEnterpriseUsername(): String =
        configSource.get(SPEECHEXEC_ENTERPRISE_USERNAME_KEY, speechExecEnterpriseSettings.username)

    /**
     * List settings fall back to an empty list, never to AppSettings. With no managed value,
     * callers see no choices. The matching default getter below can still return a value stored in
     * AppSettings.
     */
    override fun getWorkTypes(): List<String> = configSource.get(DICTATION_WORKTYPE, emptyList())

    /**
     * A null user default becomes "", so callers never receive null. An empty string means no
     * default, not a blank choice.
     */
    override fun getDefaultWorkType(): String =
        configSource.get(DEFAULT_DICTATION_WORKTYPE, appSettings.defaultDictationWorkType ?: "")

    override fun getCategories(): List<String> = configSource.get(DICTATION_CATEGORY, emptyList())

    override fun getDefaultCategory(): String =
        configSource.get(DEFAULT_DICTATION_CATEGORY, appSettings.defaultDictationCategory ?: "")

    override fun getDepartments(): List<String> = configSource.get(DICTATION_DEPARTMENT, emptyList())

    override fun getDefaultDepartment(): String =
        configSource.get(DEFAULT_DICTATION_DEPARTMENT, appSettings.defaultDictationDepartment ?: "")

    override fun getKeywords(): List<String> = configSource.get(DICTATION_KEYWORD, emptyList())

    override fun getDefaultKeyword(): String =
        configSource.get(DEFAULT_DICTATION_KEYWORD, appSettings.defaultDictationKeyword ?: "")

    override fun getBarcodes(): List<String> = configSource.get(DICTATION_BARCODE, emptyList())

    override fun getDefaultBarcode(): String =
        configSource.get(DEFAULT_DICTATION_BARCODE, appSettings.defaultDictationBarcode ?: "")

    override fun getCustomAttributes1(): List<String> = configSource.get(DICTATION_CUSTOM_ATTRIBUTE_1, emptyList())

    override fun getDefaultCustomAttribute1(): String =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1, appSettings.defaultDictationCustomAttribute1 ?: "")

    override fun getCustomAttributes2(): List<String> = configSource.get(DICTATION_CUSTOM_ATTRIBUTE_2, emptyList())

    override fun getDefaultCustomAttribute2(): String =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2, appSettings.defaultDictationCustomAttribute2 ?: "")

    override fun getCustomAttributes3(): List<String> = configSource.get(DICTATION_CUSTOM_ATTRIBUTE_3, emptyList())

    override fun getDefaultCustomAttribute3(): String =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3, appSettings.defaultDictationCustomAttribute3 ?: "")

    override fun getCustomAttributes4(): List<String> = configSource.get(DICTATION_CUSTOM_ATTRIBUTE_4, emptyList())

    override fun getDefaultCustomAttribute4(): String =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4, appSettings.defaultDictationCustomAttribute4 ?: "")

    override fun getCustomAttributes5(): List<String> = configSource.get(DICTATION_CUSTOM_ATTRIBUTE_5, emptyList())

    override fun getDefaultCustomAttribute5(): String =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5, appSettings.defaultDictationCustomAttribute5 ?: "")

    override fun getComments(): List<String> = configSource.get(DICTATION_COMMENT, emptyList())

    override fun getDefaultComment(): String =
        configSource.get(DEFAULT_DICTATION_COMMENT, appSettings.defaultDictationComment ?: "")

    /**
     * The fallback comes from the stored settings. A managed value under this key overrides it for
     * both lock getters that read it.
     */
    override fun isRecorderEditModeLocked(): Boolean =
        configSource.get(IS_RECORDER_EDIT_MODE_LOCKED, appSettings.isRecorderEditModeLocked)

    /**
     * This has no AppSettings fallback. When the source has no value, the caller gets an empty
     * string and must treat "" as "no mode configured".
     */
    override fun getDefaultEditRecorderMode(): String =
        configSource.get(DEFAULT_RECORDER_EDIT_MODE, "")

    /**
     * The key string is "prdm_server_address", not a "url" name. Managed configurations must use
     * that exact string.
     */
    override fun getPrdmServerUrl(): String = configSource.get(PRDM_SERVER_URL, appSettings.prdmServerUrl ?: "")

    /**
     * The type of the fallback decides the overload and type of the value read. Here it is Long,
     * so a managed value must be readable as a Long under this key.
     */
    override fun getPrdmServerRefreshInterval(): Long =
        configSource.get(PRDM_SERVER_REFRESH_INTERVAL, appSettings.prdmServerRefreshInterval)

    /**
     * The fallback is purgeInterval, returned as a String. A null purgeInterval becomes "",
     * meaning no interval is set.
     */
    override fun getDeleteDictations(): String = configSource.get(DELETE_DICTATIONS, appSettings.purgeInterval ?: "")

    /**
     * The Boolean fallback selects the Boolean read. A managed value that is not a Boolean depends
     * on how configSource converts it.
     */
    override fun getEmailSendingEnabled(): Boolean =
        configSource.get(EMAIL_SENDING_ENABLED, appSettings.emailSendingEnabled)

    /**
     * A lock flag's key is the setting key plus IS_LOCKED. For example, "see_api_url" becomes
     * "see_api_url_is_locked". The fallback applies only when the source does not define that key.
     */
    override fun getSpeechExecEnterpriseBaseUrlIsLocked(): Boolean =
        configSource.get(
            SPEECHEXEC_ENTERPRISE_API_URL_KEY + IS_LOCKED,
            appSettings.speechExecEnterpriseBaseUrlIsLocked
        )

    override fun getSpeechExecEnterpriseAuthorityUrlIsLocked(): Boolean =
        configSource.get(
            SPEECHEXEC_ENTERPRISE_AUTHORITY_URL_KEY + IS_LOCKED,
            appSettings.speechExecEnterpriseAuthorityUrlIsLocked
        )

    override fun getSpeechExecEnterpriseClientIdIsLocked(): Boolean =
        configSource.get(
            SPEECHEXEC_ENTERPRISE_CLIENT_ID_KEY + IS_LOCKED,
            appSettings.speechExecEnterpriseClientIdIsLocked
        )

    override fun getSpeechExecEnterpriseRedirectUrlIsLocked(): Boolean =
        configSource.get(
            SPEECHEXEC_ENTERPRISE_REDIRECT_URL_KEY + IS_LOCKED,
            appSettings.speechExecEnterpriseRedirectUrlIsLocked
        )

    override fun getSpeechExecEnterpriseUsernameIsLocked(): Boolean =
        configSource.get(
            SPEECHEXEC_ENTERPRISE_USERNAME_KEY + IS_LOCKED,
            appSettings.speechExecEnterpriseUsernameIsLocked
        )

    /**
     * The list lock for work types falls back to worktypesIsLocked, while the default lock uses
     * defaultWorktypeIsLocked. Each pair reads its own key.
     */
    override fun getWorkTypesIsLocked(): Boolean =
        configSource.get(DICTATION_WORKTYPE + IS_LOCKED, appSettings.worktypesIsLocked)

    override fun getCategoriesIsLocked(): Boolean =
        configSource.get(DICTATION_CATEGORY + IS_LOCKED, appSettings.categoriesIsLocked)

    override fun getDepartmentsIsLocked(): Boolean =
        configSource.get(DICTATION_DEPARTMENT + IS_LOCKED, appSettings.departmentsIsLocked)

    override fun getDefaultDepartmentIsLocked(): Boolean =
        configSource.get(DEFAULT_DICTATION_DEPARTMENT + IS_LOCKED, appSettings.defaultDepartmentIsLocked)

    /**
     * Lists and their defaults are locked separately. A locked list with an unlocked default, or
     * the reverse, is possible.
     */
    override fun getKeywordsIsLocked(): Boolean =
        configSource.get(DICTATION_KEYWORD + IS_LOCKED, appSettings.keywordsIsLocked)

    override fun getDefaultKeywordIsLocked(): Boolean =
        configSource.get(DEFAULT_DICTATION_KEYWORD + IS_LOCKED, appSettings.defaultKeywordIsLocked)

    override fun getBarcodesIsLocked(): Boolean =
        configSource.get(DICTATION_BARCODE + IS_LOCKED, appSettings.barcodesIsLocked)

    override fun getDefaultBarcodeIsLocked(): Boolean =
        configSource.get(DEFAULT_DICTATION_BARCODE + IS_LOCKED, appSettings.defaultBarcodeIsLocked)

    override fun getCustomAttributes1IsLocked(): Boolean =
        configSource.get(DICTATION_CUSTOM_ATTRIBUTE_1 + IS_LOCKED, appSettings.customAttributes1IsLocked)

    override fun getDefaultCustomAttribute1IsLocked(): Boolean =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 + IS_LOCKED, appSettings.defaultCustomAttribute1IsLocked)

    override fun getCustomAttributes2IsLocked(): Boolean =
        configSource.get(DICTATION_CUSTOM_ATTRIBUTE_2 + IS_LOCKED, appSettings.customAttributes2IsLocked)

    override fun getDefaultCustomAttribute2IsLocked(): Boolean =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 + IS_LOCKED, appSettings.defaultCustomAttribute2IsLocked)

    override fun getCustomAttributes3IsLocked(): Boolean =
        configSource.get(DICTATION_CUSTOM_ATTRIBUTE_3 + IS_LOCKED, appSettings.customAttributes3IsLocked)

    override fun getDefaultCustomAttribute3IsLocked(): Boolean =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 + IS_LOCKED, appSettings.defaultCustomAttribute3IsLocked)

    override fun getCustomAttributes4IsLocked(): Boolean =
        configSource.get(DICTATION_CUSTOM_ATTRIBUTE_4 + IS_LOCKED, appSettings.customAttributes4IsLocked)

    override fun getDefaultCustomAttribute4IsLocked(): Boolean =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 + IS_LOCKED, appSettings.defaultCustomAttribute4IsLocked)

    override fun getCustomAttributes5IsLocked(): Boolean =
        configSource.get(DICTATION_CUSTOM_ATTRIBUTE_5 + IS_LOCKED, appSettings.customAttributes5IsLocked)

    override fun getDefaultCustomAttribute5IsLocked(): Boolean =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 + IS_LOCKED, appSettings.defaultCustomAttribute5IsLocked)

    override fun getCommentsIsLocked(): Boolean =
        configSource.get(DICTATION_COMMENT + IS_LOCKED, appSettings.commentsIsLocked)

    override fun getDefaultCommentIsLocked(): Boolean =
        configSource.get(DEFAULT_DICTATION_COMMENT + IS_LOCKED, appSettings.defaultCommentIsLocked)

    override fun getDefaultCategoryIsLocked(): Boolean =
        configSource.get(DEFAULT_DICTATION_CATEGORY + IS_LOCKED, appSettings.defaultCategoryIsLocked)

    override fun getDefaultWorkTypeIsLocked(): Boolean =
        configSource.get(DEFAULT_DICTATION_WORKTYPE + IS_LOCKED, appSettings.defaultWorktypeIsLocked)

    /**
     * Reads the same key as isRecorderEditModeLocked, with the same fallback, so the two always
     * return the same value. Adding IS_LOCKED here would change which key managed configurations
     * must set.
     */
    override fun getDefaultEditRecorderModeIsLocked(): Boolean =
        configSource.get(IS_RECORDER_EDIT_MODE_LOCKED, appSettings.isRecorderEditModeLocked)

    override fun getPrdmServerUrlIsLocked(): Boolean =
        configSource.get(PRDM_SERVER_URL + IS_LOCKED, appSettings.prdmServerUrlIsLocked)

    override fun getPrdmServerRefreshIntervalIsLocked(): Boolean =
        configSource.get(PRDM_SERVER_REFRESH_INTERVAL + IS_LOCKED, appSettings.prdmServerRefreshIntervalIsLocked)

    override fun getDeleteDictationsIsLocked(): Boolean =
        configSource.get(DELETE_DICTATIONS + IS_LOCKED, appSettings.purgeIntervalIsLocked)

    override fun getEmailSendingEnabledIsLocked(): Boolean =
        configSource.get(EMAIL_SENDING_ENABLED + IS_LOCKED, appSettings.emailSendingEnabledIsLocked)

    /**
     * The mandatory lock keys follow the same suffix rule, for example
     * "mandatory_worktype_is_locked".
     */
    override fun getMandatoryWorkTypeIsLocked(): Boolean =
        configSource.get(MANDATORY_WORKTYPE + IS_LOCKED, appSettings.mandatoryWorktypeIsLocked)
    override fun getMandatoryCategoryIsLocked(): Boolean =
        configSource.get(MANDATORY_CATEGORY + IS_LOCKED, appSettings.mandatoryCategoryIsLocked)
    override fun getMandatoryDepartmentIsLocked(): Boolean =
        configSource.get(MANDATORY_DEPARTMENT + IS_LOCKED, appSettings.mandatoryDepartmentIsLocked)
    override fun getMandatoryKeywordIsLocked(): Boolean =
        configSource.get(MANDATORY_KEYWORD + IS_LOCKED, appSettings.mandatoryKeywordIsLocked)
    override fun getMandatoryBarcodeIsLocked(): Boolean =
        configSource.get(MANDATORY_BARCODE + IS_LOCKED, appSettings.mandatoryBarcodeIsLocked)
    override fun getMandatoryCustomAttribute1IsLocked(): Boolean =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE1 + IS_LOCKED, appSettings.mandatoryCustomAttribute1IsLocked)
    override fun getMandatoryCustomAttribute2IsLocked(): Boolean =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE2 + IS_LOCKED, appSettings.mandatoryCustomAttribute2IsLocked)
    override fun getMandatoryCustomAttribute3IsLocked(): Boolean =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE3 + IS_LOCKED, appSettings.mandatoryCustomAttribute3IsLocked)
    override fun getMandatoryCustomAttribute4IsLocked(): Boolean =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE4 + IS_LOCKED, appSettings.mandatoryCustomAttribute4IsLocked)
    override fun getMandatoryCustomAttribute5IsLocked(): Boolean =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE5 + IS_LOCKED, appSettings.mandatoryCustomAttribute5IsLocked)
    override fun getMandatoryCommentIsLocked(): Boolean =
        configSource.get(MANDATORY_COMMENT + IS_LOCKED, appSettings.mandatoryCommentIsLocked)


    /**
     * These flags decide whether a field must be filled. The managed value wins over the stored
     * user choice whenever the source defines the key.
     */
    override fun getMandatoryBarcode(): Boolean =
        configSource.get(MANDATORY_BARCODE, appSettings.mandatoryBarcode)

    override fun getMandatoryCategory(): Boolean =
        configSource.get(MANDATORY_CATEGORY, appSettings.mandatoryCategory)

    override fun getMandatoryComment(): Boolean =
        configSource.get(MANDATORY_COMMENT, appSettings.mandatoryComment)

    override fun getMandatoryCustomAttribute1(): Boolean =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE1, appSettings.mandatoryCustomAttribute1)

    override fun getMandatoryCustomAttribute2(): Boolean =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE2, appSettings.mandatoryCustomAttribute2)

    override fun getMandatoryCustomAttribute3(): Boolean =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE3, appSettings.mandatoryCustomAttribute3)

    override fun getMandatoryCustomAttribute4(): Boolean =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE4, appSettings.mandatoryCustomAttribute4)

    override fun getMandatoryCustomAttribute5(): Boolean =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE5, appSettings.mandatoryCustomAttribute5)

    override fun getMandatoryDepartment(): Boolean =
        configSource.get(MANDATORY_DEPARTMENT, appSettings.mandatoryDepartment)

    override fun getMandatoryKeyword(): Boolean =
        configSource.get(MANDATORY_KEYWORD, appSettings.mandatoryKeyword)

    override fun getMandatoryWorkType(): Boolean =
        configSource.get(MANDATORY_WORKTYPE, appSettings.mandatoryWorktype)

    /**
     * The managed key and the AppSettings field have different names. The fallback is
     * showSecurityPromptOnAppStart, so a locally stored prompt setting is what applies when no
     * managed value exists.
     */
    override fun getPinBiometricsRequiredForAccess(): Boolean =
        configSource.get(PIN_BIOMETRICS_REQUIRED_FOR_ACCESS, appSettings.showSecurityPromptOnAppStart)

    override fun getPinBiometricsRequiredForAccessIsLocked(): Boolean =
        configSource.get(
            PIN_BIOMETRICS_REQUIRED_FOR_ACCESS_IS_LOCKED,
            appSettings.showSecurityPromptOnAppStartIsLocked
        )


    companion object {
        // Suffix appended to a setting key to look up whether that setting is locked
        const val IS_LOCKED = "_is_locked"

        // These keys use the "see_" prefix. Their lock keys append IS_LOCKED to the full string,
        // for example "see_username_is_locked".
        const val SPEECHEXEC_ENTERPRISE_API_URL_KEY = "see_api_url"
        const val SPEECHEXEC_ENTERPRISE_AUTHORITY_URL_KEY = "see_app_proxy_authority_url"
        const val SPEECHEXEC_ENTERPRISE_REDIRECT_URL_KEY = "see_app_proxy_redirect_url"
        const val SPEECHEXEC_ENTERPRISE_CLIENT_ID_KEY = "see_app_proxy_client_id"
        const val SPEECHEXEC_ENTERPRISE_USERNAME_KEY = "see_username"

        // The list key and its default key differ only by the "default_" prefix. Each also gets
        // its own IS_LOCKED variant, so one field spans four keys counting the mandatory flag.
        const val DICTATION_WORKTYPE = "dictation_work_type"
        const val DEFAULT_DICTATION_WORKTYPE = "default_dictation_work_type"
        const val DICTATION_CATEGORY = "dictation_category"
        const val DEFAULT_DICTATION_CATEGORY = "default_dictation_category"
        const val DICTATION_DEPARTMENT = "dictation_department"
        const val DEFAULT_DICTATION_DEPARTMENT = "default_dictation_department"
        const val DICTATION_KEYWORD = "dictation_keyword"
        const val DEFAULT_DICTATION_KEYWORD = "default_dictation_keyword"
        const val DICTATION_BARCODE = "dictation_barcode"
        const val DEFAULT_DICTATION_BARCODE = "default_dictation_barcode"
        const val DICTATION_CUSTOM_ATTRIBUTE_1 = "dictation_custom_attribute_1"
        const val DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 = "default_dictation_custom_attribute_1"
        const val DICTATION_CUSTOM_ATTRIBUTE_2 = "dictation_custom_attribute_2"
        const val DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 = "default_dictation_custom_attribute_2"
        const val DICTATION_CUSTOM_ATTRIBUTE_3 = "dictation_custom_attribute_3"
        const val DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 = "default_dictation_custom_attribute_3"
        const val DICTATION_CUSTOM_ATTRIBUTE_4 = "dictation_custom_attribute_4"
        const val DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 = "default_dictation_custom_attribute_4"
        const val DICTATION_CUSTOM_ATTRIBUTE_5 = "dictation_custom_attribute_5"
        const val DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 = "default_dictation_custom_attribute_5"
        const val DICTATION_COMMENT = "dictation_comment"
        const val DEFAULT_DICTATION_COMMENT = "default_dictation_comment"

        const val IS_RECORDER_EDIT_MODE_LOCKED = "is_recorder_edit_mode_locked"
        // There is no "_is_locked" variant for the edit mode. Both edit-mode lock getters read
        // IS_RECORDER_EDIT_MODE_LOCKED.
        const val DEFAULT_RECORDER_EDIT_MODE = "default_recorder_edit_mode"

        const val PRDM_SERVER_URL = "prdm_server_address"
        const val PRDM_SERVER_REFRESH_INTERVAL = "prdm_server_poll_interval"
        const val DELETE_DICTATIONS = "delete_dictations"
        const val EMAIL_SENDING_ENABLED = "email_sending_enabled"

        const val MANDATORY_BARCODE = "mandatory_barcode"
        const val MANDATORY_CATEGORY = "mandatory_category"
        const val MANDATORY_COMMENT = "mandatory_comment"
        // Custom attribute keys here have no underscore before the digit, unlike
        // "dictation_custom_attribute_1". The two styles are separate keys and must not be unified
        // without updating the providers.
        const val MANDATORY_CUSTOM_ATTRIBUTE1 = "mandatory_custom_attribute1"
        const val MANDATORY_CUSTOM_ATTRIBUTE2 = "mandatory_custom_attribute2"
        const val MANDATORY_CUSTOM_ATTRIBUTE3 = "mandatory_custom_attribute3"
        const val MANDATORY_CUSTOM_ATTRIBUTE4 = "mandatory_custom_attribute4"
        const val MANDATORY_CUSTOM_ATTRIBUTE5 = "mandatory_custom_attribute5"
        const val MANDATORY_DEPARTMENT = "mandatory_department"
        const val MANDATORY_KEYWORD = "mandatory_keyword"
        // This is spelled "worktype", while the list and default keys use "work_type". Each string
        // must match the managed configuration exactly.
        const val MANDATORY_WORKTYPE = "mandatory_worktype"

        const val PIN_BIOMETRICS_REQUIRED_FOR_ACCESS = "pin_biometrics_required_for_access"
        // The value equals PIN_BIOMETRICS_REQUIRED_FOR_ACCESS + IS_LOCKED, written out in full. If
        // either string changes, this one must change with it, or the locked flag is read from a
        // different key than the other settings use.
        const val PIN_BIOMETRICS_REQUIRED_FOR_ACCESS_IS_LOCKED = "pin_biometrics_required_for_access_is_locked"
    }
}
