/*
 * Covers several recorder use cases: which recording modes are offered, how the preferred mode is
 * saved and read back, and which actions follow a finished recording for the SPEECHLIVE and
 * enterprise variants. Settings live in a DataStoreSettings that is cleared at construction, so
 * each test starts empty. Robolectric supplies the application context that DataStoreSettings
 * needs. In the done-action tests, one DictationApi fake is passed to both the action use case and
 * the speech-to-text check, so both see the same account data.
 */
package recorder.usecase

import androidx.test.core.app.ApplicationProvider
import util.nothingElse
import com.philips.dictation.speechlive.util.clientlibinternals.DataStoreSettings
import kotlinx.coroutines.runBlocking
import login.entity.User
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import recorder.RecorderDoneAction.SEND_TO_SPEECH_TO_TEXT
import recorder.RecorderDoneAction.SEND_TO_TRANSCRIPTION_SERVICE
import recorder.RecorderDoneAction.SEND_TO_TRANSCRIPTIONIST
import org.robolectric.RobolectricTestRunner
import settings.entity.DefaultAppSettings
import torleza.dictationapi.DictationApi
import torleza.entity.Dictation
import torleza.entity.SubscriptionAndUserInfo
import torleza.entity.UserCreditInfo
import torleza.usecase.DefaultCheckIfSpeechToTextAvailable
import torleza.usecase.DefaultCheckIfTranscriptionServiceAvailable
import util.Either
import util.Failure
import util.Success
import util.audio.AudioFileRecorder.Mode
import util.config.FeatureFlagsConfig
import util.log.SilentLogger
import util.network.ApiError
import util.network.NetworkError

@RunWith(RobolectricTestRunner::class)
class RecorderModesAndDoneActionsTest {

    private val logger = SilentLogger
    private val appSettings = DefaultAppSettings(DataStoreSettings(ApplicationProvider.getApplicationContext()).apply { clear() })

    /**
     * Every flag is set explicitly and only the overwrite-and-delete-rest flag varies, so any
     * difference between the mode lists can come only from it.
     */
    private fun flags(overwriteAndDeleteRest: Boolean) = object : FeatureFlagsConfig {
        override val isSpeechExecEnterpriseLoginEnabled = false
        override val isDirectAssignmentForSpeechToTextEnabled = false
        override val isDictationFilesEncryptionEnabled = false
        override val isLogFilesEncryptionEnabled = false
        override val isAddingVideoAttachmentEnabled = false
        override val isPrdmSettingEnabled = false
        override val isOverwriteAndDeleteRestModeEnabled = overwriteAndDeleteRest
        override val isCustomDictationPropertyDisplayNameEnabled = false
        override val isAlternativeTypistEnabled = false
        override val isRecorderTrimEnabled = false
        override val isMultiSpeakerEnabled = false
        override val isApplicationInsightsAnalyticsEnabled = false
        override fun load() {}
    }

    @Test
    fun selectorOffersNoUnknownModeAndOverwriteAndDeleteRestOnlyWithItsFlag() {
        assertEquals(
            listOf(Mode.APPEND, Mode.INSERT, Mode.OVERWRITE, Mode.OVERWRITE_AND_DELETE_REST),
            DefaultGetRecorderModes(flags(true), logger)().sortedBy { it.id }
        )
        assertEquals(
            listOf(Mode.APPEND, Mode.INSERT, Mode.OVERWRITE),
            DefaultGetRecorderModes(flags(false), logger)().sortedBy { it.id }
        )
    }

    @Test
    fun savedModeIsReadBackAndUnsetOrUnknownFallsBackToAppend() = runBlocking {
        val get = GetPreferredRecorderModeFromSettings(logger, appSettings)
        val save = SavePreferredRecorderModeToSettings(appSettings, logger)

        // Nothing has been saved yet, so the mode falls back to APPEND.
        assertEquals(Mode.APPEND, get())

        save(Mode.OVERWRITE_AND_DELETE_REST)
        assertEquals(Mode.OVERWRITE_AND_DELETE_REST, get())

        // Saving UNKNOWN is accepted but reads back as APPEND, the same as an unset value.
        save(Mode.UNKNOWN)
        assertEquals(Mode.APPEND, get())
    }

    private val user = User("author@example.invalid", "user-1", "eu", emptyList(), 1, "", "Author", "", false, "", true, "speechlive")
    private val dictation = Dictation(
        "dict-1", 0, false, "user-1", "Author", "user-1", "Author", 0, false, false, "", 1, 0, 1, 1,
        "", "", "", "", "", "", "", "", "", "", "", "", "rec1.wav", 0, 0, 0, 1, 16000, 32000, 2, 16,
        null, "", "", 0, 0
    )

    /**
     * Only the first argument (transcription service) and the eighth (trial minutes) vary; every
     * other field is the same in every case.
     */
    private fun info(transcriptionService: Boolean, trialMinutes: Boolean) = SubscriptionAndUserInfo(
        transcriptionService, 10.0, true, emptyList(), false, false, true, trialMinutes, "", "", "", "", "", emptyList(), false, "", "", false, false
    )

    /**
     * A null info makes the subscription call fail with a NetworkError. Credit info always
     * succeeds, with 60.0 in its second field and usedMinutes in its third.
     */
    private fun api(info: SubscriptionAndUserInfo?, usedMinutes: Double = 0.0) = object : DictationApi by nothingElse<DictationApi>() {
        override suspend fun getSubscriptionAndUserInfo(userId: String): Either<SubscriptionAndUserInfo, ApiError> =
            if (info == null) Failure(NetworkError()) else Success(info)
        override suspend fun getUserCreditInfo(userId: String): Either<UserCreditInfo, ApiError> =
            Success(UserCreditInfo(1, 60.0, usedMinutes, 0.0, 0.0))
    }

    private fun speechLive(api: DictationApi) = GetSpeechLiveRecorderDoneActions({ user }, api,
        DefaultCheckIfTranscriptionServiceAvailable(logger), DefaultCheckIfSpeechToTextAvailable(logger, appSettings, api), logger)

    private fun enterprise(api: DictationApi) = GetSpeechExecEnterpriseRecorderDoneActions({ user }, api,
        DefaultCheckIfTranscriptionServiceAvailable(logger), DefaultCheckIfSpeechToTextAvailable(logger, appSettings, api), logger)

    @Test
    fun doneActionsFollowTheSubscriptionAndTrialMinutes() = runBlocking {
        // With the transcription service subscribed, all three actions are offered and no minute
        // count is reported.
        val all = speechLive(api(info(transcriptionService = true, trialMinutes = false)))(dictation)
        assertEquals(listOf(SEND_TO_TRANSCRIPTIONIST, SEND_TO_SPEECH_TO_TEXT, SEND_TO_TRANSCRIPTION_SERVICE), all.actions)
        assertEquals(null, all.minutes)

        // Without the service but with trial minutes, the transcription-service action is dropped
        // and the remaining minutes are 60 − 45 = 15.
        val trialLeft = speechLive(api(info(transcriptionService = false, trialMinutes = true), usedMinutes = 45.0))(dictation)
        assertEquals(listOf(SEND_TO_TRANSCRIPTIONIST, SEND_TO_SPEECH_TO_TEXT), trialLeft.actions)
        assertEquals(15, trialLeft.minutes)

        // Using all 60 minutes gives 0 rather than null.
        val trialUsedUp = speechLive(api(info(transcriptionService = false, trialMinutes = true), usedMinutes = 60.0))(dictation)
        assertEquals(0, trialUsedUp.minutes)

        // Turning speech to text off in settings removes SEND_TO_SPEECH_TO_TEXT even though the
        // subscription allows it. The setting stays off for the rest of this test.
        appSettings.enableSpeechToText = false
        val srOff = enterprise(api(info(transcriptionService = true, trialMinutes = false)))(dictation)
        assertEquals(listOf(SEND_TO_TRANSCRIPTIONIST, SEND_TO_TRANSCRIPTION_SERVICE), srOff.actions)
    }

    @Test
    fun withoutSubscriptionInfoSpeechLiveOffersEverythingAndEnterpriseOnlyTheTypist() = runBlocking {
        // When subscription info cannot be fetched, the SPEECHLIVE variant offers every action,
        // while the enterprise variant offers only the transcriptionist.
        assertEquals(listOf(SEND_TO_TRANSCRIPTIONIST, SEND_TO_SPEECH_TO_TEXT, SEND_TO_TRANSCRIPTION_SERVICE), speechLive(api(null))(dictation).actions)
        assertEquals(listOf(SEND_TO_TRANSCRIPTIONIST), enterprise(api(null))(dictation).actions)
    }
}
