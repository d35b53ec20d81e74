/*
 * Declares app-wide settings as read/write properties with no behaviour of its own, so any
 * implementation decides how values are stored and persisted. Most settings come paired with a
 * Boolean ending in IsLocked. The worktype, category, department, keyword, barcode and comment
 * fields, and each of the five custom attributes, combine a mandatory flag, a lock on that flag, a
 * lock on the field itself, a default value and a lock on that default. Nullable String properties
 * can be absent, while the Boolean, Long and non-null Int ones always hold a value.
 */
package settings.entity

/**
 * Every member is an abstract var, so callers can both read and assign each setting through any
 * implementation.
 */
interface AppSettings {
    var isNuanceLicenced: Boolean
    var isRecorderEditModeLocked: Boolean
    var customAttribute1title: String?
    var customAttribute2title: String?
    var customAttribute3title: String?
    var customAttribute4title: String?
    var customAttribute5title: String?
    var customAttributes1IsLocked: Boolean
    var customAttributes2IsLocked: Boolean
    var customAttributes3IsLocked: Boolean
    var customAttributes4IsLocked: Boolean
    var customAttributes5IsLocked: Boolean
    /**
     * Each mandatory flag in this group has a matching lock property in the next group.
     */
    var mandatoryCustomAttribute1: Boolean
    var mandatoryCustomAttribute2: Boolean
    var mandatoryCustomAttribute3: Boolean
    var mandatoryCustomAttribute4: Boolean
    var mandatoryCustomAttribute5: Boolean
    var mandatoryCustomAttribute1IsLocked: Boolean
    var mandatoryCustomAttribute2IsLocked: Boolean
    var mandatoryCustomAttribute3IsLocked: Boolean
    var mandatoryCustomAttribute4IsLocked: Boolean
    var mandatoryCustomAttribute5IsLocked: Boolean
    var mandatoryWorktype: Boolean
    var worktypesIsLocked: Boolean
    var mandatoryWorktypeIsLocked: Boolean
    var mandatoryCategory: Boolean
    var categoriesIsLocked: Boolean
    var mandatoryCategoryIsLocked: Boolean
    var mandatoryDepartment: Boolean
    var defaultCategoryIsLocked: Boolean
    var mandatoryDepartmentIsLocked: Boolean
    var defaultDepartmentIsLocked: Boolean
    var departmentsIsLocked: Boolean
    var mandatoryKeyword: Boolean
    var keywordsIsLocked: Boolean
    var mandatoryKeywordIsLocked: Boolean
    var mandatoryBarcode: Boolean
    var barcodesIsLocked: Boolean
    var mandatoryBarcodeIsLocked: Boolean
    var mandatoryComment: Boolean
    var commentsIsLocked: Boolean
    var mandatoryCommentIsLocked: Boolean
    var seeLastUploadedDictationName: String?
    var alternativeTypistIsLocked: Boolean
    var defaultWorktypeIsLocked: Boolean
    var defaultKeywordIsLocked: Boolean
    var defaultBarcodeIsLocked: Boolean
    var defaultCustomAttribute1IsLocked: Boolean
    var defaultCustomAttribute2IsLocked: Boolean
    var defaultCustomAttribute3IsLocked: Boolean
    var defaultCustomAttribute4IsLocked: Boolean
    var defaultCustomAttribute5IsLocked: Boolean
    var defaultCommentIsLocked: Boolean
    /**
     * Unlike the other mandatory flags, the due-date flag has no lock, default value or default
     * lock declared in this interface.
     */
    var mandatoryDueDate: Boolean
    var prdmServerUrl: String?
    var prdmServerUrlIsLocked: Boolean
    /**
     * A plain Int with no declared range or lock, so any bounds are left to the implementation.
     */
    var windingSpeed: Int
    var preferredTypistId: String?
    var purgeInterval: String?
    var preferredTypistIsLocked: Boolean
    var purgeIntervalIsLocked: Boolean
    /**
     * Held as a Long with its own lock, while purgeInterval is a nullable String with a separate
     * lock.
     */
    var prdmServerRefreshInterval: Long
    var prdmServerRefreshIntervalIsLocked: Boolean
    var alternativeTypistId: String?
    var defaultDictationWorkType: String?
    var defaultDictationCategory: String?
    var defaultDictationKeyword: String?
    var defaultDictationBarcode: String?
    var defaultDictationCustomAttribute1: String?
    var defaultDictationCustomAttribute2: String?
    var defaultDictationCustomAttribute3: String?
    var defaultDictationCustomAttribute4: String?
    var defaultDictationCustomAttribute5: String?
    var defaultDictationComment: String?
    var fileNameExistsSuffix: String
    /**
     * Email sending has a lock flag, but enableSpeechToText below has none.
     */
    var emailSendingEnabled: Boolean
    var emailSendingEnabledIsLocked: Boolean
    var enableSpeechToText: Boolean
    /**
     * Nullable, unlike the other Int settings, so this mode can be left unset.
     */
    var defaultEditRecorderMode: Int?
    var keepDisplayOnDuringRecording: Boolean
    var showSecurityPromptOnAppStart: Boolean
    var showSecurityPromptOnAppStartIsLocked: Boolean
    /**
     * Grouped by name with the non-null input file path and iteration count that follow.
     */
    var useFileAsRecorderInput: Boolean
    var recorderInputFilePath: String
    var recorderInputFileIterationCount: Int
    var showDeveloperOptions: Boolean
    var speechLiveConfiguredProperties: String?
    var seeOfflineSrLanguageList: String?
    var defaultDictationDepartment: String?
    var preferredSpeechRecognitionLanguageCode: String?

    var speechExecEnterpriseAuthorityUrlIsLocked : Boolean
    /**
     * This and the neighbouring enterprise flags are locks only, and no matching value properties
     * for them are declared in this interface.
     */
    var speechExecEnterpriseBaseUrlIsLocked : Boolean
    var speechExecEnterpriseClientIdIsLocked : Boolean
    var speechExecEnterpriseRedirectUrlIsLocked : Boolean
    var speechExecEnterpriseUsernameIsLocked : Boolean

}
