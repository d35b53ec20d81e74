/*
 * Asks IdentityService whether the user's id is authenticated, then identifies the user for
 * analytics or resets analytics accordingly.
 */
package start.usecase

import kotlin.Pair
import login.entity.User
import login.identity.IdentityService
import login.usecase.IdentifyUserForAnalytics
import login.usecase.ResetUserForAnalytics
import util.Success

class DefaultCheckUserAuthenticated(
  private val identityService: IdentityService,
  private val identifyUserForAnalytics: IdentifyUserForAnalytics,
  private val resetUserForAnalytics: ResetUserForAnalytics
) : CheckUserAuthenticated {
  override suspend fun invoke(user: User): Pair<Boolean, Boolean> {
    val either = identityService.checkAuthenticated(user.id)
    // Any result that is not a Success counts as not authenticated rather than passing the failure
    // on.
    val authenticated = either is Success && either.value

    if (authenticated) {
      identifyUserForAnalytics(user)
    } else {
      resetUserForAnalytics()
    }

    // The second value of the pair is always false here.
    return authenticated to false
  }
}
