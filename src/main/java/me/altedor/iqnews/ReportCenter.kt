/*
 * Collects news report outlines from several sites. Each source class downloads one page or feed
 * with Http.get, parses it with Doc into ReportOutline items, and passes a named ReportsSource and
 * an integer id to a callback. Most sources extend BaseSource: its run fetches baseUrl, sends the
 * body through handle to getReports, and then reports whatever list it holds. The other sources
 * follow the same shape written out by hand. Parsing errors are swallowed per item or per page, so
 * a failing source yields an empty or partial list rather than an exception. fetch drives the
 * sources through the FetchStage chain, which stores each category through ReportsModel, while
 * DateTextHandler and MonthsTextMapper turn Arabic date text into TimeElements for IQDate.
 */
package me.altedor.iqnews

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import java.util.Calendar
import kotlin.jvm.internal.Ref
import me.altedor.kt.tools.TimeElements
import me.altedor.kt.tools.UrlHandler
import me.altedor.tools.Async
import me.altedor.tools.Doc
import me.altedor.tools.UTF8Decoder
import me.altedor.tools.net.Http

/**
 * Category ids passed to ReportsModel; each must stay distinct.
 */
const val TECHNOLOGY_NEWS = 1
const val LOCAL_NEWS = 2
const val WORLD_NEWS = 3
const val SPORT_NEWS = 4
const val BUSSINESS_NEWS = 5

/**
 * Called once per source run with the finished ReportsSource and the integer id that source was
 * constructed with.
 */
typealias ReportSourceCallback = (source: ReportsSource, sourceId: Int) -> Unit

/**
 * fetch passes the number of new reports that all categories stored.
 */
typealias FetchEndCallback = (reportsCount: Int) -> Unit

/**
 * Holds the list that source callbacks append to, plus one IQDate that the parsing helpers of all
 * inner source classes share.
 */
class ReportCenter(val context: Context) {

    /**
     * Grows by one ReportsSource each time onSourceFinish runs. Nothing here removes or
     * deduplicates entries, so running Source2 twice adds the same source name twice.
     */
    private val sources = ArrayList<ReportsSource>()
    /**
     * Inner classes reach this formatter through the outer instance, so one IQDate serves every
     * source of this ReportCenter.
     */
    private val dateFormatter = IQDate()

    /**
     * ArrayList is not synchronised, so calls coming from concurrent source runs would need
     * ordering from outside.
     */
    private fun onSourceFinish(source: ReportsSource) {
        this.sources.add(source)
    }

    /**
     * Two-step contract: handle receives the raw response body and, when parsing succeeds, calls
     * onFinish with the parsed outlines.
     */
    interface ReportsSourceHandler {
        fun handle(data: String)
        fun onFinish(reports: List<ReportOutline>)
    }

    /**
     * Parses a listing page whose reports sit as li elements inside the first table. The callback
     * always receives source id 2.
     */
    internal inner class Source1(val target: ReportSourceCallback) : Runnable,
        ReportsSourceHandler {
        override fun run() {
            try {
                // The response reaches handle through the lambda. A network exception is swallowed
                // so that the target call below still runs.
                Http.get("https://www.almirbad.com/Latest") { this.handle(it) }
            } catch (e: Exception) {

            }

            // Reports whatever list handle stored. If Http.get has not invoked its lambda by the
            // time it returns, or if parsing failed, this is still the initial empty list.
            this.target(ReportsSource("last_source_1", this.reports), 2)
        }

        var reports: List<ReportOutline> = ArrayList()
        override fun onFinish(reports: List<ReportOutline>) {
            this.reports = reports
        }

        /**
         * A single try covers the whole page. An exception on any one item, such as a missing h2,
         * img or span, discards every report and onFinish is never called.
         */
        override fun handle(data: String) {
            val doc = Doc("html", data)
            try {
                // Indexing [0] throws when the page has no table, which discards the page through
                // the catch below.
                val targets = doc.findTag("table")
                val items = targets[0].findTag("li")
                val reports = ArrayList<ReportOutline>()
                for (item in items) {
                    val title = item.findTag("h2")[0].toString()
                    // The image URL is the first value of the src attribute on the first img found
                    // in the item.
                    val imageUrl = item.findAttributesOfTag("img", true)[0].getAttribute("src")[0]
                    val date = formatDate(item.findTag("span")[0].toString())
                    var url = ""
                    // Picks the first href, across all anchors in the item, that contains
                    // "detail". The label lets the inner match stop both loops at once.
                    search@ for (attr in item.findAttributesOfTag("a", false)) {
                        if (attr.getAttribute("href") != null) {
                            for (href in attr.getAttribute("href")) {
                                if (href.contains("detail")) {
                                    url = href
                                    break@search
                                }
                            }
                        }
                    }

                    // Items without a matching detail link are skipped rather than added with an
                    // empty URL.
                    if (url.isEmpty()) continue

                    reports.add(ReportOutline(title.trim(), imageUrl, date, "", url))
                }
                this.onFinish(reports)
            } catch (e: Exception) {

            }
        }

        /**
         * Turns relative-age text into a formatted time. Every ASCII digit in the text is
         * concatenated, so only one number is expected: a text holding 1 then 5 next to the
         * minutes marker gives 15 and formatMinutesBeforeNow(15). Text with no ASCII digits makes
         * toInt throw, which also ends in "".
         */
        private fun formatDate(date: String): String {
            try {
                var sDate = ""
                val digits = listOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")
                for (c in date) if (digits.contains(c.toString())) sDate += c

                val value = sDate.toInt()
                // The first marker selects the minutes case and the second the hours case. Values
                // above 60 minutes or 24 hours, such as 30 with the hours marker, and text
                // matching neither marker all fall through to "".
                if (date.contains("دقيق")) {
                    if (value <= 60) {
                        return dateFormatter.formatMinutesBeforeNow(value)
                    }
                } else if (date.contains("ساع")) {
                    if (value <= 24) {
                        return dateFormatter.formatHoursBeforeNow(value)
                    }
                }
            } catch (e: Exception) {

            }

            return ""
        }
    }

    /**
     * Reads an RSS feed. Unlike the other sources, it adds its own ReportsSource to the outer list
     * through onSourceFinish, and its target only signals completion without arguments.
     */
    private inner class Source2(val target: () -> Unit) : Runnable, ReportsSourceHandler {
        override fun run() {
            try {
                Http.get("https://www.alghadpress.com/rss.php?cat=all") { this.handle(it) }
            } catch (e: Exception) {

            }

            // Runs even when the download or parsing failed, so completion is signalled in every
            // case.
            this.target()
        }

        override fun onFinish(reports: List<ReportOutline>) {
            this@ReportCenter.onSourceFinish(ReportsSource("last_source_2", reports))
        }

        /**
         * The feed is parsed in Doc's html mode. There is no per-item try, so any item missing its
         * title, pubDate, link or img drops the whole feed and onFinish is skipped.
         */
        override fun handle(data: String) {
            val reports = ArrayList<ReportOutline>()
            try {
                val doc = Doc("html", data)
                // Each RSS item element becomes one report.
                val items = doc.findTag("item")
                for (item in items) {
                    val title = item.findTag("title")[0].toString()
                    val date = formatDate(item.findTag("pubDate")[0].toString())
                    var url = UTF8Decoder.decode(
                        item.findTag("link")[0].toString()
                    )
                    var urlParts = url.trim().split("//")
                    url = urlParts[0] + "//"
                    for (i in urlParts.subList(1, urlParts.size - 1)) {
                        url += "$i/"
                    }
                    url += urlParts[urlParts.size - 1]

                    // The image URL gets the same decoding and slash collapsing as the link.
                    var imageUrl: String =
                        UTF8Decoder.decode(item.findAttributesOfTag("img", true)[0].getAttribute("src")[0])
                    urlParts = imageUrl.trim().split("//")
                    imageUrl = urlParts[0] + "//"
                    for (i in urlParts.subList(1, urlParts.size - 1)) {
                        imageUrl += "$i/"
                    }
                    imageUrl += urlParts[urlParts.size - 1]

                    reports.add(ReportOutline(title, imageUrl, date, "", url))
                }

                this.onFinish(reports)
            } catch (e: Exception) {

            }
        }

        /**
         * Hands the pubDate text to IQDate.toStandard and returns "" when that throws.
         */
        private fun formatDate(date: String): String {
            try {
                return dateFormatter.toStandard(date)
            } catch (e: Exception) {

            }

            return ""
        }

        fun testFormatDate(date: String) {
            try {
                IQDate()
            } catch (e: Exception) {

            }
        }
    }

    /**
     * The title and absolute link pulled from one listing item, before the image and date are
     * added.
     */
    internal data class ReportMainInfo(val title: String, val url: String)

    /**
     * Template for the simpler sources. run downloads baseUrl, handle forwards the body to the
     * subclass's getReports, and onFinish stores the result so run can report it under name and
     * sourceId. rootUrlText is the site root used to resolve relative links and images.
     */
    internal abstract inner class BaseSource(
        val name: String,
        val sourceId: Int,
        val rootUrlText: String,
        val baseUrl: String,
        val target: ReportSourceCallback
    ) : Runnable, ReportsSourceHandler {
        /**
         * Subclasses set this in their init blocks, which run after this initializer, so their
         * value wins. When it is true, run skips the download and reports an empty list.
         */
        protected var isDisabled = false

        override fun run() {
            if (!this.isDisabled) {
                try {
                    Http.get(this.baseUrl) { this.handle(it) }
                } catch (e: Exception) {

                }
            }
            // Always called, even when the source is disabled or the fetch fails, so the callback
            // fires once per run.
            this.target(ReportsSource(this.name, this.reports), this.sourceId)
        }

        /**
         * Starts empty; only onFinish replaces it.
         */
        private var reports: List<ReportOutline> = ArrayList()
        override fun onFinish(reports: List<ReportOutline>) {
            this.reports = reports
        }

        /**
         * The getReports implementations catch their own errors, so onFinish is reached with
         * whatever list they built, possibly an empty one.
         */
        override fun handle(data: String) {
            this.onFinish(getReports(data))
        }

        /**
         * Parsed once from rootUrlText. Its newUrl resolves relative paths found in the page.
         */
        val rootUrl = UrlHandler(rootUrlText)

        /**
         * Parses one response body into outlines. The implementations skip items that throw.
         */
        abstract fun getReports(data: String): List<ReportOutline>

        /**
         * Looks only at the first img in the item and prefers data-src, then src. Any lookup
         * failure, such as an item with no img, becomes IllegalStateException, which the caller's
         * per-item catch uses to skip the item. A result without a scheme is resolved against
         * rootUrl.
         */
        open fun getReportImage(item: Doc): String {
            val body: String = item.toString()
            val attrs: Doc.DocFind =
                item.findAllAttributesOfTag("img", body, 0, true)
            var url: String
            try {
                // A data-src that is present but empty counts as missing and falls through to src.
                url = attrs.allAttr[0].allAttributes["data-src"]?.get(0) ?: ""
                if (url.isEmpty()) {
                    // src values ending in ".svg" are ignored here.
                    val text: String? = attrs.allAttr[0].allAttributes["src"]?.get(0)
                    if (text != null && !text.endsWith(".svg")) url = text
                }
                // Reached only when both earlier lookups gave nothing. A missing data-src makes
                // the cast to String fail, and the catch turns that into IllegalStateException.
                if (url.isEmpty()) url = attrs.allAttr[0].allAttributes["data-src"]?.get(0) as String
            } catch (e: Exception) {
                throw IllegalStateException()
            }

            if (url.isEmpty()) throw IllegalStateException()
            if (url.trim().isEmpty()) throw IllegalStateException()
            // A path such as "/img/a.jpg" has no scheme and is replaced by
            // rootUrl.newUrl("/img/a.jpg").
            if (!UrlHandler(url).hasScheme()) {
                url = this.rootUrl.newUrl(url).toString()
            }
            return url
        }

        /**
         * Takes the first h3 (or h2) and then the first anchor inside it. The anchor's inner text
         * becomes the title, and its href becomes the URL, resolved against rootUrl when it has no
         * scheme.
         */
        open fun buildReportMainInfo(item: Doc): ReportMainInfo {
            var titleDoc: List<Doc>
            // findTag("h2") is tried only when findTag("h3") throws. An empty h3 list does not
            // trigger the fallback and instead fails at [0] below.
            try {
                titleDoc = item.findTag("h3")
            } catch (e: Exception) {
                try {
                    titleDoc = item.findTag("h2")
                } catch (e: Exception) {
                    throw IllegalStateException()
                }
            }
            // Indexing [0] throws when the heading list or the anchor list is empty, which makes
            // the caller skip the item.
            val linkAttr = titleDoc[0].findAttributesOfTag("a", false)[0]
            val linkHref = linkAttr.allAttributes["href"]?.get(0) ?: throw IllegalStateException()
            val title = linkAttr.doc.toString()
            val url = if (UrlHandler(linkHref).hasScheme()) {
                linkHref
            } else {
                this.rootUrl.newUrl(linkHref).toString()
            }
            return ReportMainInfo(title, url)
        }

        /**
         * Leaves the date blank by default; subclasses that can read a date override this.
         */
        open fun getDate(item: Doc): String {
            return ""
        }
    }

    /**
     * Reads an MRSS feed. Each item gives its image from media:content, its title and link from
     * child tags, and its date from pubDate.
     */
    internal open inner class AlarabiaSource(
        name: String,
        sourceId: Int,
        baseUrl: String,
        target: ReportSourceCallback
    ) : BaseSource(name, sourceId, "https://www.alarabiya.net", baseUrl, target) {
        /**
         * Keeps this source enabled.
         */
        init {
            this.isDisabled = false
        }

        /**
         * Each item has its own try, so a malformed item is skipped while the rest are kept. A
         * failure while parsing the document itself yields an empty list.
         */
        override fun getReports(data: String): List<ReportOutline> {
            val reports = ArrayList<ReportOutline>()
            try {
                val doc = Doc("rss", data)
                val articles = doc.findTag("item")
                for (item in articles) {
                    try {
                        val imageUrl = this.getReportImage(item)
                        val mainInfo = this.buildReportMainInfo(item)
                        val title = mainInfo.title.trim()
                        val url = mainInfo.url
                        val date = this.getDate(item)
                        reports.add(ReportOutline(title, imageUrl, date, "", url))
                    } catch (e: Exception) {

                    }
                }
            } catch (e: Exception) {

            }
            return reports
        }

        /**
         * Takes the url attribute of the first media:content element. A missing attribute throws
         * through !! and the item is skipped.
         */
        override fun getReportImage(item: Doc): String {
            return item.findAttributesOfTag("media:content", true)[0].allAttributes["url"]!![0]
        }

        /**
         * Feed links are used as given, without resolving them against rootUrl.
         */
        override fun buildReportMainInfo(item: Doc): ReportMainInfo {
            val title = item.findTag("title")[0].toString()
            val url = item.findTag("link")[0].toString()
            return ReportMainInfo(title, url)
        }

        override fun getDate(item: Doc): String {
            // Only the first occurrence of "+0400" is replaced by "GMT+03:00"; any other offset
            // passes through unchanged.
            return item.findTag("pubDate")[0].toString().replaceFirst("+0400", "GMT+03:00")
        }
    }

    /**
     * Scrapes an HTML listing in which the first div of class comp_1 holds one comp_1_item div per
     * report.
     */
    internal open inner class SkyNewsSource(
        name: String,
        sourceId: Int,
        baseUrl: String,
        target: ReportSourceCallback
    ) : BaseSource(name, sourceId, "https://www.skynewsarabia.com", baseUrl, target) {
        init {
            this.isDisabled = false
        }

        override fun getReports(data: String): List<ReportOutline> {
            val reports = ArrayList<ReportOutline>()
            try {
                val doc = Doc("html", data)
                // Indexing [0] throws when no comp_1 div exists, and the outer catch then returns
                // an empty list.
                val list = doc.findTagByAttribute("div", "class", "comp_1")[0]
                    .findTagByAttribute("div", "class", "comp_1_item")
                for (item in list) {
                    try {
                        val imageUrl = this.getReportImage(item)
                        val mainInfo = this.buildReportMainInfo(item)
                        val title = mainInfo.title.trim()
                        val url = mainInfo.url
                        val date = this.getDate(item)
                        reports.add(ReportOutline(title, imageUrl, date, "", url))
                    } catch (e: Exception) {

                    }
                }
            } catch (e: Exception) {

            }

            return reports
        }

        /**
         * Narrows the search to the first picture element, rewrapped as its own Doc, so the base
         * image rules only see the img inside it.
         */
        override fun getReportImage(item: Doc): String {
            val picture = item.findTag("picture")[0]
            return super.getReportImage(Doc("picture", picture.toString()))
        }

        /**
         * Unlike the base version, the title is the whole heading text, and the href comes from
         * the first anchor anywhere in the item rather than one inside the heading.
         */
        override fun buildReportMainInfo(item: Doc): ReportMainInfo {
            var titleDoc: List<Doc>
            try {
                titleDoc = item.findTag("h3")
            } catch (e: Exception) {
                try {
                    titleDoc = item.findTag("h2")
                } catch (e: Exception) {
                    throw IllegalStateException()
                }
            }
            val linkHref = item
                .findAttributesOfTag("a", false)[0]
                .allAttributes["href"]?.get(0) ?: throw IllegalStateException()
            val title = titleDoc[0].toString()
            val url = if (UrlHandler(linkHref).hasScheme()) {
                linkHref
            } else {
                this.rootUrl.newUrl(linkHref).toString()
            }
            return ReportMainInfo(title, url)
        }

        /**
         * Reads the item's date span, lets DateTextHandler turn relative or day-month-year text
         * into TimeElements, and formats them with a new IQDate. Any failure leaves "".
         */
        override fun getDate(item: Doc): String {
            var sDate = ""
            try {
                val eDate =
                    item.findTagByAttribute("span", "class", "content_list_item_date")[0].toString()
                // DateTextHandler falls back to the current time on text it cannot parse. This
                // therefore yields a formatted value, not "", unless the span is missing or
                // toStandard throws.
                sDate = IQDate().toStandard(DateTextHandler(eDate).time)
            } catch (e: Exception) {

            }
            return sDate
        }
    }

    /**
     * The second constructor argument is the sourceId that the callback receives.
     */
    internal inner class Source3(target: ReportSourceCallback) : SkyNewsSource(
        "last_source_3",
        1, "https://www.skynewsarabia.com/technology", target
    )

    internal inner class Source5(target: ReportSourceCallback) : AlarabiaSource(
        "last_source_5",
        1, "https://www.alarabiya.net/.mrss/ar/technology.xml", target
    )

    /**
     * Scrapes article elements from an HTML section page. The date is taken from each report's
     * link path rather than from the page.
     */
    internal open inner class AlJazeeraSource(
        name: String,
        sourceId: Int,
        baseUrl: String,
        target: ReportSourceCallback
    ) : BaseSource(name, sourceId, "https://www.aljazeera.net", baseUrl, target) {
        init {
            this.isDisabled = false
        }

        /**
         * The base title is the anchor's inner markup. Parsing it again and taking its first span
         * keeps only that span's text.
         */
        override fun buildReportMainInfo(item: Doc): ReportMainInfo {
            val info = super.buildReportMainInfo(item)
            val spanDoc = Doc("h3", info.title)
            // A title with no span inside throws at [0], and the item is skipped.
            val title = spanDoc.findTag("span")[0].toString()
            val url = info.url
            return ReportMainInfo(title, url)
        }

        override fun getReports(data: String): List<ReportOutline> {
            val reports = ArrayList<ReportOutline>()
            try {
                val doc = Doc("html", data)
                val articles = doc.findTag("article")
                for (item in articles) {
                    try {
                        var imageUrl = this.getReportImage(item)
                        // Image URLs without a scheme are resolved against rootUrl.
                        if (!UrlHandler(imageUrl).hasScheme()) {
                            imageUrl = this.rootUrl.newUrl(imageUrl).toString()
                        }
                        val mainInfo = this.buildReportMainInfo(item)
                        val title = mainInfo.title.trim()
                        val url = mainInfo.url
                        // Calls the private getDate(String) overload with the resolved link, not
                        // the getDate(Doc) override.
                        val date = this.getDate(url)
                        reports.add(ReportOutline(title, imageUrl, date, "", url))
                    } catch (e: Exception) {

                    }
                }
            } catch (e: Exception) {

            }

            return reports
        }

        // The link path after the base URL holds the date as year/month/day segments
        private fun getDate(link: String): String {
            try {
                val date = TimeElements()
                // Drops the first baseUrl.length + 1 characters without checking that they match.
                // A link shorter than that throws, and the method returns "".
                val linkPath = link.substring((baseUrl + "/").length)
                var index = 0
                // Walks the segments until it finds one that parses as an integer. A link with no
                // such segment before its last slash returns "".
                while (true) {
                    val end = linkPath.indexOf("/", index)
                    if (end < 0) {
                        return ""
                    }
                    try {
                        // A non-numeric segment moves index past its slash and is skipped.
                        linkPath.substring(index, end).toInt()
                    } catch (e: Exception) {
                        index = end + 1
                        continue
                    }
                    // The date part spans three segments starting at that integer: for linkPath
                    // "x/12/3/4/title" the integer is 12 and datePart is "12/3/4". With too few
                    // slashes, indexOf returns -1, substring throws, and the result is "".
                    val monthEnd = linkPath.indexOf("/", end + 1)
                    val datePart = linkPath.substring(index, linkPath.indexOf("/", monthEnd + 1))

                    for (i in datePart.split("/")) {
                        if (i.trim().isEmpty()) continue
                        try {
                            // Fills year, then month, then day, each time taking the first field
                            // still at 0. For "12/3/4" this sets year 12, month 3 and day 4.
                            if (date.year == 0) {
                                date.year = i.trim().toInt()
                                continue
                            } else if (date.month == 0) {
                                date.month = i.trim().toInt()
                                continue
                            } else if (date.day == 0) {
                                date.day = i.trim().toInt()
                                continue
                            }
                        } catch (e: Exception) {
                            continue
                        }
                        break
                    }

                    // Returns after the first integer run, so the while loop never examines later
                    // segments.
                    return dateFormatter.toStandard(date)
                }
            } catch (e: Exception) {

            }
            return ""
        }
    }

    internal inner class Source6(target: ReportSourceCallback) : AlJazeeraSource(
        "last_source_6",
        1, "https://www.aljazeera.net/news/scienceandtechnology", target
    )

    internal inner class Source7(target: ReportSourceCallback) : SkyNewsSource("last_source_7",
        5, "https://www.skynewsarabia.com/business", target)

    internal inner class Source8(target: ReportSourceCallback) : AlarabiaSource(
        "last_source_8",
        5, "https://www.alarabiya.net/.mrss/ar/aswaq.xml", target
    )

    internal inner class Source9(target: ReportSourceCallback) : AlJazeeraSource("last_source_9",
        5, "https://www.aljazeera.net/ebusiness", target)

    internal inner class Source10(target: ReportSourceCallback) : SkyNewsSource(
        "last_source_10",
        4, "https://www.skynewsarabia.com/sport", target
    )

    internal inner class Source11(target: ReportSourceCallback) : AlarabiaSource(
        "last_source_11",
        4, "https://www.alarabiya.net/.mrss/ar/sport.xml", target
    )

    /**
     * Collects article elements from HTML section blocks. The init below disables this source, so
     * run reports an empty list without downloading anything.
     */
    private open inner class EuroNewsSource(
        name: String,
        sourceId: Int,
        baseUrl: String,
        target: ReportSourceCallback
    ) : BaseSource(name, sourceId, "https://arabic.euronews.com", baseUrl, target) {
        init {
            this.isDisabled = true
        }

        override fun getReports(data: String): List<ReportOutline> {
            val reports: ArrayList<ReportOutline> = ArrayList()
            try {
                // Gathers every section element together with its attributes.
                val sections = Doc("html", data).findAttributesOfTag("section", false)
                val doList: ArrayList<Doc> = ArrayList()
                for (section in sections) {
                    try {
                        // Sections without a class attribute throw at !! and are skipped. A
                        // section's articles are added once for each class value other than
                        // "o-block-adaptative"; that value alone adds nothing.
                        for (perm in section.allAttributes["class"]!!) {
                            if (perm.trim() == "o-block-adaptative") continue
                            doList.addAll(section.doc.findTag("article"))
                        }
                    } catch (e: Exception) {

                    }
                }

                for (item in doList) {
                    try {
                        val imageUrl = this.getReportImage(item)
                        val mainInfo = this.buildReportMainInfo(item)
                        val title = mainInfo.title.trim()
                        val url = mainInfo.url
                        // Reports from this source carry no date.
                        reports.add(ReportOutline(title, imageUrl, "", "", url))
                    } catch (e: Exception) {
                        continue
                    }
                }
            } catch (e: Exception) {

            }

            return reports
        }
    }

    internal inner class Source12(target: ReportSourceCallback) : AlJazeeraSource(
        "last_source_12",
        4, "https://www.aljazeera.net/sport", target
    )

    /**
     * Scrapes InfoOnCard cards from a fixed listing page and reports them under id 2. Each card
     * contributes an image, a title, a link and a time-and-date stamp.
     */
    internal inner class Source16(val target: ReportSourceCallback) : Runnable,
        ReportsSourceHandler {
        /**
         * The percent-encoded path is sent exactly as written.
         */
        val baseUrl = "https://www.alsumaria.tv/iraq-news/4/%D8%A7%D9%82%D8%AA%D8%B5%D8%A7%D8%AF"
        val rootUrl = UrlHandler("https://www.alsumaria.tv")
        override fun run() {
            try {
                Http.get(this.baseUrl) { this.handle(it) }
            } catch (e: Exception) {

            }
            // Runs after the fetch, whatever its outcome.
            this.target(ReportsSource("last_source_16", this.reports), 2)
        }

        var reports: List<ReportOutline> = ArrayList()
        override fun onFinish(reports: List<ReportOutline>) {
            this.reports = reports
        }

        /**
         * Each card has its own try, and onFinish is called even when the page fails to parse,
         * with whatever cards were collected, possibly none.
         */
        override fun handle(data: String) {
            val reports = ArrayList<ReportOutline>()
            try {
                val doc = Doc("html", data)
                // Each InfoOnCard div is one report card.
                val articles = doc.findTagByAttribute("div", "class", "InfoOnCard")
                for (item in articles) {
                    try {
                        val imageUrl = this.getReportImage(item)

                        val mainInfo = this.buildReportMainInfo(item)
                        val title = mainInfo.title.trim()
                        val url = mainInfo.url
                        val date = this.getDate(item)
                        reports.add(ReportOutline(title, imageUrl, date, "", url))
                    } catch (e: Exception) {
                        continue
                    }
                }
            } catch (e: Exception) {

            }
            this.onFinish(reports)
        }

        /**
         * First choice is a div style attribute that contains parentheses. The text between the
         * first "(" and the last ")" is trimmed and resolved, so "url(/p/a.jpg)" gives
         * rootUrl.newUrl("/p/a.jpg"); quotes inside the parentheses are kept. Otherwise the first
         * img with a non-blank src is used.
         */
        private fun getReportImage(item: Doc): String {
            var url: String
            val attrs = item.findAllAttributesOfTag("div", item.toString(), 0, false)
            try {
                for (attr in attrs.allAttr) {
                    if (attr.allAttributes["style"] != null) {
                        val styleAttr = attr.allAttributes["style"]!![0]
                        val firstStep: Int = styleAttr.indexOf("(")
                        val untilStep: Int = styleAttr.lastIndexOf(")")
                        if (firstStep >= 0 && firstStep < untilStep) {
                            url = styleAttr.substring(firstStep + 1, untilStep).trim()
                            url = this.rootUrl.newUrl(url).toString()
                            return url
                        }
                    }
                }
            } catch (e: Exception) {

            }

            val imgAttrs = item.findAttributesOfTag("img", true)
            for (attr in imgAttrs) {
                try {
                    url = attr.allAttributes["src"]!![0]
                    if (url.trim().isNotEmpty()) {
                        if (!UrlHandler(url).hasScheme()) {
                            url = this.rootUrl.newUrl(url).toString()
                        }
                        return url
                    }
                } catch (e: Exception) {

                }
            }
            // With no style image and no img src, this throws and the caller's catch skips the
            // card.
            throw IllegalStateException()
        }

        /**
         * The href comes from the first anchor in the MainTitle div, while the title comes from
         * the first anchor whose text is not blank, so the two may come from different anchors.
         */
        @Suppress("DuplicatedCode")
        private fun buildReportMainInfo(item: Doc): ReportMainInfo {
            val titleDoc: Doc = item.findTagByAttribute("div", "class", "MainTitle")[0]

            val linkAttrs = titleDoc.findAllAttributesOfTag("a", titleDoc.toString(), 0, false)
            val urlTmp = linkAttrs.allAttr[0].allAttributes["href"]?.get(0) ?: throw IllegalStateException()

            var title = ""

            for (attr in linkAttrs.allAttr) {
                if (attr.doc.toString().trim().isNotEmpty()) {
                    title = attr.doc.toString()
                    break
                }
            }

            if (title.trim().isEmpty()) throw IllegalStateException()

            // The href is always passed through rootUrl.newUrl, whether or not it has a scheme.
            val url = this.rootUrl.newUrl(urlTmp).toString()


            return ReportMainInfo(title, url)
        }

        /**
         * Expects the first div inside InfoProgress to hold "H:M | Y-M-D". "9:15 | 12-3-4" gives
         * hour 9, minutes 15, year 12, month 3 and day 4. Missing parts or non-numeric fields
         * throw, and the method returns "".
         */
        private fun getDate(item: Doc): String {
            try {
                val dateDoc =
                    item.findTagByAttribute("div", "class", "InfoProgress")[0].findTag("div")[0].toString()
                // The text before "|" is the time and the text after it is the date. A stamp
                // without "|" fails at dateSubs[1].
                val dateSubs = dateDoc.trim().split("|")
                return dateFormatter.toStandard(TimeElements().apply {
                    val time = dateSubs[0].trim()
                    val date = dateSubs[1].trim()
                    val tmTime =  time.split(":")
                    hour = tmTime[0].trim().toInt()
                    minutes = tmTime[1].trim().toInt()
                    val dtDate = date.split("-")
                    year = dtDate[0].trim().toInt() // Year
                    month = dtDate[1].trim().toInt() // Month
                    day = dtDate[2].trim().toInt() // Day
                })
            } catch (e: Exception) {

            }
            return ""
        }

        private fun getScript() = """
            (function() {
                var targets = document.getElementsByClassName("m-object__img");
                for (var i = 0; i < targets.length; i++) {
                    var tg = targets[i];
                    var link = tg.getElementsByTagName("a")[0];
                    link = link.href;
                    /*tg = tg.parentNode;*/
                    news.addItem(String(link));
                }
            })();
        """.trimIndent()

        @Suppress("unused")
        private inner class WebInto {
            @JavascriptInterface
            fun addItem(description: String) {

            }
        }

        private inner class WebChrome : WebChromeClient()
        private inner class WebClient : WebViewClient()
    }

    /**
     * Starts a fetch through Async.run. Source1 runs with FetchStage1 as its target, and the
     * FetchStage chain runs the other sources in turn, stores each category and passes the total
     * of new reports to onfetchend.
     */
    fun fetch(onfetchend: FetchEndCallback) {
        Async.run {
            // A new count for each fetch call, so it counts from zero.
            Source1(FetchStage1(this, Ref.IntRef(), onfetchend)).run()
        }
    }

    /**
     * Uses the same card scraping as Source16, pointed at a different listing page and reported as
     * last_source_4 with id 2.
     */
    internal inner class Source4(val target: ReportSourceCallback) : Runnable,
        ReportsSourceHandler {
        val baseUrl = "https://www.alsumaria.tv/iraq-news/48/محليات"
        val rootUrl = UrlHandler("https://www.alsumaria.tv")
        override fun run() {
            try {
                Http.get(this.baseUrl) { this.handle(it) }
            } catch (e: Exception) {

            }
            this.target(ReportsSource("last_source_4", this.reports), 2)
        }

        var reports: List<ReportOutline> = ArrayList()
        override fun onFinish(reports: List<ReportOutline>) {
            this.reports = reports
        }

        /**
         * Cards that fail are skipped, and onFinish always runs with the cards collected.
         */
        override fun handle(data: String) {
            val reports = ArrayList<ReportOutline>()
            try {
                val doc = Doc("html", data)
                val articles = doc.findTagByAttribute("div", "class", "InfoOnCard")
                for (item in articles) {
                    try {
                        val imageUrl = this.getReportImage(item)

                        val mainInfo = this.buildReportMainInfo(item)
                        val title = mainInfo.title.trim()
                        val url = mainInfo.url
                        val date = this.getDate(item)
                        reports.add(ReportOutline(title, imageUrl, date, "", url))
                    } catch (e: Exception) {
                        continue
                    }
                }
            } catch (e: Exception) {

            }
            this.onFinish(reports)
        }

        /**
         * Parses the "H:M | Y-M-D" stamp the same way as Source16, returning "" if any part is
         * malformed.
         */
        private fun getDate(item: Doc): String {
            try {
                val dateDoc =
                    item.findTagByAttribute("div", "class", "InfoProgress")[0].findTag("div")[0].toString()
                val dateSubs = dateDoc.trim().split("|")
                return dateFormatter.toStandard(TimeElements().apply {
                    val time = dateSubs[0].trim()
                    val date = dateSubs[1].trim()
                    val tmTime =  time.split(":")
                    hour = tmTime[0].trim().toInt()
                    minutes = tmTime[1].trim().toInt()
                    val dtDate = date.split("-")
                    year = dtDate[0].trim().toInt() // Year
                    month = dtDate[1].trim().toInt() // Month
                    day = dtDate[2].trim().toInt() // Day
                })
            } catch (e: Exception) {

            }
            return ""
        }

        /**
         * Tries the style-attribute image first, then the first non-blank img src. If neither
         * exists, it throws IllegalStateException so the card is skipped.
         */
        private fun getReportImage(item: Doc): String {
            var url: String
            val attrs = item.findAllAttributesOfTag("div", item.toString(), 0, false)
            try {
                for (attr in attrs.allAttr) {
                    if (attr.allAttributes["style"] != null) {
                        val styleAttr = attr.allAttributes["style"]!![0]
                        val firstStep: Int = styleAttr.indexOf("(")
                        val untilStep: Int = styleAttr.lastIndexOf(")")
                        if (firstStep >= 0 && firstStep < untilStep) {
                            url = styleAttr.substring(firstStep + 1, untilStep).trim()
                            url = this.rootUrl.newUrl(url).toString()
                            return url
                        }
                    }
                }
            } catch (e: Exception) {

            }

            val imgAttrs = item.findAttributesOfTag("img", true)
            for (attr in imgAttrs) {
                try {
                    url = attr.allAttributes["src"]!![0]
                    if (url.trim().isNotEmpty()) {
                        if (!UrlHandler(url).hasScheme()) {
                            url = this.rootUrl.newUrl(url).toString()
                        }
                        return url
                    }
                } catch (e: Exception) {

                }
            }
            throw IllegalStateException()
        }

        /**
         * Takes the href from the first anchor in MainTitle and the title from the first anchor
         * with non-blank text, then resolves the URL with rootUrl.newUrl.
         */
        @Suppress("DuplicatedCode")
        private fun buildReportMainInfo(item: Doc): ReportMainInfo {
            val titleDoc: Doc = item.findTagByAttribute("div", "class", "MainTitle")[0]

            val linkAttrs = titleDoc.findAllAttributesOfTag("a", titleDoc.toString(), 0, false)
            val urlTmp = linkAttrs.allAttr[0].allAttributes["href"]?.get(0) ?: throw IllegalStateException()

            var title = ""

            for (attr in linkAttrs.allAttr) {
                if (attr.doc.toString().trim().isNotEmpty()) {
                    title = attr.doc.toString()
                    break
                }
            }

            if (title.trim().isEmpty()) throw IllegalStateException()

            val url = this.rootUrl.newUrl(urlTmp).toString()


            return ReportMainInfo(title, url)
        }

        private fun getScript() = """
            (function() {
                var targets = document.getElementsByClassName("m-object__img");
                for (var i = 0; i < targets.length; i++) {
                    var tg = targets[i];
                    var link = tg.getElementsByTagName("a")[0];
                    link = link.href;
                    /*tg = tg.parentNode;*/
                    news.addItem(String(link));
                }
            })();
        """.trimIndent()

        @Suppress("unused")
        private inner class WebInto {
            @JavascriptInterface
            fun addItem(description: String) {

            }
        }

        private inner class WebChrome : WebChromeClient()
        private inner class WebClient : WebViewClient()
    }

    /**
     * Scrapes article elements from a fixed HTML page and reports them under id 1, leaving the
     * date empty.
     */
    private inner class Source13(val target: ReportSourceCallback) : Runnable,
        ReportsSourceHandler {
        val baseUrl = "https://arabic.euronews.com/news/sport"
        override fun run() {
            try {
                Http.get(this.baseUrl) { this.handle(it) }
            } catch (e: Exception) {

            }
            // Called whether or not the fetch succeeded.
            this.target(ReportsSource("last_source_13", this.reports), 1)
        }

        var reports: List<ReportOutline> = ArrayList()
        override fun onFinish(reports: List<ReportOutline>) {
            this.reports = reports
        }

        /**
         * Each article has its own try, so a failure skips only that article.
         */
        override fun handle(data: String) {
            val reports = ArrayList<ReportOutline>()
            try {
                val doc = Doc("html", data)
                val articles = doc.findTag("article")
                for (item in articles) {
                    try {
                        val imageUrl = this.getReportImage(item)
                        val mainInfo = this.buildReportMainInfo(item)
                        val title = mainInfo.title.trim()
                        val url = mainInfo.url
                        reports.add(ReportOutline(title, imageUrl, "", "", url))
                    } catch (e: Exception) {
                        continue
                    }
                }
            } catch (e: Exception) {

            }
            this.onFinish(reports)
        }

        /**
         * Checks only the first img, using src unless it ends in ".svg" and then data-src. Any
         * lookup failure or blank result throws IllegalStateException.
         */
        private fun getReportImage(item: Doc): String {
            var url: String
            val attrs: Doc.DocFind = item.findAllAttributesOfTag("img", item.toString(), 0, true)
            try {
                url = attrs.allAttr[0].allAttributes["src"]?.get(0) ?: ""
                if (url.endsWith(".svg")) url = ""
                if (url.isEmpty()) url = attrs.allAttr[0].allAttributes["data-src"]!![0]
            } catch (e: Exception) {
                throw IllegalStateException()
            }
            if (url.isEmpty()) throw IllegalStateException()
            if (url.trim().isEmpty()) throw IllegalStateException()
            return url
        }

        /**
         * Uses the h3, or the h2 if findTag("h3") throws. The first anchor's inner text becomes
         * the title.
         */
        @Suppress("DuplicatedCode")
        private fun buildReportMainInfo(item: Doc): ReportMainInfo {
            var titleDoc: List<Doc>
            try {
                titleDoc = item.findTag("h3")
            } catch (e: Exception) {
                try {
                    titleDoc = item.findTag("h2")
                } catch (e: Exception) {
                    throw IllegalStateException()
                }
            }
            val linkAttr = titleDoc[0].findAttributesOfTag("a", false)[0]
            // The href is returned as found, without resolving relative paths.
            val url = linkAttr.allAttributes["href"]?.get(0) ?: throw IllegalStateException()
            val title = linkAttr.doc.toString()
            return ReportMainInfo(title, url)
        }

        private fun getScript() = """
            (function() {
                var targets = document.getElementsByClassName("m-object__img");
                for (var i = 0; i < targets.length; i++) {
                    var tg = targets[i];
                    var link = tg.getElementsByTagName("a")[0];
                    link = link.href;
                    /*tg = tg.parentNode;*/
                    news.addItem(String(link));
                }
            })();
        """.trimIndent()

        @Suppress("unused")
        private inner class WebInto {
            @JavascriptInterface
            fun addItem(description: String) {

            }
        }

        private inner class WebChrome : WebChromeClient()
        private inner class WebClient : WebViewClient()
    }

    /**
     * Reads a sport MRSS feed and reports it under id 1. The image comes from media:content, the
     * title and link from their tags, and pubDate is passed through unchanged.
     */
    private inner class Source14(val target: ReportSourceCallback) : Runnable,
        ReportsSourceHandler {
        val baseUrl = "https://www.alarabiya.net/.mrss/ar/sport.xml"
        override fun run() {
            try {
                Http.get(this.baseUrl) { this.handle(it) }
            } catch (e: Exception) {

            }
            this.target(ReportsSource("last_source_11", this.reports), 1)
        }

        var reports: List<ReportOutline> = ArrayList()
        override fun onFinish(reports: List<ReportOutline>) {
            this.reports = reports
        }

        /**
         * Each item has its own try, so a malformed item is dropped while the rest are kept.
         */
        override fun handle(data: String) {
            val reports = ArrayList<ReportOutline>()
            try {
                val doc = Doc("rss", data)
                val articles = doc.findTag("item")
                for (item in articles) {
                    try {
                        val imageUrl = this.getReportImage(item)
                        val mainInfo = this.buildReportMainInfo(item)
                        val title = mainInfo.title.trim()
                        val url = mainInfo.url
                        val date = this.getDate(item)
                        reports.add(ReportOutline(title, imageUrl, date, "", url))
                    } catch (e: Exception) {

                    }
                }
            } catch (e: Exception) {

            }

            this.onFinish(reports)
        }

        private fun getReportImage(item: Doc): String {
            // A missing url attribute throws at !!, and the caller skips the item.
            return item.findAttributesOfTag("media:content", true)[0].allAttributes["url"]!![0]
        }

        private fun buildReportMainInfo(item: Doc): ReportMainInfo {
            val title = item.findTag("title")[0].toString()
            val url = item.findTag("link")[0].toString()
            return ReportMainInfo(title, url)
        }

        /**
         * The pubDate text is returned without any offset rewriting.
         */
        private fun getDate(item: Doc): String {
            return item.findTag("pubDate")[0].toString()
        }
    }

    /**
     * Scrapes article elements from a fixed HTML page with per-article error handling, reporting
     * them under id 1 without dates.
     */
    private inner class Source15(val target: ReportSourceCallback) : Runnable,
        ReportsSourceHandler {
        val baseUrl = "https://www.aljazeera.net/sport"
        val rootUrl = UrlHandler("https://www.aljazeera.net")
        override fun run() {
            try {
                Http.get(this.baseUrl) { this.handle(it) }
            } catch (e: Exception) {

            }
            this.target(ReportsSource("last_source_12", this.reports), 1)
        }

        var reports: List<ReportOutline> = ArrayList()
        override fun onFinish(reports: List<ReportOutline>) {
            this.reports = reports
        }

        override fun handle(data: String) {
            val reports = ArrayList<ReportOutline>()
            try {
                val doc = Doc("html", data)
                val articles = doc.findTag("article")
                for (item in articles) {
                    try {
                        // Relative image paths are resolved against rootUrl.
                        var imageUrl = this.getReportImage(item)
                        if (!UrlHandler(imageUrl).hasScheme()) {
                            imageUrl = this.rootUrl.newUrl(imageUrl).toString()
                        }

                        val mainInfo = this.buildReportMainInfo(item)
                        val title = mainInfo.title.trim()
                        val url = mainInfo.url
                        reports.add(ReportOutline(title, imageUrl, "", "", url))
                    } catch (e: Exception) {
                        continue
                    }
                }
            } catch (e: Exception) {

            }
            this.onFinish(reports)
        }

        /**
         * Uses only the first img, taking src unless it ends in ".svg" and otherwise data-src. A
         * failure or a blank value throws IllegalStateException, so the article is skipped.
         */
        private fun getReportImage(item: Doc): String {
            var url: String
            val attrs = item.findAttributesOfTag("img", true)[0]
            try {
                url = attrs.allAttributes["src"]?.get(0) ?: ""
                if (url.endsWith(".svg")) url = ""
                if (url.isEmpty()) url = attrs.allAttributes["data-src"]!![0]
            } catch (e: Exception) {
                throw IllegalStateException()
            }
            if (url.isEmpty()) throw IllegalStateException()
            if (url.trim().isEmpty()) throw IllegalStateException()
            return url
        }

        @Suppress("DuplicatedCode")
        private fun buildReportMainInfo(item: Doc): ReportMainInfo {
            var titleDoc: List<Doc>
            try {
                titleDoc = item.findTag("h3")
            } catch (e: Exception) {
                try {
                    titleDoc = item.findTag("h2")
                } catch (e: Exception) {
                    throw IllegalStateException()
                }
            }
            // The href is returned as found; only the image is resolved against rootUrl.
            val linkAttr = titleDoc[0].findAttributesOfTag("a", false)[0]
            val url = linkAttr.allAttributes["href"]?.get(0) ?: throw IllegalStateException()
            // The title is the text of the first span inside the anchor. An anchor without a span
            // throws, and the article is skipped.
            val title = linkAttr.doc.findTag("span")[0].toString()
            return ReportMainInfo(title, url)
        }

        private fun getScript() = """
            (function() {
                var targets = document.getElementsByClassName("m-object__img");
                for (var i = 0; i < targets.length; i++) {
                    var tg = targets[i];
                    var link = tg.getElementsByTagName("a")[0];
                    link = link.href;
                    /*tg = tg.parentNode;*/
                    news.addItem(String(link));
                }
            })();
        """.trimIndent()

        @Suppress("unused")
        private inner class WebInto {
            @JavascriptInterface
            fun addItem(description: String) {

            }
        }

        private inner class WebChrome : WebChromeClient()
        private inner class WebClient : WebViewClient()
    }

    /**
     * Holds a month number as a decimal string together with the English month name.
     */
    data class StandardMonthTextProperties(var number: String, var name: String)

    /**
     * Looks up the Arabic month names that appear in day-month-year date texts.
     */
    inner class MonthsTextMapper {
        /**
         * The last three keys are alternate spellings that map to the same numbers as their
         * counterparts above, so either form of those months is accepted.
         */
        private val type1 = mutableMapOf(
                "يناير" to StandardMonthTextProperties("1", "January"),
                "فبراير" to StandardMonthTextProperties("2", "February"),
                "مارس" to StandardMonthTextProperties("3", "March"),
                "أبريل" to StandardMonthTextProperties("4", "April"),
                "مايو" to StandardMonthTextProperties("5", "May"),
                "يونيو" to StandardMonthTextProperties("6", "June"),
                "يوليو" to StandardMonthTextProperties("7", "July"),
                "أغسطس" to StandardMonthTextProperties("8", "August"),
                "سبتمبر" to StandardMonthTextProperties("9", "September"),
                "أكتوبر" to StandardMonthTextProperties("10", "October"),
                "نوفمبر" to StandardMonthTextProperties("11", "November"),
                "ديسمبر" to StandardMonthTextProperties("12", "December"),

                "ابريل" to StandardMonthTextProperties("4", "April"),
                "اغسطس" to StandardMonthTextProperties("8", "August"),
                "اكتوبر" to StandardMonthTextProperties("10", "October")
        )

        /**
         * Looks up the exact key only. An unknown or differently spelled name throws
         * NullPointerException through !!, which DateTextHandler catches.
         */
        fun get(name: String): StandardMonthTextProperties {
            return type1[name]!!
        }
    }

    /**
     * Converts a date text into a Calendar and then copies its fields into time. Parsing happens
     * in the date initializer, and init runs after it because Kotlin runs initializers in
     * declaration order.
     */
    inner class DateTextHandler(val text: String) {
        /**
         * Filled by init from date.
         */
        val time = TimeElements()
        /**
         * Falls back to the current time when neither branch produced a Calendar.
         */
        val date: Calendar = {
            var cal: Calendar? = null
            if (this.text.contains("قبل")) {
                // Relative case: each token that parses as an integer is subtracted from the
                // current hour, each time on a new Calendar, so the last integer token wins.
                // Calendar is lenient by default, so at 02:00 a change of 5 sets HOUR_OF_DAY to
                // -3, which normalises to 21:00 on the previous day.
                for (i in this.text.split(" ")) {
                    try {
                        // Non-numeric tokens throw in toInt and are ignored.
                        val change = i.toInt()
                        val calendar = dateFormatter.nowCalendar()
                        calendar[Calendar.HOUR_OF_DAY] = calendar[Calendar.HOUR_OF_DAY] - change
                        cal = calendar
                    } catch (e: Exception) {

                    }
                }
            } else {
                // Absolute case: expects "day month year" separated by single spaces, with the
                // month token going through MonthsTextMapper.
                val substr = this.text.split(" ")
                try {
                    val day = substr[0]
                    val mapper = MonthsTextMapper()
                    val month = mapper.get(substr[1])
                    val year = substr[2]
                    Calendar.getInstance()

                    // Calendar months are zero-based, so month number 3 becomes MONTH 2. Hour and
                    // minute stay at the current time. Any failure leaves cal null, and the result
                    // is the current time.
                    cal = dateFormatter.nowCalendar().apply {
                        set(Calendar.YEAR, year.toInt())
                        set(Calendar.MONTH, month.number.toInt() - 1)
                        set(Calendar.DAY_OF_MONTH, day.toInt())
                    }
                } catch (e: Exception) {

                }
            }
            cal ?: dateFormatter.nowCalendar()
        }()

        /**
         * MONTH is converted back to 1-based. Minutes and hour are copied too, so absolute dates
         * carry the current time of day.
         */
        init {
            this.time.let {
                it.minutes = this.date[Calendar.MINUTE]
                it.hour = this.date[Calendar.HOUR_OF_DAY]
                it.month = this.date[Calendar.MONTH] + 1
                it.year = this.date[Calendar.YEAR]
                it.day = this.date[Calendar.DAY_OF_MONTH]
            }
        }
    }
}
