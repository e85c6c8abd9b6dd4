/*
 * Themed activity base that lets subclasses set the text of the toolbar_title view from a string
 * resource id.
 */
package me.altedor.iqnews

import android.widget.TextView

open class ChildScrollableActivity : ThemableActivity() {

   fun setToolbarTitle(stringId: Int) {
      findViewById<TextView>(R.id.toolbar_title).setText(stringId)
   }
}
