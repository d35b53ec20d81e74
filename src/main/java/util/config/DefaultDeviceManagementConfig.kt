/*
 * Resolves device-management settings by asking a ConfigSource for each key and handing it a
 * fallback taken from the local AppSettings or SpeechExecEnterpriseSettings.
 * DefaultDeviceManagementConfig implements DeviceManagementConfig with custom getters only, so no
 * result is stored: each property read calls configSource.get again and uses the current state of
 * both the source and the settings objects. Most settings come as a value property plus a lock
 * flag, whose key is the value key with the IS_LOCKED suffix appended. The companion object holds
 * every key string, and no call order is needed beyond construction with the three collaborators.
 */
package util.config

import login.identity.speechexecenterprise.SpeechExecEnterpriseSettings
import settings.entity.AppSettings

/**
 * Keeps no state beyond the three constructor references. Every override is a getter that picks a
 * key and a fallback and delegates to configSource.get. Each fallback has the same type as the
 * property it serves: String, List<String>, Boolean or Long.
 */
class DefaultDeviceManagementConfig(
    private val configSource: ConfigSource,
    private val appSettings: AppSettings,
    private val speechExecEnterpriseSettings: SpeechExecEnterpriseSettings
) : DeviceManagementConfig {

    /**
     * The five SpeechExecEnterprise connection values fall back to SpeechExecEnterpriseSettings,
     * but their lock flags further down fall back to AppSettings. Adding another connection field
     * therefore touches both settings objects.
     */
    override val speechExecEnterpriseBaseUrl: String get() =
        configSource.get(SPEECHEXEC_ENTERPRISE_API_URL_KEY, speechExecEnterpriseSettings.apiBaseUrl)

    override val speechExecEnterpriseAuthorityUrl: String get() =
        configSource.get(SPEECHEXEC_ENTERPRISE_AUTHORITY_URL_KEY, speechExecEnterpriseSettings.appProxyAuthorityUrl)

    override val speechExecEnterpriseRedirectUrl: String get() =
        configSource.get(SPEECHEXEC_ENTERPRISE_REDIRECT_URL_KEY, speechExecEnterpriseSettings.appProxyRedirectUrl)

    override val speechExecEnterpriseClientId: String get() =
        configSource.get(SPEECHEXEC_ENTERPRISE_CLIENT_ID_KEY, speechExecEnterpriseSettings.appProxyClientId)

    /**
     * The username follows the same pattern as the URLs and client id above, with its lock read
     * from "see_username_is_locked".
     */
    override val speechExecEnterpriseUsername: String get() =
        configSource.get(SPEECHEXEC_ENTERPRISE_USERNAME_KEY, speechExecEnterpriseSettings.username)

    /**
     * List settings pass emptyList() as the fallback and take no value from AppSettings, so an
     * unset list comes back empty rather than null. The matching default value is read separately
     * from its DEFAULT_ key.
     */
    override val workTypes: List<String> get() = configSource.get(DICTATION_WORKTYPE, emptyList())

    /**
     * AppSettings holds defaults as nullable strings. The elvis turns null into "" before the
     * call, which keeps the String result non-null. For example, a null defaultDictationWorkType
     * gives the fallback "".
     */
    override val defaultWorkType: String get() =
        configSource.get(DEFAULT_DICTATION_WORKTYPE, appSettings.defaultDictationWorkType ?: "")

    override val categories: List<String> get() = configSource.get(DICTATION_CATEGORY, emptyList())

    override val defaultCategory: String get() =
        configSource.get(DEFAULT_DICTATION_CATEGORY, appSettings.defaultDictationCategory ?: "")

    override val departments: List<String> get() = configSource.get(DICTATION_DEPARTMENT, emptyList())

    override val defaultDepartment: String get() =
        configSource.get(DEFAULT_DICTATION_DEPARTMENT, appSettings.defaultDictationDepartment ?: "")

    /**
     * Keywords, barcodes, the five custom attributes and comments repeat the list-plus-default
     * pattern, each default falling back to its own nullable AppSettings field or "".
     */
    override val keywords: List<String> get() = configSource.get(DICTATION_KEYWORD, emptyList())

    override val defaultKeyword: String get() =
        configSource.get(DEFAULT_DICTATION_KEYWORD, appSettings.defaultDictationKeyword ?: "")

    override val barcodes: List<String> get() = configSource.get(DICTATION_BARCODE, emptyList())

    override val defaultBarcode: String get() =
        configSource.get(DEFAULT_DICTATION_BARCODE, appSettings.defaultDictationBarcode ?: "")

    /**
     * The custom-attribute slots are numbered 1 to 5, and their list and default keys end in _1 to
     * _5.
     */
    override val customAttributes1: List<String> get() = configSource.get(DICTATION_CUSTOM_ATTRIBUTE_1, emptyList())

    override val defaultCustomAttribute1: String get() =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1, appSettings.defaultDictationCustomAttribute1 ?: "")

    override val customAttributes2: List<String> get() = configSource.get(DICTATION_CUSTOM_ATTRIBUTE_2, emptyList())

    override val defaultCustomAttribute2: String get() =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2, appSettings.defaultDictationCustomAttribute2 ?: "")

    override val customAttributes3: List<String> get() = configSource.get(DICTATION_CUSTOM_ATTRIBUTE_3, emptyList())

    override val defaultCustomAttribute3: String get() =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3, appSettings.defaultDictationCustomAttribute3 ?: "")

    override val customAttributes4: List<String> get() = configSource.get(DICTATION_CUSTOM_ATTRIBUTE_4, emptyList())

    override val defaultCustomAttribute4: String get() =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4, appSettings.defaultDictationCustomAttribute4 ?: "")

    override val customAttributes5: List<String> get() = configSource.get(DICTATION_CUSTOM_ATTRIBUTE_5, emptyList())

    override val defaultCustomAttribute5: String get() =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5, appSettings.defaultDictationCustomAttribute5 ?: "")

    override val comments: List<String> get() = configSource.get(DICTATION_COMMENT, emptyList())

    override val defaultComment: String get() =
        configSource.get(DEFAULT_DICTATION_COMMENT, appSettings.defaultDictationComment ?: "")

    /**
     * This lock is read from a key that is already a lock name rather than from a base key plus
     * IS_LOCKED. It falls back to appSettings.isRecorderEditModeLocked.
     */
    override val isRecorderEditModeLocked: Boolean get() =
        configSource.get(IS_RECORDER_EDIT_MODE_LOCKED, appSettings.isRecorderEditModeLocked)

    /**
     * Unlike the other defaults, this one has no AppSettings fallback, so the fallback passed is
     * always "".
     */
    override val defaultEditRecorderMode: String get() =
        configSource.get(DEFAULT_RECORDER_EDIT_MODE, "")

    /**
     * The key string is "prdm_server_address", even though the property speaks of a URL. A null
     * AppSettings URL is turned into "" first.
     */
    override val prdmServerUrl: String get() = configSource.get(PRDM_SERVER_URL, appSettings.prdmServerUrl ?: "")

    /**
     * The fallback comes from AppSettings as a Long. This getter applies no unit conversion or
     * range check.
     */
    override val prdmServerRefreshInterval: Long get() =
        configSource.get(PRDM_SERVER_REFRESH_INTERVAL, appSettings.prdmServerRefreshInterval)

    /**
     * Maps the "delete_dictations" key onto AppSettings.purgeInterval, a nullable String that
     * becomes "" when null. Its lock further down likewise uses purgeIntervalIsLocked rather than
     * a name built from deleteDictations.
     */
    override val deleteDictations: String get() = configSource.get(DELETE_DICTATIONS, appSettings.purgeInterval ?: "")

    override val emailSendingEnabled: Boolean get() =
        configSource.get(EMAIL_SENDING_ENABLED, appSettings.emailSendingEnabled)

    /**
     * Lock keys are built by concatenation, so "see_api_url" + "_is_locked" gives
     * "see_api_url_is_locked". Renaming a base constant therefore renames its lock key as well.
     */
    override val speechExecEnterpriseBaseUrlIsLocked: Boolean get() =
        configSource.get(
            SPEECHEXEC_ENTERPRISE_API_URL_KEY + IS_LOCKED,
            appSettings.speechExecEnterpriseBaseUrlIsLocked
        )

    override val speechExecEnterpriseAuthorityUrlIsLocked: Boolean get() =
        configSource.get(
            SPEECHEXEC_ENTERPRISE_AUTHORITY_URL_KEY + IS_LOCKED,
            appSettings.speechExecEnterpriseAuthorityUrlIsLocked
        )

    override val speechExecEnterpriseClientIdIsLocked: Boolean get() =
        configSource.get(
            SPEECHEXEC_ENTERPRISE_CLIENT_ID_KEY + IS_LOCKED,
            appSettings.speechExecEnterpriseClientIdIsLocked
        )

    override val speechExecEnterpriseRedirectUrlIsLocked: Boolean get() =
        configSource.get(
            SPEECHEXEC_ENTERPRISE_REDIRECT_URL_KEY + IS_LOCKED,
            appSettings.speechExecEnterpriseRedirectUrlIsLocked
        )

    override val speechExecEnterpriseUsernameIsLocked: Boolean get() =
        configSource.get(
            SPEECHEXEC_ENTERPRISE_USERNAME_KEY + IS_LOCKED,
            appSettings.speechExecEnterpriseUsernameIsLocked
        )

    /**
     * The list lock key here is "dictation_work_type_is_locked". The AppSettings field is spelled
     * worktypesIsLocked, not workTypesIsLocked.
     */
    override val workTypesIsLocked: Boolean get() =
        configSource.get(DICTATION_WORKTYPE + IS_LOCKED, appSettings.worktypesIsLocked)

    override val categoriesIsLocked: Boolean get() =
        configSource.get(DICTATION_CATEGORY + IS_LOCKED, appSettings.categoriesIsLocked)

    override val departmentsIsLocked: Boolean get() =
        configSource.get(DICTATION_DEPARTMENT + IS_LOCKED, appSettings.departmentsIsLocked)

    /**
     * Defaults have locks of their own, separate from the list locks.
     * "default_dictation_department_is_locked" and "dictation_department_is_locked" are two
     * different keys and can differ.
     */
    override val defaultDepartmentIsLocked: Boolean get() =
        configSource.get(DEFAULT_DICTATION_DEPARTMENT + IS_LOCKED, appSettings.defaultDepartmentIsLocked)

    override val keywordsIsLocked: Boolean get() =
        configSource.get(DICTATION_KEYWORD + IS_LOCKED, appSettings.keywordsIsLocked)

    override val defaultKeywordIsLocked: Boolean get() =
        configSource.get(DEFAULT_DICTATION_KEYWORD + IS_LOCKED, appSettings.defaultKeywordIsLocked)

    override val barcodesIsLocked: Boolean get() =
        configSource.get(DICTATION_BARCODE + IS_LOCKED, appSettings.barcodesIsLocked)

    override val defaultBarcodeIsLocked: Boolean get() =
        configSource.get(DEFAULT_DICTATION_BARCODE + IS_LOCKED, appSettings.defaultBarcodeIsLocked)

    /**
     * Example key for this flag: "dictation_custom_attribute_1" + "_is_locked" =
     * "dictation_custom_attribute_1_is_locked".
     */
    override val customAttributes1IsLocked: Boolean get() =
        configSource.get(DICTATION_CUSTOM_ATTRIBUTE_1 + IS_LOCKED, appSettings.customAttributes1IsLocked)

    override val defaultCustomAttribute1IsLocked: Boolean get() =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 + IS_LOCKED, appSettings.defaultCustomAttribute1IsLocked)

    override val customAttributes2IsLocked: Boolean get() =
        configSource.get(DICTATION_CUSTOM_ATTRIBUTE_2 + IS_LOCKED, appSettings.customAttributes2IsLocked)

    override val defaultCustomAttribute2IsLocked: Boolean get() =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 + IS_LOCKED, appSettings.defaultCustomAttribute2IsLocked)

    override val customAttributes3IsLocked: Boolean get() =
        configSource.get(DICTATION_CUSTOM_ATTRIBUTE_3 + IS_LOCKED, appSettings.customAttributes3IsLocked)

    override val defaultCustomAttribute3IsLocked: Boolean get() =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 + IS_LOCKED, appSettings.defaultCustomAttribute3IsLocked)

    override val customAttributes4IsLocked: Boolean get() =
        configSource.get(DICTATION_CUSTOM_ATTRIBUTE_4 + IS_LOCKED, appSettings.customAttributes4IsLocked)

    override val defaultCustomAttribute4IsLocked: Boolean get() =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 + IS_LOCKED, appSettings.defaultCustomAttribute4IsLocked)

    override val customAttributes5IsLocked: Boolean get() =
        configSource.get(DICTATION_CUSTOM_ATTRIBUTE_5 + IS_LOCKED, appSettings.customAttributes5IsLocked)

    override val defaultCustomAttribute5IsLocked: Boolean get() =
        configSource.get(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 + IS_LOCKED, appSettings.defaultCustomAttribute5IsLocked)

    override val commentsIsLocked: Boolean get() =
        configSource.get(DICTATION_COMMENT + IS_LOCKED, appSettings.commentsIsLocked)

    override val defaultCommentIsLocked: Boolean get() =
        configSource.get(DEFAULT_DICTATION_COMMENT + IS_LOCKED, appSettings.defaultCommentIsLocked)

    /**
     * These two default locks sit after the comment locks but use the same pattern:
     * "default_dictation_category_is_locked" and "default_dictation_work_type_is_locked".
     */
    override val defaultCategoryIsLocked: Boolean get() =
        configSource.get(DEFAULT_DICTATION_CATEGORY + IS_LOCKED, appSettings.defaultCategoryIsLocked)

    override val defaultWorkTypeIsLocked: Boolean get() =
        configSource.get(DEFAULT_DICTATION_WORKTYPE + IS_LOCKED, appSettings.defaultWorktypeIsLocked)

    /**
     * Reads the same key with the same fallback as isRecorderEditModeLocked, so for a given source
     * and settings state both properties return the same value.
     */
    override val defaultEditRecorderModeIsLocked: Boolean get() =
        configSource.get(IS_RECORDER_EDIT_MODE_LOCKED, appSettings.isRecorderEditModeLocked)

    /**
     * The lock key becomes "prdm_server_address_is_locked", built from the key string rather than
     * from the property name.
     */
    override val prdmServerUrlIsLocked: Boolean get() =
        configSource.get(PRDM_SERVER_URL + IS_LOCKED, appSettings.prdmServerUrlIsLocked)

    override val prdmServerRefreshIntervalIsLocked: Boolean get() =
        configSource.get(PRDM_SERVER_REFRESH_INTERVAL + IS_LOCKED, appSettings.prdmServerRefreshIntervalIsLocked)

    /**
     * The key is "delete_dictations_is_locked", and the fallback is AppSettings' purge-interval
     * lock.
     */
    override val deleteDictationsIsLocked: Boolean get() =
        configSource.get(DELETE_DICTATIONS + IS_LOCKED, appSettings.purgeIntervalIsLocked)

    override val emailSendingEnabledIsLocked: Boolean get() =
        configSource.get(EMAIL_SENDING_ENABLED + IS_LOCKED, appSettings.emailSendingEnabledIsLocked)

    /**
     * The mandatory locks append IS_LOCKED to the bare mandatory keys, for example
     * "mandatory_worktype_is_locked".
     */
    override val mandatoryWorkTypeIsLocked: Boolean get() =
        configSource.get(MANDATORY_WORKTYPE + IS_LOCKED, appSettings.mandatoryWorktypeIsLocked)
    override val mandatoryCategoryIsLocked: Boolean get() =
        configSource.get(MANDATORY_CATEGORY + IS_LOCKED, appSettings.mandatoryCategoryIsLocked)
    override val mandatoryDepartmentIsLocked: Boolean get() =
        configSource.get(MANDATORY_DEPARTMENT + IS_LOCKED, appSettings.mandatoryDepartmentIsLocked)
    override val mandatoryKeywordIsLocked: Boolean get() =
        configSource.get(MANDATORY_KEYWORD + IS_LOCKED, appSettings.mandatoryKeywordIsLocked)
    override val mandatoryBarcodeIsLocked: Boolean get() =
        configSource.get(MANDATORY_BARCODE + IS_LOCKED, appSettings.mandatoryBarcodeIsLocked)
    /**
     * The custom-attribute mandatory keys have no underscore before the digit, giving
     * "mandatory_custom_attribute1_is_locked". This differs from the list key
     * "dictation_custom_attribute_1_is_locked", so the two spellings cannot be swapped.
     */
    override val mandatoryCustomAttribute1IsLocked: Boolean get() =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE1 + IS_LOCKED, appSettings.mandatoryCustomAttribute1IsLocked)
    override val mandatoryCustomAttribute2IsLocked: Boolean get() =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE2 + IS_LOCKED, appSettings.mandatoryCustomAttribute2IsLocked)
    override val mandatoryCustomAttribute3IsLocked: Boolean get() =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE3 + IS_LOCKED, appSettings.mandatoryCustomAttribute3IsLocked)
    override val mandatoryCustomAttribute4IsLocked: Boolean get() =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE4 + IS_LOCKED, appSettings.mandatoryCustomAttribute4IsLocked)
    override val mandatoryCustomAttribute5IsLocked: Boolean get() =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE5 + IS_LOCKED, appSettings.mandatoryCustomAttribute5IsLocked)
    override val mandatoryCommentIsLocked: Boolean get() =
        configSource.get(MANDATORY_COMMENT + IS_LOCKED, appSettings.mandatoryCommentIsLocked)


    /**
     * The mandatory flags read the bare MANDATORY_ keys without the suffix, and each falls back to
     * the AppSettings boolean of the same name.
     */
    override val mandatoryBarcode: Boolean get() =
        configSource.get(MANDATORY_BARCODE, appSettings.mandatoryBarcode)

    override val mandatoryCategory: Boolean get() =
        configSource.get(MANDATORY_CATEGORY, appSettings.mandatoryCategory)

    override val mandatoryComment: Boolean get() =
        configSource.get(MANDATORY_COMMENT, appSettings.mandatoryComment)

    override val mandatoryCustomAttribute1: Boolean get() =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE1, appSettings.mandatoryCustomAttribute1)

    override val mandatoryCustomAttribute2: Boolean get() =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE2, appSettings.mandatoryCustomAttribute2)

    override val mandatoryCustomAttribute3: Boolean get() =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE3, appSettings.mandatoryCustomAttribute3)

    override val mandatoryCustomAttribute4: Boolean get() =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE4, appSettings.mandatoryCustomAttribute4)

    override val mandatoryCustomAttribute5: Boolean get() =
        configSource.get(MANDATORY_CUSTOM_ATTRIBUTE5, appSettings.mandatoryCustomAttribute5)

    override val mandatoryDepartment: Boolean get() =
        configSource.get(MANDATORY_DEPARTMENT, appSettings.mandatoryDepartment)

    override val mandatoryKeyword: Boolean get() =
        configSource.get(MANDATORY_KEYWORD, appSettings.mandatoryKeyword)

    /**
     * The AppSettings field is spelled mandatoryWorktype, matching the key string
     * "mandatory_worktype" rather than the property name.
     */
    override val mandatoryWorkType: Boolean get() =
        configSource.get(MANDATORY_WORKTYPE, appSettings.mandatoryWorktype)

    /**
     * The pin/biometrics key falls back to AppSettings.showSecurityPromptOnAppStart, so the local
     * value behind this flag carries a different name from the property.
     */
    override val pinBiometricsRequiredForAccess: Boolean get() =
        configSource.get(PIN_BIOMETRICS_REQUIRED_FOR_ACCESS, appSettings.showSecurityPromptOnAppStart)

    /**
     * Uses a full constant instead of concatenation. Its value equals
     * PIN_BIOMETRICS_REQUIRED_FOR_ACCESS + IS_LOCKED, so both name the same key, and changing one
     * string without the other would separate the flag from its lock.
     */
    override val pinBiometricsRequiredForAccessIsLocked: Boolean get() =
        configSource.get(
            PIN_BIOMETRICS_REQUIRED_FOR_ACCESS_IS_LOCKED,
            appSettings.showSecurityPromptOnAppStartIsLocked
        )


    /**
     * All keys are const, so they are compile-time strings that other code can use to write or
     * inspect the same settings the getters read.
     */
    companion object {
        // Suffix appended to a setting key to look up whether that setting is locked
        const val IS_LOCKED = "_is_locked"

        // The SpeechExecEnterprise keys share the "see_" prefix, and with IS_LOCKED appended they
        // also serve as lock keys, for example "see_app_proxy_client_id_is_locked".
        const val SPEECHEXEC_ENTERPRISE_API_URL_KEY = "see_api_url"
        const val SPEECHEXEC_ENTERPRISE_AUTHORITY_URL_KEY = "see_app_proxy_authority_url"
        const val SPEECHEXEC_ENTERPRISE_REDIRECT_URL_KEY = "see_app_proxy_redirect_url"
        const val SPEECHEXEC_ENTERPRISE_CLIENT_ID_KEY = "see_app_proxy_client_id"
        const val SPEECHEXEC_ENTERPRISE_USERNAME_KEY = "see_username"

        // Each list key has a DEFAULT_ twin formed by prefixing "default_", and both act as bases
        // for separate lock keys.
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

        // This key already names a lock and is never extended with IS_LOCKED here.
        // DEFAULT_RECORDER_EDIT_MODE has no lock key built from it.
        const val IS_RECORDER_EDIT_MODE_LOCKED = "is_recorder_edit_mode_locked"
        const val DEFAULT_RECORDER_EDIT_MODE = "default_recorder_edit_mode"

        // The string values differ from the constant names: the refresh interval is stored under
        // "prdm_server_poll_interval".
        const val PRDM_SERVER_URL = "prdm_server_address"
        const val PRDM_SERVER_REFRESH_INTERVAL = "prdm_server_poll_interval"
        const val DELETE_DICTATIONS = "delete_dictations"
        // Email sending uses this key for its value and "email_sending_enabled_is_locked" for its
        // lock.
        const val EMAIL_SENDING_ENABLED = "email_sending_enabled"

        // The custom-attribute keys below use a digit directly after "attribute", without the
        // underscore used in the DICTATION_ keys.
        const val MANDATORY_BARCODE = "mandatory_barcode"
        const val MANDATORY_CATEGORY = "mandatory_category"
        const val MANDATORY_COMMENT = "mandatory_comment"
        const val MANDATORY_CUSTOM_ATTRIBUTE1 = "mandatory_custom_attribute1"
        const val MANDATORY_CUSTOM_ATTRIBUTE2 = "mandatory_custom_attribute2"
        const val MANDATORY_CUSTOM_ATTRIBUTE3 = "mandatory_custom_attribute3"
        const val MANDATORY_CUSTOM_ATTRIBUTE4 = "mandatory_custom_attribute4"
        const val MANDATORY_CUSTOM_ATTRIBUTE5 = "mandatory_custom_attribute5"
        const val MANDATORY_DEPARTMENT = "mandatory_department"
        const val MANDATORY_KEYWORD = "mandatory_keyword"
        const val MANDATORY_WORKTYPE = "mandatory_worktype"

        // The lock constant spells out the suffix in full, so it must stay equal to the first key
        // plus IS_LOCKED if either changes.
        const val PIN_BIOMETRICS_REQUIRED_FOR_ACCESS = "pin_biometrics_required_for_access"
        const val PIN_BIOMETRICS_REQUIRED_FOR_ACCESS_IS_LOCKED = "pin_biometrics_required_for_access_is_locked"
    }
}
