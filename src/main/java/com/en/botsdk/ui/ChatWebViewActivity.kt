package com.en.botsdk.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.en.botsdk.R

/**
 * Shows the page named by the "URL" extra; links open inside the same view.
 */
class ChatWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_web_view)
        val webView = findViewById<WebView>(R.id.web_view)
        webView.webViewClient = WebViewClient()
        intent.getStringExtra(getString(R.string.url))?.let { webView.loadUrl(it) }
    }
}
