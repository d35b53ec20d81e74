/*
 * Declares read-only device management settings: per-field default values, lists of selectable
 * values, mandatory flags, dictation deletion, recorder edit mode, email sending, enterprise
 * login, PRDM server and PIN or biometric access. Almost every value is paired with a Boolean of
 * the same name ending in IsLocked. Every type is non-null, so an implementation must always
 * supply something, such as an empty string or list, rather than null.
 */
package util.config

interface DeviceManagementConfig {
    /**
     * One String default for each of eleven dictation properties: barcode, category, comment, five
     * custom attributes, department, keyword and work type, each beside its lock.
     */
    val defaultBarcode: String
    val defaultBarcodeIsLocked: Boolean
    val defaultCategory: String
    val defaultCategoryIsLocked: Boolean
    val defaultComment: String
    val defaultCommentIsLocked: Boolean
    val defaultCustomAttribute1: String
    val defaultCustomAttribute1IsLocked: Boolean
    val defaultCustomAttribute2: String
    val defaultCustomAttribute2IsLocked: Boolean
    val defaultCustomAttribute3: String
    val defaultCustomAttribute3IsLocked: Boolean
    val defaultCustomAttribute4: String
    val defaultCustomAttribute4IsLocked: Boolean
    val defaultCustomAttribute5: String
    val defaultCustomAttribute5IsLocked: Boolean
    val defaultDepartment: String
    val defaultDepartmentIsLocked: Boolean
    val defaultKeyword: String
    val defaultKeywordIsLocked: Boolean
    val defaultWorkType: String
    val defaultWorkTypeIsLocked: Boolean
    /**
     * The same eleven properties again as lists of values, each list carrying its own lock
     * separate from the default's lock.
     */
    val barcodes: List<String>
    val barcodesIsLocked: Boolean
    val categories: List<String>
    val categoriesIsLocked: Boolean
    val comments: List<String>
    val commentsIsLocked: Boolean
    val customAttributes1: List<String>
    val customAttributes1IsLocked: Boolean
    val customAttributes2: List<String>
    val customAttributes2IsLocked: Boolean
    val customAttributes3: List<String>
    val customAttributes3IsLocked: Boolean
    val customAttributes4: List<String>
    val customAttributes4IsLocked: Boolean
    val customAttributes5: List<String>
    val customAttributes5IsLocked: Boolean
    val departments: List<String>
    val departmentsIsLocked: Boolean
    val keywords: List<String>
    val keywordsIsLocked: Boolean
    val workTypes: List<String>
    val workTypesIsLocked: Boolean
    /**
     * A Boolean mandatory setting for each of the eleven properties, again each with its own lock.
     */
    val mandatoryBarcode: Boolean
    val mandatoryBarcodeIsLocked: Boolean
    val mandatoryCategory: Boolean
    val mandatoryCategoryIsLocked: Boolean
    val mandatoryComment: Boolean
    val mandatoryCommentIsLocked: Boolean
    val mandatoryCustomAttribute1: Boolean
    val mandatoryCustomAttribute1IsLocked: Boolean
    val mandatoryCustomAttribute2: Boolean
    val mandatoryCustomAttribute2IsLocked: Boolean
    val mandatoryCustomAttribute3: Boolean
    val mandatoryCustomAttribute3IsLocked: Boolean
    val mandatoryCustomAttribute4: Boolean
    val mandatoryCustomAttribute4IsLocked: Boolean
    val mandatoryCustomAttribute5: Boolean
    val mandatoryCustomAttribute5IsLocked: Boolean
    val mandatoryDepartment: Boolean
    val mandatoryDepartmentIsLocked: Boolean
    val mandatoryKeyword: Boolean
    val mandatoryKeywordIsLocked: Boolean
    val mandatoryWorkType: Boolean
    val mandatoryWorkTypeIsLocked: Boolean
    /**
     * Typed as a String, not a Boolean.
     */
    val deleteDictations: String
    val deleteDictationsIsLocked: Boolean
    val defaultEditRecorderMode: String
    val defaultEditRecorderModeIsLocked: Boolean
    /**
     * Besides defaultEditRecorderModeIsLocked there is a separate isRecorderEditModeLocked with no
     * value of its own; they are distinct members and implementations supply each.
     */
    val isRecorderEditModeLocked: Boolean
    val emailSendingEnabled: Boolean
    val emailSendingEnabledIsLocked: Boolean
    /**
     * The five enterprise login strings come first and their five locks follow in the same order,
     * unlike the interleaved pairs above.
     */
    val speechExecEnterpriseAuthorityUrl: String
    val speechExecEnterpriseBaseUrl: String
    val speechExecEnterpriseClientId: String
    val speechExecEnterpriseRedirectUrl: String
    val speechExecEnterpriseUsername: String
    val speechExecEnterpriseAuthorityUrlIsLocked: Boolean
    val speechExecEnterpriseBaseUrlIsLocked: Boolean
    val speechExecEnterpriseClientIdIsLocked: Boolean
    val speechExecEnterpriseRedirectUrlIsLocked: Boolean
    val speechExecEnterpriseUsernameIsLocked: Boolean
    /**
     * A Long with no unit stated in this interface.
     */
    val prdmServerRefreshInterval: Long
    val prdmServerRefreshIntervalIsLocked: Boolean
    val prdmServerUrl: String
    val prdmServerUrlIsLocked: Boolean
    val pinBiometricsRequiredForAccess: Boolean
    val pinBiometricsRequiredForAccessIsLocked: Boolean
}
