/*
 * Checks that DefaultCheckIfShouldShowSecurityPrompt answers true only when a user is signed in
 * and the showSecurityPromptOnAppStart setting is on. Each case builds fresh app settings from a
 * map, plus a GetCurrentUser lambda that returns the given user or null.
 */
package start.usecase

import kotlinx.coroutines.runBlocking
import login.entity.Service
import login.entity.User
import login.usecase.GetCurrentUser
import org.junit.Assert.assertEquals
import org.junit.Test
import settings.entity.AppSettings
import util.log.SilentLogger
import util.propertyDouble

class DefaultCheckIfShouldShowSecurityPromptTest {

    private val user = User(
        "anna@clinic.test", "u1", "eu", listOf("author"), 7, "active", "Anna", "pro", false,
        "Clinic", true, Service.SPEECHLIVE.id
    )

    private fun decide(currentUser: User?, promptEnabled: Boolean): Boolean = runBlocking {
        val appSettings = propertyDouble<AppSettings>(mutableMapOf("showSecurityPromptOnAppStart" to promptEnabled))
        DefaultCheckIfShouldShowSecurityPrompt(GetCurrentUser { currentUser }, appSettings, SilentLogger)()
    }

    @Test
    fun promptNeedsBothASignedInUserAndTheSetting() {
        assertEquals(true, decide(user, promptEnabled = true))
        assertEquals(false, decide(user, promptEnabled = false))
        // With a null user, the setting alone is not enough.
        assertEquals(false, decide(null, promptEnabled = true))
    }
}
