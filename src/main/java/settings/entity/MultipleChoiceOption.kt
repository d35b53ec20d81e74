package settings.entity

/**
 * One choice of a multiple-choice setting: the stored [id] and the [name] shown to the user.
 * A data class, so options compare by value; the screens hand it around serialised with Gson.
 */
data class MultipleChoiceOption(
    val id: String,
    val name: String
)
