/*
 * Checks how property suggestions and their defaults move between the property detail screen, the
 * property list screen and stored settings. The suggestions repository and the app settings share
 * one DataStoreSettings, so a default picked in the detail presenter appears when a new list
 * presenter reads the settings. Options keep insertion order without duplicates. Selecting the
 * current default again clears it, and deleting the suggestion that is the default clears the
 * default too.
 */
package settings

import androidx.test.core.app.ApplicationProvider
import com.philips.dictation.speechlive.util.clientlibinternals.DataStoreSettings
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.entity.DefaultAppSettings
import settings.entity.MultipleChoiceOption
import settings.entity.Setting
import settings.entity.SettingData
import settings.entity.SettingType
import settings.usecase.DefaultGetPredefinedPropertyTitlesForSettings
import util.analytics.DefaultAnalytics
import util.environment.AppInfo
import util.log.SilentLogger
import valvitro.entity.DictationPropertyType
import valvitro.repository.DefaultPropertySuggestionsRepository

@RunWith(RobolectricTestRunner::class)
class PropertySuggestionsAndDefaultsTest {

    private val settings = DataStoreSettings(ApplicationProvider.getApplicationContext()).apply { clear() }
    private val appSettings = DefaultAppSettings(settings)
    /**
     * Built on the same settings object as appSettings, so suggestions and defaults are stored
     * together.
     */
    private val suggestions = DefaultPropertySuggestionsRepository(settings, appSettings, SilentLogger)
    private val analytics = DefaultAnalytics(emptyList(), SilentLogger, object : AppInfo {
        override val appName = "test"
        override val appVersion = "0"
        override val debugBuild = true
        override val installId = "install"
    })

    private class DetailView : PropertyDetailContract.View {
        // Holds the last setting the presenter showed; reading it before any show call throws.
        lateinit var shown: Setting
        override fun showPropertyDetails(setting: Setting, isPropertyLocked: Boolean, isDefaultValueLocked: Boolean, isMandatory: Boolean, isMandatoryLocked: Boolean) {
            shown = setting
        }
        override fun showDeletePropertyConfirmationWarning(index: Int) {}
        override fun close() {}
    }

    private class ListView : PropertySettingsContract.View {
        lateinit var shown: List<Setting>
        override fun showProperties(settings: List<Setting>, predefinedTitles: Map<Int, String>, mandatoryFields: List<SettingType>) {
            shown = settings
        }
        override fun openPropertyDetails(setting: Setting) {}
        override fun close() {}
    }

    /**
     * Attaches a fresh list presenter each time, so the row reflects what is stored at that moment
     * rather than any state held by the detail presenter.
     */
    private fun categoryRow(): SettingData.MultipleChoice {
        val view = ListView()
        PropertySettingsPresenter(Dispatchers.Unconfined, suggestions, appSettings, analytics,
            DefaultGetPredefinedPropertyTitlesForSettings(SilentLogger, appSettings), SilentLogger).onAttachView(view)
        // The cast fails the test if the default-category row carries any data type other than
        // MultipleChoice.
        return view.shown.first { it.type == SettingType.DEFAULT_DICTATION_CATEGORY }.data as SettingData.MultipleChoice
    }

    @Test
    fun addedSuggestionsBecomeOptionsAndPickingTheDefaultAgainClearsIt() {
        val view = DetailView()
        val presenter = PropertyDetailPresenter(Dispatchers.Unconfined, suggestions, appSettings,
            Setting(SettingType.DEFAULT_DICTATION_CATEGORY, SettingData.MultipleChoice(null, emptyList())), analytics, SilentLogger)
        presenter.view = view
        presenter.onAttachView(view)

        // Adding "Urgent" a second time changes nothing: the options stay Urgent then Routine, in
        // first-added order, with no default.
        presenter.onPropertyAdded("Urgent")
        presenter.onPropertyAdded("Routine")
        presenter.onPropertyAdded("Urgent")
        val options = listOf(MultipleChoiceOption("Urgent", "Urgent"), MultipleChoiceOption("Routine", "Routine"))
        assertEquals(SettingData.MultipleChoice(null, options), view.shown.data)

        // Index 1 is "Routine". Its id is stored as the default, and the list row shows it
        // selected.
        presenter.onDefaultPropertySelected(1)
        assertEquals("Routine", appSettings.defaultDictationCategory)
        assertEquals(SettingData.MultipleChoice(options[1], options), categoryRow())

        // Selecting the same index again clears the default, so the stored value becomes null and
        // the row shows no selection.
        presenter.onDefaultPropertySelected(1)
        assertNull(appSettings.defaultDictationCategory)
        assertEquals(SettingData.MultipleChoice(null, options), categoryRow())
    }

    @Test
    fun deletingTheDefaultSuggestionLeavesNoDefault() {
        val view = DetailView()
        // Added straight to the repository under the DEPARTMENT id before the presenter attaches,
        // so "Sales" is option 0 and the later "Legal" is option 1.
        suggestions.addPropertySuggestion(DictationPropertyType.DEPARTMENT.id, "Sales")
        val presenter = PropertyDetailPresenter(Dispatchers.Unconfined, suggestions, appSettings,
            Setting(SettingType.DEFAULT_DICTATION_DEPARTMENT, SettingData.MultipleChoice(null, emptyList())), analytics, SilentLogger)
        presenter.view = view
        presenter.onAttachView(view)
        presenter.onPropertyAdded("Legal")
        presenter.onDefaultPropertySelected(1)
        assertEquals("Legal", appSettings.defaultDictationDepartment)

        // Deleting index 1 removes "Legal", the current default, which leaves only "Sales" and no
        // stored default.
        presenter.onPropertyDeleteWarningAccepted(1)
        assertEquals(SettingData.MultipleChoice(null, listOf(MultipleChoiceOption("Sales", "Sales"))), view.shown.data)
        assertNull(appSettings.defaultDictationDepartment)
    }
}
