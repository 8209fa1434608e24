/*
 * Loads the URL from the fragment arguments into a web view and shows a progress view while
 * WebViewViewModel reports loading. The web view client passes each page finish to the view model,
 * whose loading value starts true and then turns false, and the observer hides the progress view.
 */
package com.dalronor.core.screen.webview

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.dalronor.core.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Shows the page at the argument [URL] inside the app.
 */
class WebViewFragment : Fragment(R.layout.fragment_webview) {

    private val viewModel: WebViewViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val progress = view.findViewById<View>(R.id.webViewProgress)!!
        val webView = view.findViewById<WebView>(R.id.webView)!!
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) = viewModel.onPageFinished()
        }
        // requireArguments and !! throw when the arguments or the URL are missing.
        webView.loadUrl(requireArguments().getString(URL)!!)
        viewModel.loading.observe(viewLifecycleOwner) { progress.visibility = if (it) View.VISIBLE else View.GONE }
    }

    companion object {
        const val URL = "url"
    }
}
