/*
 * Tests reading a PRDM settings XML: DefaultParsePrdmFileAndSave turns Setting elements into a map
 * keyed by app setting names, and DefaultDeviceManagementConfig reads that map through
 * PrdmConfigSource, falling back to app settings where the file gives no value. One XML document
 * serves both tests and holds the edge cases: a gap in an item list, a default index past the end,
 * a poll interval in minutes, an uppercase boolean and one redirect URL per OS.
 */
package prdm.usecase

import kotlinx.coroutines.runBlocking
import login.identity.speechexecenterprise.SpeechExecEnterpriseSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import settings.entity.AppSettings
import util.log.SilentLogger
import util.config.DefaultDeviceManagementConfig
import util.config.PrdmConfigSource
import util.environment.EnvironmentInfo
import util.environment.InMemorySettings
import util.io.InMemoryDirectory
import util.propertyDouble

class PrdmParseAndApplyTest {

    private val xml = """
        <?xml version="1.0" encoding="utf-8"?>
        <Settings>
          <Setting ID="Worktypes" Item1="Letter" Item3="Report" Locked="true"/>
          <Setting ID="DefaultWorktypeIndex" Value="2"/>
          <Setting ID="Categories" Item1="Urgent"/>
          <Setting ID="DefaultCategoryIndex" Value="5" Locked="false"/>
          <Setting ID="PRDMServerPollInterval" Value="5"/>
          <Setting ID="EmailSendingEnabled" Value="FALSE"/>
          <Setting ID="SpeechExecEnterpriseAzureApplicationProxyRedirectURLiOS" Value="ios://redirect"/>
          <Setting ID="SpeechExecEnterpriseAzureApplicationProxyRedirectURLAndroid" Value="android://redirect"/>
        </Settings>
    """.trimIndent()

    /**
     * The os value selects which redirect URL setting is kept.
     */
    private val androidEnvironment = propertyDouble<EnvironmentInfo>(mutableMapOf("os" to EnvironmentInfo.OS.ANDROID))

    @Test
    fun parsedFileResolvesDefaultIndexesAndKeepsOnlyThisOsRedirect() = runBlocking {
        val directory = InMemoryDirectory("/tmp").apply { create() }
        // The file is created under PrdmConfigSource.inFileName, the name the config source reads
        // from its directory.
        val file = directory.childFile(PrdmConfigSource.inFileName).apply { create(); overwrite(xml) }

        val map = DefaultParsePrdmFileAndSave(SilentLogger, androidEnvironment)(file)

        // Item2 is missing, so the list closes up and position 2 is "Report".
        assertEquals(listOf("Letter", "Report"), map["dictation_work_type"])
        assertEquals(true, map["dictation_work_type_is_locked"])
        // DefaultWorktypeIndex 2 counts from 1 in the closed-up list, so it resolves to Report.
        assertEquals("Report", map["default_dictation_work_type"])
        // A position past the end of the list resolves to null.
        assertNull(map["default_dictation_category"])
        // The poll interval is given in minutes and stored in milliseconds: 5 becomes 5 * 60 *
        // 1000 = 300000.
        assertEquals(5 * 60 * 1000L, map["prdm_server_poll_interval"])
        // FALSE in upper case still parses as false.
        assertEquals(false, map["email_sending_enabled"])
        // Only the Android redirect is kept because the environment reports ANDROID, and the iOS
        // value is dropped.
        assertEquals("android://redirect", map["see_app_proxy_redirect_url"])
    }

    @Test
    fun deviceManagementConfigReadsTheParsedFileAndFallsBackToLocalSettings() {
        val directory = InMemoryDirectory("/tmp").apply { create() }
        directory.childFile(PrdmConfigSource.inFileName).apply { create(); overwrite(xml) }
        val configSource = PrdmConfigSource(DefaultParsePrdmFileAndSave(SilentLogger, androidEnvironment), directory)
        val appSettings = propertyDouble<AppSettings>(
            mutableMapOf("defaultDictationCategory" to "Local", "emailSendingEnabled" to true)
        )
        val config = DefaultDeviceManagementConfig(configSource, appSettings, SpeechExecEnterpriseSettings(InMemorySettings()))

        // Loading the source parses the file, so the config's getters read its values.
        configSource.load()

        assertEquals(listOf("Letter", "Report"), config.workTypes)
        assertTrue(config.workTypesIsLocked)
        assertEquals("Report", config.defaultWorkType)
        // The file's default category resolved to null, so the local value Local is used instead.
        assertEquals("Local", config.defaultCategory)
        // The file's false overrides the local true for email sending.
        assertFalse(config.emailSendingEnabled)
    }
}
