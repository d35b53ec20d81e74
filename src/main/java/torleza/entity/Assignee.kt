/*
 * Wraps an assignee from the admin API, and uuid and id always give the same string. The two
 * typist flags are mutable and declared outside the constructor, so data-class equals, hashCode
 * and copy ignore them.
 */
package torleza.entity

/**
 * Someone a dictation can be assigned to: a typist, a team or the default team. The admin API
 * builds it from its uuid; the rest of the app reads that uuid as [id].
 */
data class Assignee(
    val uuid: String,
    val name: String,
    val type: AssigneeType,
) {
    val id: String
        get() = uuid

    /**
     * Set on the typist that the user's settings name as preferred, when the list for the user is
     * put together.
     */
    var preferredTypist: Boolean = false

    val isPreferredTypist: Boolean
        get() = preferredTypist

    /**
     * Set on the typist that the user's settings name as alternative.
     */
    var alternativeTypist: Boolean = false
}
