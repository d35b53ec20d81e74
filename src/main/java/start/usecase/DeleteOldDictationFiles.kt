/*
 * Contract for a suspending, no-argument use case, callable like a function.
 */
package start.usecase

fun interface DeleteOldDictationFiles {
    suspend operator fun invoke()
}
