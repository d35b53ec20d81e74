/*
 * Declares a suspending use case that is invoked like a function and returns a Boolean.
 */
package prdm.usecase

interface CheckAndApplyPrdmSettings {

    suspend operator fun invoke(): Boolean
}
