/*
 * Activity that shows either a web address or a page bundled in the app's assets in a WebView,
 * chosen by the intent extras "url" or "file". It closes itself when neither extra is present. The
 * isUrl flag, set while loading, decides whether MyWebClient replaces the toolbar title and
 * subtitle with the finished page's title and address. Asset pages therefore keep the title and
 * subtitle passed in the extras. MyWebChromeClient shows the progress bar and advances it, and
 * MyWebClient hides it when a page finishes.
 */
package com.brinolia.nuta.feature.web

import android.graphics.Bitmap
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.User

class WebViewActivity : BaseActivity() {

    /**
     * True for remote addresses and false for asset pages, and read by MyWebClient.onPageFinished.
     */
    private var isUrl : Boolean = true

    override fun initLayout() {
        setContentView(R.layout.activity_web_view)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
    }

    override fun initProperties() {
        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true

        // set web view client
        findViewById<WebView>(R.id.webview).webViewClient = MyWebClient()

        findViewById<WebView>(R.id.webview).webChromeClient = MyWebChromeClient()

        if (intent != null){
            // "url" is checked first, so it wins when both extras are given, and a null url value
            // loads an empty string.
            if (intent.hasExtra("url")){
                val extra = intent.extras
                if (extra != null) {
                    isUrl = true
                    val url = extra.getString("url")?:""
                    findViewById<WebView>(R.id.webview).loadUrl(url)
                    findViewById<Toolbar>(R.id.toolbar).setSubtitle(url)
                }
            }
            else if (intent.hasExtra("file")){
                val extra = intent.extras
                if (extra != null) {
                    isUrl = false
                    val htmlName = extra.getString("file")
                    val pageTitle = extra.getString("title")
                    val pageUrl = extra.getString("subtitle")
                    findViewById<Toolbar>(R.id.toolbar).setTitle(pageTitle)
                    findViewById<Toolbar>(R.id.toolbar).setSubtitle(pageUrl)

                    // Loads the named file from the app's assets folder, while the toolbar text
                    // comes from the "title" and "subtitle" extras.
                    findViewById<WebView>(R.id.webview).loadUrl("file:///android_asset/$htmlName")
                }
            }
            else finish()
        }

        // put back icon
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The home button shows a close icon and, through onOptionsItemSelected, finishes the
        // activity.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
    }

    override fun destroy() {

    }

    override fun initInjection() {

    }

    override fun applyRestriction(user: User?) {

    }

    override fun setError(message: String) {

    }

    override fun setMessage(message: String) {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    inner class MyWebClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // For remote pages the toolbar shows the title and address of whichever page finished
            // loading last.
            if (isUrl){
                if (view != null) findViewById<Toolbar>(R.id.toolbar).title = view.title
                if (url != null) findViewById<Toolbar>(R.id.toolbar).subtitle = url
            }

            findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        }
    }

    inner class MyWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Every progress report makes the bar visible again before setting its value from 0 to
            // 100.
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
        }
    }
}
