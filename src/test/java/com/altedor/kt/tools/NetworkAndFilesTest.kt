/*
 * Tests the downloader, the numbered-file store, the data directory, DownloadHandler and
 * RemoteFileTools under Robolectric against a real HttpServer bound to the loopback address. Each
 * test gets a fresh server from startServer, and stopServer tears it down. The requests counter
 * only counts hits on /text and /slow, so tests can prove that a body was kept or fetched again.
 * The release latch holds /slow open so a fetch stays pending long enough to be cancelled.
 */
package com.altedor.kt.tools

import android.app.DownloadManager
import android.content.Context
import com.altedor.tools.DownloadHandler
import com.altedor.tools.RemoteFileTools
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class NetworkAndFilesTest {
    /**
     * Fetched on every access, so each use sees the current Robolectric application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    private val requests = AtomicInteger()
    /**
     * /slow waits on this for up to five seconds; stopServer counts it down so no handler thread
     * stays blocked after a test.
     */
    private val release = CountDownLatch(1)

    /**
     * Uses the port the system picked when the server bound to port 0, so parallel or repeated
     * runs never clash on a fixed port.
     */
    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    private fun answer(exchange: HttpExchange, body: String) {
        val bytes = body.toByteArray()
        // For HttpServer a length of -1 means no body, which HEAD needs (RemoteFileTools probes
        // with HEAD); GET gets the exact byte count instead.
        exchange.sendResponseHeaders(200, if (exchange.requestMethod == "HEAD") -1 else bytes.size.toLong())
        if (exchange.requestMethod != "HEAD") exchange.responseBody.write(bytes)
        exchange.close()
    }

    @Before
    fun startServer() {
        // Port 0 asks for any free port; a backlog of 0 leaves the queue size to the system
        // default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/text") { requests.incrementAndGet(); answer(it, "a=1\nb=2") }
        server.createContext("/slow") { requests.incrementAndGet(); release.await(5, TimeUnit.SECONDS); answer(it, "late") }
        server.createContext("/files/") {
            // Only paths ending in "report" get a Content-Disposition, with a quoted name holding
            // a space; every other /files/ path leaves the name to the last URL segment.
            if (it.requestURI.path.endsWith("report")) it.responseHeaders.add("Content-Disposition", "attachment; filename=\"Q3 report.pdf\"")
            answer(it, "file")
        }
        server.start()
    }

    @After
    fun stopServer() {
        // Released before stopping so a /slow handler still waiting returns at once instead of
        // holding its thread for the full five seconds.
        release.countDown()
        server.stop(0)
    }

    /**
     * Blocks until the load callback fires, failing after five seconds; the latch also makes the
     * result written on the callback thread visible here.
     */
    private fun load(downloader: AppDataDownloader, url: String): Pair<List<String>, AppDataDirMap> {
        val done = CountDownLatch(1)
        var result: Pair<List<String>, AppDataDirMap>? = null
        // The callback gets the stored keys and the map holding their bodies.
        downloader.load(url) { keys, map -> result = keys to map; done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        return result!!
    }

    /**
     * Reads a stored entry whole and decodes it with the default charset; use closes the stream
     * even if reading fails.
     */
    private fun text(map: AppDataDirMap, key: String) = map.asInputStream(key).use { String(it.readBytes()) }

    @Test
    fun downloaderFetchesOnceAndKeepsTheBody() {
        val downloader = AppDataDownloader(context, "pages")
        val (keys, map) = load(downloader, url("/text"))
        assertEquals(listOf(url("/text")), keys)
        assertEquals("a=1\nb=2", text(map, url("/text")))
        assertEquals(listOf(url("/text")), load(AppDataDownloader(context, "pages"), url("/text")).first)
        assertEquals(1, requests.get())
    }

    @Test
    fun downloaderStoresWhatTheManipulatorsMake() {
        // The string manipulator turns "a=1\nb=2" into the pairs a to 1 and b to 2, so the stored
        // keys become "a" and "b" and the URL itself maps to nothing.
        val pairs = AppDataDownloader(context, "pairs", preStoreStringManipulator = { body ->
            body.lines().map { it.substringBefore('=') to it.substringAfter('=') }
        })
        val (keys, map) = load(pairs, url("/text"))
        assertEquals(listOf("a", "b"), keys)
        assertEquals("2", text(map, "b"))
        assertNull(map.asUri(url("/text")))

        var seen = 0
        // Positional arguments: the first lambda sees the raw body, 7 bytes for "a=1\nb=2" (six
        // characters plus the newline), and the second rewrites the bytes before they are stored.
        val upper = AppDataDownloader(context, "upper", { stream: ByteArrayOutputStream -> seen = stream.size() },
            { bytes: ByteArray -> String(bytes).uppercase().toByteArray() })
        assertEquals("A=1\nB=2", text(load(upper, url("/text")).second, url("/text")))
        assertEquals(7, seen)
    }

    @Test
    fun aFailedStoreLetsTheNextLoadFetchAgain() {
        var failing = true
        // Throws only on the first store; the flag is cleared before the throw, so the retry
        // stores normally.
        val downloader = AppDataDownloader(context, "retry", preStoreDataManipulator = { bytes ->
            if (failing) { failing = false; throw IllegalStateException("store failed") } else bytes })
        downloader.load(url("/text")) { _, _ -> }
        // Polls for up to 50 × 100 ms until the first request has arrived and the failed load has
        // left loadMap, so the next load is not merged into the pending one.
        for (wait in 1..50) if (requests.get() == 1 && !downloader.loadMap.containsKey(url("/text"))) break else Thread.sleep(100)
        assertEquals(listOf(url("/text")), load(downloader, url("/text")).first)
        // Two requests prove that a failed store keeps nothing, so the second load fetches again.
        assertEquals(2, requests.get())
    }

    @Test
    fun cancelStopsAPendingFetch() {
        // /slow is held by the release latch, so the load is still pending when cancelLoadOf runs.
        val downloader = AppDataDownloader(context, "cancelled")
        var called = false
        downloader.load(url("/slow")) { _, _ -> called = true }
        assertTrue(downloader.loadMap.containsKey(url("/slow")))
        downloader.cancelLoadOf(url("/slow"))
        assertFalse(downloader.loadMap.containsKey(url("/slow")))
        // Lets the server answer only after cancelling; the sleep gives a late body time to
        // arrive, and the test expects no callback and no stored file.
        release.countDown()
        Thread.sleep(500)
        assertFalse(called)
        assertNull(downloader.appDataMap.asFile(url("/slow")))
    }

    @Test
    fun dataDirMapStoresUnderNumberedFiles() {
        // Entries are stored from a stream, a byte array and a string, in that order; files are
        // named by insertion index plus "_xaddm", so "stream" is 0_xaddm and "text" is 2_xaddm.
        val map = AppDataDirMap(context, "things")
        map.store("stream", ByteArrayOutputStream().apply { write("s".toByteArray()) })
        map.store("bytes", byteArrayOf(1, 2))
        map.store("text", "t")
        assertEquals("0_xaddm", map.asFile("stream")!!.name)
        assertEquals("2_xaddm", map.asFile("text")!!.name)
        // A new map on the same directory name still finds "stream", so the key-to-file mapping
        // persists across instances.
        assertEquals("s", text(AppDataDirMap(context, "things"), "stream"))
        assertEquals(listOf<Byte>(1, 2), map.asInputStream("bytes").readBytes().toList())
        assertEquals("t", map.asUri("text")!!.let { java.io.File(it.path!!).readText() })
        assertNull(map.asFile("never"))
        assertNull(map.asUri("never"))
        // A missing key gives null from asFile and asUri, but asInputStream throws with the
        // message "not found".
        val error = runCatching { map.asInputStream("never") }.exceptionOrNull()
        assertEquals("not found", error!!.message)
        assertEquals(setOf("0_xaddm", "1_xaddm", "2_xaddm"), AppDataDir(context, "things").childs().toSet())
        // newDataDir creates a real subdirectory under the map's directory, inside the app's
        // filesDir.
        assertTrue(AppDataDir(context, "things").newDataDir("archive").file == java.io.File(context.filesDir, "things/archive") &&
            java.io.File(context.filesDir, "things/archive").isDirectory)
    }

    /**
     * Robolectric's DownloadManager shadow records each enqueued request, so the test can count
     * them and read their destinations.
     */
    private fun downloads() = shadowOf(context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    private fun nameOf(handler: DownloadHandler, url: String): String? {
        val done = CountDownLatch(1)
        // Starts as "not called" so a callback that delivers null can be told apart from one that
        // never ran.
        var name: String? = "not called"
        handler.download(url) { name = it; done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        return name
    }

    @Test
    fun downloadHandlerNamesAndQueuesTheFile() {
        // Files go under Download/reports, as the destination checks below show.
        val handler = DownloadHandler(context, "reports", "Monthly")
        // The Content-Disposition name reaches the callback with its space intact.
        assertEquals("Q3 report.pdf", nameOf(handler, url("/files/report")))
        assertEquals("plain.txt", nameOf(handler, url("/files/plain.txt")))
        val long = "a".repeat(70) + ".csv"
        // The two-argument form takes the file name first and the URL second, skipping the server
        // lookup.
        handler.download(long, url("/files/x"))
        assertEquals(3, downloads().requestCount)
        val destinations = (0 until 3).map { downloads().getRequest(it.toLong()).let { r -> shadowOf(r).destination.path!! } }
        assertTrue(destinations[0], destinations[0].endsWith("/Download/reports/Q3_report.pdf"))
        assertTrue(destinations[1].endsWith("/Download/reports/plain.txt"))
        // The 74-character name (70 a's plus ".csv") is cut to 65: the first 61 a's followed by
        // the extension.
        assertTrue(destinations[2], destinations[2].endsWith("/Download/reports/" + "a".repeat(61) + ".csv"))
        assertEquals("Q3 report.pdf", shadowOf(downloads().getRequest(0L)).title)

        // The last path segment is percent-decoded, so "%20" becomes a space.
        assertEquals("report 2026.csv", RemoteFileTools.filenameOfUrl(url("/files/report%202026.csv")))
        val closed = url("/files/gone")
        server.stop(0)
        // With the server stopped, the callback gets null and nothing is enqueued, so the count
        // stays at 3.
        assertNull(nameOf(handler, closed))
        assertEquals(3, downloads().requestCount)
    }
}
