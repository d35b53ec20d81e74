// Stand-in for two steps of the device's app start that Robolectric leaves out. Android starts the
// app in a new process, so process-wide state starts empty: Robolectric starts every test's app in
// the same JVM, so the app's process-wide data store (held by util.prefs.DataStore's companion and
// by its preferencesDataStore delegate) and androidx.startup's record of what it initialised are
// emptied here, and so are the session flags of SpeechLiveApp's companion and FileProvider's
// record of the app's folders (each test's app has folders of its own). And Android creates the content providers
// of the manifest before Application.onCreate, among them androidx.startup's
// InitializationProvider, which runs util.AppContextInitializer. Robolectric creates this
// application (robolectric.properties), so both happen before SpeechLiveApp.onCreate, as on a
// device. The device is online on Wi-Fi: Robolectric's active network carries no internet
// capability, which the app reads as no connection (and then probes with a 200 ms connect timeout).
package device

import android.content.ComponentName
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.philips.dictation.speechlive.SpeechLiveApp
import com.philips.dictation.speechlive.SpeechLiveApp.Companion.activityWithRecorderPaused
import com.philips.dictation.speechlive.SpeechLiveApp.Companion.alreadyAuthenticated
import com.philips.dictation.speechlive.SpeechLiveApp.Companion.attachmentAuthentication
import com.philips.dictation.speechlive.SpeechLiveApp.Companion.attachmentUploadArray
import com.philips.dictation.speechlive.SpeechLiveApp.Companion.currentUserService
import com.philips.dictation.speechlive.util.prefs.DataStore
import com.philips.dictation.speechlive.util.singleton.SingletonHolder
import login.entity.Service
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

class RobolectricSpeechLiveApp : SpeechLiveApp() {
    override fun onCreate() {
        val delegate = Class.forName("com.philips.dictation.speechlive.util.prefs.DataStoreKt")
            .getDeclaredField("speechLiveDataStore\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
        SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
            .set(DataStore.Companion, null)
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        currentUserService = Service.SPEECHLIVE
        alreadyAuthenticated = false
        attachmentAuthentication = false
        attachmentUploadArray.clear()
        activityWithRecorderPaused()
        val connectivity = getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        // These capabilities stay fixed for the whole test on whichever network Robolectric
        // reports as active. On a device they follow the real link.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)

        val provider = packageManager.getProviderInfo(
            ComponentName(this, InitializationProvider::class.java), PackageManager.GET_META_DATA
        )
        InitializationProvider().attachInfo(this, provider)
        super.onCreate()
    }
}
