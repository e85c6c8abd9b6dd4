/*
 * Shows one news report inside a WebView. The report URL comes from the launching intent's URL
 * extra, or from its data URI when that extra is absent. The page HTML is read from a per-URL disk
 * cache, or downloaded and then cached, and the text goes to a site-specific handler picked by
 * matching the URL against a fixed list of host prefixes. Constructing that handler parses the
 * page with the Doc helpers, rebuilds a simplified right-to-left page through a shared template
 * and loads it into the WebView; if parsing fails, it loads the downloaded page unchanged. Link
 * taps leave the WebView for an external viewer, and page scripts can open embedded YouTube videos
 * in a separate window through the youtubeHandler bridge.
 */
package me.altedor.iqnews

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import me.altedor.kt.tools.AppDataDirMap
import me.altedor.kt.tools.AttributeDoc
import me.altedor.kt.tools.BannerAdsLoader
import me.altedor.kt.tools.Doc2
import me.altedor.kt.tools.HTMLTag
import me.altedor.kt.tools.PairedHtmlTag
import me.altedor.kt.tools.Streams
import me.altedor.kt.tools.StyleHtmlTag
import me.altedor.kt.tools.Tools
import me.altedor.tools.Async
import me.altedor.tools.Doc
import me.altedor.tools.DocAttributes
import me.altedor.tools.net.Http

/**
 * Activity that owns the WebView, the report cache and the ad banner; every helper class below is
 * an inner class, so it reads these views and settings straight from the activity.
 */
class ReportWindow : AppCompatActivity() {
    /**
     * Read once in onCreate; only the dark-theme flag is taken from it in this class.
     */
    private lateinit var appSettings : AppSettingsData
    /**
     * Set from the layout in onCreate and nullable, so the WebView client and the handlers reach
     * it through safe calls.
     */
    var webview: WebView? = null
    /**
     * lateinit: assigned only when the BannerAdsLoader constructor succeeds inside onCreate's
     * second try block.
     */
    lateinit var banner : BannerAdsLoader
    /**
     * Snapshot of the dark-theme setting taken at creation; it picks the theme and the layout, and
     * through isDarkModeEnabled the body class the template writes.
     */
    var darkmodeEnabled = false
    /**
     * Disk map of report HTML keyed by report URL, so reopening a stored URL reads the saved copy
     * instead of downloading again.
     */
    var reportContent: AppDataDirMap? = null
    /**
     * Image URL passed by the caller; it stays empty when the extra is missing, and the handler
     * that reads it then searches the page for its main image.
     */
    var reportImage = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        appSettings = AppSettingsData(this)
        darkmodeEnabled = appSettings.isDarkThemeEnabled
        // setTheme runs before super.onCreate and setContentView so the window and the inflated
        // views both use the chosen theme; the layout variant is picked from the same flag.
        setTheme(if(darkmodeEnabled) R.style.AppThemeDark else R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(if (darkmodeEnabled) R.layout.report_window_dark else R.layout.report_window )
        this.toolbar()
        // Opened before fetch runs, because both the cache read and the download callback use it.
        reportContent = AppDataDirMap(this, "reports_content")
        try {
            webview = findViewById<WebView>(R.id.webview)
            // The bridge is registered before any page loads, so scripts in the rebuilt page can
            // call youtubeHandler as soon as they run.
            addInterfaces(webview!!)
            if (intent != null) {
                try {
                    // getStringExtra returns null when the extra is absent; the !! then throws and
                    // the empty catch leaves reportImage as the empty string.
                    this.reportImage = intent.getStringExtra(REPORT_IMAGE)!!
                } catch (ex: Exception) {
                }
                intent.getStringExtra(URL_KEY)
                // JavaScript must stay on for the scripts the handlers embed and for the
                // youtubeHandler bridge to work; file access is turned off.
                webview!!.settings.javaScriptEnabled = true
                webview!!.settings.allowFileAccess = false
                webview!!.settings.allowFileAccessFromFileURLs = false
                // The listener returns true, so long presses are consumed here and never reach the
                // WebView's own long-press handling.
                webview!!.setOnLongClickListener { true }
                webview!!.isLongClickable = false
                webview!!.isHapticFeedbackEnabled = false
                // WebClient removes the loading overlay when a page starts, keeps no navigation
                // history and sends link taps out of the WebView.
                webview!!.webViewClient = WebClient()
                // Pinch zoom stays available while the on-screen zoom buttons are hidden.
                webview!!.settings.builtInZoomControls = true
                webview!!.settings.displayZoomControls = false
                // Called last so the WebView is fully configured before any handler loads content
                // into it.
                this.fetch()
            }
        } catch (ex: Exception) {
            // Any failure while setting up the WebView closes the screen instead of leaving it
            // half configured.
            this.finish()
        }
        // Ad loading has its own try, so a banner failure does not affect the report.
        try {
            this.banner = BannerAdsLoader(this)
            this.banner.loadAds(findViewById(R.id.adView))
        } catch (ex: Exception) {

        }
    }

    private fun addInterfaces(web: WebView) {
        // The name given here becomes the global object that page scripts use; the fallback
        // handler's script calls youtubeHandler.openWindow and youtubeHandler.log.
        web.addJavascriptInterface(YoutubeVideoWindowCreateInterface(), "youtubeHandler")
    }

    private inner class YoutubeVideoWindowCreateInterface {
        @JavascriptInterface
        fun openWindow(url: String) {
            // The iframe src read by the script is passed unchanged as the embed URL extra for
            // YoutubeVideoWindow.
            val intent = Intent(applicationContext, YoutubeVideoWindow::class.java)
            intent.putExtra(EXTRA_YOUTUBE_VIDEO_EMBED_URL, url)
            startActivity(intent)
        }

        @JavascriptInterface
        fun log(msg: String){
        }
    }

    /**
     * The view with id back acts as the toolbar's back control and closes the activity.
     */
    private fun toolbar() {
        val toolbar = findViewById<View>(R.id.back)
        toolbar.setOnClickListener({
            finish()
        })
    }

    /**
     * Keeps the WebView from building a back stack or storing form input, and hands link taps to
     * other apps.
     */
    inner class WebClient : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            // History is cleared on both start and finish, so no earlier page stays in the back
            // list whichever callback comes last.
            webview?.clearHistory()
            webview?.clearFormData()
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            webview?.clearHistory()
            webview?.clearFormData()
            // The progress view is removed as soon as the first page starts loading; later calls
            // find it gone and return.
            removeLoadingView()
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Uses the String-URL overload. Returning true stops the WebView from loading the link
         * itself; returning false lets it load the link normally.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: String?): Boolean {
            if (request != null) {
                if (request.startsWith("http://") || request.startsWith("https://") || request.startsWith("/")) {
                    try {
                        val browserIntent: Intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(if (request.startsWith("/")) "https://" + Uri.parse(intent.getStringExtra(URL_KEY) ?: "${intent.data}").host + request else request)
                        )
                        val context: Context = view.context
                        context.startActivity(browserIntent)
                    } catch (ex: Exception) {
                    }
                    // The tap counts as handled even when no app could open the link, so the
                    // WebView never navigates to it.
                    return true
                }
            }
            // Covers null requests and any other scheme, which the WebView then loads itself.
            return false
        }
    }

    /**
     * Detaches the progress_wrap view from its parent, but only while the report_window root is in
     * the current layout.
     */
    private fun removeLoadingView() {
        val base = findViewById<View>(R.id.report_window)
        if(base != null){
            val wrap = findViewById<View>(R.id.progress_wrap) ?: return
            val parent = wrap.getParent() as ViewGroup
            parent.removeView(wrap)
        }
    }

    /**
     * Requests a fresh ad for adView; any error, such as a missing view, is swallowed.
     */
    private fun refreshAdOnResume() {
        try{
            val adView = findViewById<AdView>(R.id.adView)
            adView.loadAd(AdRequest.Builder().build())
        }catch(ex: Exception){
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Exposes the flag captured in onCreate to the template, so the theme class stays the same for
     * the life of the activity.
     */
    private fun isDarkModeEnabled() = darkmodeEnabled

    /**
     * Resolves the report URL, then inside Async.run reads the report from the cache or downloads
     * it, and passes the text to showReport.
     */
    private fun fetch(){
        try {
            if (intent != null) {
                val url: String
                // The URL extra wins over the intent data; the data URI is used only when the
                // extra is absent.
                if(!intent.hasExtra(URL_KEY)){
                    url = "${intent.data}"
                }else{
                    url = "${intent.getStringExtra(URL_KEY)}"
                }

                Async.run {
                    // use the cached copy when it can be read, otherwise download it
                    var downloaded = false
                    try {
                        // A null stream means nothing is stored for this URL; an exception while
                        // reading leaves downloaded false, so the network fetch below runs
                        // instead.
                        val stream = reportContent?.asInputStream(url)
                        if(stream != null){
                            stream.use {
                                val content = Streams.textOf(it)
                                showReport(content,url)
                            }
                            // Set only after the cached text reached showReport; errors from the
                            // handler are caught inside showReport, so they never trigger a
                            // download.
                            downloaded = true
                        }
                    }catch (ex: Exception){}
                    try {
                        if(!downloaded){
                            // Storing comes before showing inside one try, so the downloaded page
                            // is shown only after it has been stored without error.
                            Http.get(url, {
                                try {
                                    reportContent?.store(url, it)
                                    showReport(content = it, url = url)
                                }catch (ex: Exception){}
                            })
                        }
                    }catch (ex: Exception){}
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Sets the toolbar title and colour for the chosen site. The report argument has already done
     * its work: Kotlin evaluates arguments first, so the handler's constructor loaded the page
     * before this body runs.
     */
    private fun executeTask(name: String, colorRes: Int, report: ReportHandlerImp) {
        findViewById<TextView>(R.id.toolbar_title).text = name
        findViewById<View>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(applicationContext, colorRes))
    }

    // load report html
    private fun showReport(content: String, url: String) {
        // WebView calls must happen on the UI thread, and showReport is reached from inside
        // Async.run and from the Http.get callback.
        runOnUiThread {
            try {
                when {
                    url.trim().contains("https://www.alghadpress.com/") -> {
                        executeTask("Alghad Press", R.color.red, AlghadReportHandler(url, content))
                    }
                    url.trim().contains("https://www.skynewsarabia.com/") -> {
                        executeTask("Sky News Arabic", R.color.red, SkyNewsReportHandler(url, content))
                    }
                    url.trim().contains("https://www.alarabiya.net/") -> {
                        executeTask("Alarabia Arabic", R.color.black, AlarabiyaReportHandler(url, content))
                    }
                    url.trim().contains("https://www.aljazeera.net/") -> {
                        executeTask("Aljazeera Arabic", R.color.blue2, AljazeeraReportHandler(url, content))
                    }
                    url.trim().contains("https://www.alsumaria.tv/") -> {
                        executeTask("Alsumaria News", R.color.red, AlsumariaReportHandler(url, content))
                    }
                    else -> {
                        // Fallback for every other URL; its handler loads with an empty base URL.
                        executeTask("Almirbad", R.color.orange, AlMirbadReportHandler(url, content))
                    }
                }
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Rebuilds a report from the first detail-page-content div as centred paragraphs and images in
     * page order, then loads it on the UI thread; errors after the first parse are swallowed and
     * nothing is loaded.
     */
    private fun handle(content: String) {
        val doc = Doc("html", content)
        try{
            val content = doc.findTagByAttribute("div", "class", "detail-page-content").get(0).toString();
            // Only bare <p> openers are deleted before the div is parsed again; tags written as <p
            // class=...> do not match this replace.
            val div = Doc("div", content.replace("<p>", ""));
            var images = div.findAttributesOfTag("img", true);
            var texts = div.findTag("p");
            var content2 : String = div.toString();

            // order images and paragraphs by their position in the content
            val partsByIndex = mutableMapOf<Int,Any>()
            for(img in images){
                val src = img.getAttribute("src").get(0)
                // Each part is keyed by where its text first appears in the serialized div, so the
                // sorted keys give reading order. A part that is not found gets key -1 and sorts
                // first, and when two parts share a position only the one stored last is kept.
                val index = content2.indexOf(src)
                partsByIndex.put( index, img)
            }
            for(text in texts){
                val src = text.toString()
                val index = content2.indexOf(src)
                partsByIndex.put( index, text)
            }

            // Example: an image whose src first appears at offset 120 and a paragraph found at
            // offset 40 come out paragraph first.
            val positions = partsByIndex.keys.sorted()

            var output = """<div style="text-align: center; padding: 5rem 1rem 1rem;" >"""
            for(v in positions){
                try{
                    // The cast decides the kind of part: a Doc becomes a styled paragraph; when
                    // that cast throws, the value is tried as DocAttributes and becomes an image,
                    // and anything else is skipped.
                    val doc = partsByIndex.get(v) as Doc
                    output += """<p style="text-align: right; font-size: 1.2rem; margin:2rem 0px; font-weight: bold;" >$doc</p>"""
                }catch (e: Exception){
                    try{
                        val attr = partsByIndex.get(v) as DocAttributes
                        val src = attr.getAttribute("src").get(0)
                        output += """<img style="max-width: 100%;" src="$src"/>"""
                    }catch (e3 : Exception){

                    }
                }
            }

            // loadData has no base URL, so relative image sources in this output are not resolved
            // against the site.
            runOnUiThread({
                webview?.loadData(output, "text/html", "utf-8");
                removeLoadingView()
            });
        } catch (ex: Exception) {
        }
    }

    /**
     * Keeps the title, the image block and the content block of the first blog-wrap div, adds a
     * source label and a stylesheet read from a raw resource, and wraps them in the shared
     * template.
     */
    private inner class AlghadReportHandler(url: String, content: String): ReportHandlerImp("https://www.alghadpress.com", url, content) {

        override fun buildHtmlView(content: String): String {
            try {
                val mainDoc = Doc("html", content)
                // get(0) throws when a block is absent, which sends control to the catch and shows
                // the downloaded page as it is.
                val blogWrap = mainDoc.findTagByAttribute("div", "class", "blog-wrap").get(0)!!
                val titleDoc = blogWrap.findTagByAttribute("h3","class", "title").get(0)
                val  title = "<h1>$titleDoc</h1>"

                val divImage = blogWrap.findTagByAttribute("div", "class", "image").get(0);
                val imgDoc = "<div>$divImage</div>"

                val divContent = blogWrap.findTagByAttribute("div", "class", "content").get(0);
                val body = "<div class=\"content\">$divContent</div>";
                val rpt_source = reportSource("الغد برس")
                // The CSS is read from raw resources on every build and placed as a style element
                // after the content.
                val css = "<style>${Streams.textOf(resources.openRawResource(R.raw.alghad_css))}</style>"
                val result = mainTemplate("<div>${rpt_source}${title}<div class=\"sub\"> <span class=\"radio\">الغد برس</span> </div>$imgDoc$body$css</div>")
                return result;
            } catch (ex: Exception) {
                return content;
            }
        }
    }

    /**
     * Works from the first article element: the h1 inside headingInfo becomes a black title bar,
     * the first image under the article a fixed-height picture, and the timeDate and body-text
     * blocks follow in that order.
     */
    private inner class AlarabiyaReportHandler(url: String, content: String)
        : ReportHandlerImp("https://www.alarabiya.net", url, content) {
        override fun buildHtmlView(content: String): String {
            try {
                val mainDoc = Doc("html", content)
                // Every lookup here takes element 0, so a page missing any of these parts throws,
                // and the raw content is returned at the end.
                val articlePresentation = mainDoc.findTag("article").get(0)!!

                // html part
                val headingInfo = articlePresentation.findTagByAttribute("div","class","headingInfo").get(0)!!;
                val title = headingInfo.findTag("h1").get(0).toString();
                val titleDoc = PairedHtmlTag("h2",title)
                titleDoc.addAttributes(mapOf(Pair("style", "padding: .25rem; background : black;color: white;")))

                // html part
                val articleAttrs = articlePresentation.findAllAttributesOfTag("img", articlePresentation.toString(), 0, true).getAllAttr();
                // Only the first src of the first img found is used, even when the article has
                // several pictures.
                val image = articleAttrs.get(0).getAttribute("src").get(0);
                val imageDoc = PairedHtmlTag("img","");
                imageDoc.addAttributes(mapOf(Pair("src", image), Pair("width","100%"), Pair("height","200px"), Pair("style","border: 1px solid gray; display: block;")));

                // html part
                var timeDate = articlePresentation.findTagByAttribute("div","class","timeDate").get(0).toString();
                val timeDateDoc = PairedHtmlTag("div", timeDate);
                timeDateDoc.addAttributes(mapOf(Pair("style","font-weight: bold;")));

                // html part
                val articleBody = articlePresentation.findTagByAttribute("div", "id", "body-text").get(0).toString();
                val articleBodyDoc = PairedHtmlTag("div", articleBody);
                articleBodyDoc.addAttributes(mapOf(Pair("style", "margin-top: 1rem;")))

                var body = ""
                body += timeDateDoc
                body += imageDoc
                body += articleBodyDoc
                body = PairedHtmlTag("div",body).apply {
                    this.addAttributes(mapOf(Pair("style","padding: .5rem; font-size: 1.25rem; line-height: 2.5rem;")))
                }.toString()

                var code = ""
                code += titleDoc
                code += body
                code = PairedHtmlTag("div", code).toString()
                return this.mainTemplate(code);
            } catch (ex: Exception) {
            }
            // Reached only after an exception; the downloaded HTML is loaded unchanged.
            return content
        }
    }

    /**
     * Same layout as the previous handler, but rooted at the container--article div, with the
     * picture taken from its responsive-image block and the dates from article-dates.
     */
    private inner class AljazeeraReportHandler(url: String, content: String)
        : ReportHandlerImp("https://www.aljazeera.net", url, content) {
        override fun buildHtmlView(content: String): String {
            try {
                val mainDoc = Doc("html", content)
                val articlePresentation = mainDoc.findTagByAttribute("div", "class", "container--article").get(0)!!

                // html part
                val title = articlePresentation.findTag("h1").get(0).toString();
                val titleDoc = PairedHtmlTag("h2",title)
                titleDoc.addAttributes(mapOf(Pair("style", "padding: .25rem; background : #3498DB;color: white;")))

                // html part
                val dataImage = articlePresentation.findTagByAttribute("div", "class", "responsive-image").get(0)!!;
                val articleAttrs = dataImage.findAllAttributesOfTag("img", dataImage.toString(), 0, true).getAllAttr();
                val image = articleAttrs.get(0).getAttribute("src").get(0);
                val imageDoc = PairedHtmlTag("img","");
                imageDoc.addAttributes(mapOf(Pair("src", image), Pair("width","100%"), Pair("height","200px"), Pair("style","border: 1px solid gray; display: block;")));

                // html part
                var timeDate = articlePresentation.findTagByAttribute("div","class","article-dates").get(0).toString();
                val timeDateDoc = PairedHtmlTag("div", timeDate);
                timeDateDoc.addAttributes(mapOf(Pair("style","font-weight: bold;")));

                // html part: article body without embedded tweets
                val articleBody = Doc2(articlePresentation.findTagByAttribute("div", "class", "wysiwyg").get(0)!!)
                        .emptyByAttribute("blockquote", "class", "twitter-tweet").toString()
                val articleBodyDoc = PairedHtmlTag("div", articleBody);
                articleBodyDoc.addAttributes(mapOf(Pair("style", "margin-top: 1rem;")))
                val style = StyleHtmlTag();
                style.putProperty("twitter-tweet", mapOf(Pair("background", "red")))
                articleBodyDoc.addChildren(listOf(style));

                // Inline script run by the loaded page; it sets every figure element to full width
                // with a 1rem margin above and below.
                val ScriptTag = PairedHtmlTag("script", listOf(
                    "var fgs = document.getElementsByTagName(\"figure\");",
                    "for(var i = 0; i < fgs.length; i++){",
                    "var e = fgs[i];",
                    "e.style.width=\"100%\";",
                    "e.style.marginBottom=\"1rem\";",
                    "e.style.marginTop=\"1rem\";",
                    "}"
                ));

                // Dates, picture and text are joined through each tag's toString before the outer
                // div wraps them.
                var body = ""
                body += timeDateDoc
                body += imageDoc
                body += articleBodyDoc
                body = PairedHtmlTag("div",body).apply {
                    this.addAttributes(mapOf(Pair("style","padding: .5rem; font-size: 1.25rem; line-height: 2.5rem;")))
                    this.addChildren(listOf(ScriptTag))
                }.toString()

                var code = ""
                code += titleDoc
                code += body
                code = PairedHtmlTag("div", code).toString()
                return this.mainTemplate(code);
            } catch (ex: Exception) {
            }
            return content
        }
    }

    /**
     * Builds a red title bar, the date, one main image, the summary and the body paragraphs, all
     * inside a right-to-left wrapper.
     */
    private inner class SkyNewsReportHandler(url: String, content: String)
        : ReportHandlerImp("https://www.skynewsarabia.com", url, content) {
        override fun buildHtmlView(content: String): String {
            try {
                val mainDoc = Doc("html", content)
                val doc: AttributeDoc = AttributeDoc(mainDoc,"div","class");

                val title = doc.newOfTag("h1").find("sna_content_heading").get(0).toString();
                val titleDOM = PairedHtmlTag("h2",title);
                titleDOM.addAttributes(mapOf(Pair("style", "color : white; background : red; padding: .5rem;")))

                val timeDate = doc.find("sna_content_head_date").get(0).toString();
                val timeDateDOM = PairedHtmlTag("div", timeDate)
                timeDateDOM.addAttributes(mapOf(Pair("style", "margin: .5rem 0px; font-weight: bold;")));

                val articlePresentationDOM: AttributeDoc = doc
                        .newOfDoc(doc.doc.findTag("article").get(0))

                val imageDOM = PairedHtmlTag("img", "");
                var image: String = "";
                // An image passed in the intent takes priority; the page is searched only when
                // none was given.
                if (reportImage.isEmpty()) {
                    // pick the first image whose class list contains "main-image"
                    val imgsDoc = articlePresentationDOM.doc.findAllAttributesOfTag("img", articlePresentationDOM.doc.toString(), 0, true)
                    var foundMainImage = false
                    for (i in imgsDoc.getAllAttr()) {
                        try {
                            // An img without a class attribute makes the !! throw, and the catch
                            // moves on to the next img.
                            val clazz = i.getAllAttributes().get("class")!!
                            var isMainImage = false
                            // Each class entry is compared for equality, so only an exact
                            // main-image entry counts, not main-image-wide.
                            for (it in clazz) {
                                if (it == "main-image") {
                                    isMainImage = true
                                    break;
                                }
                            }
                            if (isMainImage) {
                                image = i.getAttribute("src").get(0)
                                foundMainImage = true
                                break;
                            }
                        }catch (ex: Exception){}
                    }
                    // Without a main image, the throw reaches the outer catch and the raw
                    // downloaded page is shown instead.
                    if (!foundMainImage) {
                        throw IllegalStateException()
                    }
                } else {
                    image = reportImage
                }

                // addAttributes is called twice: first src and width, then the class that the
                // style element below targets.
                imageDOM.addAttributes(mapOf(Pair("src", image), Pair("width", "100%")));
                imageDOM.addAttributes(mapOf(Pair("class", "MY-MAIN-IMAGE")));

                val imageStyle = StyleHtmlTag();
                imageStyle.putProperty(".MY-MAIN-IMAGE", mapOf(Pair("min-height", "200px; border: 1px solid gray; margin-bottom: .5rem; display: block;")))
                imageDOM.addChildren(listOf(imageStyle));
                val image_DOM = imageDOM.toString();

                val articleSummaryDOM = PairedHtmlTag("h3", articlePresentationDOM.find("article-summary-container").get(0).toString());
                articleSummaryDOM.addAttributes(mapOf(Pair("style", "margin: 1rem 0px;")));

                var texts = ""
                // Each paragraph of the first article-body element is wrapped again in a new p
                // element; other content of the body is dropped.
                for (i in articlePresentationDOM.find("article-body").get(0).findTag("p")) {
                    texts += i.wrap("p")
                }
                texts = PairedHtmlTag("div", texts).apply {
                    addAttributes(mapOf(Pair("style", "font-size: 1.25rem; line-height: 2.5rem; font-family: Arial, Helvetica, sans-serif;")))
                }.toString()

                var code = ""
                code+= timeDateDOM
                code+= image_DOM
                code+= articleSummaryDOM
                code+= texts
                code = PairedHtmlTag("div", code).apply {
                    addAttributes(mapOf(Pair("style", "padding: 0px .5rem;")))
                }.toString()
                // The title goes in front of the padded block, so the padding does not apply to
                // it; the whole page is then marked dir=rtl.
                code = "$titleDOM$code"
                code = PairedHtmlTag("div", code).apply {
                    addAttributes(mapOf(Pair("dir", "rtl")))
                }.toString()
                return this.mainTemplate(code)
            } catch (ex: Exception) {
            }
            return content;
        }
    }

    /**
     * Shows a red title when one is found, then the date, the picture container and the
     * ReadThisText block with scripts and banner blocks emptied.
     */
    private inner class AlsumariaReportHandler(url: String, content: String)
        : ReportHandlerImp("https://www.alsumaria.tv", url, content)
    {

        override fun buildHtmlView(content: String): String {
            try {
                // A response that does not end exactly with </html>, for instance one with
                // trailing whitespace, is returned without parsing.
                if (!content.endsWith("</html>")) {
                    return content
                }
                val mainDoc = Doc("html", content)

                // The title is optional: if its block or span is missing, the expression yields an
                // empty string and the rest is still built.
                val title = try{
                    val presTitle = mainDoc.findTagByAttribute("div", "class", "ArticlePresentation_Title").get(0);
                    val titleDoc = presTitle.findTag("span").get(0).toString();
                    PairedHtmlTag("div",titleDoc).apply {
                        addAttributes(mapOf(Pair("style", "background: red; color: white; font-weight: bold; padding: .5rem; font-size: 2rem; text-align: right;")))
                    }
                }catch (ex: Exception){""}

                // The date, picture and text blocks are required; a missing one throws and the raw
                // page is returned.
                val timeDate = mainDoc.findTagByAttribute("div", "class", "ArticlePresentation_Date").get(0).toString();
                val timeDateDom = PairedHtmlTag("div", timeDate).apply {
                    addAttributes(mapOf(Pair("style", "font-size: 1.2rem;")))
                }

                val ArticlePicContainer = mainDoc.findTagByAttribute("div", "class", "ArticlePicContainer").get(0).toString();
                val ArticlePicContainerDom = PairedHtmlTag("div", ArticlePicContainer).apply {
                    addAttributes(mapOf(Pair("style", "border: 1px solid gray;")))
                }

                // html part: article text without scripts and banners
                val ReadThisText = mainDoc.findTagByAttribute("div", "class", "ReadThisText").get(0)!!;
                val disClaimer = PairedHtmlTag("div", Doc2(ReadThisText)
                        .emptyTags(listOf("script","script","script"))
                        .emptyByAttribute("div", "class", "BannersMain")
                        .emptyByAttribute("div", "class", "ScriptDiv")
                        .toString())

                var texts = ""
                texts += timeDateDom
                texts += ArticlePicContainerDom
                texts += disClaimer
                texts = PairedHtmlTag("div", texts).apply {
                    this.addAttributes(mapOf(Pair("style", "padding: 1rem; font-weight: bold; font-size: 1.25rem; line-height: 2.5rem;")))
                    // The style targets h2 headings inside ShortDesc elements that come from the
                    // page's own markup.
                    val shortDescStyle = StyleHtmlTag();
                    shortDescStyle.putProperty(".ShortDesc h2", mapOf(Pair("font-weight", "bold"),Pair("font-size", "1.5rem"),Pair("margin", ".5rem 0px")))
                    addChildren(listOf(shortDescStyle));
                }.toString()

                var code = ""
                code += title
                code += texts
                // There is no extra wrapper div here; the title and the text block go straight
                // into the template body.
                code = this.mainTemplate(code)
                return code;
            } catch (ex: Exception) {
                return content;
            }
        }
    }

    // load template html + report source(the site name) as container
    // report source -> the site name added in a special way
    private open inner class ReportHandler {
        /**
         * Wraps content in an Arabic right-to-left document: a head with a reset style, a body
         * with the darkmode class when the dark theme is on, and a shared style element added to
         * html after the body.
         */
        open fun mainTemplate(content: String): String {
            val theme = if (isDarkModeEnabled()) "darkmode" else ""
            val mainHtml = PairedHtmlTag("html","").apply {
                addAttributes(mapOf(Pair("lang","ar"), Pair("dir","rtl")));
                addChildren(mutableListOf<HTMLTag>(
                    PairedHtmlTag("head","").apply {
                        val style = PairedHtmlTag("style", listOf(
                            "body { padding: 0px 0rem 3rem; }",
                            "* { padding: 0px; margin: 0px; }"
                        ));

                        addChildren(listOf(style));
                    },
                    PairedHtmlTag("body", content).apply {
                        // In light mode the class is an empty string, so the body still carries a
                        // class attribute with no value.
                        addAttributes(mapOf(Pair("class", theme),Pair("style","")))
                    },
                    StyleHtmlTag().apply {
                        // These rules apply to every image in the report, on top of any size a
                        // handler set on the element.
                        putProperty("img", mapOf(Pair("width","100%"),Pair("min-height","200px"),Pair("display","block")))
                        putProperty("p,div", mapOf(Pair("text-align","justify"),Pair("font-weight","bold"),Pair("font-size","1.25rem")))
                        putProperty("p", mapOf(Pair("margin",".75rem 0px")))
                    }
                ))
            }
            return mainHtml.toString()
        }

        /**
         * Wraps the site label in a div with class rpt_source; only the first site handler calls
         * it.
         */
        open fun reportSource(reportsource: String): String {
            val doc = PairedHtmlTag("div", reportsource)
            doc.addAttributes(mapOf(Pair("class", "rpt_source")))
            return doc.toString()
        }

        /**
         * The default keeps the page unchanged; every site handler overrides it and returns its
         * input unchanged when parsing fails.
         */
        open fun buildHtmlView(content: String): String {
            return content;
        }
    }

    /**
     * Building and loading happen in init, so creating an instance is what displays the report,
     * and it must therefore happen on the UI thread.
     */
    private open inner class ReportHandlerImp(baseUrl: String, url: String, content: String): ReportHandler() {

        val baseUrl = baseUrl;
        val url = url;
        val text = content;
        /**
         * buildHtmlView is an open call made during construction: overrides run before their own
         * class's properties are set, so they must work only from the argument and outer-class
         * members, as every override here does.
         */
        init {
            var handled = buildHtmlView(text);
            // The base URL lets relative links and images resolve against the site origin; the
            // fallback handler passes an empty base.
            webview?.loadDataWithBaseURL(baseUrl, handled, "text/html", "utf-8", null);
        }
    }

    /**
     * Keeps the detail-page-content div, adds padding and an orange heading style, and injects a
     * script that resizes embedded iframes and adds an open-in-new-window button below each
     * YouTube one.
     */
    private inner class AlMirbadReportHandler(url: String, content: String)
        : ReportHandlerImp("", url, content)
    {

        override fun buildHtmlView(content: String): String {
            try {
                val mainDoc = Doc("html", content)
                // The raw resource text becomes the body of a script element that is appended
                // after the content div.
                val styleToInject = """<script>${Streams.textOf(resources.openRawResource(R.raw.almirbad))}</script>"""
                val html = mainDoc.findTagByAttribute("div", "class", "detail-page-content").get(0).toString();
                val div = PairedHtmlTag("div", html);

                // width minus 1rem of padding and margin on each side
                val screenWidth = Tools.pxToDp(Tools.screenDimensionsOf(this@ReportWindow).first) - 16 * 2
                // Example: on a screen 360dp wide this gives 328dp of width and (328 ×
                // 0.5625).toInt() = 184dp of height; both numbers are written into the script as
                // the iframe size.
                val iframeWidth = screenWidth
                val iframeHeight = (iframeWidth * 0.5625).toInt() // 16:9

                // resize youtube video
                div.apply {
                    addAttributes(mapOf(Pair("style", "padding: 1rem;")))
                    // The script resizes every iframe it finds when it runs; for each one whose
                    // src contains youtube.com, it inserts an orange button after the iframe that
                    // calls youtubeHandler.openWindow with that src.
                    addChildren(listOf<HTMLTag>(
                        StyleHtmlTag().apply {
                            putProperty("h1", mapOf(
                                "padding" to ".5rem",
                                "background" to "orange",
                                "text-align" to "right",
                                "font-size" to "1.5rem"
                            ))
                        },
                        // scripts

                        PairedHtmlTag("script", listOf(
                            "var iframes = document.getElementsByTagName(\"iframe\");\n" +
                            "\n" +
                            "var youtubeVideoWindowOpenView = function(ifr) {\n" +
                            "    var dv = document.createElement(\"div\");\n" +
                            "    dv.style.background = \"orange\";\n" +
                            "    dv.style.padding = \"1rem\";\n" +
                            "    dv.style.color = \"white\";\n" +
                            "    dv.style.fontSize = \"1rem\";\n" +
                            "    dv.style.textAlign = \"center\";\n" +
                            "    dv.style.margin = \".5rem\"\n" +
                            "    dv.style.boxShadow = \".5px .5px 5px gray\";\n" +
                            "    dv.innerHTML = \"فتح الفديو في نافذه جديده\"\n" +
                            "    dv.onclick = function() {\n" +
                            "        youtubeHandler.openWindow(ifr.src);\n" +
                            "    };\n" +
                            "    ifr.parentNode.insertBefore(dv, ifr.nextSibling)\n" +
                            "};\n" +
                            "\n" +
                            "if (iframes.length > 0) {\n" +
                            "    for (var i = 0; i < iframes.length; i++) {\n" +
                            "        var ifr = iframes[i];\n" +
                            "        ifr.width = \"$iframeWidth\";\n" +
                            "        ifr.height = \"$iframeHeight\";\n" +
                            "        if (ifr.src.includes(\"youtube.com\")) {\n" +
                            "            youtubeHandler.log(\"ifr : \" + ifr.src);\n" +
                            "            youtubeVideoWindowOpenView(ifr);\n" +
                            "        }\n" +
                            "    }\n" +
                            "}"
                        ))
                    ))
                }


                // The content div and the raw script go into the shared template together.
                var code = ""
                code += div
                code += styleToInject
                return this.mainTemplate(code)
            } catch (ex: Exception) {
                return content
            }
        }
    }

}
