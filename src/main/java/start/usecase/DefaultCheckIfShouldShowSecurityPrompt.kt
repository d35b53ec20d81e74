/*
 * Decides, on a transition to the foreground, whether to show the security prompt. Without a
 * current user it returns false. Otherwise it returns the showSecurityPromptOnAppStart setting,
 * logging which case applied.
 */
package start.usecase

import login.usecase.GetCurrentUser
import settings.entity.AppSettings
import util.log.Logger

class DefaultCheckIfShouldShowSecurityPrompt(
  private val getCurrentUser: GetCurrentUser,
  private val appSettings: AppSettings,
  private val logger: Logger
  ) : CheckIfShouldShowSecurityPrompt {

  override suspend fun invoke(): Boolean {
    val user = getCurrentUser()
    return when {
      // The user check comes first, so with no user the prompt setting is never read.
      user == null -> {
        logger.i("There is no current user, ignoring transition to foreground.")
        false
      }
      appSettings.showSecurityPromptOnAppStart -> {
        logger.i("Security prompt is enabled, showing prompt...")
        true
      }
      else -> {
        logger.i("Security prompt is disabled, ignoring transition to foreground.")
        false
      }
    }
  }
}
