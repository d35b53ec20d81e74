/*
 * Suspending check with no arguments that returns a Boolean.
 */
package torleza.usecase

interface CheckIfDirectAssignmentForSpeechToTextEnabled {
    suspend operator fun invoke(): Boolean
}
