// Stand-in for the outside servers the app calls: one HTTPS server on 127.0.0.1:443 (stubs/hosts maps the
// app's host names here, stubs/standins.p12 holds a certificate for them), handing each request to the
// stand-in of its Host header. It runs in the test JVM outside Robolectric's sandbox, started once by
// StandInsListener, so every test class and the start share one server and one data set.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/** Registered in surefire's configuration: brings the stand-ins up before the first test. */
class StandInsListener : RunListener() {
    override fun testRunStarted(description: Description?) = StandIns.start()
}

object StandIns {
    private val sites = mutableMapOf<String, (HttpExchange) -> Unit>()
    private var server: HttpsServer? = null

    /** Serves [host] (and its images) with [handler]. */
    fun site(host: String, handler: (HttpExchange) -> Unit) { sites[host] = handler }

    @Synchronized fun start() {
        if (server != null) return
        AnilistStandIn.register()
        BoardsStandIn.register()
        val password = "standins".toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        StandIns::class.java.getResourceAsStream("/stubs/standins.p12")!!.use { keys.load(it, password) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        // Loads the JDK's TLS classes now: once Robolectric puts Conscrypt first among the JVM's providers,
        // their first load fails (ECFieldF2m) and no handshake completes.
        ssl.createSSLEngine()
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 50).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            executor = Executors.newFixedThreadPool(8) { r -> Thread(r, "stand-in").apply { isDaemon = true } }
            createContext("/") { exchange ->
                try {
                    val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
                    val handler = sites[host]
                    if (handler == null) send(exchange, 404, "no stand-in for $host") else handler(exchange)
                } catch (e: Exception) {
                    e.printStackTrace()
                    runCatching { send(exchange, 500, e.toString()) }
                } finally {
                    exchange.close()
                }
            }
            start()
        }
    }

    fun send(exchange: HttpExchange, status: Int, body: String, type: String = "text/plain; charset=utf-8") =
        send(exchange, status, body.toByteArray(), type)

    fun send(exchange: HttpExchange, status: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
    }

    /** The query string's parameters, decoded. */
    fun params(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    /** A small solid-colour PNG, its colour taken from [name], so that each image differs from the next. */
    fun png(name: String): ByteArray {
        val image = BufferedImage(60, 85, BufferedImage.TYPE_INT_RGB)
        val colour = Color.getHSBColor((name.hashCode() and 0xffff) / 65535f, 0.55f, 0.8f)
        image.createGraphics().apply { color = colour; fillRect(0, 0, 60, 85); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}
