/*
 * Clears the four PRDM credential entries from the secure settings. It uses the same keys that
 * DefaultCheckAndApplyPrdmSettings reads, one removal after another, with no checks in between.
 */
package prdm.usecase

import util.environment.Settings

class DefaultDeletePrdmSecureValues(
    private val secureSettings: Settings
) : DeletePrdmSecureValues {

    override suspend operator fun invoke() {
        secureSettings.remove(DefaultCheckAndApplyPrdmSettings.PRDM_AUTHENTICATION_ENABLED)
        secureSettings.remove(DefaultCheckAndApplyPrdmSettings.PRDM_USERNAME_KEY)
        secureSettings.remove(DefaultCheckAndApplyPrdmSettings.PRDM_DOMAIN_KEY)
        secureSettings.remove(DefaultCheckAndApplyPrdmSettings.PRDM_PASSWORD_KEY)
    }
}
