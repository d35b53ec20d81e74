package valvitro.entity

/**
 * The value a property is being given from its suggestion list while that list is shown: the
 * values offered, the one picked, and the categories where the suggestions come grouped.
 */
class SelectedPropertyValue(
    val property: DictationProperty,
    var dataValues: List<String>,
    var selectedDataValue: String? = null,
    val categories: List<DictationPropertySuggestionCategory>? = null
)

/**
 * A named group of suggested values for a property; selectedDataValue is the one picked from it.
 */
class DictationPropertySuggestionCategory(
    val value: String,
    val dataValues: List<String>,
    var selectedDataValue: String? = null
)
