/*
 * Gives the client library a fixed app name, version and build flag, plus an install id kept in
 * DataStore.
 */
package com.philips.dictation.speechlive.util.clientlibinternals

import android.content.Context
import com.philips.dictation.speechlive.util.prefs.DataStore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import util.environment.AppInfo
import java.util.UUID

class AndroidAppInfo(
    val context: Context
) : AppInfo {
    override val appName: String
        get() = "SpeechLive"
    override val appVersion: String
        get() = "2.0.6.178"
    override val debugBuild: Boolean
        get() = false
    override val installId: String
        get() = installId()

    // Reads the stored install id, generating and persisting a new one on first use
    private fun installId() = runBlocking {
        // runBlocking blocks the calling thread on every installId read until the DataStore read,
        // and any write, completes. An empty stored value means no id was generated yet.
        var iid = DataStore.get().installId.first()
        if (iid.isEmpty()) {
            iid = UUID.randomUUID().toString()
            DataStore.get().setInstallId(iid)
        }
        iid
    }
}
