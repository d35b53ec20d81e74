/*
 * Constructs DefaultComponentRegistry with Android implementations where Robolectric runs them and
 * proxy objects elsewhere. It then calls each presenter factory and collects every exception as a
 * message. The factories run twice on one registry. The first pass runs with no current user. The
 * second runs after a user with another service id is written as current, through a repository on
 * the same SQLite driver. Two process-wide values, the SQL driver override and the app context,
 * are set before the registry is built and are cleared with the registry instance after each test.
 */
package di

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lansalix.speechlive.sqldelight.SpeechLiveDb
import com.philips.dictation.speechlive.util.clientlibinternals.AndroidAppInfo
import com.philips.dictation.speechlive.util.clientlibinternals.ConsoleLogWriter
import com.philips.dictation.speechlive.util.clientlibinternals.DataStoreSettings
import com.philips.dictation.speechlive.util.config.AndroidUemConfigSource
import com.squareup.sqldelight.android.AndroidSqliteDriver
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.WildcardType
import kotlin.coroutines.Continuation
import kotlinx.coroutines.runBlocking
import login.entity.User
import login.repository.SqlDelightUserRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.entity.Setting
import settings.entity.SettingData
import settings.entity.SettingType
import torleza.entity.Dictation
import util.appContextInternal
import util.audio.AudioType
import util.audio.WavFormat
import util.config.DefaultConfigCatClientImpl
import util.encryption.EncryptionProvider
import util.environment.EnvironmentInfo
import util.environment.InMemorySettings
import util.environment.SettingsFactory
import util.io.ContentTypeExtractorFromExtension
import util.io.DefaultFileSizeFormatter
import util.io.JvmBase64Encoder
import util.io.JvmDirectory
import util.io.JvmSha256Hasher
import util.io.db.overrideSqlDriver
import util.network.ApiServerEnvironment
import util.time.JvmTimeFormatter
import util.time.JvmTimeProvider

/**
 * Builds the registry the way SpeechLiveApp does, on Robolectric's application context, and asks
 * every factory for its presenter: first with nobody signed in (the SpeechLive variants), then for
 * a SpeechExec Enterprise user. The Android implementations are used where they run here; the key
 * store, the sign-in SDKs, analytics, PRDM, audio, media and the servers get inert stand-ins
 * (ConfigCat runs on its stand-in from stubs/).
 */
@RunWith(RobolectricTestRunner::class)
class DefaultComponentRegistryTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() {
        // These globals outlive the test. They are reset, together with the registry's stored
        // instance, so the next test does not see this database or context.
        overrideSqlDriver = null
        appContextInternal = null
        DefaultComponentRegistry.clearDefaultComponentRegistryInstance()
    }

    @Test
    fun everyFactoryBuildsItsPresenterForEitherService() {
        appContextInternal = context
        // The same driver is used again below for the test's own user repository, so the user
        // written there lands in the database set as the override.
        val driver = AndroidSqliteDriver(SpeechLiveDb.Schema, context, null)
        overrideSqlDriver = driver
        val registry = newRegistry()

        val failures = factoryFailures(registry, "nobody signed in")

        runBlocking {
            // setCurrentUser suspends, hence the runBlocking around it.
            SqlDelightUserRepository(SpeechLiveDb(driver).userQueries, registry.logger("Test"))
                .setCurrentUser(user(serviceId = "speechexec_enterprise"))
        }
        val enterpriseFailures = factoryFailures(registry, "SpeechExec Enterprise user")

        // Comparing with an empty list puts every failure from both passes into one assertion
        // message, instead of stopping at the first.
        assertEquals(emptyList<String>(), failures + enterpriseFailures)
    }

    private fun factoryFailures(registry: DefaultComponentRegistry, who: String): List<String> {
        val dictation = dictation()
        // The values are lambdas, so no factory runs while the map is built and each factory's
        // exception is caught on its own below.
        val factories: Map<String, () -> Any> = mapOf(
            "getVoiceCommandsPresenter" to { registry.getVoiceCommandsPresenter("en", false) },
            "customVoiceCommandListPresenter" to { registry.customVoiceCommandListPresenter("en", false) },
            "addOrUpdateCustomVoiceCommandPresenter" to { registry.addOrUpdateCustomVoiceCommandPresenter(null, "en") },
            "applicationPresenter" to { registry.applicationPresenter() },
            "startPresenter" to { registry.startPresenter() },
            "speechLiveLoginPresenter" to { registry.speechLiveLoginPresenter() },
            "speechExecEnterpriseLoginPresenter" to { registry.speechExecEnterpriseLoginPresenter() },
            "torleZaPresenter" to { registry.torleZaPresenter() },
            "securityPromptPresenter" to { registry.securityPromptPresenter(true) },
            "deleteLocalDataPresenter" to { registry.deleteLocalDataPresenter() },
            "recorderPresenter" to { registry.recorderPresenter(dictation, false) },
            "speechToTextRecorderPresenter" to { registry.speechToTextRecorderPresenter(dictation) },
            "settingsPresenter" to { registry.settingsPresenter() },
            "propertyDetailPresenter" to {
                // The factory takes a Setting; one with an empty string value is passed.
                registry.propertyDetailPresenter(
                    Setting(SettingType.DEFAULT_DICTATION_WORK_TYPE, SettingData.StringData(""))
                )
            },
            "propertySettingsPresenter" to { registry.propertySettingsPresenter() },
            "aboutPresenter" to { registry.aboutPresenter() },
            "valviTroPresenter" to { registry.valviTroPresenter(dictation, false) },
            "recorderTrimPresenter" to { registry.recorderTrimPresenter(dictation) },
            "selectPreferredTypistPresenter" to { registry.selectPreferredTypistPresenter() },
            "supportPresenter" to { registry.supportPresenter() },
            "prdmPresenter" to { registry.prdmPresenter() },
            "playerPresenter" to { registry.playerPresenter() },
            "personalVocabularyPresenter" to { registry.personalVocabularyPresenter("en") },
        )
        // runCatching catches any Throwable. mapNotNull keeps only the failures, in the map's
        // insertion order, each as the name, the pass and the exception's toString.
        return factories.mapNotNull { (name, factory) ->
            runCatching { factory() }.exceptionOrNull()?.let { "$name ($who): $it" }
        }
    }

    private fun newRegistry(): DefaultComponentRegistry {
        val settings = DataStoreSettings(context)
        val cacheDir = JvmDirectory(context.cacheDir)
        return DefaultComponentRegistry(
            appFilesDirectory = JvmDirectory(context.filesDir),
            appTmpFilesDirectory = cacheDir,
            consoleLogWriter = ConsoleLogWriter(),
            timeProvider = JvmTimeProvider(),
            timeFormatter = JvmTimeFormatter(),
            fileSizeFormatter = DefaultFileSizeFormatter(),
            settings = settings,
            // Robolectric has no Android key store, so the secure settings are kept in memory.
            secureSettingsFactory = object : SettingsFactory {
                // Each call gets a new, empty in-memory store.
                override fun newSettings(logger: util.log.Logger) = InMemorySettings()
            },
            environmentInfo = standIn<EnvironmentInfo>("getOs" to { EnvironmentInfo.OS.ANDROID }),
            appInfo = AndroidAppInfo(context),
            errorReporter = standIn(),
            apiClientId = "client",
            apiClientSecret = "secret",
            apiServerEnvironment = ApiServerEnvironment.TEST,
            audioFileRecorderFactory = standIn(),
            audioFilePlayerFactory = standIn(),
            zipFileArchiver = standIn(),
            base64Encoder = JvmBase64Encoder(),
            sha256Hasher = JvmSha256Hasher(),
            networkConnectivityMonitorFactory = standIn(),
            contentTypeExtractor = ContentTypeExtractorFromExtension(),
            unsupportedAudioTypes = listOf(AudioType.DRA, AudioType.DS2, AudioType.DSS, AudioType.WMA),
            unsupportedAudioFormats = listOf(WavFormat.PHILIPS_ADPCM),
            signalr = standIn(),
            analyticsLoggers = emptyList(),
            jwtDecoder = standIn(),
            // Files and log lines pass through unencrypted.
            encryptionProvider = standIn<EncryptionProvider>(
                "getDatabaseEncryptionPassphrase" to { "passphrase" },
                "encryptLogLine" to { it[0] },
                "decryptLogLine" to { it[0] },
                "encryptFile" to { true },
                "decryptFile" to { it[0] },
            ),
            azureAppProxy = standIn(),
            azureB2CAuthenticator = standIn(),
            uemConfigSource = AndroidUemConfigSource(context),
            seldevelClient = standIn(),
            thumbnailMaker = standIn(),
            prdmApi = standIn(),
            configCatClientImpl = DefaultConfigCatClientImpl(ApiServerEnvironment.TEST),
            localizedTextProvider = standIn(),
        )
    }

    /**
     * An implementation of [T] whose calls do nothing and return the answer given for the
     * method's name, else an empty value of the return type (a stand-in again for an interface).
     */
    private inline fun <reified T : Any> standIn(vararg answers: Pair<String, (Array<out Any?>) -> Any?>): T =
        T::class.java.cast(standInOf(T::class.java, answers.toMap()))

    /**
     * Builds a java.lang.reflect.Proxy for one interface. Answers are looked up by method name
     * only, so overloads share one answer. An answer that returns null falls through to the empty
     * value of the return type.
     */
    private fun standInOf(type: Class<*>, answers: Map<String, (Array<out Any?>) -> Any?> = emptyMap()): Any =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            val arguments = args ?: emptyArray()
            when (method.name) {
                "equals" -> proxy === arguments[0]
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> "stand-in ${type.simpleName}"
                else -> answers[method.name]?.invoke(arguments) ?: emptyValue(returnType(method))
            }
        }

    /** The declared return type, for a suspend function the type its continuation takes. */
    private fun returnType(method: Method): Class<*> {
        // A suspend function compiles to a method that returns Object and takes a trailing
        // Continuation, so the real result type sits in that parameter's type argument. For
        // example, a suspend function returning List<User> is declared with Continuation<? super
        // List<User>>. The wildcard's lower bound, List<User>, is taken, and its raw type List is
        // returned.
        val continuation = method.genericParameterTypes.lastOrNull() as? ParameterizedType
        if (continuation?.rawType != Continuation::class.java) return method.returnType
        val type = continuation.actualTypeArguments[0].let { (it as? WildcardType)?.lowerBounds?.firstOrNull() ?: it }
        // A type that is neither a class nor a parameterized type, such as a type variable, falls
        // back to Any, which emptyValue maps to null.
        return (type as? ParameterizedType)?.rawType as? Class<*> ?: type as? Class<*> ?: Any::class.java
    }

    /**
     * A plain value returned from a suspend method counts as its immediate result, so these empty
     * values also serve suspend functions.
     */
    private fun emptyValue(type: Class<*>): Any? = when (type) {
        java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> false
        Integer.TYPE, Integer::class.java -> 0
        java.lang.Long.TYPE, java.lang.Long::class.java -> 0L
        java.lang.Float.TYPE, java.lang.Float::class.java -> 0f
        java.lang.Double.TYPE, java.lang.Double::class.java -> 0.0
        Unit::class.java -> Unit
        String::class.java -> ""
        List::class.java -> emptyList<Any>()
        Set::class.java -> emptySet<Any>()
        Map::class.java -> emptyMap<Any, Any>()
        else -> when {
            // Enums get their first declared constant.
            type.isEnum -> type.enumConstants.first()
            // Interfaces get a further proxy, so chained calls on a returned object also answer
            // with empty values; other classes get null.
            type.isInterface -> standInOf(type)
            else -> null
        }
    }

    /**
     * Only the service id varies, and the second pass passes the id it names.
     */
    private fun user(serviceId: String) = User(
        "author@example.com", "u1", "eu", emptyList(), 1, "active", "Author", "", false, "", true, serviceId
    )

    /**
     * One fixed dictation, shared by every factory in a pass that takes one.
     */
    private fun dictation() = Dictation(
        "d1", 0, false, "u1", "Author", "u1", "Author", 0, false, false, "", 0, 0, 0, 0,
        "", "", "", "", "", "", "", "", "", "", "", "", "d1.wav", 0, 0, 0, 1, 16000, 32000, 2, 16,
        null, "", "", -1, 0
    )
}
