/*
 * Builds a WebView in code with JavaScript on and a WebChromeClient, loads the HTML string
 * directly, and widens the dialog window to full width when it starts.
 */
package com.brinolia.nuta.feature.activation.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.fragment.app.DialogFragment

/**
 * Shows the given HTML (an embedded video player) in a dialog of its own.
 */
class WebviewDialogFragment(private val html: String) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            webChromeClient = WebChromeClient()
            loadData(html, "text/html", "utf-8")
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog's window can be sized only once it has started. The width fills the screen
        // and the height follows the page.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
