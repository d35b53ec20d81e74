// Stand-in for a step of the device's app start that Robolectric leaves out: Android creates the
// content providers of the manifest before Application.onCreate, among them androidx.startup's
// InitializationProvider, which runs util.AppContextInitializer. Robolectric creates this
// application (robolectric.properties) so that the manifest's provider runs first, as on a device.
package device

import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.startup.InitializationProvider
import com.philips.dictation.speechlive.SpeechLiveApp

class RobolectricSpeechLiveApp : SpeechLiveApp() {
    override fun onCreate() {
        val provider = packageManager.getProviderInfo(
            ComponentName(this, InitializationProvider::class.java), PackageManager.GET_META_DATA
        )
        InitializationProvider().attachInfo(this, provider)
        super.onCreate()
    }
}
