/*
 * Converts between dp and pixels using the system display density, reads the app's version name,
 * and gives an activity's display size in pixels.
 */
package me.altedor.kt.tools

import android.app.Activity
import android.content.Context
import android.content.res.Resources

/**
 * This top-level variant keeps the fractional pixel value, while Tools.dpToPx truncates toward
 * zero: at density 2.75, 3 dp gives 8.25 here and 8 there.
 */
fun dpToPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

object Tools {
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    fun pxToDp(px: Int): Int = (px / Resources.getSystem().displayMetrics.density).toInt()

    /**
     * Falls back to an empty string when the package has no version name.
     */
    fun appVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * Width and height of the activity's display, in pixels.
     */
    fun screenDimensionsOf(activity: Activity): Pair<Int, Int> =
        activity.resources.displayMetrics.let { Pair(it.widthPixels, it.heightPixels) }
}
