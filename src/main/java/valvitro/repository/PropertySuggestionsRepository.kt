/*
 * Declares operations to add, clear, delete and read suggestion strings grouped by an integer
 * property type.
 */
package valvitro.repository

interface PropertySuggestionsRepository {
  fun addPropertySuggestion(
    type: Int,
    value: String,
  )

  fun addPropertySuggestions(
    type: Int,
    values: List<String>,
  )

  fun clearPropertySuggestion(type: Int)

  fun deletePropertySuggestion(
    type: Int,
    value: String,
  )

  fun getPropertySuggestions(type: Int): List<String>
}
