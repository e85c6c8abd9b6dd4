/*
 * Exposes the private settings sheet as typed properties. Each boolean is stored as the string
 * "true" when set, and any other stored value reads back as false. The ads counter is stored as
 * decimal text.
 */
package me.altedor.iqnews

import android.content.Context
import me.altedor.kt.tools.PrivateStorageSheet

class AppSettingsData (val context: Context) {

  val appSettings = PrivateStorageSheet(context, APP_SETTINGS_ID)

  // Values are read once at construction and kept in sync with storage on every write
  var isDarkThemeEnabled: Boolean = appSettings.get("darkmode", "") == "true"
    set(value) { field = value; appSettings.put("darkmode", if(value) "true" else "") }

  /**
   * The key is used exactly as spelled, so renaming it would stop reading values already stored
   * under it.
   */
  var visible: Boolean = appSettings.get("visibile_acitivity", "") == "true"
    set(value) { field = value; appSettings.put("visibile_acitivity", if(value) "true" else "") }

  var isNotificationsDisabled: Boolean = appSettings.get("notifications_disabled", "") == "true"
    set(value) { field = value; appSettings.put("notifications_disabled", if(value) "true" else "") }

  /**
   * The default "0" covers a missing key. A stored value that is not a plain integer makes toInt
   * throw at construction.
   */
  var windowAdsCount: Int = appSettings.get("window_ads_count", "0").toInt()
    set(value) { field = value; appSettings.put("window_ads_count", value.toString()) }
}
