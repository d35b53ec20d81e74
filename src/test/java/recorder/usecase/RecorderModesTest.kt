package recorder.usecase

import androidx.test.core.app.ApplicationProvider
import com.philips.dictation.speechlive.util.clientlibinternals.DataStoreSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.entity.DefaultAppSettings
import util.audio.AudioFileRecorder.Mode
import util.config.FeatureFlagsConfig
import util.log.QuietLogger

@RunWith(RobolectricTestRunner::class)
class RecorderModesTest {

    private val logger = QuietLogger
    private val appSettings = DefaultAppSettings(DataStoreSettings(ApplicationProvider.getApplicationContext()).apply { clear() })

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

        assertEquals(Mode.APPEND, get())

        save(Mode.OVERWRITE_AND_DELETE_REST)
        assertEquals(Mode.OVERWRITE_AND_DELETE_REST, get())

        save(Mode.UNKNOWN)
        assertEquals(Mode.APPEND, get())
    }
}
