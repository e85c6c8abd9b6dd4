/*
 * Main news list screen. It applies the stored theme before the activity is created, starts the
 * reports service, and on every resume rebuilds the layout, the tab bar and the list for the
 * current tab. Reports are read through a ReportsProvider keyed by a tab id. If that tab has none
 * yet, a background loop polls every five seconds and then fills the list on the UI thread. Each
 * row shows the source name and logo matched by url host, a relative Arabic time, a share button
 * and an image loaded asynchronously. The saved scroll position and the previous list size decide
 * whether a refresh keeps the old place or starts at the top.
 */
package me.altedor.iqnews

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout

import java.io.ByteArrayOutputStream

import me.altedor.kt.tools.AppDataDownloader
import me.altedor.kt.tools.Tools
import me.altedor.reposhare.GeneralRecyclerViewAdapter
import me.altedor.tools.Async
import me.altedor.tools.Doc
import me.altedor.tools.ImageHelper
import me.altedor.tools.UTF8Decoder
import me.altedor.tools.UrlHosts

const val NUM_PAGES = 3
/**
 * Storage id of the settings sheet opened by AppSettingsData.
 */
const val APP_SETTINGS_ID = "application_general_setttings"
const val REPORT_IMAGE = "me.mustapps.iqnew.IMAGE_r"
/**
 * Intent extra key for the report url passed to ReportWindow; REPORT_IMAGE carries the image url.
 */
const val URL_KEY = "me.altedor.iqnews.URL"

/**
 * MainActivity Activity class of the 'IQ News' app
 */

class MainActivity : AppCompatActivity() {

    /**
     * Theme applied in onCreate. onResume compares it with the stored setting and restarts the
     * activity when they differ, because setTheme only takes effect before the views are created.
     */
    var darkmodeEnabled = false
    var appSettings : AppSettingsData? = null
    /**
     * Image downloader shared by all list rows. It is created in onCreate, so a row bound before
     * then would skip its image load through the null check.
     */
    var viewdataloader : AppDataDownloader? = null
    var listview : RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The settings are read before super.onCreate so that setTheme runs early enough for the
        // window to use the chosen theme.
        appSettings = AppSettingsData(this)
        me.altedor.kt.tools.developmentEnabled = false
        appSettings?.let {
            darkmodeEnabled = it.isDarkThemeEnabled
            if (darkmodeEnabled)
                setTheme(R.style.AppThemeDark)
            else
                setTheme(R.style.AppTheme)
        }
        super.onCreate(savedInstanceState)
        viewdataloader = AppDataDownloader(this, "images")
        // Runs on every create. Android keeps a single instance of a started service, so repeated
        // starts reach the same service.
        startService(Intent(applicationContext, ReportsService::class.java))
    }


    /**
     * Inflates the themed layout and rebinds the list and toolbar. It runs on each resume, so
     * every listener set here is attached to freshly inflated views. A view cache size of 0 sends
     * every row scrolled back into view through the bind callback again.
     */
    private fun updateContentView(){
        setContentView(if (darkmodeEnabled) R.layout.activity_main_dark else R.layout.activity_main)
        listview = findViewById(R.id.listview)
        listview?.layoutManager = LinearLayoutManager(this)
        listview?.addOnItemTouchListener(ToolbarHide())
        listview?.setItemViewCacheSize(0)
        toolbar()
    }

    override fun onResume(){
        super.onResume()
        appSettings?.visible = true
        updateContentView()
        // A fresh settings object is read because the stored theme may have changed while the
        // activity was paused. A mismatch in either direction finishes this activity and starts a
        // new one, whose onCreate applies the stored theme.
        val darkThemeEnabled = AppSettingsData(this).also { appSettings = it }.isDarkThemeEnabled
        if (darkThemeEnabled && !darkmodeEnabled){
            finish();
            startActivity(Intent(this, MainActivity::class.java))
        }
        if (!darkThemeEnabled && darkmodeEnabled){
            finish();
            startActivity(Intent(this, MainActivity::class.java))
        }
        // An empty tab starts the poller; otherwise the list is filled at once from the reports
        // already stored.
        if (Provider(currentTapId).size() == 0){
            emptyReportsAsync.start()
        }
        else{
            onReportsResults()
        }
        // The counter cycles through 0 to 4 across resumes. Each resume adds one and wraps 5 back
        // to 0, for example 4 becomes 5 and is then reset to 0.
        appSettings?.let {
            it.windowAdsCount = it.windowAdsCount+1
            if (it.windowAdsCount >= 5)
                it.windowAdsCount = 0
        }
    }

    override fun onPause(){
        super.onPause()
        appSettings?.visible = false
        listview?.let{
            // Remembers the first visible row so the next refresh of an unchanged list can return
            // to it.
            listposition = (it.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        }
    }

    override fun onDestroy(){
        super.onDestroy()
    }

    /**
     * Called from the poller thread, since views may only be changed on the UI thread.
     */
    private fun onReportsResultsOnUi(){
        this.runOnUiThread({
            onReportsResults()
        })
    }

    /**
     * A fresh Provider is built for the current tab and wrapped in a new adapter. For example, if
     * the last fill had 20 reports and now there are 25, the new list simply starts at row 0. If
     * the size is unchanged or smaller, it scrolls to the saved position instead. Any exception,
     * such as a missing view, is swallowed.
     */
    private fun onReportsResults(){
        try {
            val progress_wrap = findViewById<View>(R.id.progress_wrap)
            progress_wrap?.let {
                // The progress placeholder only exists before the first fill; later calls find
                // null and skip the removal.
                findViewById<ViewGroup>(R.id.mcontainer).removeView(progress_wrap)
            }
            // if more items arive, scroll to top of the list
            val provider = Provider(currentTapId)
            val scrollToPosition = provider.size() > lastProviderSize
            lastProviderSize = provider.size()
            // Detaching the adapter and replacing the layout manager drops the old rows and their
            // scroll state before the new adapter is attached.
            listview?.setAdapter(null)
            listview?.layoutManager = null
            listview?.layoutManager = LinearLayoutManager(this@MainActivity)
            listview?.setAdapter(ReportsAdapterWrapper(provider).adapter)
            if (!scrollToPosition)
                listview?.scrollToPosition(listposition)
        }
        catch (ex : Exception){}
    }

    /**
     * Polls every five seconds until the current tab has at least one report, then fills the list
     * on the UI thread. It reads currentTapId on each pass, so a tab switch changes which tab it
     * waits for.
     */
    var emptyReportsAsync = Async {
        while (Provider(currentTapId).size() == 0){
            try{ Thread.sleep(5000)} catch (ex : Exception){}
        }
        onReportsResultsOnUi()
    }

    /**
     * Shared by all rows to turn report dates into minute distances from now in the GMT+3 zone.
     */
    private val dateFormatter = IQDate()

    /**
     * data source for the {GeneralRecyclerViewAdapter}, reading the reports of the given tab
     */
    inner class Provider(val reportsId : Int) : GeneralRecyclerViewAdapter.DataSource<ReportOutline>{
        // Each Provider opens its own ReportsProvider; size and get read straight through to it.
        private val provider = ReportsProvider(applicationContext, reportsId)
        override fun size(): Int = provider.reportsCount()
        override fun get(position: Int): ReportOutline = provider.getReportAt(position)
    }

    /**
     * List size at the previous fill, compared in onReportsResults to detect new reports. It
     * starts at 0, so the first non-empty fill counts as growth and starts at the top.
     */
    private var lastProviderSize = 0

    /**
     * Builds the list adapter for one data source. A new wrapper, and with it a new view map, is
     * created on every refresh.
     */
    inner class ReportsAdapterWrapper(data : GeneralRecyclerViewAdapter.DataSource<ReportOutline>){
        // return pair of (source name, logo icon)
        fun sourceTextData(url : String) : kotlin.Pair<String, Drawable?> =
            if (UrlHosts(arrayOf("almirbad.com")).isHostUrl(url))
                /**
                 * Hosts are tested in this order and the first match wins. An unmatched url gets
                 * an empty name and a null icon, which clears any icon left from the previous
                 * item.
                 */
                kotlin.Pair("المربد", ContextCompat.getDrawable(applicationContext, R.drawable.almirbad))
            else if (UrlHosts(arrayOf("alghadpress.com")).isHostUrl(url))
                kotlin.Pair("الغد برس", ContextCompat.getDrawable(applicationContext, R.drawable.logo))
            else if (UrlHosts(arrayOf("alsumaria.tv")).isHostUrl(url))
                kotlin.Pair("السومرية", ContextCompat.getDrawable(applicationContext, R.drawable.alsumaria))
            else if (UrlHosts(arrayOf("arabic.euronews.com")).isHostUrl(url))
                kotlin.Pair("euronews", ContextCompat.getDrawable(applicationContext, R.drawable.euronews))
            else if (UrlHosts(arrayOf("alarabiya.net")).isHostUrl(url))
                kotlin.Pair("العربية", ContextCompat.getDrawable(applicationContext, R.drawable.alarabia))
            else if (UrlHosts(arrayOf("aljazeera.net")).isHostUrl(url))
                kotlin.Pair("الجزيرة", ContextCompat.getDrawable(applicationContext, R.drawable.aljzeeja))
            else if (UrlHosts(arrayOf("skynewsarabia.com")).isHostUrl(url))
                kotlin.Pair("سكاي نيوز", ContextCompat.getDrawable(applicationContext, R.drawable.skynews))
            else
                kotlin.Pair("", null)
        // maps each image wrapper view to the image url it is currently loading
        val viewmap : MutableMap<View, String> = mutableMapOf()

        /**
         * The bind callback receives the row view, its position and its item. It sets the source,
         * title, date, share and click handlers, and starts the image load for that row.
         */
        val adapter : GeneralRecyclerViewAdapter<View,ReportOutline> = GeneralRecyclerViewAdapter(data, if (darkmodeEnabled) R.layout.report_outline_dark else R.layout.report_outline, LayoutInflater.from(applicationContext))
        {
            val outline_wrapper = view.findViewById<ViewGroup>(R.id.outline_wrapper)
            if (position == 0) // the first item is under the toolbar so make some space for it
                outline_wrapper.setPadding(outline_wrapper.paddingLeft, Tools.dpToPx( 128), outline_wrapper.paddingRight, outline_wrapper.paddingBottom)
            val title = view.findViewById<TextView>(R.id.title)
            val date = view.findViewById<TextView>(R.id.date)
            val img_wrap = view.findViewById<ViewGroup>(R.id.img_wrap)
            val sourcedata = sourceTextData(item.reportUrl)
            val icon = view.findViewById<ImageView>(R.id.icon)
            icon.setImageDrawable(sourcedata.second)
            view.findViewById<TextView>(R.id.name).text = sourcedata.first
            // if the image view is still loading some data, remove that job and add a new one
            viewmap[img_wrap]?.let {
                viewdataloader?.cancelViewLoadOf(it)
            }
            // Records the url this image wrapper now loads, so the next bind of the same view can
            // cancel it.
            viewmap[img_wrap] = item.image
            // Clears the image of the previous item and shows a progress view until the load
            // callback replaces it.
            img_wrap.removeAllViews()
            val img_progress_wrap = LayoutInflater.from(applicationContext).inflate(R.layout.progress_wrap, img_wrap, false)
            img_wrap.addView(img_progress_wrap)

            /**
             * decode the title and unescape its quotes
             */
            var titleText = UTF8Decoder.decode(item.title)
            // Only the named and the numeric entity for a double quote are replaced; other
            // entities stay as they are.
            titleText = titleText.replace("&quot;", "\"").replace("&#034;", "\"")
            title.text = titleText
            date.text = formatDateToUserReadable(item.date)
            /**
             * start sharing the current report
             */
            view.findViewById<View>(R.id.share_wrap).setOnClickListener { _ ->
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_TEXT, item.reportUrl)
                    intent.type = "text/plain"
                    // A chooser with no title lets the user pick the app that receives the report
                    // url; any failure to start it is ignored.
                    startActivity(Intent.createChooser(intent, null))
                } catch (ex : Exception){}
            }
            /**
             * start loading the image view
             */
            viewdataloader?.load(item.image, {status, imgFiles, imageDownloadFolderMap ->
                this@MainActivity.runOnUiThread {
                    try {
                        // On success, the first downloaded file is decoded at half width and
                        // height (inSampleSize 2 turns 800x600 into 400x300), rounded, and swapped
                        // in for the progress view. On failure, the whole list is redrawn, which
                        // rebinds the rows and starts their loads again.
                        if (status) {
                            val imgview = LayoutInflater.from(applicationContext).inflate(R.layout.report_outline_image, img_wrap, false) as ImageView
                            val reportImg = imageDownloadFolderMap.asInputStream(imgFiles[0])
                            val options = BitmapFactory.Options()
                            options.inSampleSize = 2
                            imgview.setImageBitmap(ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeStream(reportImg, null, options), 25))
                            img_wrap.removeAllViews()
                            img_wrap.addView(imgview)
                        } else
                            adapter.notifyDataSetChanged()
                    }
                    // does nothing if the image (or the image wrapper) does not exists (for example activity not exists)
                    catch (ex : Exception){}
                }
            })
            // Opens ReportWindow for this report, passing its url and its image url.
            view.setOnClickListener{ _ ->
                val intent = Intent(applicationContext, ReportWindow::class.java)
                intent.putExtra(URL_KEY, item.reportUrl)
                // The two extra keys use different spellings; the receiving window reads them by
                // the same constants.
                intent.putExtra(REPORT_IMAGE, item.image)
                startActivity(intent)
            }
        }
        private fun refresh() = adapter.notifyDataSetChanged()
        /**
         * Gives Arabic relative text from the absolute minute distance. 0 gives the just-now text,
         * and 1 to 60 give minutes, so 60 shows 60 minutes. Below 1440 the result is whole hours,
         * so 150 gives 2 hours. Up to 365 days the result is whole days, so 3000 gives 50 hours
         * and then 2 days. Anything later gives the more-than-a-year text. A parse failure returns
         * an empty string.
         */
        fun formatDateToUserReadable(date : String) : String {
            try {
                var minutesBeforeNow = dateFormatter.minutesBeforeNow(date)
                // A date in the future gives negative minutes; flipping the sign treats it as the
                // same distance in the past.
                if (minutesBeforeNow < 0)
                    minutesBeforeNow *= -1
                if (minutesBeforeNow <= 0)
                    return "قبل قليل"
                else if (minutesBeforeNow in 1..60)
                    return "قبل $minutesBeforeNow دقيقة"
                val hours = minutesBeforeNow / 60
                if (hours < 24)
                    return "قبل $hours ساعة"
                val days = hours / 24
                if (days <= 365)
                    return "قبل $days يوم"
                return "قبل اكثر من سنة"
            }
            catch (ex : Exception){
                return ""
            }
        }
    }

    /**
     * Tab id whose reports are shown; it defaults to 2, the Local tab. The value lasts across
     * resumes but resets when the activity is recreated.
     */
    private var currentTapId = 2
    private var listposition = 0

    private inner class TabClickedAction() : TabLayout.OnTabSelectedListener{
        override fun onTabSelected(tab: TabLayout.Tab?) {
            /**
             * switch to the reports of the selected tab
             * and update the list
             */
            try {
                // Maps the tab label to a reports id: Local 2, Technology 1, Sport 4, Business 5.
                // Any other label keeps the current id but still refreshes the list. A null tab
                // throws at the null assertion, and that exception is ignored.
                val text = tab!!.text
                if (text == "Local")
                    currentTapId = 2
                else if (text == "Technology")
                    currentTapId = 1
                else if (text == "Sport")
                    currentTapId = 4
                else if (text == "Business")
                    currentTapId = 5
                onReportsResults()
            }
            catch (ex : Exception){}
        }
        override fun onTabReselected(tab: TabLayout.Tab?) { }
        override fun onTabUnselected(tab: TabLayout.Tab?) { }
    }

    /**
     * select the tab of the current reports and listen for tab changes
     */
    private fun toolbar(){
        findViewById<View>(R.id.more).setOnClickListener { v ->
            startActivity(Intent(applicationContext, Settings::class.java))
        }
        // A click listener makes the toolbar consume taps, so they do not reach the list
        // underneath it.
        findViewById<View>(R.id.toolbar).setOnClickListener {}
        val taps = findViewById<TabLayout>(R.id.taps)
        // Selects the tab matching currentTapId before the listener is added, so restoring the
        // selection does not trigger a refresh. The index mapping gives the tab order Local,
        // Sport, Technology, Business.
        when(currentTapId){
            1 -> taps.getTabAt(2)!!.select()
            2 -> taps.getTabAt(0)!!.select()
            4 -> taps.getTabAt(1)!!.select()
            5 -> taps.getTabAt(3)!!.select()
        }
        taps.addOnTabSelectedListener(TabClickedAction())
    }

    /**
     * hides the toolbar while scrolling down the list and shows it again when scrolling up
     */
    inner class ToolbarHide() : RecyclerView.SimpleOnItemTouchListener(){
        val toolbar = findViewById<View>(R.id.toolbar)
        /**
         * Y of the previous move event; it is reset to 0 when the finger lifts.
         */
        var y = 0f
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if (e.action == MotionEvent.ACTION_MOVE){
                // A decreasing y (finger moving up) slides the toolbar up by 1000 px over 500 ms.
                // Any other move brings it back over 250 ms. The first move after a lift is
                // compared with 0, so with a non-negative y it shows the toolbar.
                if (e.y < y){
                    toolbar.animate().apply {
                        duration = 500
                        translationY(-1000f)
                    }.start()
                }
                else{
                    toolbar.animate().apply {
                        duration = 250
                        translationY(0f)
                    }.start()
                }
                y = ( e.y)
            }
            if (e.action == MotionEvent.ACTION_UP){
                y = 0f
            }
            // The base listener returns false, so the list still receives every touch event
            // itself.
            return super.onInterceptTouchEvent(rv, e)
        }
    }

    /**
     * Parses a report listing page. Each li inside the first table becomes a ReportOutline, whose
     * properties are written out as UTF-8 text and paired with its report url. A row missing its
     * h2, img or span makes the whole parse fail.
     */
    class ReportHtmlToDataMapper2(){
        fun handle(data: String) : List<kotlin.Pair<String, String>>{
            val doc = Doc("html", data)
            try {
                val main_table = doc.findTag("table").first()
                // the li tags contains all reports
                val reports = main_table.findTag("li").map {
                    var reportTitle = it.findTag("h2")[0].toString()
                    // preview image for the report
                    var reportImageUrl = it.findAttributesOfTag("img", true).first().getAttribute("src").first()
                    var reportDate = it.findTag("span")[0].toString()
                    // the url of the main report
                    val reportUrl = it.findAttributesOfTag("a", false).mapNotNull { it.getAttribute("href") }.filter { it.size > 0 }.fold("", { prev, arr -> if (prev.isEmpty()) arr.find { it.contains("detail") }?:"" else prev})
                    // The report url is the first href containing "detail", taken across the row's
                    // anchors in order; if none is found, the row is dropped.
                    if (reportUrl.isEmpty())
                        null
                    else {
                        reportTitle = reportTitle.trim()
                        // the ReportOutline holds the basic data of the report
                        ReportOutline(reportTitle, reportImageUrl, reportDate, "", reportUrl)
                    }
                }.mapNotNull { it }.map { outline ->
                    val bos = ByteArrayOutputStream()
                    // The outline's properties are written into the byte buffer and decoded as
                    // UTF-8 text.
                    bos.use {
                        outline.asProperties().store(bos, "")
                        Pair(outline.reportUrl, bos.toString("utf-8"))
                    }
                }
                return reports
            }
            catch (ex : Exception){}
            // Reached only after parsing threw; the caught exception is not attached to this one.
            throw IllegalStateException()
        }
    }

}
