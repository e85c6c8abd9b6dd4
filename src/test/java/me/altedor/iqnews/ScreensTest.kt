/*
 * Robolectric tests for the smaller screens. Settings must save its switches, repaint in the dark
 * theme and open About and Privacy. A deferred Animate must wait for start, and About and Privacy
 * must show their texts and titles. The YouTube window must embed the given video, and the
 * permission screen must request storage writes and send a refusal to the app's system settings
 * page.
 */
package me.altedor.iqnews

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import me.altedor.kt.tools.Animate
import me.altedor.kt.tools.AnimateType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun settingsSavesTheSwitchesAndOpensAboutAndPrivacy() {
        val settings = Robolectric.buildActivity(Settings::class.java).setup().get()
        // Reads the colour of the content frame's root view, which must be a ColorDrawable; in
        // this same activity instance it goes from white to 0xFF121212 after the dark switch.
        val background = { (settings.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).background as ColorDrawable).color }
        assertEquals(0xFFFFFFFF.toInt(), background())
        // The clickable switch is the first child of the dark_mode_switch group, and clicking it
        // saves the choice at once.
        settings.findViewById<ViewGroup>(R.id.dark_mode_switch).getChildAt(0).performClick()
        assertTrue(AppSettingsData(context).isDarkThemeEnabled)
        assertEquals(0xFF121212.toInt(), background())

        // Two clicks turn the setting on and back off.
        settings.findViewById<ViewGroup>(R.id.enable_notifications).getChildAt(0).performClick()
        assertTrue(AppSettingsData(context).isNotificationsDisabled)
        settings.findViewById<ViewGroup>(R.id.enable_notifications).getChildAt(0).performClick()
        assertFalse(AppSettingsData(context).isNotificationsDisabled)

        settings.findViewById<TextView>(R.id.about).performClick()
        assertEquals(AboutWindow::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        settings.findViewById<TextView>(R.id.privacy).performClick()
        assertEquals(PrivacyWindow::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun aDeferredScaleAnimationWaitsForStart() {
        val view = View(context).apply { scaleX = 0.5f }
        // Built with false, the animation leaves scaleX at 0.5 until start; right after start it
        // reads exactly 1 without the looper being advanced.
        val animate = Animate(AnimateType.scaleIn, view, 200, false)
        assertEquals(0.5f, view.scaleX, 0f)
        animate.start()
        assertEquals(1f, view.scaleX, 0f)
    }

    @Test
    fun aboutAndPrivacyShowTheirTexts() {
        val about = Robolectric.buildActivity(AboutWindow::class.java).setup().get()
        assertEquals("version v3.0", about.findViewById<TextView>(R.id.version).text.toString())
        // The upper year follows the current calendar year, so the expected text is computed
        // instead of fixed.
        assertEquals("\u00A9 copyright 2017-${Calendar.getInstance().get(Calendar.YEAR)}", about.findViewById<TextView>(R.id.copyright).text.toString())
        assertTrue(about.findViewById<TextView>(R.id.about).text.startsWith("IQ News gathers"))
        assertEquals("About", about.findViewById<TextView>(R.id.toolbar_title).text.toString())

        val privacy = Robolectric.buildActivity(PrivacyWindow::class.java).setup().get()
        assertTrue(privacy.findViewById<TextView>(R.id.privacy_text).text.startsWith("IQ News asks for no account"))
        assertEquals("Privacy", privacy.findViewById<TextView>(R.id.toolbar_title).text.toString())
    }

    @Test
    fun youtubeWindowPlaysTheGivenVideo() {
        val intent = Intent(context, YoutubeVideoWindow::class.java).putExtra(EXTRA_YOUTUBE_VIDEO_EMBED_URL, "https://www.youtube.com/embed/bridge101")
        val window = Robolectric.buildActivity(YoutubeVideoWindow::class.java, intent).setup().get()
        val page = shadowOf(window.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL
        // The page gets the YouTube site as its base URL, with the embed URL placed in an iframe's
        // src.
        assertEquals("https://www.youtube.com", page.baseUrl)
        assertTrue(page.data.contains("<iframe src=\"https://www.youtube.com/embed/bridge101\""))
    }

    @Test
    fun permissionPromptRequestsAndSendsARefusalToTheAppSettings() {
        // Registers an activity for the app-details intent so the package manager can resolve it.
        val settingsPage = Intent(ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:me.altedor.iqnews"))
        shadowOf(context.packageManager).addResolveInfoForIntent(settingsPage, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "android"; name = "AppDetails" }
        })
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        // PermissionActivity shows an AlertDialog on start, and its positive button triggers the
        // WRITE_EXTERNAL_STORAGE request.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        // Drains the queued start so the next read is the activity started after the refusal.
        shadowOf(activity).nextStartedActivity // the system's permission prompt
        // Feeds a denial back under the request code; the activity then opens its app-details page
        // by package URI.
        activity.onRequestPermissionsResult(STORAGE_WRITE_PERMISSION_CODE, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
        assertEquals("package:me.altedor.iqnews", opened.dataString)
    }
}
