/*
 * Copies a device-management configuration into dictation property suggestions, AppSettings and
 * SpeechExecEnterpriseSettings in one suspending pass. Suggestion lists for locked property types
 * are cleared first. Then each type's configured list is added, and default values, enterprise
 * connection values, lock flags and mandatory flags are written. Each default is then also added
 * as a single suggestion, before the email and PRDM server settings are stored. Most default and
 * connection values are written only when the config supplies a value or locks that setting, so an
 * unlocked empty value keeps what the user had. Lock and mandatory flags are copied
 * unconditionally, so each call replaces them all.
 */
package start.usecase

import valvitro.entity.DictationPropertyType
import valvitro.repository.PropertySuggestionsRepository
import login.identity.speechexecenterprise.SpeechExecEnterpriseSettings
import settings.entity.AppSettings
import util.audio.AudioFileRecorder
import util.config.DeviceManagementConfig

/**
 * Holds no state of its own: every result of invoke is a write to one of the three injected
 * objects.
 */
class DefaultApplyDeviceManagementConfig(
    private val propertySuggestionsRepository: PropertySuggestionsRepository,
    private val appSettings: AppSettings,
    private val speechExecEnterpriseSettings: SpeechExecEnterpriseSettings
) : ApplyDeviceManagementConfig {

    /**
     * Nothing here catches errors, so an exception from any repository or settings write stops the
     * remaining steps; this method undoes nothing, so earlier writes stay in place.
     */
    override suspend operator fun invoke(deviceManagementConfig: DeviceManagementConfig) {

        // Must run before the additions below: clearing for locked types happens first, so the
        // lists this call adds are never among what gets cleared.
        performPropertiesLockCheck(deviceManagementConfig)

        // Each type's configured list is added whether or not that type is locked. For unlocked
        // types nothing was cleared first, so these entries are added on top of whatever the
        // repository already holds for that type.
        propertySuggestionsRepository.addPropertySuggestions(
            type = DictationPropertyType.WORK_TYPE.id,
            values = deviceManagementConfig.workTypes
        )

        propertySuggestionsRepository.addPropertySuggestions(
            type = DictationPropertyType.CATEGORY.id,
            values = deviceManagementConfig.categories
        )

        propertySuggestionsRepository.addPropertySuggestions(
            type = DictationPropertyType.DEPARTMENT.id,
            values = deviceManagementConfig.departments
        )

        propertySuggestionsRepository.addPropertySuggestions(
            type = DictationPropertyType.KEYWORD.id,
            values = deviceManagementConfig.keywords
        )

        propertySuggestionsRepository.addPropertySuggestions(
            type = DictationPropertyType.BARCODE.id,
            values = deviceManagementConfig.barcodes
        )

        propertySuggestionsRepository.addPropertySuggestions(
            type = DictationPropertyType.CUSTOM_ATTRIBUTE_1.id,
            values = deviceManagementConfig.customAttributes1
        )

        propertySuggestionsRepository.addPropertySuggestions(
            type = DictationPropertyType.CUSTOM_ATTRIBUTE_2.id,
            values = deviceManagementConfig.customAttributes2
        )

        propertySuggestionsRepository.addPropertySuggestions(
            type = DictationPropertyType.CUSTOM_ATTRIBUTE_3.id,
            values = deviceManagementConfig.customAttributes3
        )

        propertySuggestionsRepository.addPropertySuggestions(
            type = DictationPropertyType.CUSTOM_ATTRIBUTE_4.id,
            values = deviceManagementConfig.customAttributes4
        )

        propertySuggestionsRepository.addPropertySuggestions(
            type = DictationPropertyType.CUSTOM_ATTRIBUTE_5.id,
            values = deviceManagementConfig.customAttributes5
        )

        propertySuggestionsRepository.addPropertySuggestions(
            type = DictationPropertyType.COMMENT.id,
            values = deviceManagementConfig.comments
        )

        // A default is written when the config gives a non-empty value or locks that default.
        // Example: "Memo" is written whether locked or not. Null or "" with the lock off leaves
        // the user's current default. Null or "" with the lock on overwrites it with that empty
        // value, forcing no default. The same rule is used for category, department, keyword,
        // barcode, the five custom attributes and comment.
        if (!deviceManagementConfig.defaultWorkType.isNullOrEmpty()
            || deviceManagementConfig.defaultWorkTypeIsLocked) {
            appSettings.defaultDictationWorkType = deviceManagementConfig.defaultWorkType
        }

        if (!deviceManagementConfig.defaultCategory.isNullOrEmpty()
            || deviceManagementConfig.defaultCategoryIsLocked) {
            appSettings.defaultDictationCategory = deviceManagementConfig.defaultCategory
        }

        if (!deviceManagementConfig.defaultDepartment.isNullOrEmpty()
            || deviceManagementConfig.defaultDepartmentIsLocked) {
            appSettings.defaultDictationDepartment = deviceManagementConfig.defaultDepartment
        }

        if (!deviceManagementConfig.defaultKeyword.isNullOrEmpty()
            || deviceManagementConfig.defaultKeywordIsLocked) {
            appSettings.defaultDictationKeyword = deviceManagementConfig.defaultKeyword
        }

        // Only a non-blank value replaces purgeInterval, and the lock flag plays no part. A blank
        // value therefore keeps the current interval even when deleteDictationsIsLocked is true;
        // that flag is stored separately below as purgeIntervalIsLocked.
        if (deviceManagementConfig.deleteDictations.isNotBlank()) {
            appSettings.purgeInterval = deviceManagementConfig.deleteDictations
        }

        // These five lock flags are copied as given, so a config that sends false for one unlocks
        // that field even if an earlier config locked it.
        appSettings.speechExecEnterpriseBaseUrlIsLocked = deviceManagementConfig.speechExecEnterpriseBaseUrlIsLocked
        appSettings.speechExecEnterpriseUsernameIsLocked = deviceManagementConfig.speechExecEnterpriseUsernameIsLocked
        appSettings.speechExecEnterpriseAuthorityUrlIsLocked = deviceManagementConfig.speechExecEnterpriseAuthorityUrlIsLocked
        appSettings.speechExecEnterpriseClientIdIsLocked = deviceManagementConfig.speechExecEnterpriseClientIdIsLocked
        appSettings.speechExecEnterpriseRedirectUrlIsLocked = deviceManagementConfig.speechExecEnterpriseRedirectUrlIsLocked

        // Same value-or-lock rule as the defaults, but tested with isNotBlank rather than
        // isNullOrEmpty. A value of "  " is skipped here unless locked, while the same "  " for a
        // default above counts as a value and is written.
        if (deviceManagementConfig.speechExecEnterpriseBaseUrl.isNotBlank()
            || deviceManagementConfig.speechExecEnterpriseBaseUrlIsLocked) {
            speechExecEnterpriseSettings.apiBaseUrl = deviceManagementConfig.speechExecEnterpriseBaseUrl
        }
        if (deviceManagementConfig.speechExecEnterpriseUsername.isNotBlank()
            || deviceManagementConfig.speechExecEnterpriseUsernameIsLocked) {
            speechExecEnterpriseSettings.username = deviceManagementConfig.speechExecEnterpriseUsername
        }
        if (deviceManagementConfig.speechExecEnterpriseAuthorityUrl.isNotBlank()
            || deviceManagementConfig.speechExecEnterpriseAuthorityUrlIsLocked) {
            speechExecEnterpriseSettings.appProxyAuthorityUrl = deviceManagementConfig.speechExecEnterpriseAuthorityUrl
        }
        if (deviceManagementConfig.speechExecEnterpriseClientId.isNotBlank()
            || deviceManagementConfig.speechExecEnterpriseClientIdIsLocked) {
            speechExecEnterpriseSettings.appProxyClientId = deviceManagementConfig.speechExecEnterpriseClientId
        }
        if (deviceManagementConfig.speechExecEnterpriseRedirectUrl.isNotBlank()
            || deviceManagementConfig.speechExecEnterpriseRedirectUrlIsLocked) {
            speechExecEnterpriseSettings.appProxyRedirectUrl = deviceManagementConfig.speechExecEnterpriseRedirectUrl
        }

        // From here through the security prompt flag every field is copied unconditionally,
        // replacing whatever an earlier config or the user set. On the AppSettings side, worktypes
        // and defaultWorktype are spelled with a lowercase t.
        appSettings.worktypesIsLocked = deviceManagementConfig.workTypesIsLocked
        appSettings.categoriesIsLocked = deviceManagementConfig.categoriesIsLocked
        appSettings.departmentsIsLocked = deviceManagementConfig.departmentsIsLocked
        appSettings.defaultDepartmentIsLocked = deviceManagementConfig.defaultDepartmentIsLocked
        appSettings.keywordsIsLocked = deviceManagementConfig.keywordsIsLocked
        appSettings.defaultKeywordIsLocked = deviceManagementConfig.defaultKeywordIsLocked
        appSettings.barcodesIsLocked = deviceManagementConfig.barcodesIsLocked
        appSettings.defaultBarcodeIsLocked = deviceManagementConfig.defaultBarcodeIsLocked
        appSettings.customAttributes1IsLocked = deviceManagementConfig.customAttributes1IsLocked
        appSettings.defaultCustomAttribute1IsLocked = deviceManagementConfig.defaultCustomAttribute1IsLocked
        appSettings.customAttributes2IsLocked = deviceManagementConfig.customAttributes2IsLocked
        appSettings.defaultCustomAttribute2IsLocked = deviceManagementConfig.defaultCustomAttribute2IsLocked
        appSettings.customAttributes3IsLocked = deviceManagementConfig.customAttributes3IsLocked
        appSettings.defaultCustomAttribute3IsLocked = deviceManagementConfig.defaultCustomAttribute3IsLocked
        appSettings.customAttributes4IsLocked = deviceManagementConfig.customAttributes4IsLocked
        appSettings.defaultCustomAttribute4IsLocked = deviceManagementConfig.defaultCustomAttribute4IsLocked
        appSettings.customAttributes5IsLocked = deviceManagementConfig.customAttributes5IsLocked
        appSettings.defaultCustomAttribute5IsLocked = deviceManagementConfig.defaultCustomAttribute5IsLocked
        appSettings.commentsIsLocked = deviceManagementConfig.commentsIsLocked
        appSettings.defaultCommentIsLocked = deviceManagementConfig.defaultCommentIsLocked
        appSettings.defaultWorktypeIsLocked = deviceManagementConfig.defaultWorkTypeIsLocked
        appSettings.defaultCategoryIsLocked = deviceManagementConfig.defaultCategoryIsLocked
        appSettings.prdmServerUrlIsLocked = deviceManagementConfig.prdmServerUrlIsLocked
        appSettings.prdmServerRefreshIntervalIsLocked = deviceManagementConfig.prdmServerRefreshIntervalIsLocked
        appSettings.purgeIntervalIsLocked = deviceManagementConfig.deleteDictationsIsLocked
        appSettings.emailSendingEnabledIsLocked = deviceManagementConfig.emailSendingEnabledIsLocked
        appSettings.mandatoryWorktypeIsLocked = deviceManagementConfig.mandatoryWorkTypeIsLocked
        appSettings.mandatoryCategoryIsLocked = deviceManagementConfig.mandatoryCategoryIsLocked
        appSettings.mandatoryDepartmentIsLocked = deviceManagementConfig.mandatoryDepartmentIsLocked
        appSettings.mandatoryKeywordIsLocked = deviceManagementConfig.mandatoryKeywordIsLocked
        appSettings.mandatoryBarcodeIsLocked = deviceManagementConfig.mandatoryBarcodeIsLocked
        appSettings.mandatoryCustomAttribute1IsLocked = deviceManagementConfig.mandatoryCustomAttribute1IsLocked
        appSettings.mandatoryCustomAttribute2IsLocked = deviceManagementConfig.mandatoryCustomAttribute2IsLocked
        appSettings.mandatoryCustomAttribute3IsLocked = deviceManagementConfig.mandatoryCustomAttribute3IsLocked
        appSettings.mandatoryCustomAttribute4IsLocked = deviceManagementConfig.mandatoryCustomAttribute4IsLocked
        appSettings.mandatoryCustomAttribute5IsLocked = deviceManagementConfig.mandatoryCustomAttribute5IsLocked
        appSettings.mandatoryCommentIsLocked = deviceManagementConfig.mandatoryCommentIsLocked
        // Mandatory values are copied even when their matching lock flag is false, so each call
        // resets every mandatory setting to the config's value.
        appSettings.mandatoryWorktype = deviceManagementConfig.mandatoryWorkType
        appSettings.mandatoryCategory = deviceManagementConfig.mandatoryCategory
        appSettings.mandatoryDepartment = deviceManagementConfig.mandatoryDepartment
        appSettings.mandatoryKeyword = deviceManagementConfig.mandatoryKeyword
        appSettings.mandatoryBarcode = deviceManagementConfig.mandatoryBarcode
        appSettings.mandatoryCustomAttribute1 = deviceManagementConfig.mandatoryCustomAttribute1
        appSettings.mandatoryCustomAttribute2 = deviceManagementConfig.mandatoryCustomAttribute2
        appSettings.mandatoryCustomAttribute3 = deviceManagementConfig.mandatoryCustomAttribute3
        appSettings.mandatoryCustomAttribute4 = deviceManagementConfig.mandatoryCustomAttribute4
        appSettings.mandatoryCustomAttribute5 = deviceManagementConfig.mandatoryCustomAttribute5
        appSettings.mandatoryComment = deviceManagementConfig.mandatoryComment
        // The config's pinBiometricsRequiredForAccess pair drives the showSecurityPromptOnAppStart
        // setting and its lock.
        appSettings.showSecurityPromptOnAppStart = deviceManagementConfig.pinBiometricsRequiredForAccess
        appSettings.showSecurityPromptOnAppStartIsLocked = deviceManagementConfig.pinBiometricsRequiredForAccessIsLocked

        // Same non-empty-or-locked rule as the earlier defaults, applied to barcode, the five
        // custom attributes and comment. The conditions read the config's lock flags, not
        // appSettings, so storing the lock flags above first does not change which defaults get
        // written.
        if (!deviceManagementConfig.defaultBarcode.isNullOrEmpty()
            || deviceManagementConfig.defaultBarcodeIsLocked) {
            appSettings.defaultDictationBarcode = deviceManagementConfig.defaultBarcode
        }

        if (!deviceManagementConfig.defaultCustomAttribute1.isNullOrEmpty()
            || deviceManagementConfig.defaultCustomAttribute1IsLocked) {
            appSettings.defaultDictationCustomAttribute1 = deviceManagementConfig.defaultCustomAttribute1
        }

        if (!deviceManagementConfig.defaultCustomAttribute2.isNullOrEmpty()
            || deviceManagementConfig.defaultCustomAttribute2IsLocked) {
            appSettings.defaultDictationCustomAttribute2 = deviceManagementConfig.defaultCustomAttribute2
        }

        if (!deviceManagementConfig.defaultCustomAttribute3.isNullOrEmpty()
            || deviceManagementConfig.defaultCustomAttribute3IsLocked) {
            appSettings.defaultDictationCustomAttribute3 = deviceManagementConfig.defaultCustomAttribute3
        }

        if (!deviceManagementConfig.defaultCustomAttribute4.isNullOrEmpty()
            || deviceManagementConfig.defaultCustomAttribute4IsLocked) {
            appSettings.defaultDictationCustomAttribute4 = deviceManagementConfig.defaultCustomAttribute4
        }

        if (!deviceManagementConfig.defaultCustomAttribute5.isNullOrEmpty()
            || deviceManagementConfig.defaultCustomAttribute5IsLocked) {
            appSettings.defaultDictationCustomAttribute5 = deviceManagementConfig.defaultCustomAttribute5
        }

        if (!deviceManagementConfig.defaultComment.isNullOrEmpty()
            || deviceManagementConfig.defaultCommentIsLocked) {
            appSettings.defaultDictationComment = deviceManagementConfig.defaultComment
        }

        // Looks up the configured mode name among AudioFileRecorder.Mode constants, ignoring case,
        // and stores the matching constant's id, not its name. A value differing only in letter
        // case from a constant's name still matches. A null or unmatched name finds nothing, so
        // the current setting is written back unchanged.
        appSettings.defaultEditRecorderMode = AudioFileRecorder.Mode.values()
            .find { it.name.equals(deviceManagementConfig.defaultEditRecorderMode, true) }?.id
            ?: appSettings.defaultEditRecorderMode

        // Copied as given, independent of whether a mode name matched above.
        appSettings.isRecorderEditModeLocked = deviceManagementConfig.isRecorderEditModeLocked

            // Each default value is also offered as a single suggestion of its type, whether or
            // not the matching block above wrote it to appSettings. Because this runs after the
            // lock-check clearing, these additions are not cleared by this call.
            propertySuggestionsRepository.addPropertySuggestion(
                type = DictationPropertyType.WORK_TYPE.id,
                value = deviceManagementConfig.defaultWorkType
            )
            propertySuggestionsRepository.addPropertySuggestion(
                type = DictationPropertyType.CATEGORY.id,
                value = deviceManagementConfig.defaultCategory
            )
            propertySuggestionsRepository.addPropertySuggestion(
                type = DictationPropertyType.DEPARTMENT.id,
                value = deviceManagementConfig.defaultDepartment
            )
            propertySuggestionsRepository.addPropertySuggestion(
                type = DictationPropertyType.KEYWORD.id,
                value = deviceManagementConfig.defaultKeyword
            )
            propertySuggestionsRepository.addPropertySuggestion(
                type = DictationPropertyType.BARCODE.id,
                value = deviceManagementConfig.defaultBarcode
            )
            propertySuggestionsRepository.addPropertySuggestion(
                type = DictationPropertyType.CUSTOM_ATTRIBUTE_1.id,
                value = deviceManagementConfig.defaultCustomAttribute1
            )
            propertySuggestionsRepository.addPropertySuggestion(
                type = DictationPropertyType.CUSTOM_ATTRIBUTE_2.id,
                value = deviceManagementConfig.defaultCustomAttribute2
            )
            propertySuggestionsRepository.addPropertySuggestion(
                type = DictationPropertyType.CUSTOM_ATTRIBUTE_3.id,
                value = deviceManagementConfig.defaultCustomAttribute3
            )
            propertySuggestionsRepository.addPropertySuggestion(
                type = DictationPropertyType.CUSTOM_ATTRIBUTE_4.id,
                value = deviceManagementConfig.defaultCustomAttribute4
            )
            propertySuggestionsRepository.addPropertySuggestion(
                type = DictationPropertyType.CUSTOM_ATTRIBUTE_5.id,
                value = deviceManagementConfig.defaultCustomAttribute5
            )
            propertySuggestionsRepository.addPropertySuggestion(
                type = DictationPropertyType.COMMENT.id,
                value = deviceManagementConfig.defaultComment
            )

        // Copied unconditionally, unlike the two PRDM server values below.
        appSettings.emailSendingEnabled = deviceManagementConfig.emailSendingEnabled

        // Zero means the config gives no interval: 0L keeps the stored value, while any other
        // number, negative included, replaces it. The prdmServerRefreshIntervalIsLocked flag
        // stored above has no effect on this choice.
        if (deviceManagementConfig.prdmServerRefreshInterval != 0L) {
            appSettings.prdmServerRefreshInterval = deviceManagementConfig.prdmServerRefreshInterval
        }

        // Only a non-blank URL is written. A blank one keeps the current URL even when
        // prdmServerUrlIsLocked is true, unlike the value-or-lock rule used for the enterprise
        // URLs.
        if (deviceManagementConfig.prdmServerUrl.isNotBlank()) {
            appSettings.prdmServerUrl = deviceManagementConfig.prdmServerUrl
        }
    }

    /**
     * Clears stored suggestions only for types whose list lock is set. Default-value locks such as
     * defaultWorkTypeIsLocked play no part here, so locking just a default leaves that type's
     * suggestions in place.
     */
    private fun performPropertiesLockCheck(deviceManagementConfig: DeviceManagementConfig) {
        if (deviceManagementConfig.workTypesIsLocked) {
            propertySuggestionsRepository
                .clearPropertySuggestion(type = DictationPropertyType.WORK_TYPE.id)
        }

        if (deviceManagementConfig.keywordsIsLocked) {
            propertySuggestionsRepository
                .clearPropertySuggestion(type = DictationPropertyType.KEYWORD.id)
        }

        if (deviceManagementConfig.categoriesIsLocked) {
            propertySuggestionsRepository
                .clearPropertySuggestion(type = DictationPropertyType.CATEGORY.id)
        }

        if (deviceManagementConfig.departmentsIsLocked) {
            propertySuggestionsRepository
                .clearPropertySuggestion(type = DictationPropertyType.DEPARTMENT.id)
        }

        if (deviceManagementConfig.barcodesIsLocked) {
            propertySuggestionsRepository
                .clearPropertySuggestion(type = DictationPropertyType.BARCODE.id)
        }

        if (deviceManagementConfig.customAttributes1IsLocked) {
            propertySuggestionsRepository
                .clearPropertySuggestion(type = DictationPropertyType.CUSTOM_ATTRIBUTE_1.id)
        }

        if (deviceManagementConfig.customAttributes2IsLocked) {
            propertySuggestionsRepository
                .clearPropertySuggestion(type = DictationPropertyType.CUSTOM_ATTRIBUTE_2.id)
        }

        if (deviceManagementConfig.customAttributes3IsLocked) {
            propertySuggestionsRepository
                .clearPropertySuggestion(type = DictationPropertyType.CUSTOM_ATTRIBUTE_3.id)
        }

        if (deviceManagementConfig.customAttributes4IsLocked) {
            propertySuggestionsRepository
                .clearPropertySuggestion(type = DictationPropertyType.CUSTOM_ATTRIBUTE_4.id)
        }

        if (deviceManagementConfig.customAttributes5IsLocked) {
            propertySuggestionsRepository
                .clearPropertySuggestion(type = DictationPropertyType.CUSTOM_ATTRIBUTE_5.id)
        }

        if (deviceManagementConfig.commentsIsLocked) {
            propertySuggestionsRepository
                .clearPropertySuggestion(type = DictationPropertyType.COMMENT.id)
        }
    }
}
