package torleza.dictationapi.speechlive.dto

import kotlinx.serialization.Serializable

/** Credit balances for one user. */
@Serializable
data class UserCreditInfoDto(
    val accountID: Int,
    val ndevsrMaxFreeCredit: Double,
    val ndevsrUsedFreeCredit: Double,
    val ndevsrMaxPurchasedCredit: Double,
    val isSRTrialMinutes: Double,
)
