/*
 * Boots the process-wide application object. On creation it builds an AES256-GCM master key,
 * prepares storage, logging, Firebase and time-zone support, then wires platform implementations
 * into one DefaultComponentRegistry and takes the application presenter from it. The companion
 * object holds what onCreate produces (context, key, registry, auth helpers, presenter) in
 * lateinit fields, so its accessors and factories work only after onCreate has run. The class also
 * serves as the presenter's view and answers security prompts with biometrics.
 */
package com.philips.dictation.speechlive

import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.security.crypto.MasterKey

import com.seldevel.Seldevel
import com.google.firebase.FirebaseApp
import com.jakewharton.threetenabp.AndroidThreeTen
import com.philips.dictation.speechlive.util.ForegroundStateMonitor
import com.philips.dictation.speechlive.util.analytics.SeldevelAnalyticsLogger
import com.philips.dictation.speechlive.util.analytics.SeldevelAndroidClient
import com.philips.dictation.speechlive.util.analytics.FirebaseAnalyticsLogger
import com.philips.dictation.speechlive.util.analytics.error.CrashlyticsErrorReporter
import com.philips.dictation.speechlive.util.auth.AndroidAzureAppProxy
import com.philips.dictation.speechlive.util.auth.AuthUtil
import com.philips.dictation.speechlive.util.auth.SpeechLivePrdmApi
import com.philips.dictation.speechlive.util.clientlibinternals.AndroidAppInfo
import com.philips.dictation.speechlive.util.clientlibinternals.AndroidEnvironmentInfo
import com.philips.dictation.speechlive.util.clientlibinternals.AndroidLocalizedTextProvider
import com.philips.dictation.speechlive.util.clientlibinternals.AndroidNetworkConnectivityMonitor
import com.philips.dictation.speechlive.util.clientlibinternals.AudioPlayer
import com.philips.dictation.speechlive.util.clientlibinternals.AudioRecorder
import com.philips.dictation.speechlive.util.clientlibinternals.ConsoleLogWriter
import com.philips.dictation.speechlive.util.clientlibinternals.DataStoreSettings
import com.philips.dictation.speechlive.util.clientlibinternals.DefaultSignalR
import com.philips.dictation.speechlive.util.clientlibinternals.JwtDecoder
import com.philips.dictation.speechlive.util.clientlibinternals.SecureSettings
import com.philips.dictation.speechlive.util.clientlibinternals.ZipFileArchiver
import com.philips.dictation.speechlive.util.config.AndroidUemConfigSource
import com.philips.dictation.speechlive.util.encryption.AndroidEncryptionProvider
import com.philips.dictation.speechlive.util.extensions.BiometricsUtils
import com.philips.dictation.speechlive.util.io.AndroidThumbnailMaker
import com.philips.dictation.speechlive.util.prefs.DataStore

import di.ComponentRegistry
import di.DefaultComponentRegistry

import java.io.IOException
import java.security.GeneralSecurityException

import login.entity.Service

import start.ApplicationContract

import timber.log.Timber

import util.audio.AudioFilePlayer
import util.audio.AudioFilePlayerFactory
import util.audio.AudioFileRecorder
import util.audio.AudioFileRecorderFactory
import util.audio.AudioType
import util.audio.WavFormat
import util.config.DefaultConfigCatClientImpl
import util.environment.Settings
import util.environment.SettingsFactory
import util.io.ContentTypeExtractorFromExtension
import util.io.DefaultFileSizeFormatter
import util.io.JvmBase64Encoder
import util.io.JvmDirectory
import util.io.JvmSha256Hasher
import util.log.Logger
import util.network.ApiServerEnvironment
import util.network.NetworkConnectivityMonitor
import util.network.NetworkConnectivityMonitorFactory
import util.time.JvmTimeFormatter
import util.time.JvmTimeProvider

open class SpeechLiveApp : Application(), ApplicationContract.View {

    override fun onCreate() {
        super.onCreate()
        // instance and appContext are set first because the companion factories and
        // attachApplicationView read them, so no later step may be moved above this.
        instance = this
        appContext = applicationContext

        // Built before the registry because SecureSettings, the encryption provider and
        // secureSettingsFactory all share this one key.
        masterKey = MasterKey.Builder(appContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // Storage is initialised before any DataStoreSettings is constructed.
        DataStore.Companion.get().apply {
            initStorage(this@SpeechLiveApp)
        }

        DataStoreSettings(this)

        // ReleaseTree discards every message, and it is planted unconditionally, so Timber calls
        // produce no output.
        Timber.plant(ReleaseTree())

        // The !! turns a null result from initializeApp into a NullPointerException, which stops
        // start-up here.
        FirebaseApp.initializeApp(applicationContext)!!

        // Loads the time-zone data that the ThreeTen backport needs before its zone-aware time
        // types are used.
        AndroidThreeTen.init(this)

        ForegroundStateMonitor(appContext)

        val settings = DataStoreSettings(appContext)

        val firebaseApp = FirebaseApp.getInstance()
        // Picks the first enum constant whose lowercased name equals "production"; PRODUCTION
        // lowercases to "production" and matches, and PRODUCTION is also the fallback, so this
        // yields PRODUCTION.
        val apiServerEnvironment = ApiServerEnvironment.values().firstOrNull {
            it.name.lowercase() == "production".lowercase()
        } ?: ApiServerEnvironment.PRODUCTION
        // As an expression, this when must cover every constant, so the enum holds just PRODUCTION
        // and TEST; the chosen value is passed to the registry as apiClientSecret.
        val attachmentServerEncryptionKey = when (apiServerEnvironment) {
            ApiServerEnvironment.PRODUCTION -> "ATTACHMENT_KEY_PRODUCTION_PLACEHOLDER"
            ApiServerEnvironment.TEST -> "ATTACHMENT_KEY_TEST_PLACEHOLDER"
        }

        // One reporter instance is shared by the registry and the encryption provider.
        val errorReporter = CrashlyticsErrorReporter(FirebaseApp.getInstance())

        // The cache directory serves both as the registry's temporary file directory and as the
        // encryption provider's tmpDir.
        val cacheDir = JvmDirectory(appContext.cacheDir)

        // One Seldevel instance backs both the analytics logger and the seldevelClient given to
        // the registry.
        val seldevel = Seldevel(
            context = appContext,
            accountId = "SELDEVEL_ACCOUNT_ID_PLACEHOLDER",
            applicationId = "SELDEVEL_APPLICATION_ID_PLACEHOLDER"
        )

        // Stored in the companion before the registry is built, so authUtil and appProxy return
        // the same objects the registry receives.
        authUtilInternal = AuthUtil(appContext, apiServerEnvironment)
        appProxyInternal = AndroidAzureAppProxy(appContext)

        // Every collaborator the shared code needs is injected here; the factory arguments are
        // companion objects that create a fresh instance, bound to the given logger, on each
        // newInstance call.
        val componentRegistry = DefaultComponentRegistry(
            appFilesDirectory = JvmDirectory(appContext.filesDir),
            appTmpFilesDirectory = cacheDir,
            consoleLogWriter = ConsoleLogWriter(),
            timeProvider = JvmTimeProvider(),
            timeFormatter = JvmTimeFormatter(),
            fileSizeFormatter = DefaultFileSizeFormatter(),
            settings = settings,
            secureSettingsFactory = secureSettingsFactory,
            environmentInfo = AndroidEnvironmentInfo(appContext),
            appInfo = AndroidAppInfo(appContext),
            errorReporter = errorReporter,
            apiClientId = API_CLIENT_ID,
            apiClientSecret = attachmentServerEncryptionKey,
            apiServerEnvironment = apiServerEnvironment,
            audioFileRecorderFactory = audioRecorderFactory,
            audioFilePlayerFactory = audioPlayerFactory,
            zipFileArchiver = ZipFileArchiver(appContext),
            base64Encoder = JvmBase64Encoder(),
            sha256Hasher = JvmSha256Hasher(),
            networkConnectivityMonitorFactory = networkConnectivityMonitorFactory,
            contentTypeExtractor = ContentTypeExtractorFromExtension(),
            unsupportedAudioTypes = listOf(AudioType.DRA, AudioType.DS2, AudioType.DSS, AudioType.WMA),
            unsupportedAudioFormats = listOf(WavFormat.PHILIPS_ADPCM),
            signalr = DefaultSignalR(),
            analyticsLoggers = listOf(
                FirebaseAnalyticsLogger(
                    context = appContext,
                    firebaseApp = firebaseApp,
                    settings = settings
                ),
                SeldevelAnalyticsLogger(seldevel)
            ),
            jwtDecoder = JwtDecoder(),
            encryptionProvider = AndroidEncryptionProvider(
                errorReporter = errorReporter,
                secureSettings = SecureSettings(appContext, masterKey),
                context = appContext,
                tmpDir = cacheDir,
                masterKey = masterKey
            ),
            configCatClientImpl = DefaultConfigCatClientImpl(apiServerEnvironment),
            azureAppProxy = appProxyInternal,
            azureB2CAuthenticator = authUtilInternal,
            uemConfigSource = AndroidUemConfigSource(appContext),
            seldevelClient = SeldevelAndroidClient(seldevel),
            thumbnailMaker = AndroidThumbnailMaker(appContext),
            prdmApi = SpeechLivePrdmApi(),
            localizedTextProvider = AndroidLocalizedTextProvider(appContext)
        ).also {
            // Kept so componentRegistry can be read from anywhere; a read before this assignment
            // throws UninitializedPropertyAccessException.
            componentRegistryInternal = it
        }

        // Taken last, once the registry exists; attachApplicationView later links this presenter
        // to the application instance.
        applicationPresenter = componentRegistry.applicationPresenter()
    }

    /**
     * Reached through ApplicationContract.View, letting the presenter request biometric
     * authentication.
     */
    override fun showSecurityPrompt() {
        BiometricsUtils.authenticate()
    }

    companion object {
        private const val API_CLIENT_ID: String = "API_CLIENT_ID_PLACEHOLDER"
        /**
         * Every lateinit field in this companion is assigned in onCreate, and any read before that
         * throws.
         */
        private lateinit var masterKey: MasterKey
        private lateinit var instance: SpeechLiveApp
        lateinit var applicationPresenter: ApplicationContract.Presenter
        private lateinit var appContext: Context
        /**
         * Process-wide values changed from elsewhere: the service starts as SPEECHLIVE and both
         * flags start as false.
         */
        var currentUserService: Service = Service.SPEECHLIVE
        var alreadyAuthenticated = false
        var attachmentAuthentication = false

        /**
         * Attachments picked for upload in this process; their count numbers the names of new
         * attachment files.
         */
        val attachmentUploadArray: MutableList<String> = mutableListOf()

        private lateinit var componentRegistryInternal: ComponentRegistry

        /**
         * Set to true by activityWithRecorderResumed and to false by activityWithRecorderPaused,
         * so isActivityWithRecorderVisible reflects whichever of the two ran last.
         */
        private var activityRecorderVisible = false

        @JvmStatic
        internal val componentRegistry: ComponentRegistry get() = componentRegistryInternal

        lateinit var currentActivity: Activity

        private lateinit var authUtilInternal: AuthUtil
        private lateinit var appProxyInternal: AndroidAzureAppProxy

        val authUtil get() = authUtilInternal

        val appProxy get() = appProxyInternal

        val isActivityWithRecorderVisible get() = activityRecorderVisible

        fun activityWithRecorderResumed() {
            activityRecorderVisible = true
        }

        fun activityWithRecorderPaused() {
            activityRecorderVisible = false
        }

        /**
         * Needs onCreate to have run, because it reads both applicationPresenter and instance.
         */
        fun attachApplicationView() {
            applicationPresenter.attachView(instance)
        }

        /**
         * Each factory object exists from companion initialisation, but it reads appContext only
         * inside newInstance, so newInstance must be called after onCreate.
         */
        private val networkConnectivityMonitorFactory = object : NetworkConnectivityMonitorFactory {
            override fun newInstance(logger: Logger): NetworkConnectivityMonitor {
                return AndroidNetworkConnectivityMonitor(appContext, logger)
            }
        }

        private val audioRecorderFactory = object : AudioFileRecorderFactory {
            override fun newInstance(logger: Logger): AudioFileRecorder {
                return AudioRecorder(appContext, logger)
            }
        }

        private val audioPlayerFactory = object : AudioFilePlayerFactory {
            override fun newInstance(logger: Logger): AudioFilePlayer {
                return AudioPlayer(appContext, logger)
            }
        }

        private val secureSettingsFactory = object : SettingsFactory {
            @Throws(IOException::class, GeneralSecurityException::class)
            override fun newSettings(logger: Logger): Settings {
                return SecureSettings(appContext, masterKey)
            }
        }
    }

    /**
     * A Timber tree whose log ignores priority, tag, message and throwable, so nothing logged
     * through it is written anywhere.
     */
    private class ReleaseTree : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { /* NOP */
        }
    }
}
