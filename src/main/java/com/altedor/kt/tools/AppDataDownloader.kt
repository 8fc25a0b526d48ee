/*
 * Downloads a URL once, runs the received bytes through at most one of the optional transforms,
 * stores the result in an AppDataDirMap and reports the stored keys to a callback. load is the
 * entry point: it reuses a pending ViewData for the same URL by swapping in the new callback,
 * calls back at once when the map already yields a URI for the URL, or else starts a new ViewData
 * and records it in loadMap. Each ViewData builds its request in init and starts it in run; its
 * consume handler stores the data, calls the latest callback unless view loading was cancelled,
 * then drops its own loadMap entry. ViewData state is guarded by the ViewData's own lock, and
 * loadMap by the outer instance's lock in load and removeTask.
 */
package com.altedor.kt.tools

import android.content.Context
import com.altedor.tools.Async
import com.altedor.tools.UTF8Decoder
import com.altedor.tools.net.ArrayStreamConsumer
import com.altedor.tools.net.Http
import java.io.ByteArrayOutputStream

/**
 * preStoreManipulator always runs first on the raw stream; after it the string transform wins over
 * the data transform, and with neither set the stream is stored unchanged under the URL.
 */
open class AppDataDownloader(
    context: Context,
    appDataStorePath: String,
    private val preStoreManipulator: ((ByteArrayOutputStream) -> Unit)? = null,
    private val preStoreDataManipulator: ((ByteArray) -> ByteArray)? = null,
    private val preStoreStringManipulator: ((String) -> List<Pair<String, String>>)? = null
) {
    val appDataMap = AppDataDirMap(context, appDataStorePath)
    val loadMap = mutableMapOf<String, ViewData>()

    /**
     * onfetchend is a var so loadWith can hand the pending result to a later caller.
     */
    inner class ViewData(val url: String, var onfetchend: (List<String>, AppDataDirMap) -> Unit) {
        private var async: Async
        var isFinished = false
            private set
        private var cancelViewLoading = false
        private var urlist = mutableListOf<String>()

        init {
            async = Http.getAsync(url, object : ArrayStreamConsumer {
                override fun consume (stream: ByteArrayOutputStream) {
                    var failure: Exception? = null
                    synchronized(this@ViewData) {
                        try {
                            // Reset on every consume, so only keys from this fetch are reported.
                            urlist = mutableListOf<String>()
                            preStoreManipulator?.invoke(stream)
                            if (preStoreStringManipulator != null) {
                                // The bytes are copied before the stream is reset, then decoded as
                                // UTF-8 for the transform.
                                val text = preStoreStringManipulator.invoke(stream.toByteArray().let {

                                    stream.reset()
                                    String(
                                        it,
                                        UTF8Decoder.charset()
                                    )
                                })
                                // Each pair becomes its own entry; for example
                                // [("a","x"),("b","y")] stores two UTF-8 values and reports keys a
                                // and b, not the URL.
                                for (t in text) {
                                    appDataMap.store(
                                        t.first,
                                        t.second.toByteArray(UTF8Decoder.charset())
                                    )
                                    urlist.add(t.first)
                                }
                            }
                            else if (preStoreDataManipulator != null) {
                                // Replaces the stream contents with the transformed bytes, which
                                // are then stored under the URL.
                                stream.toByteArray().let {
                                    stream.reset()
                                    stream.write(preStoreDataManipulator.invoke(it))
                                }
                                appDataMap.store(url, stream)
                                urlist.add(url)
                            }
                            else appDataMap.store(url, stream).run { urlist.add(url)}
                            // cancelViewLoad only suppresses this callback; the data is still
                            // stored.
                            if (!cancelViewLoading) onfetchend.invoke(urlist, appDataMap)
                        } catch (ex: Exception) {failure = ex}
                        // Set only on success, so loadWith on a failed instance stores the
                        // callback instead of invoking it.
                        if (failure == null) isFinished = true
                    }
                    // Removes the entry only if it still maps to this instance, so a newer task
                    // for the same URL is kept. A failed task is removed too, so a later load
                    // fetches again.
                    removeTask(url, this@ViewData)
                    // Rethrown wrapped only after the lock is released and the entry removed.
                    failure?.let { throw RuntimeException(it) }
                }
            })
        }

        fun run(): ViewData {
            synchronized(this) {
                async.start()
            }
            return this
        }

        fun cancelViewLoad() {
            synchronized(this) {
                cancelViewLoading = true
            }
        }

        fun cancelDataFetch() {
            synchronized(this) {
                async.cancel()
            }
        }

        // A finished task answers at once with the keys it already stored; otherwise the new
        // callback replaces the old one and the cancel flag is cleared so it will run.
        fun loadWith(onfetchend: (List<String>, AppDataDirMap) -> Unit) {
            synchronized(this) {
                if (isFinished) onfetchend.invoke(urlist, appDataMap)
                else {
                    cancelViewLoading = false
                    this.onfetchend = onfetchend
                }
            }
        }
    }

    fun load(url: String, onfetchend: (List<String>, AppDataDirMap) -> Unit) {
        synchronized(this) {
            // Three cases: join a pending task, answer from the map with just the URL, or start a
            // fetch.
            loadMap[url]?.loadWith(onfetchend) ?: run {
                if (appDataMap.asUri(url) != null)  onfetchend.invoke(listOf(url), appDataMap)
                else ViewData(url, onfetchend).run().let {
                    loadMap[url] = it
                }
            }
        }
    }


    /**
     * Any exception is swallowed; the fetch continues and its data is still stored.
     */
    fun cancelViewLoadOf(url: String) = try {
        loadMap[url]?.cancelViewLoad() ?: Unit
    } catch (e: Exception) {}

    /**
     * Cancels the request and removes the entry whichever instance it maps to.
     */
    fun cancelLoadOf(url: String) = try {
        loadMap[url]?.cancelDataFetch() ?: Unit
        removeTask(url)
    } catch (e: Exception) {}

    /**
     * With vd null the entry is removed unconditionally; otherwise only if it still maps to vd.
     */
    private fun removeTask(url: String, vd: ViewData? = null) {
        synchronized(this) {
            if (vd == null) { loadMap.remove(url)}
            else loadMap[url]?.let {
                if (it == vd) {
                    loadMap.remove(url)
                }
            } ?: Unit
        }
    }

    /**
     * Cancels each task's request; entries are not removed from loadMap here.
     */
    fun cancelAll() {
        loadMap.forEach {
            it.value.cancelDataFetch()
        }
    }

    protected fun manipulate(stream: ByteArrayOutputStream) {

    }
}
