/*
 * Base activity that asks for external storage write permission on every resume while it is
 * missing. An explanatory dialog comes first: OK triggers the system prompt, and Cancel finishes
 * the activity. A granted result calls the overridable onStoragePermissionGranted hook. A denial
 * opens the app's system details page, where the user can grant the permission by hand.
 */
package me.altedor.iqnews

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Request code matched in onRequestPermissionsResult; results with any other code are ignored.
 */
const val STORAGE_WRITE_PERMISSION_CODE = 15

open class PermissionActivity : AppCompatActivity() {
  private var dialog: AlertDialog? = null

  /**
   * Returning from the app details page resumes the activity, so the permission is checked again
   * there.
   */
  override fun onResume() {
    super.onResume()
    checkForStoragePermission()
  }

  private fun checkForStoragePermission() {
    if(!isStoragePermissionGranted()) {
      showDialog()
    }
  }

  fun isStoragePermissionGranted(): Boolean =
      ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
          PackageManager.PERMISSION_GRANTED

  private fun requestStoragePermission() {
    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_WRITE_PERMISSION_CODE)
  }

  private fun showDialog() {
    val builder = AlertDialog.Builder(this)
    builder.setTitle(R.string.storage_permission_title)
    builder.setMessage(R.string.storage_permission_messege)
    builder.setPositiveButton(R.string.ok) { dialog, which ->
      requestStoragePermission()
    }
    builder.setNegativeButton(R.string.cancel) { dialog, which ->
      finish()
    }
    // The dialog of an earlier resume is dismissed, so only one is shown.
    dialog?.dismiss()
    dialog = builder.create().apply { show() }
  }

  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<out String>,
      grantResults: IntArray) {

    when (requestCode) {
      STORAGE_WRITE_PERMISSION_CODE -> {
        // An empty result array, which the system can deliver when a request is interrupted, is
        // handled like a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          onStoragePermissionGranted()
        } else {
          showAppSettings()
        }
      }
    }
  }

  private fun showAppSettings() {
    val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
    intent.data = Uri.parse("package:$packageName")
    launchIntentActivity(intent)
  }

  private fun launchIntentActivity(intent: Intent): Boolean {
    // Starts the intent only if some activity can handle it; showAppSettings ignores the returned
    // flag.
    if (intent.resolveActivity(packageManager) != null) {
      startActivity(intent)
      return true
    }
    return false
  }

  /**
   * Empty by default; subclasses override it to act once permission is granted.
   */
  open fun onStoragePermissionGranted() {

  }
}
