package app.alvilia.alvilia.extensions

import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONTokener

// Loads pages in an offscreen WebView and returns the rendered HTML
class ExtensionScraper(private val context: Context) {

    // Suspends the coroutine until the WebView finishes loading the URL and executing JS
    suspend fun fetchHtml(url: String): String = withContext(Dispatchers.Main) {
        // Bridges the WebView callbacks to this suspend call. Only the first complete() counts, so
        // a finish after an error is ignored.
        val deferred = CompletableDeferred<String>()

        // A WebView must be created and used on the main thread, hence Dispatchers.Main.
        val webView = WebView(context)

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Only the HTML is needed, so image loading is skipped.
            loadsImagesAutomatically = false
            blockNetworkImage = true
            cacheMode = WebSettings.LOAD_DEFAULT
            userAgentString =
                "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Mobile Safari/537.36"
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Extract the fully rendered HTML DOM tree
                view?.evaluateJavascript("(function() { return document.documentElement.outerHTML; })();") { html ->
                    // The result is a JSON string literal: quoted, with every escape (\n, \", \u003C...)
                    // undone by reading it as JSON. A non-string result gives "".
                    val decoded = JSONTokener(html).nextValue() as? String ?: ""

                    deferred.complete(decoded)
                    // Each call uses a fresh WebView, freed once the HTML is captured.
                    webView.stopLoading()
                    webView.destroy()
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // A load error gives an empty string instead of throwing, so callers must handle
                // "".
                deferred.complete("")
            }
        }

        webView.loadUrl(url)
        deferred.await()
    }
}
