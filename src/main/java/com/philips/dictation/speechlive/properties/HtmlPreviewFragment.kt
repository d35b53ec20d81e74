/*
 * Shows an HTML string in a bottom sheet. newInstance stores a file name and the markup in the
 * arguments Bundle, initView copies them into fields, and loadData renders them. The title comes
 * from the file name through getAttachmentBaseFileName. A progress animation runs until the
 * WebView reports that the page finished or that a load error occurred. extractArguments has to
 * run before loadData, because both fields are lateinit and loadData reads them.
 */
package com.philips.dictation.speechlive.properties

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.viewbinding.ViewBinding

import com.philips.dictation.speechlive.databinding.FragmentHtmlPreviewBinding
import com.philips.dictation.speechlive.util.base.BaseBottomSheetFragment
import com.philips.dictation.speechlive.util.extensions.getAttachmentBaseFileName
import com.philips.dictation.speechlive.util.extensions.hideAnimation
import com.philips.dictation.speechlive.util.extensions.showAnimation

class HtmlPreviewFragment : BaseBottomSheetFragment<FragmentHtmlPreviewBinding>() {
    private lateinit var fileName: String
    private lateinit var htmlContent: String

    companion object {
        fun newInstance(fileName: String, htmlContent: String): HtmlPreviewFragment {
            return HtmlPreviewFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_FILE_NAME, fileName)
                    putString(ARG_HTML_CONTENT, htmlContent)
                }
            }
        }

        private const val ARG_FILE_NAME = "arg_file_name"
        private const val ARG_HTML_CONTENT = "arg_html_content"
    }

    /**
     * Turns off dragging of the sheet, so closing goes through imgClose, which calls dismiss.
     */
    override val isSheetDraggable: Boolean
        get() = false

    override fun bind(
        layoutInflater: LayoutInflater,
        container: ViewGroup?,
    ): ViewBinding {
        return FragmentHtmlPreviewBinding.inflate(layoutInflater, container, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        extractArguments()
        binding.imgClose.setOnClickListener {
            dismiss()
        }
        loadData()
    }

    private fun extractArguments() {
        // Keys missing from the Bundle give empty strings. When arguments itself is null, neither
        // lateinit field gets set.
        arguments?.let {
            fileName = it.getString(ARG_FILE_NAME, "")
            htmlContent = it.getString(ARG_HTML_CONTENT, "")
        }
    }

    private fun loadData() {
        binding.tvTitle.text = getAttachmentBaseFileName(fileName)

        // Shows progress
        binding.progressBar.showAnimation()

        // With a null base URL and null history URL, the markup loads as standalone UTF-8 content,
        // so relative links inside it have no base to resolve against.
        binding.webView.apply {
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    // The page finishes loading asynchronously, so by then the fragment may be
                    // detached or its view destroyed. The binding is touched only while both are
                    // still present.
                    if (view != null && isAdded && this@HtmlPreviewFragment.view != null) {
                        // Disables progress
                        binding.progressBar.hideAnimation()
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?,
                ) {
                    super.onReceivedError(view, request, error)
                    // Disables progress
                    binding.progressBar.hideAnimation()
                }
            }

            // Load the HTML content directly
            loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null)
        }
    }
}
