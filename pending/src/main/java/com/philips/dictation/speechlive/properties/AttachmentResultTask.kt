package com.philips.dictation.speechlive.properties

import android.content.Intent
import android.net.Uri
import com.philips.dictation.speechlive.util.extensions.fromContentUri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import timber.log.Timber
import util.io.JvmFile

// Shared by camera and gallery intents - streams capture absolute Uri (works for 'take photo')
// whereas data.getData() gets Uri for 'select photo'/'select file'
class AttachmentResultTask(private val fragment: ValviTroFragment, private val data: Intent?) {

    suspend fun run() {
        withContext(Dispatchers.IO){
            val selectedFile: File

            // Gallery branch when the intent carries a Uri or no camera Uri was stored. Otherwise
            // the camera wrote its capture to currentAttachmentPath.
            if (null != data.takeIf { null != it?.data } || null == fragment.attachmentURI) {
                Timber.d("Attachment is from gallery intent")
                // An intent without a Uri falls back to Uri.EMPTY.
                selectedFile = fromContentUri(data!!.data ?: Uri.EMPTY, fragment.requireContext())
            } else {
                selectedFile = File(fragment.currentAttachmentPath)
            }

            withContext(Dispatchers.Main) { // UI updates must be done on Main
                // A missing file is only logged. The list is still refreshed and scrolled below.
                if (selectedFile.exists()) {
                    fragment.viewModel.presenter?.onNewAttachmentSelected(JvmFile(selectedFile))
                } else {
                    Timber.d("Selected file does not exist")
                }

                // delay suspends without blocking the main thread, so the UI keeps running between
                // steps.
                delay(100)
                fragment.adapter.notifyDataSetChanged()

                delay(200)
                // smooth scroll in case adding attachment expands list beyond view - otherwise
                // no effect
                fragment.binding.recyclerView.smoothScrollToPosition(fragment.adapter.itemCount - 1)
            }
        }
    }
}
