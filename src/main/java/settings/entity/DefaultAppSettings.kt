/*
 * Exposes the application's preferences as typed Kotlin properties that read from and write to an
 * injected Settings key-value store. Each property maps to one string key from the companion
 * object and holds no state of its own, so every read goes back to the store. Non-null Booleans,
 * Ints and Strings pass a fallback to settings.get for keys that were never written. Nullable
 * properties go through private helpers that check exists first, so an absent key reads as null,
 * and that remove the key when null is assigned. Lock flags are stored as separate Booleans beside
 * the values they relate to, and no setter here checks them.
 */
package settings.entity

import util.environment.Settings

/**
 * Implements AppSettings by turning each property access into a Settings call. Callers choose the
 * store when they build this object, and the class keeps only that reference. Two instances built
 * on the same store therefore see each other's writes on their next read.
 */
class DefaultAppSettings(private val settings: Settings) : AppSettings {

    /**
     * Non-null Boolean properties follow this pattern: a key that was never written reads as the
     * literal fallback, here false, and the setter stores the value directly with put.
     */
    override var keepDisplayOnDuringRecording: Boolean
        get() = settings.get(KEY_KEEP_DISPLAY_ON_DURING_RECORDING, false)
        set(value) = settings.put(KEY_KEEP_DISPLAY_ON_DURING_RECORDING, value)

    /**
     * This is one of only two Boolean flags in this class whose fallback is true;
     * emailSendingEnabled is the other. A store that has never been written therefore reports
     * speech-to-text as enabled.
     */
    override var enableSpeechToText: Boolean
        get() = settings.get(KEY_ENABLE_SPEECH_TO_TEXT, true)
        set(value) = settings.put(KEY_ENABLE_SPEECH_TO_TEXT, value)

    /**
     * Nullable String properties use getStringKey and setStringKey. A key that was never written,
     * or was cleared by assigning null, reads back as null rather than as an empty string. The key
     * string behind this property names an assignee, not a typist, and existing stored values
     * depend on that exact text.
     */
    override var preferredTypistId: String?
        get() = getStringKey(KEY_PREFERRED_TYPIST_ID)
        set(value) = setStringKey(KEY_PREFERRED_TYPIST_ID, value)

    /**
     * Stored under its own key, apart from preferredTypistId. Nothing here compares the two, so
     * both can hold the same id.
     */
    override var alternativeTypistId: String?
        get() = getStringKey(KEY_ALTERNATIVE_TYPIST_ID)
        set(value) = setStringKey(KEY_ALTERNATIVE_TYPIST_ID, value)

    /**
     * The setter writes whatever it receives. It does not read
     * showSecurityPromptOnAppStartIsLocked, so callers that honour the lock must check it before
     * they assign.
     */
    override var showSecurityPromptOnAppStart: Boolean
        get() = settings.get(KEY_SHOW_SECURITY_PROMPT_ON_APP_START, false)
        set(value) = settings.put(KEY_SHOW_SECURITY_PROMPT_ON_APP_START, value)

    /**
     * Companion lock flag for the security prompt setting. Like every IsLocked property here, it
     * defaults to false when its key is absent.
     */
    override var showSecurityPromptOnAppStartIsLocked: Boolean
        get() = settings.get(KEY_SHOW_SECURITY_PROMPT_ON_APP_START_IS_LOCKED, false)
        set(value) = settings.put(KEY_SHOW_SECURITY_PROMPT_ON_APP_START_IS_LOCKED, value)

    /**
     * Read with an empty-string fallback and written directly with put. Unlike the nullable String
     * properties, it therefore cannot report that nothing was ever stored.
     */
    override var fileNameExistsSuffix: String
        get() = settings.get(KEY_FILE_NAME_EXISTS_SUFFIX, "")
        set(value) = settings.put(KEY_FILE_NAME_EXISTS_SUFFIX, value)

    /**
     * The default dictation values from here to defaultDictationWorkType are all nullable Strings
     * behind the same helpers. Assigning "A" stores "A" and reads back as "A". Assigning null
     * removes the key, and the next read returns null.
     */
    override var defaultDictationCategory: String?
        get() = getStringKey(DEFAULT_DICTATION_CATEGORY)
        set(value) = setStringKey(DEFAULT_DICTATION_CATEGORY, value)

    override var defaultDictationDepartment: String?
        get() = getStringKey(DEFAULT_DICTATION_DEPARTMENT)
        set(value) = setStringKey(DEFAULT_DICTATION_DEPARTMENT, value)

    override var defaultDictationKeyword: String?
        get() = getStringKey(DEFAULT_DICTATION_KEYWORD)
        set(value) = setStringKey(DEFAULT_DICTATION_KEYWORD, value)

    override var defaultDictationBarcode: String?
        get() = getStringKey(DEFAULT_DICTATION_BARCODE)
        set(value) = setStringKey(DEFAULT_DICTATION_BARCODE, value)

    /**
     * The five custom-attribute defaults each have their own key. The digit in the property name
     * matches the digit in the key string, so attribute 3 is never mixed up with attribute 1.
     */
    override var defaultDictationCustomAttribute1: String?
        get() = getStringKey(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1)
        set(value) = setStringKey(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1, value)

    override var defaultDictationCustomAttribute2: String?
        get() = getStringKey(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2)
        set(value) = setStringKey(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2, value)

    override var defaultDictationCustomAttribute3: String?
        get() = getStringKey(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3)
        set(value) = setStringKey(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3, value)

    override var defaultDictationCustomAttribute4: String?
        get() = getStringKey(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4)
        set(value) = setStringKey(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4, value)

    override var defaultDictationCustomAttribute5: String?
        get() = getStringKey(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5)
        set(value) = setStringKey(DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5, value)

    override var defaultDictationComment: String?
        get() = getStringKey(DEFAULT_DICTATION_COMMENT)
        set(value) = setStringKey(DEFAULT_DICTATION_COMMENT, value)

    override var defaultDictationWorkType: String?
        get() = getStringKey(DEFAULT_DICTATION_WORK_TYPE)
        set(value) = setStringKey(DEFAULT_DICTATION_WORK_TYPE, value)

    /**
     * Plain Boolean flag with a false fallback, read and written directly against the store.
     */
    override var showDeveloperOptions: Boolean
        get() = settings.get(SHOW_DEVELOPER_OPTIONS, false)
        set(value) = settings.put(SHOW_DEVELOPER_OPTIONS, value)

    /**
     * The getter reads with an empty-string fallback, while the setter goes through setStringKey.
     * Because the type is non-null, setStringKey always takes its put branch here, so this
     * property can never remove its key. A fresh store reads as "".
     */
    override var recorderInputFilePath: String
        get() = settings.get(RECORDER_INPUT_FILE_PATH, "")
        set(value) = setStringKey(RECORDER_INPUT_FILE_PATH, value)

    /**
     * False until it is written, so on a fresh store the recorder does not take its input from a
     * file.
     */
    override var useFileAsRecorderInput: Boolean
        get() = settings.get(USE_FILE_AS_RECORDER_INPUT, false)
        set(value) = settings.put(USE_FILE_AS_RECORDER_INPUT, value)

    /**
     * The Int fallback is 0 when the key is absent. Values are stored with put without any range
     * check, so negative counts are kept exactly as given.
     */
    override var recorderInputFileIterationCount: Int
        get() = settings.get(RECORDER_INPUT_FILE_ITERATION_COUNT, 0)
        set(value) = settings.put(RECORDER_INPUT_FILE_ITERATION_COUNT, value)

    /**
     * Lock flag for the recorder edit mode. It is stored on its own and is not consulted by the
     * setter of defaultEditRecorderMode.
     */
    override var isRecorderEditModeLocked: Boolean
        get() = settings.get(IS_RECORDER_EDIT_MODE_LOCKED, false)
        set(value) = settings.put(IS_RECORDER_EDIT_MODE_LOCKED, value)

    /**
     * Nullable Int through getIntKey and setIntKey. An absent key reads as null rather than 0, so
     * callers can tell "never chosen" apart from a stored mode of 0.
     */
    override var defaultEditRecorderMode: Int?
        get() = getIntKey(DEFAULT_RECORDER_EDIT_MODE)
        set(value) = setIntKey(DEFAULT_RECORDER_EDIT_MODE, value)

    /**
     * The URL is stored under a key whose string says ADDRESS, not URL. Any migration or
     * inspection of the store has to use that key text.
     */
    override var prdmServerUrl: String?
        get() = getStringKey(PRDM_SERVER_ADDRESS)
        set(value) = setStringKey(PRDM_SERVER_ADDRESS, value)

    /**
     * Returns 86400000 when the key has never been written. The setter passes a non-null Long to
     * setLongKey, which therefore always stores it, so once this property has been assigned the
     * fallback is no longer used.
     */
    override var prdmServerRefreshInterval: Long
        get() = settings.get(PRDM_SERVER_POLL_INTERVAL, 86400000L)
        set(value) = setLongKey(PRDM_SERVER_POLL_INTERVAL, value)

    /**
     * Kept as a nullable String under the DELETE_DICTATIONS key. Nothing in this class parses or
     * validates the interval text.
     */
    override var purgeInterval: String?
        get() = getStringKey(DELETE_DICTATIONS)
        set(value) = setStringKey(DELETE_DICTATIONS, value)

    /**
     * Second flag with a true fallback, so a fresh store reports email sending as enabled.
     */
    override var emailSendingEnabled: Boolean
        get() = settings.get(EMAIL_SENDING_ENABLED, true)
        set(value) = settings.put(EMAIL_SENDING_ENABLED, value)

    /**
     * The mandatory-field flags from here to mandatoryDueDate are independent Booleans with false
     * fallbacks. Setting one affects no other flag, and none of them checks its matching IsLocked
     * property.
     */
    override var mandatoryWorktype: Boolean
        get() = settings.get(MANDATORY_WORKTYPE, false)
        set(value) = settings.put(MANDATORY_WORKTYPE, value)

    override var mandatoryCategory: Boolean
        get() = settings.get(MANDATORY_CATEGORY, false)
        set(value) = settings.put(MANDATORY_CATEGORY, value)

    override var mandatoryDepartment: Boolean
        get() = settings.get(MANDATORY_DEPARTMENT, false)
        set(value) = settings.put(MANDATORY_DEPARTMENT, value)

    override var mandatoryBarcode: Boolean
        get() = settings.get(MANDATORY_BARCODE, false)
        set(value) = settings.put(MANDATORY_BARCODE, value)

    override var mandatoryComment: Boolean
        get() = settings.get(MANDATORY_COMMENT, false)
        set(value) = settings.put(MANDATORY_COMMENT, value)

    override var mandatoryCustomAttribute1: Boolean
        get() = settings.get(MANDATORY_CUSTOM_ATTRIBUTE_1, false)
        set(value) = settings.put(MANDATORY_CUSTOM_ATTRIBUTE_1, value)

    override var mandatoryCustomAttribute2: Boolean
        get() = settings.get(MANDATORY_CUSTOM_ATTRIBUTE_2, false)
        set(value) = settings.put(MANDATORY_CUSTOM_ATTRIBUTE_2, value)

    override var mandatoryCustomAttribute3: Boolean
        get() = settings.get(MANDATORY_CUSTOM_ATTRIBUTE_3, false)
        set(value) = settings.put(MANDATORY_CUSTOM_ATTRIBUTE_3, value)

    override var mandatoryCustomAttribute4: Boolean
        get() = settings.get(MANDATORY_CUSTOM_ATTRIBUTE_4, false)
        set(value) = settings.put(MANDATORY_CUSTOM_ATTRIBUTE_4, value)

    override var mandatoryCustomAttribute5: Boolean
        get() = settings.get(MANDATORY_CUSTOM_ATTRIBUTE_5, false)
        set(value) = settings.put(MANDATORY_CUSTOM_ATTRIBUTE_5, value)

    override var mandatoryDueDate: Boolean
        get() = settings.get(MANDATORY_DUE_DATE, false)
        set(value) = settings.put(MANDATORY_DUE_DATE, value)

    /**
     * Nullable language code: absent reads as null, and assigning null removes the stored code.
     */
    override var preferredSpeechRecognitionLanguageCode: String?
        get() = getStringKey(PREFERRED_SPEECH_RECOGNITION_LANGUAGE_CODE)
        set(value) = setStringKey(PREFERRED_SPEECH_RECOGNITION_LANGUAGE_CODE, value)

    /**
     * Same pattern as the other mandatory flags. Its position among the properties has no effect,
     * since each property only touches its own key.
     */
    override var mandatoryKeyword: Boolean
        get() = settings.get(MANDATORY_KEYWORD, false)
        set(value) = settings.put(MANDATORY_KEYWORD, value)

    /**
     * The lock flags for the enterprise connection fields from here to the username lock are
     * stored only as Booleans. Each one defaults to false, so every field counts as unlocked until
     * a flag is written.
     */
    override var speechExecEnterpriseBaseUrlIsLocked: Boolean
        get() = settings.get(SPEECH_EXEC_ENTERPRISE_BASE_URL_IS_LOCKED, false)
        set(value) = settings.put(SPEECH_EXEC_ENTERPRISE_BASE_URL_IS_LOCKED, value)

    override var speechExecEnterpriseAuthorityUrlIsLocked: Boolean
        get() = settings.get(SPEECH_EXEC_ENTERPRISE_AUTHORITY_URL_IS_LOCKED, false)
        set(value) = settings.put(SPEECH_EXEC_ENTERPRISE_AUTHORITY_URL_IS_LOCKED, value)

    override var speechExecEnterpriseClientIdIsLocked: Boolean
        get() = settings.get(SPEECH_EXEC_ENTERPRISE_CLIENT_ID_IS_LOCKED, false)
        set(value) = settings.put(SPEECH_EXEC_ENTERPRISE_CLIENT_ID_IS_LOCKED, value)

    override var speechExecEnterpriseRedirectUrlIsLocked: Boolean
        get() = settings.get(SPEECH_EXEC_ENTERPRISE_REDIRECT_URL_IS_LOCKED, false)
        set(value) = settings.put(SPEECH_EXEC_ENTERPRISE_REDIRECT_URL_IS_LOCKED, value)

    override var speechExecEnterpriseUsernameIsLocked: Boolean
        get() = settings.get(SPEECH_EXEC_ENTERPRISE_USERNAME_IS_LOCKED, false)
        set(value) = settings.put(SPEECH_EXEC_ENTERPRISE_USERNAME_IS_LOCKED, value)

    /**
     * The lock flags from here to defaultCategoryIsLocked cover value lists and their defaults. A
     * list lock and the lock on its default value use different keys, for example
     * KEYWORDS_IS_LOCKED and DEFAULT_KEYWORD_IS_LOCKED, so they can be set independently.
     */
    override var worktypesIsLocked: Boolean
        get() = settings.get(WORKTYPES_IS_LOCKED, false)
        set(value) = settings.put(WORKTYPES_IS_LOCKED, value)

    override var categoriesIsLocked: Boolean
        get() = settings.get(CATEGORIES_IS_LOCKED, false)
        set(value) = settings.put(CATEGORIES_IS_LOCKED, value)

    override var departmentsIsLocked: Boolean
        get() = settings.get(DEPARTMENTS_IS_LOCKED, false)
        set(value) = settings.put(DEPARTMENTS_IS_LOCKED, value)

    override var defaultDepartmentIsLocked: Boolean
        get() = settings.get(DEFAULT_DEPARTMENT_IS_LOCKED, false)
        set(value) = settings.put(DEFAULT_DEPARTMENT_IS_LOCKED, value)

    override var keywordsIsLocked: Boolean
        get() = settings.get(KEYWORDS_IS_LOCKED, false)
        set(value) = settings.put(KEYWORDS_IS_LOCKED, value)

    override var defaultKeywordIsLocked: Boolean
        get() = settings.get(DEFAULT_KEYWORD_IS_LOCKED, false)
        set(value) = settings.put(DEFAULT_KEYWORD_IS_LOCKED, value)

    override var barcodesIsLocked: Boolean
        get() = settings.get(BARCODES_IS_LOCKED, false)
        set(value) = settings.put(BARCODES_IS_LOCKED, value)

    override var defaultBarcodeIsLocked: Boolean
        get() = settings.get(DEFAULT_BARCODE_IS_LOCKED, false)
        set(value) = settings.put(DEFAULT_BARCODE_IS_LOCKED, value)

    /**
     * The custom-attribute list locks use keys spelled CUSTOM_ATTRIBUTES with an S, while the
     * default-value locks use CUSTOM_ATTRIBUTE without one. Both spellings have to be kept exactly
     * for stored values to be found again.
     */
    override var customAttributes1IsLocked: Boolean
        get() = settings.get(CUSTOM_ATTRIBUTES1_IS_LOCKED, false)
        set(value) = settings.put(CUSTOM_ATTRIBUTES1_IS_LOCKED, value)

    override var defaultCustomAttribute1IsLocked: Boolean
        get() = settings.get(DEFAULT_CUSTOM_ATTRIBUTE1_IS_LOCKED, false)
        set(value) = settings.put(DEFAULT_CUSTOM_ATTRIBUTE1_IS_LOCKED, value)

    override var customAttributes2IsLocked: Boolean
        get() = settings.get(CUSTOM_ATTRIBUTES2_IS_LOCKED, false)
        set(value) = settings.put(CUSTOM_ATTRIBUTES2_IS_LOCKED, value)

    override var defaultCustomAttribute2IsLocked: Boolean
        get() = settings.get(DEFAULT_CUSTOM_ATTRIBUTE2_IS_LOCKED, false)
        set(value) = settings.put(DEFAULT_CUSTOM_ATTRIBUTE2_IS_LOCKED, value)

    override var customAttributes3IsLocked: Boolean
        get() = settings.get(CUSTOM_ATTRIBUTES3_IS_LOCKED, false)
        set(value) = settings.put(CUSTOM_ATTRIBUTES3_IS_LOCKED, value)

    override var defaultCustomAttribute3IsLocked: Boolean
        get() = settings.get(DEFAULT_CUSTOM_ATTRIBUTE3_IS_LOCKED, false)
        set(value) = settings.put(DEFAULT_CUSTOM_ATTRIBUTE3_IS_LOCKED, value)

    override var customAttributes4IsLocked: Boolean
        get() = settings.get(CUSTOM_ATTRIBUTES4_IS_LOCKED, false)
        set(value) = settings.put(CUSTOM_ATTRIBUTES4_IS_LOCKED, value)

    override var defaultCustomAttribute4IsLocked: Boolean
        get() = settings.get(DEFAULT_CUSTOM_ATTRIBUTE4_IS_LOCKED, false)
        set(value) = settings.put(DEFAULT_CUSTOM_ATTRIBUTE4_IS_LOCKED, value)

    override var customAttributes5IsLocked: Boolean
        get() = settings.get(CUSTOM_ATTRIBUTES5_IS_LOCKED, false)
        set(value) = settings.put(CUSTOM_ATTRIBUTES5_IS_LOCKED, value)

    override var defaultCustomAttribute5IsLocked: Boolean
        get() = settings.get(DEFAULT_CUSTOM_ATTRIBUTE5_IS_LOCKED, false)
        set(value) = settings.put(DEFAULT_CUSTOM_ATTRIBUTE5_IS_LOCKED, value)

    override var commentsIsLocked: Boolean
        get() = settings.get(COMMENTS_IS_LOCKED, false)
        set(value) = settings.put(COMMENTS_IS_LOCKED, value)

    override var defaultCommentIsLocked: Boolean
        get() = settings.get(DEFAULT_COMMENT_IS_LOCKED, false)
        set(value) = settings.put(DEFAULT_COMMENT_IS_LOCKED, value)

    override var defaultWorktypeIsLocked: Boolean
        get() = settings.get(DEFAULT_WORKTYPE_IS_LOCKED, false)
        set(value) = settings.put(DEFAULT_WORKTYPE_IS_LOCKED, value)

    override var defaultCategoryIsLocked: Boolean
        get() = settings.get(DEFAULT_CATEGORY_IS_LOCKED, false)
        set(value) = settings.put(DEFAULT_CATEGORY_IS_LOCKED, value)

    /**
     * Lock flags for the server URL and its refresh interval. They are independent of each other
     * and of the values they relate to.
     */
    override var prdmServerUrlIsLocked: Boolean
        get() = settings.get(PRDM_SERVER_URL_IS_LOCKED, false)
        set(value) = settings.put(PRDM_SERVER_URL_IS_LOCKED, value)

    override var prdmServerRefreshIntervalIsLocked: Boolean
        get() = settings.get(PRDM_SERVER_REFRESH_INTERVAL_IS_LOCKED, false)
        set(value) = settings.put(PRDM_SERVER_REFRESH_INTERVAL_IS_LOCKED, value)

    /**
     * Backed by DELETE_DICTATIONS_IS_LOCKED, matching the DELETE_DICTATIONS key used by
     * purgeInterval rather than the property's own name.
     */
    override var purgeIntervalIsLocked: Boolean
        get() = settings.get(DELETE_DICTATIONS_IS_LOCKED, false)
        set(value) = settings.put(DELETE_DICTATIONS_IS_LOCKED, value)

    /**
     * Lock flag for emailSendingEnabled. It has a false fallback even though the setting it
     * relates to defaults to true.
     */
    override var emailSendingEnabledIsLocked: Boolean
        get() = settings.get(EMAIL_SENDING_ENABLED_IS_LOCKED, false)
        set(value) = settings.put(EMAIL_SENDING_ENABLED_IS_LOCKED, value)

    /**
     * The mandatory-field locks from here to mandatoryCustomAttribute5IsLocked mirror the
     * mandatory flags one for one. Their keys put no underscore before the digit, for example
     * MANDATORY_CUSTOM_ATTRIBUTE1_IS_LOCKED.
     */
    override var mandatoryWorktypeIsLocked: Boolean
        get() = settings.get(MANDATORY_WORKTYPE_IS_LOCKED, false)
        set(value) = settings.put(MANDATORY_WORKTYPE_IS_LOCKED, value)

    override var mandatoryCategoryIsLocked: Boolean
        get() = settings.get(MANDATORY_CATEGORY_IS_LOCKED, false)
        set(value) = settings.put(MANDATORY_CATEGORY_IS_LOCKED, value)

    override var mandatoryDepartmentIsLocked: Boolean
        get() = settings.get(MANDATORY_DEPARTMENT_IS_LOCKED, false)
        set(value) = settings.put(MANDATORY_DEPARTMENT_IS_LOCKED, value)

    override var mandatoryBarcodeIsLocked: Boolean
        get() = settings.get(MANDATORY_BARCODE_IS_LOCKED, false)
        set(value) = settings.put(MANDATORY_BARCODE_IS_LOCKED, value)

    override var mandatoryCommentIsLocked: Boolean
        get() = settings.get(MANDATORY_COMMENT_IS_LOCKED, false)
        set(value) = settings.put(MANDATORY_COMMENT_IS_LOCKED, value)

    override var mandatoryKeywordIsLocked: Boolean
        get() = settings.get(MANDATORY_KEYWORD_IS_LOCKED, false)
        set(value) = settings.put(MANDATORY_KEYWORD_IS_LOCKED, value)

    override var mandatoryCustomAttribute1IsLocked: Boolean
        get() = settings.get(MANDATORY_CUSTOM_ATTRIBUTE1_IS_LOCKED, false)
        set(value) = settings.put(MANDATORY_CUSTOM_ATTRIBUTE1_IS_LOCKED, value)

    override var mandatoryCustomAttribute2IsLocked: Boolean
        get() = settings.get(MANDATORY_CUSTOM_ATTRIBUTE2_IS_LOCKED, false)
        set(value) = settings.put(MANDATORY_CUSTOM_ATTRIBUTE2_IS_LOCKED, value)

    override var mandatoryCustomAttribute3IsLocked: Boolean
        get() = settings.get(MANDATORY_CUSTOM_ATTRIBUTE3_IS_LOCKED, false)
        set(value) = settings.put(MANDATORY_CUSTOM_ATTRIBUTE3_IS_LOCKED, value)

    override var mandatoryCustomAttribute4IsLocked: Boolean
        get() = settings.get(MANDATORY_CUSTOM_ATTRIBUTE4_IS_LOCKED, false)
        set(value) = settings.put(MANDATORY_CUSTOM_ATTRIBUTE4_IS_LOCKED, value)

    override var mandatoryCustomAttribute5IsLocked: Boolean
        get() = settings.get(MANDATORY_CUSTOM_ATTRIBUTE5_IS_LOCKED, false)
        set(value) = settings.put(MANDATORY_CUSTOM_ATTRIBUTE5_IS_LOCKED, value)

    /**
     * The typist lock properties drop "Id" from their names, but their keys keep it, as
     * PREFERRED_TYPIST_ID_IS_LOCKED and ALTERNATIVE_TYPIST_ID_IS_LOCKED.
     */
    override var preferredTypistIsLocked: Boolean
        get() = settings.get(PREFERRED_TYPIST_ID_IS_LOCKED, false)
        set(value) = settings.put(PREFERRED_TYPIST_ID_IS_LOCKED, value)

    override var alternativeTypistIsLocked: Boolean
        get() = settings.get(ALTERNATIVE_TYPIST_ID_IS_LOCKED, false)
        set(value) = settings.put(ALTERNATIVE_TYPIST_ID_IS_LOCKED, value)

    /**
     * Custom attribute titles are nullable Strings. A null title means no title has been stored,
     * which is different from a stored empty title.
     */
    override var customAttribute1title: String?
        get() = getStringKey(CUSTOM_ATTRIBUTE1_TITLE)
        set(value) = setStringKey(CUSTOM_ATTRIBUTE1_TITLE, value)

    override var customAttribute2title: String?
        get() = getStringKey(CUSTOM_ATTRIBUTE2_TITLE)
        set(value) = setStringKey(CUSTOM_ATTRIBUTE2_TITLE, value)

    override var customAttribute3title: String?
        get() = getStringKey(CUSTOM_ATTRIBUTE3_TITLE)
        set(value) = setStringKey(CUSTOM_ATTRIBUTE3_TITLE, value)

    override var customAttribute4title: String?
        get() = getStringKey(CUSTOM_ATTRIBUTE4_TITLE)
        set(value) = setStringKey(CUSTOM_ATTRIBUTE4_TITLE, value)

    override var customAttribute5title: String?
        get() = getStringKey(CUSTOM_ATTRIBUTE5_TITLE)
        set(value) = setStringKey(CUSTOM_ATTRIBUTE5_TITLE, value)

    /**
     * Stored as one nullable String. Any list structure inside it is left to the callers, since
     * this class neither splits nor joins it.
     */
    override var seeOfflineSrLanguageList: String?
        get() = getStringKey(SEE_OFFLINE_SR_LANGUAGE_LIST)
        set(value) = setStringKey(SEE_OFFLINE_SR_LANGUAGE_LIST, value)

    /**
     * Licence flag with a false fallback, so a fresh store reports no licence.
     */
    override var isNuanceLicenced: Boolean
        get() = settings.get(IS_NUANCE_LICENCED, false)
        set(value) = settings.put(IS_NUANCE_LICENCED, value)

    /**
     * Stored as one nullable String. Its format is defined by whoever writes it; this class only
     * stores it and returns it.
     */
    override var speechLiveConfiguredProperties: String?
        get() = getStringKey(SPEECHLIVE_CONFIGURED_PROPERTIES)
        set(value) = setStringKey(SPEECHLIVE_CONFIGURED_PROPERTIES, value)

    /**
     * Nullable String: reads as null until something stores a name, and assigning null clears it
     * again.
     */
    override var seeLastUploadedDictationName: String?
        get() = getStringKey(SEE_LAST_UPLOADED_DICTATION_NAME)
        set(value) = setStringKey(SEE_LAST_UPLOADED_DICTATION_NAME, value)

    /**
     * getIntKey returns null for an absent key, and the elvis operator turns that into 1. A stored
     * 0 is returned as 0, not 1, because only absence triggers the fallback. Since the type is
     * non-null, setIntKey always stores, so this property cannot return to the unset state.
     */
    override var windingSpeed: Int
        get() = getIntKey(WINDING_SPEED) ?: 1
        set(value) = setIntKey(WINDING_SPEED, value)

    /**
     * Checking exists before get lets an absent key come back as null instead of the fallback
     * passed to get. Every nullable String property depends on that difference.
     */
    private fun getStringKey(key: String): String? {
        return if (settings.exists(key)) {
            return settings.get(key, "")
        } else {
            null
        }
    }

    /**
     * Assigning null removes the key instead of storing a marker value. That keeps the round trip
     * consistent, because getStringKey then sees no key and returns null.
     */
    private fun setStringKey(key: String, value: String?) {
        if (value == null) {
            settings.remove(key)
        } else {
            settings.put(key, value)
        }
    }

    /**
     * Int counterpart of getStringKey. exists decides between null and the stored value, so the 0
     * passed as a fallback does not stand in for an absent key.
     */
    private fun getIntKey(key: String): Int? {
        return if (settings.exists(key)) {
            return settings.get(key, 0)
        } else {
            null
        }
    }

    /**
     * Int counterpart of setStringKey. null removes the key, so getIntKey returns null afterwards
     * and windingSpeed falls back to 1.
     */
    private fun setIntKey(key: String, value: Int?) {
        if (value == null) {
            settings.remove(key)
        } else {
            settings.put(key, value)
        }
    }

    /**
     * Long counterpart of getIntKey: null when the key is absent, otherwise the stored Long read
     * with a 0L fallback.
     */
    private fun getLongKey(key: String): Long? {
        return if (settings.exists(key)) {
            return settings.get(key, 0L)
        } else {
            null
        }
    }

    /**
     * Long counterpart of setIntKey. The setter of prdmServerRefreshInterval calls it with a
     * non-null value, so the remove branch is never reached from there.
     */
    private fun setLongKey(key: String, value: Long?) {
        if (value == null) {
            settings.remove(key)
        } else {
            settings.put(key, value)
        }
    }

    /**
     * These strings are the keys actually written to the store. Renaming a constant is harmless,
     * but changing its string makes any value saved under the old text unreachable. Every key
     * starts with "AppSettings.", which keeps them apart from other keys in the same store.
     */
    companion object {
        /**
         * Some key strings contain "KEY_" and some do not. Only the exact text matters to the
         * store, so the inconsistency must be kept as it is.
         */
        private const val KEY_KEEP_DISPLAY_ON_DURING_RECORDING = "AppSettings.KEY_KEEP_DISPLAY_ON_DURING_RECORDING"
        private const val KEY_ENABLE_SPEECH_TO_TEXT = "AppSettings.ENABLE_SPEECH_TO_TEXT"
        /**
         * The constant says TYPIST but its stored text says ASSIGNEE. Keep the string as it is, or
         * values already saved under it will be lost.
         */
        private const val KEY_PREFERRED_TYPIST_ID = "AppSettings.PREFERRED_ASSIGNEE_ID"
        private const val KEY_ALTERNATIVE_TYPIST_ID = "AppSettings.KEY_ALTERNATIVE_TYPIST_ID"
        private const val KEY_SHOW_SECURITY_PROMPT_ON_APP_START = "AppSettings.SHOW_SECURITY_PROMPT_ON_APP_START"
        private const val KEY_SHOW_SECURITY_PROMPT_ON_APP_START_IS_LOCKED = "AppSettings.SHOW_SECURITY_PROMPT_ON_APP_START_IS_LOCKED"
        private const val KEY_FILE_NAME_EXISTS_SUFFIX = "AppSettings.KEY_FILE_NAME_EXISTS_SUFFIX"
        private const val DEFAULT_DICTATION_CATEGORY = "AppSettings.DEFAULT_DICTATION_CATEGORY"
        private const val DEFAULT_DICTATION_DEPARTMENT = "AppSettings.DEFAULT_DICTATION_DEPARTMENT"
        private const val DEFAULT_DICTATION_KEYWORD = "AppSettings.DEFAULT_DICTATION_KEYWORD"
        private const val DEFAULT_DICTATION_BARCODE = "AppSettings.DEFAULT_DICTATION_BARCODE"
        private const val DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1 = "AppSettings.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_1"
        private const val DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2 = "AppSettings.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_2"
        private const val DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3 = "AppSettings.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_3"
        private const val DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4 = "AppSettings.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_4"
        private const val DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5 = "AppSettings.DEFAULT_DICTATION_CUSTOM_ATTRIBUTE_5"
        private const val DEFAULT_DICTATION_COMMENT = "AppSettings.DEFAULT_DICTATION_COMMENT"
        private const val DEFAULT_DICTATION_WORK_TYPE = "AppSettings.DEFAULT_DICTATION_WORK_TYPE"
        /**
         * Keys for the developer and recorder-input settings. RECORDER_INPUT_FILE_PATH is written
         * through setStringKey but read with a direct get.
         */
        private const val SHOW_DEVELOPER_OPTIONS = "AppSettings.SHOW_DEVELOPER_OPTIONS"
        private const val RECORDER_INPUT_FILE_PATH = "AppSettings.RECORDER_INPUT_FILE_PATH"
        private const val USE_FILE_AS_RECORDER_INPUT = "AppSettings.USE_FILE_AS_RECORDER_INPUT"
        private const val RECORDER_INPUT_FILE_ITERATION_COUNT = "AppSettings.RECORDER_INPUT_FILE_ITERATION_COUNT"

        /**
         * Keys for the recorder edit mode. The mode itself is stored as an Int and its lock as a
         * Boolean.
         */
        private const val IS_RECORDER_EDIT_MODE_LOCKED = "AppSettings.IS_RECORDER_EDIT_MODE_LOCKED"
        private const val DEFAULT_RECORDER_EDIT_MODE = "AppSettings.DEFAULT_RECORDER_EDIT_MODE"
        /**
         * The server URL and refresh interval are stored under ADDRESS and POLL_INTERVAL names,
         * which differ from the property names.
         */
        private const val PRDM_SERVER_ADDRESS = "AppSettings.PRDM_SERVER_ADDRESS"
        private const val PRDM_SERVER_POLL_INTERVAL = "AppSettings.PRDM_SERVER_POLL_INTERVAL"
        /**
         * Backs purgeInterval; its lock key, DELETE_DICTATIONS_IS_LOCKED, follows the same DELETE
         * naming.
         */
        private const val DELETE_DICTATIONS = "AppSettings.DELETE_DICTATIONS"
        private const val EMAIL_SENDING_ENABLED = "AppSettings.EMAIL_SENDING_ENABLED"
        /**
         * The mandatory-flag keys put an underscore before the digit, as
         * MANDATORY_CUSTOM_ATTRIBUTE_1, unlike the lock keys further down.
         */
        private const val MANDATORY_WORKTYPE = "AppSettings.MANDATORY_WORKTYPE"
        private const val MANDATORY_CATEGORY = "AppSettings.MANDATORY_CATEGORY"
        private const val MANDATORY_DEPARTMENT = "AppSettings.MANDATORY_DEPARTMENT"
        private const val MANDATORY_BARCODE = "AppSettings.MANDATORY_BARCODE"
        private const val MANDATORY_COMMENT = "AppSettings.MANDATORY_COMMENT"
        private const val MANDATORY_KEYWORD = "AppSettings.MANDATORY_KEYWORD"
        private const val MANDATORY_CUSTOM_ATTRIBUTE_1 = "AppSettings.MANDATORY_CUSTOM_ATTRIBUTE_1"
        private const val MANDATORY_CUSTOM_ATTRIBUTE_2 = "AppSettings.MANDATORY_CUSTOM_ATTRIBUTE_2"
        private const val MANDATORY_CUSTOM_ATTRIBUTE_3 = "AppSettings.MANDATORY_CUSTOM_ATTRIBUTE_3"
        private const val MANDATORY_CUSTOM_ATTRIBUTE_4 = "AppSettings.MANDATORY_CUSTOM_ATTRIBUTE_4"
        private const val MANDATORY_CUSTOM_ATTRIBUTE_5 = "AppSettings.MANDATORY_CUSTOM_ATTRIBUTE_5"
        private const val MANDATORY_DUE_DATE = "AppSettings.MANDATORY_DUE_DATE"
        private const val PREFERRED_SPEECH_RECOGNITION_LANGUAGE_CODE = "AppSettings.PREFERRED_SPEECH_RECOGNITION_LANGUAGE_CODE"
        /**
         * Keys for the enterprise connection fields and their locks, kept in pairs where both
         * exist.
         */
        private const val SPEECH_EXEC_ENTERPRISE_BASE_URL_IS_LOCKED = "AppSettings.SPEECH_EXEC_ENTERPRISE_BASE_URL_IS_LOCKED"
        private const val SPEECH_EXEC_ENTERPRISE_AUTHORITY_URL = "AppSettings.SPEECH_EXEC_ENTERPRISE_AUTHORITY_URL"
        private const val SPEECH_EXEC_ENTERPRISE_AUTHORITY_URL_IS_LOCKED = "AppSettings.SPEECH_EXEC_ENTERPRISE_AUTHORITY_URL_IS_LOCKED"
        private const val SPEECH_EXEC_ENTERPRISE_CLIENT_ID = "AppSettings.SPEECH_EXEC_ENTERPRISE_CLIENT_ID"
        private const val SPEECH_EXEC_ENTERPRISE_CLIENT_ID_IS_LOCKED = "AppSettings.SPEECH_EXEC_ENTERPRISE_CLIENT_ID_IS_LOCKED"
        private const val SPEECH_EXEC_ENTERPRISE_REDIRECT_URL = "AppSettings.SPEECH_EXEC_ENTERPRISE_REDIRECT_URL"
        private const val SPEECH_EXEC_ENTERPRISE_REDIRECT_URL_IS_LOCKED = "AppSettings.SPEECH_EXEC_ENTERPRISE_REDIRECT_URL_IS_LOCKED"
        private const val SPEECH_EXEC_ENTERPRISE_BASE_URL = "AppSettings.SPEECH_EXEC_ENTERPRISE_BASE_URL"
        private const val SPEECH_EXEC_ENTERPRISE_USERNAME = "AppSettings.SPEECH_EXEC_ENTERPRISE_USERNAME"
        private const val SPEECH_EXEC_ENTERPRISE_USERNAME_IS_LOCKED = "AppSettings.SPEECH_EXEC_ENTERPRISE_USERNAME_IS_LOCKED"
        /**
         * Keys for the list and default-value lock flags, one key per flag.
         */
        private const val WORKTYPES_IS_LOCKED = "AppSettings.WORKTYPES_IS_LOCKED"
        private const val CATEGORIES_IS_LOCKED = "AppSettings.CATEGORIES_IS_LOCKED"
        private const val DEPARTMENTS_IS_LOCKED = "AppSettings.DEPARTMENTS_IS_LOCKED"
        private const val DEFAULT_DEPARTMENT_IS_LOCKED = "AppSettings.DEFAULT_DEPARTMENT_IS_LOCKED"
        private const val KEYWORDS_IS_LOCKED = "AppSettings.KEYWORDS_IS_LOCKED"
        private const val DEFAULT_KEYWORD_IS_LOCKED = "AppSettings.DEFAULT_KEYWORD_IS_LOCKED"
        private const val BARCODES_IS_LOCKED = "AppSettings.BARCODES_IS_LOCKED"
        private const val DEFAULT_BARCODE_IS_LOCKED = "AppSettings.DEFAULT_BARCODE_IS_LOCKED"
        /**
         * The list-lock keys are spelled CUSTOM_ATTRIBUTES with an S, and the default-value locks
         * CUSTOM_ATTRIBUTE without one.
         */
        private const val CUSTOM_ATTRIBUTES1_IS_LOCKED = "AppSettings.CUSTOM_ATTRIBUTES1_IS_LOCKED"
        private const val DEFAULT_CUSTOM_ATTRIBUTE1_IS_LOCKED = "AppSettings.DEFAULT_CUSTOM_ATTRIBUTE1_IS_LOCKED"
        private const val CUSTOM_ATTRIBUTES2_IS_LOCKED = "AppSettings.CUSTOM_ATTRIBUTES2_IS_LOCKED"
        private const val DEFAULT_CUSTOM_ATTRIBUTE2_IS_LOCKED = "AppSettings.DEFAULT_CUSTOM_ATTRIBUTE2_IS_LOCKED"
        private const val CUSTOM_ATTRIBUTES3_IS_LOCKED = "AppSettings.CUSTOM_ATTRIBUTES3_IS_LOCKED"
        private const val DEFAULT_CUSTOM_ATTRIBUTE3_IS_LOCKED = "AppSettings.DEFAULT_CUSTOM_ATTRIBUTE3_IS_LOCKED"
        private const val CUSTOM_ATTRIBUTES4_IS_LOCKED = "AppSettings.CUSTOM_ATTRIBUTES4_IS_LOCKED"
        private const val DEFAULT_CUSTOM_ATTRIBUTE4_IS_LOCKED = "AppSettings.DEFAULT_CUSTOM_ATTRIBUTE4_IS_LOCKED"
        private const val CUSTOM_ATTRIBUTES5_IS_LOCKED = "AppSettings.CUSTOM_ATTRIBUTES5_IS_LOCKED"
        private const val DEFAULT_CUSTOM_ATTRIBUTE5_IS_LOCKED = "AppSettings.DEFAULT_CUSTOM_ATTRIBUTE5_IS_LOCKED"
        private const val COMMENTS_IS_LOCKED = "AppSettings.COMMENTS_IS_LOCKED"
        private const val DEFAULT_COMMENT_IS_LOCKED = "AppSettings.DEFAULT_COMMENT_IS_LOCKED"
        private const val DEFAULT_WORKTYPE_IS_LOCKED = "AppSettings.DEFAULT_WORKTYPE_IS_LOCKED"
        private const val DEFAULT_CATEGORY_IS_LOCKED = "AppSettings.DEFAULT_CATEGORY_IS_LOCKED"
        private const val DEFAULT_EDIT_RECORDER_MODE_IS_LOCKED = "AppSettings.DEFAULT_EDIT_RECORDER_MODE_IS_LOCKED"
        /**
         * Keys for the server URL and refresh interval locks, matching prdmServerUrlIsLocked and
         * prdmServerRefreshIntervalIsLocked.
         */
        private const val PRDM_SERVER_URL_IS_LOCKED = "AppSettings.PRDM_SERVER_URL_IS_LOCKED"
        private const val PRDM_SERVER_REFRESH_INTERVAL_IS_LOCKED = "AppSettings.PRDM_SERVER_REFRESH_INTERVAL_IS_LOCKED"
        /**
         * Key behind purgeIntervalIsLocked, named after the deletion setting rather than the purge
         * property.
         */
        private const val DELETE_DICTATIONS_IS_LOCKED = "AppSettings.DELETE_DICTATIONS_IS_LOCKED"
        private const val EMAIL_SENDING_ENABLED_IS_LOCKED = "AppSettings.EMAIL_SENDING_ENABLED_IS_LOCKED"
        /**
         * Keys for the mandatory-field locks, one per mandatory flag that has a lock property.
         */
        private const val MANDATORY_WORKTYPE_IS_LOCKED = "AppSettings.MANDATORY_WORKTYPE_IS_LOCKED"
        private const val MANDATORY_CATEGORY_IS_LOCKED = "AppSettings.MANDATORY_CATEGORY_IS_LOCKED"
        private const val MANDATORY_DEPARTMENT_IS_LOCKED = "AppSettings.MANDATORY_DEPARTMENT_IS_LOCKED"
        private const val MANDATORY_BARCODE_IS_LOCKED = "AppSettings.MANDATORY_BARCODE_IS_LOCKED"
        private const val MANDATORY_COMMENT_IS_LOCKED = "AppSettings.MANDATORY_COMMENT_IS_LOCKED"
        private const val MANDATORY_KEYWORD_IS_LOCKED = "AppSettings.MANDATORY_KEYWORD_IS_LOCKED"
        /**
         * These keys put no underscore before the digit, so MANDATORY_CUSTOM_ATTRIBUTE1_IS_LOCKED
         * and MANDATORY_CUSTOM_ATTRIBUTE_1 are separate entries in the store.
         */
        private const val MANDATORY_CUSTOM_ATTRIBUTE1_IS_LOCKED = "AppSettings.MANDATORY_CUSTOM_ATTRIBUTE1_IS_LOCKED"
        private const val MANDATORY_CUSTOM_ATTRIBUTE2_IS_LOCKED = "AppSettings.MANDATORY_CUSTOM_ATTRIBUTE2_IS_LOCKED"
        private const val MANDATORY_CUSTOM_ATTRIBUTE3_IS_LOCKED = "AppSettings.MANDATORY_CUSTOM_ATTRIBUTE3_IS_LOCKED"
        private const val MANDATORY_CUSTOM_ATTRIBUTE4_IS_LOCKED = "AppSettings.MANDATORY_CUSTOM_ATTRIBUTE4_IS_LOCKED"
        private const val MANDATORY_CUSTOM_ATTRIBUTE5_IS_LOCKED = "AppSettings.MANDATORY_CUSTOM_ATTRIBUTE5_IS_LOCKED"
        /**
         * Keys for the typist locks. They keep the ID suffix that the property names drop.
         */
        private const val PREFERRED_TYPIST_ID_IS_LOCKED = "AppSettings.PREFERRED_TYPIST_ID_IS_LOCKED"
        private const val ALTERNATIVE_TYPIST_ID_IS_LOCKED = "AppSettings.ALTERNATIVE_TYPIST_ID_IS_LOCKED"
        /**
         * Keys for the five custom attribute titles, numbered to match their properties.
         */
        private const val CUSTOM_ATTRIBUTE1_TITLE = "AppSettings.CUSTOM_ATTRIBUTE1_TITLE"
        private const val CUSTOM_ATTRIBUTE2_TITLE = "AppSettings.CUSTOM_ATTRIBUTE2_TITLE"
        private const val CUSTOM_ATTRIBUTE3_TITLE = "AppSettings.CUSTOM_ATTRIBUTE3_TITLE"
        private const val CUSTOM_ATTRIBUTE4_TITLE = "AppSettings.CUSTOM_ATTRIBUTE4_TITLE"
        private const val CUSTOM_ATTRIBUTE5_TITLE = "AppSettings.CUSTOM_ATTRIBUTE5_TITLE"
        /**
         * Keys for the remaining settings: the offline language list, the licence flag, the
         * configured properties, the last uploaded name and the winding speed.
         */
        private const val SEE_OFFLINE_SR_LANGUAGE_LIST = "AppSettings.SEE_OFFLINE_SR_LANGUAGE_LIST"
        private const val IS_NUANCE_LICENCED = "AppSettings.IS_NUANCE_LICENCED"
        private const val SPEECHLIVE_CONFIGURED_PROPERTIES = "AppSettings.SPEECHLIVE_CONFIGURED_PROPERTIES"
        private const val SEE_LAST_UPLOADED_DICTATION_NAME = "AppSettings.SEE_LAST_UPLOADED_DICTATION_NAME"
        /**
         * Read through getIntKey. The fallback of 1 is applied in the windingSpeed getter, not in
         * the store.
         */
        private const val WINDING_SPEED = "AppSettings.WINDING_SPEED"
    }
}
