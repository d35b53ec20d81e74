/*
 * Copies admin-defined dictation property options from the server into local settings and property
 * suggestions. Each call resolves the current user and fetches subscription and user info. A
 * successful result is kept in the instance and used by every later call. The call then compares
 * the ids saved by the previous run with the ids the server now sends. Ids that are gone get their
 * suggestions cleared and their locks released, and the new id list is saved. Each id the server
 * sends gets the admin list as its suggestions, a set lock and a cleared mandatory lock, and its
 * default is blanked when the admin list lacks it.
 */
package valvitro.usecase

import torleza.dictationapi.DictationApi
import torleza.entity.SubscriptionAndUserInfo
import valvitro.entity.DictationPropertyType
import valvitro.repository.PropertySuggestionsRepository
import login.usecase.GetCurrentUser
import settings.entity.AppSettings
import util.log.Logger

class DefaultCheckAndApplyAdminDefinedValviTro(private val getCurrentUser: GetCurrentUser, private val dictationApi: DictationApi, private val logger: Logger, private val propertySuggestionsRepository: PropertySuggestionsRepository, private val appSettings: AppSettings) :
    CheckAndApplyAdminDefinedValviTro {

    /**
     * Assigned only after a successful fetch and never reset here, so the first good response
     * serves this instance for every later call.
     */
    private var cachedSubscriptionAndUserInfo: SubscriptionAndUserInfo? = null

    /**
     * Used both to split the saved id string and to join the new one. Both sides must use the same
     * separator, or the next run parses the saved ids wrongly.
     */
    private val SEPERATOR = ","

    /**
     * Returns early, changing nothing, when there is no user or the fetch fails.
     */
    override suspend fun invoke() {
        logger.i("Checking and applying admin defined dictation properties.")

        val user = getCurrentUser()
        if (user == null) {
            logger.i("No current user set.")
            return
        }

        // A null result from getOrNull() means the fetch failed. Then nothing is changed, and the
        // next call tries again.
        if (cachedSubscriptionAndUserInfo == null) {
            cachedSubscriptionAndUserInfo = dictationApi.getSubscriptionAndUserInfo(user.id).getOrNull()
        }
        if (cachedSubscriptionAndUserInfo == null) {
            logger.i("Subscription and user info could not be fetched.")
            return
        }

        logger.i("admin defined values: cachedSubscriptionAndUserInfo: ${cachedSubscriptionAndUserInfo?.userPropertyOptions}")

        // Ids saved by the previous run. A piece that is not a number maps to null and is dropped
        // later, so "1,x,3" gives [1, null, 3]. If the setting is null, this list is null and
        // nothing is unlocked below.
        val speechLiveIds = appSettings.speechLiveConfiguredProperties?.split(SEPERATOR)?.map { it.toIntOrNull() }
        // userPropertyOptions is a list of maps keyed by property id; the keys of all maps are
        // merged. Missing info gives an empty list, which makes every saved id count as no longer
        // admin defined.
        val optionIds = cachedSubscriptionAndUserInfo?.userPropertyOptions?.flatMap { map -> map.keys } ?: emptyList()

        // Properties that were admin defined before but are no longer get unlocked again
        val globalSettingsThatAreUnlocked = speechLiveIds?.filter { id -> id !in optionIds }

        // For example, if the saved ids are 1 and 2 and the server now sends only 2, then only id
        // 1 has its suggestions cleared and its two locks released.
        globalSettingsThatAreUnlocked?.filterNotNull()?.forEach { id ->
            propertySuggestionsRepository.clearPropertySuggestion(id)

            // There is no else branch, so an id matching no property type only has its suggestions
            // cleared.
            when (id) {
                DictationPropertyType.WORK_TYPE.id -> {
                    appSettings.worktypesIsLocked = false
                    appSettings.mandatoryWorktypeIsLocked = false
                }
                DictationPropertyType.CATEGORY.id -> {
                    appSettings.categoriesIsLocked = false
                    appSettings.mandatoryCategoryIsLocked = false
                }
                DictationPropertyType.DEPARTMENT.id -> {
                    appSettings.departmentsIsLocked = false
                    appSettings.mandatoryDepartmentIsLocked = false
                }
                DictationPropertyType.BARCODE.id -> {
                    appSettings.barcodesIsLocked = false
                    appSettings.mandatoryBarcodeIsLocked = false
                }
                DictationPropertyType.KEYWORD.id -> {
                    appSettings.keywordsIsLocked = false
                    appSettings.mandatoryKeywordIsLocked = false
                }
                DictationPropertyType.CUSTOM_ATTRIBUTE_1.id -> {
                    appSettings.customAttributes1IsLocked = false
                    appSettings.mandatoryCustomAttribute1IsLocked = false
                }
                DictationPropertyType.CUSTOM_ATTRIBUTE_2.id -> {
                    appSettings.customAttributes2IsLocked = false
                    appSettings.mandatoryCustomAttribute2IsLocked = false
                }
                DictationPropertyType.CUSTOM_ATTRIBUTE_3.id -> {
                    appSettings.customAttributes3IsLocked = false
                    appSettings.mandatoryCustomAttribute3IsLocked = false
                }
                DictationPropertyType.CUSTOM_ATTRIBUTE_4.id -> {
                    appSettings.customAttributes4IsLocked = false
                    appSettings.mandatoryCustomAttribute4IsLocked = false
                }
                DictationPropertyType.CUSTOM_ATTRIBUTE_5.id -> {
                    appSettings.customAttributes5IsLocked = false
                    appSettings.mandatoryCustomAttribute5IsLocked = false
                }
                DictationPropertyType.COMMENT.id -> {
                    appSettings.commentsIsLocked = false
                    appSettings.mandatoryCommentIsLocked = false
                }
            }
        }

        // Saved before the emptiness check below. When the server sends no options, the saved list
        // is cleared too, and a later run has nothing to unlock again.
        appSettings.speechLiveConfiguredProperties = optionIds.joinToString(SEPERATOR)

        // This checks only that the list of maps is non-empty. A list that holds only empty maps
        // passes, and the loop below then does nothing.
        cachedSubscriptionAndUserInfo?.userPropertyOptions?.let { map ->
            if (map.isEmpty() == true) {
                logger.i("No admin defined values are set.")
                return
            }
        } ?: run {
            logger.i("No admin defined values are set.")
            return
        }

        // Every branch below follows the same pattern. It replaces the suggestions, blanks a
        // default that is not in the admin list, sets the list lock and clears the mandatory lock.
        cachedSubscriptionAndUserInfo?.userPropertyOptions?.forEach { map ->
            map.entries.forEach { entry ->

                when (entry.key) {
                    DictationPropertyType.WORK_TYPE.id -> {
                        clearAndApplyAdminSuggestions(entry.key, entry.value)

                        // Exact, case-sensitive string match. With the admin list ["A", "B"], a
                        // saved default of "a" or "C" is cleared.
                        if (entry.value.contains(appSettings.defaultDictationWorkType) == false) {
                            appSettings.defaultDictationWorkType = ""
                        }
                        appSettings.worktypesIsLocked = true
                        appSettings.mandatoryWorktypeIsLocked = false
                    }
                    DictationPropertyType.CATEGORY.id -> {
                        clearAndApplyAdminSuggestions(entry.key, entry.value)

                        if(entry.value.contains(appSettings.defaultDictationCategory) == false) {
                            appSettings.defaultDictationCategory = ""
                        }
                        appSettings.categoriesIsLocked = true
                        appSettings.mandatoryCategoryIsLocked = false
                    }
                    DictationPropertyType.DEPARTMENT.id -> {
                        clearAndApplyAdminSuggestions(entry.key, entry.value)

                        if(entry.value.contains(appSettings.defaultDictationDepartment) == false) {
                            appSettings.defaultDictationDepartment = ""
                        }
                        appSettings.departmentsIsLocked = true
                        appSettings.mandatoryDepartmentIsLocked = false
                    }
                    DictationPropertyType.BARCODE.id -> {
                        clearAndApplyAdminSuggestions(entry.key, entry.value)

                        if(entry.value.contains(appSettings.defaultDictationBarcode) == false) {
                            appSettings.defaultDictationBarcode = ""
                        }
                        appSettings.barcodesIsLocked = true
                        appSettings.mandatoryBarcodeIsLocked = false
                    }
                    DictationPropertyType.KEYWORD.id -> {
                        clearAndApplyAdminSuggestions(entry.key, entry.value)

                        if(entry.value.contains(appSettings.defaultDictationKeyword) == false) {
                            appSettings.defaultDictationKeyword = ""
                        }
                        appSettings.keywordsIsLocked = true
                        appSettings.mandatoryKeywordIsLocked = false
                    }
                    DictationPropertyType.CUSTOM_ATTRIBUTE_1.id -> {
                        clearAndApplyAdminSuggestions(entry.key, entry.value)

                        if(entry.value.contains(appSettings.defaultDictationCustomAttribute1) == false) {
                            appSettings.defaultDictationCustomAttribute1 = ""
                        }
                        appSettings.customAttributes1IsLocked = true
                        appSettings.mandatoryCustomAttribute1IsLocked = false
                    }
                    DictationPropertyType.CUSTOM_ATTRIBUTE_2.id -> {
                        clearAndApplyAdminSuggestions(entry.key, entry.value)

                        if(entry.value.contains(appSettings.defaultDictationCustomAttribute2) == false) {
                            appSettings.defaultDictationCustomAttribute2 = ""
                        }
                        appSettings.customAttributes2IsLocked = true
                        appSettings.mandatoryCustomAttribute2IsLocked = false
                    }
                    DictationPropertyType.CUSTOM_ATTRIBUTE_3.id -> {
                        clearAndApplyAdminSuggestions(entry.key, entry.value)

                        if(entry.value.contains(appSettings.defaultDictationCustomAttribute3) == false) {
                            appSettings.defaultDictationCustomAttribute3 = ""
                        }
                        appSettings.customAttributes3IsLocked = true
                        appSettings.mandatoryCustomAttribute3IsLocked = false
                    }
                    DictationPropertyType.CUSTOM_ATTRIBUTE_4.id -> {
                        clearAndApplyAdminSuggestions(entry.key, entry.value)

                        if(entry.value.contains(appSettings.defaultDictationCustomAttribute4) == false) {
                            appSettings.defaultDictationCustomAttribute4 = ""
                        }
                        appSettings.customAttributes4IsLocked = true
                        appSettings.mandatoryCustomAttribute4IsLocked = false
                    }
                    DictationPropertyType.CUSTOM_ATTRIBUTE_5.id -> {
                        clearAndApplyAdminSuggestions(entry.key, entry.value)

                        if(entry.value.contains(appSettings.defaultDictationCustomAttribute5) == false) {
                            appSettings.defaultDictationCustomAttribute5 = ""
                        }
                        appSettings.customAttributes5IsLocked = true
                        appSettings.mandatoryCustomAttribute5IsLocked = false
                    }
                    DictationPropertyType.COMMENT.id -> {
                        clearAndApplyAdminSuggestions(entry.key, entry.value)

                        if(entry.value.contains(appSettings.defaultDictationComment) == false) {
                            appSettings.defaultDictationComment = ""
                        }
                        appSettings.commentsIsLocked = true
                        appSettings.mandatoryCommentIsLocked = false
                    }
                }
            }
        }
    }

    /**
     * Clears before adding, so the stored suggestions for the key start from an empty set before
     * the admin list is added.
     */
    private fun clearAndApplyAdminSuggestions(key: Int, list: List<String>) {
        propertySuggestionsRepository.clearPropertySuggestion(key)
        propertySuggestionsRepository.addPropertySuggestions(key, list)
        logger.i("Cleared old value of DictationPropertyType with id: $key and applied admin defined.")
    }
}
