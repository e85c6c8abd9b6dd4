/*
 * Shows the app's settings screen, using a light or dark theme and layout chosen by the stored
 * dark-theme flag. onCreate creates an AppSettingsData store, copies the flag into
 * darkmodeEnabled, then calls prepareUi. prepareUi inflates the matching layout and wires the two
 * switches, the navigation buttons and the version label. Turning dark mode on or off saves the
 * flag, updates the field and calls prepareUi again, so the whole screen is rebuilt in the new
 * layout.
 */
package me.altedor.iqnews

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import me.altedor.kt.tools.SwitchButton
import me.altedor.kt.tools.Tools

class Settings : AppCompatActivity() {

   private var appSettings : AppSettingsData? = null
   var darkmodeEnabled : Boolean = false

   override fun onCreate(savedInstanceState: Bundle?) {

      // initialize settings repository
      appSettings = AppSettingsData(this)
      darkmodeEnabled = appSettings!!.isDarkThemeEnabled

      // The theme is set before super.onCreate so that the first inflation already uses it.
      setTheme(if(darkmodeEnabled) R.style.AppThemeDark else R.style.AppTheme)
      super.onCreate(savedInstanceState)

      prepareUi()
   }

   fun prepareUi(){

      setTheme(if(darkmodeEnabled) R.style.AppThemeDark else R.style.AppTheme)
      setContentView(if(darkmodeEnabled) R.layout.settings_dark else R.layout.settings)

      val context = this

      SwitchButton(
         inflater = LayoutInflater.from(context),
         container = findViewById(R.id.dark_mode_switch),
         initialState = darkmodeEnabled,
         onChange = {
            appSettings?.isDarkThemeEnabled = it
            darkmodeEnabled = it
            prepareUi()
         }
      )

      SwitchButton(
         inflater = LayoutInflater.from(context),
         container = findViewById(R.id.enable_notifications),
         initialState = !(appSettings?.isNotificationsDisabled!!),
         onChange = {
            appSettings?.isNotificationsDisabled = !it
         }
      )

      findViewById<View>(R.id.back).setOnClickListener{ finish() }

      findViewById<View>(R.id.about).setOnClickListener {
         startActivity(Intent(applicationContext, AboutWindow::class.java))
      }

      findViewById<View>(R.id.privacy).setOnClickListener {
         startActivity(Intent(applicationContext, PrivacyWindow::class.java))
      }

      findViewById<TextView>(R.id.version).text = "${Tools.appVersion(context)} : الاصدار"

   }

}
