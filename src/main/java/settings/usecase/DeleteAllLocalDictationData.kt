/*
 * Contract for suspending deletion of local dictation data, reporting success as a Boolean.
 */
package settings.usecase

interface DeleteAllLocalDictationData {
    suspend operator fun invoke(): Boolean

}
