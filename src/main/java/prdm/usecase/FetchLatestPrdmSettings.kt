/*
 * Declares a single suspending operation whose parameters all have defaults, so it can be called
 * with no arguments, and whose result is only success or failure.
 */
package prdm.usecase

import prdm.entity.PrdmServerRefreshInterval

/**
 * Fetch the latest settings from the PRDM server.
 */
internal interface FetchLatestPrdmSettings {
    suspend operator fun invoke(
        userAuthenticationEnabled: Boolean? = false,
        prdmUrl: String? = null,
        prdmServerRefreshInterval: PrdmServerRefreshInterval?= null,
        domain: String? = null,
        username: String? = null,
        password: String? = null,
        saveCredentialsOnFailedResult: Boolean = false
    ): Output

    /**
     * Both outcomes are singleton objects that carry no data, so callers can branch on the type
     * alone.
     */
    sealed class Output {
        object Success : Output()
        object Failure : Output()
    }
}
