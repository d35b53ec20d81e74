/*
 * Picks the registry's identity service for a login service: enterprise for SPEECHEXEC_ENTERPRISE,
 * SpeechLive otherwise.
 */
package di

import login.entity.Service
import login.identity.IdentityService

internal suspend fun currentIdentityService(service: Service, registry: DefaultComponentRegistry): IdentityService {
    return if (service == Service.SPEECHEXEC_ENTERPRISE) {
        registry.speechExecEnterpriseIdentityService
    } else {
        registry.speechLiveIdentityService
    }
}
