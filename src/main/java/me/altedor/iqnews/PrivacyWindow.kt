/*
 * Shows the privacy policy screen in the dark or light layout, fills its text view from a raw text
 * resource, and sets the toolbar title.
 */
package me.altedor.iqnews

import android.os.Bundle
import android.widget.TextView
import me.altedor.kt.tools.Streams

class PrivacyWindow : ChildScrollableActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val layout = if(isDarkModeActivated()) R.layout.privacy_dark else R.layout.privacy
    setContentView(layout)
    val privacyText = findViewById<TextView>(R.id.privacy_text)
    privacyText.text = Streams.textOfRaw(this, R.raw.privacy_text)
    setToolbarTitle(R.string.privacy_title)
  }

}
