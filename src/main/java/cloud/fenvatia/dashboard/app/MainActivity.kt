/*
 * Hosts the dashboard in a WebView with pull-to-refresh, and connects it to the app's web and
 * chrome clients, which call back into this activity for loading state, custom URL events,
 * file-chooser callbacks and photo paths. On create the views are set up only when the device is
 * online; otherwise NetworkActivity is opened, and refresh makes the same check before clearing
 * the cache and reloading. A file upload is a two-step exchange: setFilePathCallback stores the
 * WebView's callback, and onActivityResult answers it once and clears it. Between onStart and
 * onStop one lazily built NetworkReceiver is registered with this activity as its listener.
 * Downloads started by the page are handed to DownloadManager under a name taken from the
 * Content-Disposition header.
 */
package cloud.fenvatia.dashboard.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatTextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import core.android.common.network.NetworkStateListener
import app.network.NetworkUtils
import app.version.AppVersion
import cloud.fenvatia.dashboard.BuildConfig
import cloud.fenvatia.dashboard.R
import cloud.fenvatia.dashboard.ViewIds
import cloud.fenvatia.dashboard.fireBase.TokenRefresher
import cloud.fenvatia.dashboard.network.NetworkReceiver
import cloud.fenvatia.dashboard.util.ActivityUtils.copyToClipboard
import cloud.fenvatia.dashboard.util.ActivityUtils.launchActivity
import cloud.fenvatia.dashboard.util.ActivityUtils.requestPermissions
import cloud.fenvatia.dashboard.util.ActivityUtils.resolveStartUrl
import cloud.fenvatia.dashboard.util.ActivityUtils.shareInvite
import cloud.fenvatia.dashboard.util.ActivityUtils.showCallConfirm
import cloud.fenvatia.dashboard.webClient.DashboardWebViewClient
import cloud.fenvatia.dashboard.webClient.FileChangeListener
import cloud.fenvatia.dashboard.webClient.FileChooserChromeClient
import cloud.fenvatia.dashboard.webClient.NoZoomControlWebView
import cloud.fenvatia.dashboard.webClient.SwipeRefreshCallBack
import cloud.fenvatia.dashboard.webClient.UrlEvent
import cloud.fenvatia.dashboard.webClient.UrlEventListener

/**
 * An [Activity] to load a loadUrl(url) dynamically generated.
 */
@SuppressLint("SetJavaScriptEnabled")
class MainActivity() : BaseActivity(), SwipeRefreshCallBack, SwipeRefreshLayout.OnRefreshListener,
    DownloadListener, NetworkStateListener, UrlEventListener, FileChangeListener {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var webView: WebView
    /**
     * Pending WebView file-input callback; it is set by setFilePathCallback and cleared after
     * onActivityResult answers it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Path last reported by onPhotoPathChanged, starting empty; it becomes the upload result when
     * the chooser returns OK with no data intent.
     */
    private var filePath: String = ""

    /**
     * Built once on first access, so onStart and onStop register and unregister the same instance,
     * and it keeps its last known state across restarts.
     */
    private val networkReceiver: NetworkReceiver by lazy(NetworkReceiverFactory)


    private fun setVersionText() {
        // Set App info text
        findViewById<AppCompatTextView>(ViewIds.text_version)!!.text =
            "${resources.getString(R.string.version)} ${AppVersion.INSTANCE.getVersionName(this)}"
    }

    /**
     * addListener reports the receiver's last known state at once, so after a restart an offline
     * state can open NetworkActivity before any new broadcast arrives.
     */
    private fun registerNetworkReceiver() {
        this.networkReceiver.addListener(this)
        registerReceiver(this.networkReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
    }

    private fun initSwipeRefreshLayout() {
        // init refresh layout and set on refresh callback listener
        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipeContainer)!!
        swipeRefreshLayout.setOnRefreshListener(this)
        swipeRefreshLayout.isNestedScrollingEnabled = true
    }

    private fun initWebView() {
        webView = findViewById<NoZoomControlWebView>(ViewIds.webViewLayout)!!
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        // Load WebViewClient
        webView.webViewClient = DashboardWebViewClient(this, this, this, this.swipeRefreshLayout)
        webView.webChromeClient = FileChooserChromeClient(this, this, this)

        webView.bringToFront()

        // History, form data and cache are cleared on every creation, so each new activity starts
        // from an empty WebView state.
        webView.clearHistory()
        webView.clearFormData()
        webView.clearCache(true)

        // Set DownloadListener
        webView.setDownloadListener(this)

        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null)

        // Remote debugging of page contents is turned on only for the "qa" build type.
        if (BuildConfig.BUILD_TYPE == "qa")
            WebView.setWebContentsDebuggingEnabled(true)

        // Enable cache
        webView.settings
            .apply {
                // With LOAD_CACHE_ELSE_NETWORK any cached copy is used, even a stale one, which is
                // why onRefresh clears the cache before reloading.
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                javaScriptEnabled = true
                loadWithOverviewMode = true
                allowFileAccess = true
                domStorageEnabled = true
            }
        // Load initial URL
        this.webView.loadUrl(resolveStartUrl(intent, this))
    }

    /**
     * Set swipe to refresh layout isLoading
     * @param loading is true for show Loading else is false
     */
    override fun setLoading(loading: Boolean) {
        swipeRefreshLayout.isRefreshing = loading
    }

    /**
     * Url event when schema is trigger
     */
    override fun onUrlEvent(urlEvent: UrlEvent, url: String) {
        when (urlEvent) {
            UrlEvent.Invite -> shareInvite(url, this)
            UrlEvent.Copy -> copyToClipboard(url, this)
            UrlEvent.Tel -> {
                // When showCallConfirm returns false, permissions are requested and the token
                // refresh runs in the callback given to requestPermissions.
                if (!showCallConfirm(url, this))
                    requestPermissions(this) { TokenRefresher.refreshToken(this) }
            }
            UrlEvent.Else -> TODO()
        }
    }

    override fun onPhotoPathChanged(path: String) {
        this.filePath = path
    }

    /**
     * Called when the network is back online.
     */
    override fun onNetworkAvailable() {
    }

    /**
     * Called when the device is offline.
     */
    override fun onNetworkUnavailable() {
        // Launch an Activity and indicate to the user to turn connection on
        launchActivity(this, NetworkActivity::class.java, false);
    }

    /**
     * Performs on Refresh Layout
     * Check Network connection and reload page.
     */
    override fun onRefresh() {
        // hide refresh layout if it is refreshing
        if (swipeRefreshLayout.isRefreshing)
            swipeRefreshLayout.isRefreshing = false
        // Without a connection the page is left as it is and NetworkActivity is shown instead.
        if (NetworkUtils.INSTANCE.isConnected(this)) {
            // Clear out the cache and load the page
            webView.apply {
                clearCache(true)
                reload()
            }
        } else
            launchActivity(this, NetworkActivity::class.java, false)
    }

    override fun setFilePathCallback(path: ValueCallback<Array<Uri>>) {
        // Answering the earlier callback with null settles that file input as cancelled instead of
        // leaving it waiting when a new chooser replaces it.
        filePathCallback?.onReceiveValue(null)
        filePathCallback = path
    }

    /**
     * Upload file result
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for any other request code go to the base class untouched.
        if (requestCode != 1)
            return super.onActivityResult(requestCode, resultCode, data)
        filePathCallback?.onReceiveValue(
            when {
                // Cancel gives null, OK without an intent gives the stored photo path, and OK with
                // an intent gives its data URI, or null when that has no data string.
                resultCode != Activity.RESULT_OK -> null
                data == null -> arrayOf(Uri.parse(this.filePath))
                else -> data.dataString?.let { arrayOf(Uri.parse(it)) }
            }
        )
        // The callback is answered only once; clearing it lets setFilePathCallback accept the next
        // one without cancelling it.
        this.filePathCallback = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load_url);

        // test if internet connectivity are available
        // Set up the webView
        if (NetworkUtils.INSTANCE.isConnected(this)) {
            // Order matters: initWebView hands the swipe layout to the web client, so the layout
            // must be looked up first.
            initSwipeRefreshLayout()
            initWebView()
            setVersionText()
            // try to refresh token on application create
            TokenRefresher.refreshToken(this)
        } else
            launchActivity(this, NetworkActivity::class.java, false)
    }

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long,
    ) {
        // The request shows a notification that stays after completion and lets the media scanner
        // index the saved file.
        DownloadManager.Request(Uri.parse(url)).apply {
            allowScanningByMediaScanner()
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // The header prefix and quotes are stripped first, so attachment; filename="r.pdf"
            // gives r.pdf. Without the header the name is guessed.
            val fileName = downloadFileName(
                contentDisposition.orEmpty().replace("attachment; filename=", "").replace("\"", ""),
                url, contentDisposition, mimetype
            )
            // The file goes into the shared public Downloads folder under the derived name.
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            (getSystemService(DOWNLOAD_SERVICE) as DownloadManager).enqueue(this)
        }
    }

    private fun downloadFileName(
        rawName: String,
        url: String?,
        contentDisposition: String?,
        mimetype: String?,
    ): String {
        // Only the text after the last slash or backslash is kept, so "files/../r.pdf" becomes
        // "r.pdf" and "a\b.txt" becomes "b.txt".
        val name = rawName.substringAfterLast('/').substringAfterLast('\\')
        // An empty header gives a blank name, so the name is then guessed from the URL, header and
        // MIME type, as it is for "." or "..".
        return if (name.isBlank() || name == "." || name == "..")
            URLUtil.guessFileName(url, contentDisposition, mimetype)
        else
            name
    }

    /**
     * Override Key Back to navigate Back in web View before exiting the app
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes Back while the page has history, so the activity is finished
        // only once no earlier page is left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        registerNetworkReceiver()
        requestPermissions(this) { TokenRefresher.refreshToken(this) }
    }

    override fun onStop() {
        // unregisterReceiver throws when the receiver is not registered; the catch keeps onStop
        // from failing and still reaches super.onStop.
        try {
            networkReceiver.removeListener(this)
            unregisterReceiver(networkReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onStop()
    }
}
