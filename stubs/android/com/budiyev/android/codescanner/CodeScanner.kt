// Stand-in for the code scanner library (com.budiyev.android.codescanner), which no Maven
// repository serves. A camera is a device: this scanner shows no preview and never decodes by
// itself; whoever drives it calls decodeCallback or errorCallback.
package com.budiyev.android.codescanner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result

fun interface DecodeCallback {
    fun onDecoded(result: Result)
}

fun interface ErrorCallback {
    fun onError(error: Throwable)
}

enum class AutoFocusMode { SAFE }

enum class ScanMode { SINGLE }

class CodeScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs)

class CodeScanner(context: Context, view: CodeScannerView) {
    var camera: Int = CAMERA_BACK
    var formats: List<BarcodeFormat> = ALL_FORMATS
    var autoFocusMode: AutoFocusMode = AutoFocusMode.SAFE
    var scanMode: ScanMode = ScanMode.SINGLE
    var isAutoFocusEnabled: Boolean = true
    var isFlashEnabled: Boolean = false
    var decodeCallback: DecodeCallback? = null
    var errorCallback: ErrorCallback? = null

    /**
     * Does nothing here; the library's startPreview opens the camera and starts decoding into
     * decodeCallback.
     */
    fun startPreview() = Unit

    fun stopPreview() = Unit

    fun releaseResources() = Unit

    companion object {
        const val CAMERA_BACK = -1
        val ALL_FORMATS: List<BarcodeFormat> = BarcodeFormat.values().toList()
    }
}
