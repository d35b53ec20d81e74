/*
 * Contract for a suspending use case, called like a function with no arguments or result.
 */
package start.usecase

interface ApplyMdmSettings {
    suspend operator fun invoke()
}
