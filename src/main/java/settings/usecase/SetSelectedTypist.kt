/*
 * Contract storing a preferred or alternative typist id and reporting success as a Boolean.
 */
package settings.usecase

interface SetSelectedTypist {
    suspend operator fun invoke(typistId: String, isAlternative: Boolean): Boolean
}
