/*
 * Plays an embedded video in a full-screen WebView; the video URL comes from the intent extra
 * named by EXTRA_YOUTUBE_VIDEO_EMBED_URL. onCreate removes the title bar, sets the full-screen
 * flags and inflates the layout. It then configures the WebView and loads a generated HTML page
 * whose only content is an iframe pointing at that URL.
 */
package me.altedor.iqnews

import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import me.altedor.kt.tools.HTMLTag
import me.altedor.kt.tools.PairedHtmlTag
import me.altedor.kt.tools.StyleHtmlTag

const val EXTRA_YOUTUBE_VIDEO_EMBED_URL = "me.mst.iqnews.YOUTUBE_VIDEO_EXTRA"

class YoutubeVideoWindow : AppCompatActivity() {

   private var videoURl = ""

   override fun onCreate(savedInstanceState: Bundle?) {

      super.onCreate(savedInstanceState)

      // requestWindowFeature must run before setContentView, which is why setContentView comes
      // after it here.
      requestWindowFeature(Window.FEATURE_NO_TITLE)
      window.setFlags(
         WindowManager.LayoutParams.FLAG_FULLSCREEN,
         WindowManager.LayoutParams.FLAG_FULLSCREEN
      )

      setContentView(R.layout.youtube_video_window)

      val webView = findViewById<WebView>(R.id.webview)

      if (intent != null) {
         videoURl = intent.getStringExtra(EXTRA_YOUTUBE_VIDEO_EMBED_URL) as String
      }

      webView.settings.javaScriptEnabled = true
      webView.settings.allowFileAccess = false
      webView.settings.allowFileAccessFromFileURLs = false
      // disable context menu
      webView.setOnLongClickListener { true }
      webView.isLongClickable = false

      webView.isHapticFeedbackEnabled = false
      // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
      webView.settings.builtInZoomControls = true
      webView.settings.displayZoomControls = false

      // The page is built as a tag tree: html, then body, then an iframe filling the whole width
      // and height. A style rule clears padding and margin on every element so the frame reaches
      // the screen edges. The base URL gives the page the youtube.com origin.
      webView.loadDataWithBaseURL(
         "https://www.youtube.com",
         PairedHtmlTag("html", "").apply {
            addChildren(listOf(
               PairedHtmlTag("body", "").apply {
                  addChildren(listOf<HTMLTag>(
                     PairedHtmlTag("iframe", "").apply {
                        addAttributes(
                           mapOf(
                              "src" to videoURl,
                              "width" to "100%",
                              "height" to "100%"
                           )
                        )
                     },
                     StyleHtmlTag().apply {
                        putProperty("*",
                           mutableMapOf(
                              "padding" to "0px",
                              "margin" to "0px"
                           )
                        )
                     }
                  ))
               }
            ))
         }.toString(),
         "text/html",
         "utf-8",
         null
      )

   }


}
