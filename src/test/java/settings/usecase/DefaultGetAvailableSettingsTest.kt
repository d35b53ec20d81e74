/*
 * Checks how DefaultGetAvailableSettings builds grouped setting rows from the signed-in user,
 * stored settings and several remote sources. Each call maps groups to ordered rows. A signed-out
 * user gets only an information group, while a signed-in user's rows depend on the package and on
 * what the APIs return. Stored choices that no longer match the fetched options, such as a
 * language code or an assignee id, are cleared in settings while the rows are built. The language
 * list is fetched once per job instance and then reused.
 */
package settings.usecase

import androidx.test.core.app.ApplicationProvider
import util.nothingElse
import com.philips.dictation.speechlive.util.clientlibinternals.DataStoreSettings
import kotlinx.coroutines.runBlocking
import login.entity.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import recorder.usecase.GetSupportedSpeechRecognitionLanguages
import settings.entity.DefaultAppSettings
import settings.entity.MultipleChoiceOption
import settings.entity.SettingData
import settings.entity.SettingType
import settings.usecase.GetAvailableSettings.SettingGroup
import torleza.adminapi.AdminApi
import torleza.dictationapi.DictationApi
import torleza.entity.Assignee
import torleza.entity.AssigneeType
import torleza.entity.SpeechRecognitionLanguage
import torleza.entity.SubscriptionAndUserInfo
import util.Either
import util.Success
import util.config.FeatureFlagsConfig
import util.environment.EnvironmentInfo
import util.log.SilentLogger
import util.network.ApiError

@RunWith(RobolectricTestRunner::class)
class DefaultGetAvailableSettingsTest {

    private val appSettings = DefaultAppSettings(DataStoreSettings(ApplicationProvider.getApplicationContext()).apply { clear() })

    /** An implementation whose every member fails; the tests override only what the job reads. */
    private val info = SubscriptionAndUserInfo(
        true, 10.0, true, emptyList(), false, false, true, false, "", "", "", "", "", emptyList(), false, "", "", false, false
    )
    private val english = SpeechRecognitionLanguage("English", "en-US", "en", "US")
    private val german = SpeechRecognitionLanguage("Deutsch", "de-DE", "de", "DE")
    /**
     * Counts calls to the language source across the whole test instance, which is what lets a
     * test prove the list is fetched only once.
     */
    private var languageFetches = 0

    /**
     * Builds a new job around the given user. The DictationApi, EnvironmentInfo and
     * FeatureFlagsConfig fakes override only the members shown and send the rest to nothingElse.
     */
    private fun getAvailableSettings(user: User?) = DefaultGetAvailableSettings(
        appSettings,
        { user },
        object : DictationApi by nothingElse<DictationApi>() {
            override suspend fun getSubscriptionAndUserInfo(userId: String): Either<SubscriptionAndUserInfo, ApiError> = Success(info)
        },
        object : AdminApi {
            override suspend fun getAvailableAssigneesForAuthor(userId: String): Either<List<Assignee>, ApiError> =
                Success(listOf(Assignee("team-1", "Typing pool", AssigneeType.UNKNOWN)))
        },
        SilentLogger,
        object : EnvironmentInfo by nothingElse<EnvironmentInfo>() {
            override val isDoNotDisturbPermissionSupported = false
        },
        object : GetSupportedSpeechRecognitionLanguages {
            override suspend fun invoke(): List<SpeechRecognitionLanguage> {
                languageFetches++
                return listOf(english, german)
            }
        },
        object : FeatureFlagsConfig by nothingElse<FeatureFlagsConfig>() {
            override val isPrdmSettingEnabled = true
        }
    )

    /**
     * Only the package id varies between users, and it decides which rows a signed-in user gets.
     */
    private fun user(packageId: String) =
        User("author@example.invalid", "user-1", "eu", emptyList(), 1, "", "Author", packageId, false, "", true, "speechlive")

    @Test
    fun signedOutUsersGetOnlyTheInformationRows() = runBlocking {
        // With no user, the map holds only the UNAUTHENTICATED group, with these five rows in this
        // order.
        val settings = getAvailableSettings(null)()
        assertEquals(setOf(SettingGroup.UNAUTHENTICATED), settings.keys)
        assertEquals(
            listOf(SettingType.ABOUT, SettingType.HELP, SettingType.WHATS_NEW, SettingType.WHATS_COMING_UP, SettingType.PHILIPS_REMOTE_DEVICE_MANAGER),
            settings.getValue(SettingGroup.UNAUTHENTICATED).map { it.type }
        )
    }

    @Test
    fun anUnsupportedLanguageIsClearedAndTheLanguageListIsFetchedOnce() = runBlocking {
        // "fr-FR" is not among the fetched languages, which are en-US and de-DE.
        appSettings.preferredSpeechRecognitionLanguageCode = "fr-FR"
        val getAvailableSettings = getAvailableSettings(user("advancedbusinesspackage"))

        val first = getAvailableSettings().getValue(SettingGroup.DICTATION).first { it.type == SettingType.SPEECH_RECOGNITION_LANGUAGE }
        // Building the rows clears the unsupported code, and the language row shows no selection.
        assertNull(appSettings.preferredSpeechRecognitionLanguageCode)
        // Each option uses the language code as its id and the display name as its title.
        val options = listOf(MultipleChoiceOption("en-US", "English"), MultipleChoiceOption("de-DE", "Deutsch"))
        assertEquals(SettingData.MultipleChoice(null, options), first.data)

        appSettings.preferredSpeechRecognitionLanguageCode = "de-DE"
        // The same job instance is called again: "de-DE" now matches option 1, and the language
        // source has still been asked only once.
        val second = getAvailableSettings().getValue(SettingGroup.DICTATION).first { it.type == SettingType.SPEECH_RECOGNITION_LANGUAGE }
        assertEquals(SettingData.MultipleChoice(options[1], options), second.data)
        assertEquals(1, languageFetches)
    }

    @Test
    fun aPreferredAssigneeThatIsGoneIsResetAndBasicSubscriptionsGetNoAssigneeRow() = runBlocking {
        // "team-gone" is not in the assignee list, so the row shows a null name and the stored id
        // is cleared.
        appSettings.preferredTypistId = "team-gone"
        val pro = getAvailableSettings(user("advancedbusinesspackage"))().getValue(SettingGroup.DICTATION)
        assertEquals(SettingData.StringData(null), pro.first { it.type == SettingType.PREFERRED_ASSIGNEE }.data)
        assertNull(appSettings.preferredTypistId)

        appSettings.preferredTypistId = "team-1"
        // A stored id that matches an assignee shows that assignee's name, not its id.
        val named = getAvailableSettings(user("advancedbusinesspackage"))().getValue(SettingGroup.DICTATION)
        assertEquals(SettingData.StringData("Typing pool"), named.first { it.type == SettingType.PREFERRED_ASSIGNEE }.data)

        // A user on "smallbusinesspackage" gets no PREFERRED_ASSIGNEE row at all.
        val basic = getAvailableSettings(user("smallbusinesspackage"))().getValue(SettingGroup.DICTATION)
        assertEquals(emptyList<SettingType>(), basic.map { it.type }.filter { it == SettingType.PREFERRED_ASSIGNEE })
    }
}
