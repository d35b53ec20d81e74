/*
 * Checks that DefaultApplySetting writes a setting row's value to the matching app-settings field.
 * A multiple-choice row stores the id of its chosen option, and no choice clears the field. A
 * boolean row is stored as it is, and a row type with no handling of its own leaves the settings
 * untouched.
 */
package settings.usecase

import androidx.test.core.app.ApplicationProvider
import com.philips.dictation.speechlive.util.clientlibinternals.DataStoreSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.entity.DefaultAppSettings
import settings.entity.MultipleChoiceOption
import settings.entity.Setting
import settings.entity.SettingData
import settings.entity.SettingType
import util.log.SilentLogger

@RunWith(RobolectricTestRunner::class)
class DefaultApplySettingTest {

    private val appSettings = DefaultAppSettings(DataStoreSettings(ApplicationProvider.getApplicationContext()).apply { clear() })
    private val applySetting = DefaultApplySetting(appSettings, SilentLogger)

    @Test
    fun chosenOptionIdIsStoredAndNoChoiceClearsTheDefault() = runBlocking {
        val options = listOf(MultipleChoiceOption("letter", "Letter"), MultipleChoiceOption("memo", "Memo"))

        // The option's id "memo" is stored, not its title "Memo".
        applySetting(Setting(SettingType.DEFAULT_DICTATION_WORK_TYPE, SettingData.MultipleChoice(options[1], options)))
        assertEquals("memo", appSettings.defaultDictationWorkType)

        // With no option selected, the stored default is cleared to null.
        applySetting(Setting(SettingType.DEFAULT_DICTATION_WORK_TYPE, SettingData.MultipleChoice(null, options)))
        assertNull(appSettings.defaultDictationWorkType)
    }

    @Test
    fun switchesAreStoredAndRowsWithoutABranchChangeNothing() = runBlocking {
        applySetting(Setting(SettingType.KEEP_DISPLAY_ON_DURING_RECORDING, SettingData.BooleanData(true, isLocked = false)))
        assertTrue(appSettings.keepDisplayOnDuringRecording)

        // PREFERRED_ASSIGNEE has no branch here, so the stored typist id stays unset.
        applySetting(Setting(SettingType.PREFERRED_ASSIGNEE, SettingData.StringData("typist")))
        assertNull(appSettings.preferredTypistId)
    }
}
