// Stand-in for the browser engine behind android.webkit.WebView: a Robolectric shadow, registered for every test
// and the start by `shadows=` in src/test/resources/robolectric.properties. loadUrl fetches the page over HTTPS
// (the stand-ins, reached through stubs/hosts), then posts the WebViewClient's onPageStarted and onPageFinished
// (onReceivedError first when the load fails) to the main looper; evaluateJavascript of an outerHTML script
// posts the page's HTML to its callback as the JavaScript string literal a browser returns.
package stubs

import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.GsonBuilder
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class StandInWebView : ShadowWebView() {
    @RealObject private lateinit var view: WebView
    private val main = Handler(Looper.getMainLooper())
    private var html = ""

    @Implementation
    override fun loadUrl(url: String?) {
        super.loadUrl(url)
        val page = runCatching {
            (URL(url).openConnection() as HttpURLConnection).run {
                setRequestProperty("User-Agent", view.settings.userAgentString)
                (if (responseCode < 400) inputStream else errorStream).bufferedReader().readText()
            }
        }
        main.post {
            html = page.getOrDefault("<html><head></head><body></body></html>").replaceFirst(Regex("^<!DOCTYPE[^>]*>"), "")
            val client = webViewClient ?: return@post
            client.onPageStarted(view, url, null)
            page.exceptionOrNull()?.let {
                val code = if (it is UnknownHostException) WebViewClient.ERROR_HOST_LOOKUP else WebViewClient.ERROR_CONNECT
                @Suppress("DEPRECATION") client.onReceivedError(view, code, it.toString(), url)
            }
            client.onPageFinished(view, url)
        }
    }

    @Implementation
    override fun evaluateJavascript(script: String?, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        val value = if (script.orEmpty().contains("outerHTML"))
            GsonBuilder().disableHtmlEscaping().create().toJson(html).replace("<", "\\u003C") else "null"
        main.post { callback?.onReceiveValue(value) }
    }
}
