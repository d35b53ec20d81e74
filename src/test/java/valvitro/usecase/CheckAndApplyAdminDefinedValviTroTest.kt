/*
 * Runs the admin-defined settings use case once, with a signed-in user and a DictationApi that
 * fails every call. It then reads back the lock flag, the configured properties and the
 * suggestions from in-memory settings.
 */
package valvitro.usecase

import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import login.entity.User
import org.junit.Assert.assertEquals
import org.junit.Test
import settings.entity.DefaultAppSettings
import torleza.dictationapi.DictationApi
import util.Failure
import util.environment.InMemorySettings
import util.log.SilentLogger
import util.network.NetworkError
import valvitro.entity.DictationPropertyType
import valvitro.repository.DefaultPropertySuggestionsRepository

/**
 * When the admin's options cannot be fetched, the properties locked by the last run stay locked
 * with their suggestions.
 */
class CheckAndApplyAdminDefinedValviTroTest {

    @Test
    fun failedFetchKeepsTheAdminLocks() = runBlocking {
        // One settings store backs both appSettings and the suggestions repository, so both see
        // the state set up below.
        val settings = InMemorySettings()
        val appSettings = DefaultAppSettings(settings)
        val suggestions = DefaultPropertySuggestionsRepository(settings, appSettings, SilentLogger)
        val workType = DictationPropertyType.WORK_TYPE.id
        suggestions.addPropertySuggestions(workType, listOf("Letter"))
        appSettings.speechLiveConfiguredProperties = "$workType"
        appSettings.worktypesIsLocked = true
        // Every call on this api, whatever the method, returns Failure(NetworkError()), so each
        // fetch the use case makes fails.
        val api = Proxy.newProxyInstance(DictationApi::class.java.classLoader, arrayOf(DictationApi::class.java)) { _, _, _ ->
            Failure(NetworkError())
        } as DictationApi
        val user = User("u1@example.invalid", "u1", "", emptyList(), 0, "", "U1", "", false, "", true, "")

        DefaultCheckAndApplyAdminDefinedValviTro({ user }, api, SilentLogger, suggestions, appSettings)()

        // The lock flag and the configured properties are compared as one pair, so a failure shows
        // both.
        assertEquals(true to "$workType", appSettings.worktypesIsLocked to appSettings.speechLiveConfiguredProperties)
        assertEquals(listOf("Letter"), suggestions.getPropertySuggestions(workType))
    }
}
