/*
 * Carries one account's free and purchased credit limits and its used free credit.
 */
package torleza.entity

data class UserCreditInfo(
        val accountId: Int,
        val maxFreeCredit: Double,
        val usedFreeCredit: Double,
        val maxPurchasedCredit: Double,
        val isSRTrialMinutes: Double
)
