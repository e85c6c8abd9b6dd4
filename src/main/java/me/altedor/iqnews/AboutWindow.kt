package me.altedor.iqnews

import android.os.Bundle
import android.widget.TextView
import me.altedor.kt.tools.DateHelper
import me.altedor.kt.tools.Streams
import me.altedor.kt.tools.Tools

class AboutWindow : ChildScrollableActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val layout = if(isDarkModeActivated()) R.layout.about_window_dark else R.layout.about_window
    setContentView(layout)
    setToolbarTitle(R.string.about)
    val version = findViewById<TextView>(R.id.version)
    version.text = "version ${Tools.appVersion(this)}"
    val copyright = findViewById<TextView>(R.id.copyright)
    // The end year comes from the current date at each launch, so it never needs a manual bump.
    copyright.text = "\u00A9 copyright 2017-${DateHelper().nowYear()}"
    val about = findViewById<TextView>(R.id.about)
    about.text = Streams.textOfRaw(applicationContext, R.raw.about_text)
  }
}
