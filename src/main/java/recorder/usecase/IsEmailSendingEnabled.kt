/*
 * Contract for a suspending check of whether email sending is enabled.
 */
package recorder.usecase

interface IsEmailSendingEnabled {
    suspend operator fun invoke(): Boolean
}
