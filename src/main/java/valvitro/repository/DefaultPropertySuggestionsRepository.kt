/*
 * Keeps lists of suggested values, grouped by an integer property type, as one JSON string in
 * settings. Every operation loads the whole map with getAllSuggestions, changes it, and writes all
 * of it back with saveAllSuggestions, so each call sees the last saved string. Deleting a value
 * also clears the matching default in appSettings.
 */
package valvitro.repository

import valvitro.entity.DictationPropertyType.*
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import settings.entity.AppSettings
import util.environment.Settings
import util.log.Logger

class DefaultPropertySuggestionsRepository(
  private val settings: Settings,
  private val appSettings: AppSettings,
  private val logger: Logger,
): PropertySuggestionsRepository {
  val suggestions: MutableMap<String, MutableList<String>> = mutableMapOf()

  /**
   * Appends value to the end of its type's list unless it is already present, and creates the list
   * when the type is absent. An empty string returns without touching storage.
   */
  override fun addPropertySuggestion(
    type: Int,
    value: String,
  ) {
    if (value.isEmpty()) {
      return
    }
    val allSuggestions = getAllSuggestions()
    val list = allSuggestions.suggestions[type]
    if (list != null) {
      if (!list.contains(value)) {
        list.add(value)
      }
    } else {
      allSuggestions.suggestions[type] = mutableListOf(value)
    }
    saveAllSuggestions(allSuggestions)
  }

  override fun addPropertySuggestions(
    type: Int,
    values: List<String>,
  ) {
    // An empty values list returns before anything is loaded or saved.
    if (values.isEmpty()) {
      return
    }
    logger.i("type: $type values: $values")
    val allSuggestions = getAllSuggestions()
    val list = allSuggestions.suggestions[type]
    // removeAll drops every occurrence of each given value. For example, [a, b, c] with values [c,
    // ""] becomes [a, b] and then [c, a, b]. Unlike addPropertySuggestion, the given values end up
    // first.
    if (list != null) {
      // move the given values to the front, skipping empty ones
      list.removeAll(values)
      list.addAll(0, values.filter { it.isNotEmpty() })
    } else {
      allSuggestions.suggestions[type] = values.toMutableList()
    }
    logger.i("allsuggestions: $allSuggestions")
    saveAllSuggestions(allSuggestions)
  }

  /**
   * Empties the type's list but keeps its key, so it is stored as an empty array. It saves even
   * when the type was absent.
   */
  override fun clearPropertySuggestion(type: Int) {
    val allSuggestions = getAllSuggestions()
    allSuggestions.suggestions[type]?.clear()
    saveAllSuggestions(allSuggestions)
  }

  override fun deletePropertySuggestion(
    type: Int,
    value: String,
  ) {
    val allSuggestions = getAllSuggestions()
    // Only a type that already has a list is saved and checked against the defaults. The default
    // is cleared when it equals value, even if value was not in the list.
    allSuggestions.suggestions[type]?.let {
      it.remove(value)
      saveAllSuggestions(allSuggestions)

      // Each property type id maps to one default field in appSettings. An id matching none of
      // these branches leaves the defaults unchanged.
      if (type == WORK_TYPE.id) {
        if (value == appSettings.defaultDictationWorkType) {
          appSettings.defaultDictationWorkType = null
        }
      } else if (type == CATEGORY.id) {
        if (value == appSettings.defaultDictationCategory) {
          appSettings.defaultDictationCategory = null
        }
      } else if (type == DEPARTMENT.id) {
        if (value == appSettings.defaultDictationDepartment) {
          appSettings.defaultDictationDepartment = null
        }
      } else if (type == KEYWORD.id) {
        if (value == appSettings.defaultDictationKeyword) {
          appSettings.defaultDictationKeyword = null
        }
      } else if (type == BARCODE.id) {
        if (value == appSettings.defaultDictationBarcode) {
          appSettings.defaultDictationBarcode = null
        }
      } else if (type == CUSTOM_ATTRIBUTE_1.id) {
        if (value == appSettings.defaultDictationCustomAttribute1) {
          appSettings.defaultDictationCustomAttribute1 = null
        }
      } else if (type == CUSTOM_ATTRIBUTE_2.id) {
        if (value == appSettings.defaultDictationCustomAttribute2) {
          appSettings.defaultDictationCustomAttribute2 = null
        }
      } else if (type == CUSTOM_ATTRIBUTE_3.id) {
        if (value == appSettings.defaultDictationCustomAttribute3) {
          appSettings.defaultDictationCustomAttribute3 = null
        }
      } else if (type == CUSTOM_ATTRIBUTE_4.id) {
        if (value == appSettings.defaultDictationCustomAttribute4) {
          appSettings.defaultDictationCustomAttribute4 = null
        }
      } else if (type == CUSTOM_ATTRIBUTE_5.id) {
        if (value == appSettings.defaultDictationCustomAttribute5) {
          appSettings.defaultDictationCustomAttribute5 = null
        }
      } else if (type == COMMENT.id) {
        if (value == appSettings.defaultDictationComment) {
          appSettings.defaultDictationComment = null
        }
      }
    }
  }

  override fun getPropertySuggestions(type: Int): List<String> {
    // An absent type yields an empty list.
    return getAllSuggestions().suggestions[type] ?: listOf()
  }

  /**
   * An empty stored string means nothing has been saved yet and gives an empty map. A string that
   * does not decode as PropertySuggestions makes decodeFromString throw to the caller.
   */
  private fun getAllSuggestions(): PropertySuggestions {
    val json = settings.get(PROPERTY_SUGGESTIONS, "")
    return if (json.isEmpty()) {
      PropertySuggestions(mutableMapOf())
    } else {
      Json.decodeFromString<PropertySuggestions>(json)
    }
  }

  /**
   * Overwrites the entire stored string, so callers must pass the full map they loaded.
   */
  private fun saveAllSuggestions(suggestions: PropertySuggestions) {
    val str = Json.encodeToString(suggestions)
    settings.put(PROPERTY_SUGGESTIONS, str)
  }


  private companion object {
    @Deprecated(message = "")
    const val PROPERTY_SUGGESTIONS = "PROPERTY_SUGGESTIONS"
  }
}
