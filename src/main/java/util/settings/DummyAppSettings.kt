/*
 * Holds every AppSettings value as a plain mutable property of the object, with no loading, saving
 * or validation, so a write only lasts as long as the instance and a new instance starts from the
 * fixed initial values again. Each Boolean starts false, and most nullable values start null. The
 * exceptions are noted where they occur.
 */
package util.settings

import settings.entity.AppSettings

/**
 * Instances share no state, because each property has its own backing field.
 */
class DummyAppSettings : AppSettings {
    /**
     * Since every flag starts false, this object reports no feature as switched on until a caller
     * sets it.
     */
    override var keepDisplayOnDuringRecording: Boolean = false
    override var enableSpeechToText: Boolean = false
    /**
     * Typist ids start null rather than empty, so code that reads them must handle the null case.
     */
    override var preferredTypistId: String? = null
    override var alternativeTypistId: String? = null
    override var showSecurityPromptOnAppStart: Boolean = false
    override var showSecurityPromptOnAppStartIsLocked: Boolean = false
    /**
     * Non-null string, so it starts as an empty string rather than null.
     */
    override var fileNameExistsSuffix: String = ""
    override var defaultDictationWorkType: String? = null
    override var defaultDictationCategory: String? = null
    override var defaultDictationDepartment: String? = null
    override var defaultDictationKeyword: String? = null
    override var defaultDictationBarcode: String? = null
    override var defaultDictationCustomAttribute1: String? = null
    override var defaultDictationCustomAttribute2: String? = null
    override var defaultDictationCustomAttribute3: String? = null
    override var defaultDictationCustomAttribute4: String? = null
    override var defaultDictationCustomAttribute5: String? = null
    override var defaultDictationComment: String? = null
    override var showDeveloperOptions: Boolean = false
    override var useFileAsRecorderInput: Boolean = false
    /**
     * Starts empty and is not checked against useFileAsRecorderInput. Setting that flag alone
     * leaves this path blank.
     */
    override var recorderInputFilePath: String = ""
    /**
     * Starts at zero, and the setter accepts any Int, negatives included.
     */
    override var recorderInputFileIterationCount: Int = 0
    override var isRecorderEditModeLocked: Boolean = false
    /**
     * Nullable Int, so the absent case is null rather than a numeric code.
     */
    override var defaultEditRecorderMode: Int? = null
    override var prdmServerUrl: String? = null
    /**
     * Long holding 0L. The value carries no unit here, and nothing stops a negative value being
     * stored.
     */
    override var prdmServerRefreshInterval: Long = 0L
    override var purgeInterval: String? = null
    override var emailSendingEnabled: Boolean = false
    /**
     * The mandatory flags all start false, so none of the matching dictation fields reads as
     * required.
     */
    override var mandatoryWorktype: Boolean = false
    override var mandatoryBarcode: Boolean = false
    override var mandatoryCategory: Boolean = false
    override var mandatoryDepartment: Boolean = false
    override var mandatoryKeyword: Boolean = false
    override var mandatoryCustomAttribute1: Boolean = false
    override var mandatoryCustomAttribute2: Boolean = false
    override var mandatoryCustomAttribute3: Boolean = false
    override var mandatoryCustomAttribute4: Boolean = false
    override var mandatoryCustomAttribute5: Boolean = false
    override var mandatoryComment: Boolean = false
    /**
     * Each lock flag is stored on its own field, separate from the value or flag it sits beside.
     * Setting one does not change or block writes to the other, since the setters are plain field
     * assignments.
     */
    override var mandatoryBarcodeIsLocked: Boolean = false
    override var mandatoryCategoryIsLocked: Boolean = false
    override var mandatoryDepartmentIsLocked: Boolean = false
    override var mandatoryKeywordIsLocked: Boolean = false
    override var mandatoryCustomAttribute1IsLocked: Boolean = false
    override var mandatoryCustomAttribute2IsLocked: Boolean = false
    override var mandatoryCustomAttribute3IsLocked: Boolean = false
    override var mandatoryCustomAttribute4IsLocked: Boolean = false
    override var mandatoryCustomAttribute5IsLocked: Boolean = false
    override var mandatoryCommentIsLocked: Boolean = false
    override var mandatoryWorktypeIsLocked: Boolean = false
    override var preferredSpeechRecognitionLanguageCode: String? = null
    override var worktypesIsLocked: Boolean = false
    override var categoriesIsLocked: Boolean = false
    override var departmentsIsLocked: Boolean = false
    override var keywordsIsLocked: Boolean = false
    override var customAttributes1IsLocked: Boolean = false
    override var customAttributes2IsLocked: Boolean = false
    override var customAttributes3IsLocked: Boolean = false
    override var customAttributes4IsLocked: Boolean = false
    override var customAttributes5IsLocked: Boolean = false
    override var defaultBarcodeIsLocked: Boolean = false
    override var defaultCategoryIsLocked: Boolean = false
    override var defaultDepartmentIsLocked: Boolean = false
    override var defaultKeywordIsLocked: Boolean = false
    override var defaultCustomAttribute1IsLocked: Boolean = false
    override var defaultCustomAttribute2IsLocked: Boolean = false
    override var defaultCustomAttribute3IsLocked: Boolean = false
    override var defaultCustomAttribute4IsLocked: Boolean = false
    override var defaultCustomAttribute5IsLocked: Boolean = false
    /**
     * These flags only record a locked state. The object holds no matching values for them.
     */
    override var speechExecEnterpriseBaseUrlIsLocked: Boolean = false
    override var speechExecEnterpriseAuthorityUrlIsLocked: Boolean = false
    override var speechExecEnterpriseClientIdIsLocked: Boolean = false
    override var speechExecEnterpriseRedirectUrlIsLocked: Boolean = false
    override var speechExecEnterpriseUsernameIsLocked: Boolean = false
    override var barcodesIsLocked: Boolean = false
    /**
     * Custom attribute titles start null, like the default attribute values above.
     */
    override var customAttribute1title: String? = null
    override var customAttribute2title: String? = null
    override var customAttribute3title: String? = null
    override var customAttribute4title: String? = null
    override var customAttribute5title: String? = null
    override var seeOfflineSrLanguageList: String? = null
    override var commentsIsLocked: Boolean = false
    override var defaultCommentIsLocked: Boolean = false
    /**
     * Plain stored Boolean, starting false. No licence check is made when it is read or written.
     */
    override var isNuanceLicenced: Boolean = false
    override var preferredTypistIsLocked: Boolean = false
    override var alternativeTypistIsLocked: Boolean = false
    override var defaultWorktypeIsLocked: Boolean = false
    override var emailSendingEnabledIsLocked: Boolean = false
    override var prdmServerUrlIsLocked: Boolean = false
    override var prdmServerRefreshIntervalIsLocked: Boolean = false
    override var purgeIntervalIsLocked: Boolean = false
    /**
     * Unlike most nullable settings here, this one and the next start as an empty string rather
     * than null. A null check alone will not treat them as unset.
     */
    override var speechLiveConfiguredProperties: String? = ""
    override var seeLastUploadedDictationName: String? = ""
    /**
     * The only numeric setting with a non-zero start, at 5. The setter does not limit the range.
     */
    override var windingSpeed: Int = 5
    /**
     * Unlike the other mandatory flags, this one has no lock flag in this class.
     */
    override var mandatoryDueDate: Boolean = false
}
