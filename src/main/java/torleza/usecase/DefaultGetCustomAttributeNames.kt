/*
 * Syncs the five custom attribute titles in AppSettings with the labels the dictation API returns
 * for the current user. When the feature flag is off, all five titles are blanked and nothing is
 * fetched; a missing user or a failed API call returns early and leaves the stored titles as they
 * were.
 */
package torleza.usecase

import torleza.dictationapi.DictationApi
import login.usecase.GetCurrentUser
import settings.entity.AppSettings
import util.config.FeatureFlagsConfig
import util.log.Logger

/**
 * GetCustomAttributeNames implementation.
 */
class DefaultGetCustomAttributeNames(
  private val logger: Logger,
  private val getCurrentUser: GetCurrentUser,
  private val dictationApi: DictationApi,
  private val appSettings: AppSettings,
  private val featureFlagsConfig: FeatureFlagsConfig
) : GetCustomAttributeNames {

  override suspend operator fun invoke() {
    logger.i("Getting custom attribute names...")

    // Titles are blanked here rather than left alone, so labels saved while the flag was on do not
    // carry over once it is off.
    if (featureFlagsConfig.isCustomDictationPropertyDisplayNameEnabled.not()) {
      logger.i("Custom dictation property display name feature is disabled")

      // Clear attribute labels
      appSettings.customAttribute1title = ""
      appSettings.customAttribute2title = ""
      appSettings.customAttribute3title = ""
      appSettings.customAttribute4title = ""
      appSettings.customAttribute5title = ""

      return
    }

    // Get current user
    val user = getCurrentUser()
    if (user == null) {
      logger.w("Could not get current user")
      return
    }

    // Get subscription and user details from API
    val result = dictationApi.getSubscriptionAndUserInfo(user.id).getOrNull()

    // getOrNull turns an API failure into null, so a failed call and an absent result take this
    // same early exit.
    if (result == null) {
      logger.w("Could not get subscription and user info")
      return
    }

    // Save attribute labels to settings
    appSettings.customAttribute1title = result.custom1Label
    appSettings.customAttribute2title = result.custom2Label
    appSettings.customAttribute3title = result.custom3Label
    appSettings.customAttribute4title = result.custom4Label
    appSettings.customAttribute5title = result.custom5Label
  }
}
