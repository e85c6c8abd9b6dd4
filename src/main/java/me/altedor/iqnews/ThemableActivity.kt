/*
 * A base activity that loads the settings store and applies the dark or light theme before
 * super.onCreate, so subclasses inflate views that are already themed.
 */
package me.altedor.iqnews

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

open class ThemableActivity : AppCompatActivity() {

   var appSettings: AppSettingsData? = null

   fun isDarkModeActivated(): Boolean {
      return appSettings?.isDarkThemeEnabled ?: false
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      appSettings = AppSettingsData(this)
      setTheme(if (isDarkModeActivated()) R.style.AppThemeDark else R.style.AppTheme)
      super.onCreate(savedInstanceState)
   }

}
