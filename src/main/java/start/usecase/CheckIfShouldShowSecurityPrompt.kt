/*
 * Contract for a suspending, argument-free check that yields one Boolean result.
 */
package start.usecase

interface CheckIfShouldShowSecurityPrompt {

    suspend operator fun invoke(): Boolean
}
