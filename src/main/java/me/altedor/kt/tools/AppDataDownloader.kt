/*
 * Fetches a URL at most once at a time and stores the result in an AppDataDirMap, keyed by the URL
 * or by keys from a string manipulator. load first looks in loadMap for a running or finished
 * task, then in the stored map, and starts a new ViewData fetch only when neither has one. Each
 * ViewData owns one Http async request. Its consumer transforms and stores the bytes, reports the
 * stored keys through its current callback, and then removes itself from loadMap. loadMap is
 * guarded by the downloader's lock, and each ViewData guards its own flags with its own lock.
 */
package me.altedor.kt.tools

import android.content.Context
import me.altedor.tools.Async
import me.altedor.tools.UTF8Decoder
import me.altedor.tools.net.ArrayStreamConsumer
import me.altedor.tools.net.Http
import java.io.ByteArrayOutputStream

/** downloads data and store in appdata dir*/
open class AppDataDownloader(
    context: Context,
    appDataStorePath: String,
    private val preStoreManipulator: ((ByteArrayOutputStream) -> Unit)? = null,
    private val preStoreDataManipulator: ((ByteArray) -> ByteArray)? = null,
    private val preStoreStringManipulator: ((String) -> List<Pair<String, String>>)? = null
) {

    val appDataMap = AppDataDirMap(context, appDataStorePath)

    val loadMap: MutableMap<String, ViewData> = mutableMapOf()

    protected fun manipulate(stream: ByteArrayOutputStream) {
    }

    /**
     * The callback's first argument is true when the result was already available (a finished task
     * or an existing stored file) and false when it comes from a fresh fetch. The stored-file
     * check looks only under the url key itself.
     */
    fun load(url: String, onfetchend: (Boolean, List<String>, AppDataDirMap) -> Unit) {
        synchronized(this) {
            var vdata = loadMap[url]

            if (vdata != null) { //al leat una e pornita
                // A failed task is dropped so that a new fetch starts in its place.
                if (vdata.isFailed) vdata = null
            }

            if (vdata != null) {
                vdata.loadWith(onfetchend)
            } else {
                val uri = appDataMap.asUri(url)
                if (uri != null)
                    onfetchend(true, listOf(url), appDataMap)
                else loadMap[url] = ViewData(url, onfetchend).run()
            }
        }
    }


    /**
     * Only the callback is suppressed: the fetch still runs and stores its data, and a later load
     * re-enables the callback through loadWith.
     */
    fun cancelViewLoadOf(url: String) {
        try {
            loadMap[url]?.cancelViewLoad()
        } catch (ignore: Exception) {
        }
    }

    fun cancelLoadOf(url: String) {
        try {
            loadMap[url]?.cancelDataFetch()
            removeTask(url)
        } catch (ignore: Exception) {
        }
    }

    /**
     * When vd is given, the entry is removed only if it is still that task. This way a
     * late-finishing old task cannot remove a newer task registered under the same url.
     */
    private fun removeTask(url: String, vd: ViewData? = null) {
        synchronized(this) {
            if (vd == null) {
                loadMap.remove(url)
            } else loadMap[url]?.let {
                if (it == vd)
                    loadMap.remove(url)
            }
        }
    }


    /**
     * Requests are cancelled but their entries stay in loadMap.
     */
    fun cancelAll() {
        synchronized(this) {
            loadMap.forEach {
                it.value.cancelDataFetch()
            }
        }
    }

    inner class ViewData(
        val url: String,
        var onfetchend: (Boolean, List<String>, AppDataDirMap) -> Unit
    ) {

        var isFinished = false
            private set
        var isFailed = false
            private set
        private var canceViewloading = false
        private var urlist = mutableListOf<String>()

        private val async = Http.getAsync(url,
            ArrayStreamConsumer { stream ->
                synchronized(this) {
                    try {
                        // An empty response is treated as a failure.
                        if (stream.size() == 0) throw IllegalStateException()
                        urlist = mutableListOf()
                        // This runs in place before either branch, so both branches see its
                        // changes.
                        preStoreManipulator?.invoke(stream)
                        // When a string manipulator is set, it takes precedence:
                        // preStoreDataManipulator is skipped, each returned pair is stored as key
                        // to encoded value, and the url itself is not stored.
                        preStoreStringManipulator?.let {
                            val content =
                                String(stream.toByteArray(), UTF8Decoder.charset())
                            stream.reset()
                            it(content).forEach { pair ->
                                appDataMap.store(pair.first, pair.second.toByteArray(UTF8Decoder.charset()))
                                urlist.add(pair.first)
                            }
                        } ?: let {
                            preStoreDataManipulator?.let {
                                val data = stream.toByteArray()
                                stream.reset()
                                stream.write(it(data))
                            }
                            // The url's content is stored as the possibly replaced stream.
                            appDataMap.store(url, stream)
                            urlist.add(url)
                        }
                        if (!canceViewloading)
                            onfetchend(false, urlist, appDataMap)
                        // This is set after the callback, so an exception thrown by the callback
                        // marks the task failed instead.
                        isFinished = true
                    } catch (e: Exception) {
                        isFailed = true
                        // Returning here skips removeTask, so a failed task stays in loadMap with
                        // isFailed set until load replaces it.
                        return@ArrayStreamConsumer
                    }
                }
                removeTask(url, this)
            }
        )

        /**
         * Returns the task itself so that load can start it and put it into loadMap in one
         * expression.
         */
        fun run() = synchronized(this) { async.start() }.let { this }
        fun cancelViewLoad() = synchronized(this) { canceViewloading = true }
        fun cancelDataFetch() = synchronized(this) { async.cancel() }
        fun loadWith(onfetchend: (Boolean, List<String>, AppDataDirMap) -> Unit) =
            synchronized(this) {
                // A finished task reports its keys to the callback passed in; an unfinished task
                // swaps callbacks and undoes any view cancel.
                if (isFinished) {
                    onfetchend(true, urlist, appDataMap)
                } else {
                    canceViewloading = false
                    this.onfetchend = onfetchend
                }
            }
    }
}
