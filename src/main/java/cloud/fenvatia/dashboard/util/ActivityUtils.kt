/*
 * Holds static helpers that activities call for permissions, navigation, the start URL, link
 * handling, sharing and phone calls. The permission rationale path stores a device id in
 * preferences, and resolveStartUrl later reads it back with a default of "NA". resolveStartUrl
 * also stores the device query string in AppConfig.INSTANCE as a side effect. The other helpers
 * work on their arguments alone and keep no state.
 */
package cloud.fenvatia.dashboard.util

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.core.content.ContextCompat

import app.network.NetworkUtils
import app.version.AppVersion

import cloud.fenvatia.dashboard.R

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import org.json.JSONObject

object ActivityUtils {

    @JvmStatic
    fun requestPermissions(activity: Activity, function: () -> Unit) {
        // The callback runs from the rationale branch and again once the permissions are checked.
        // onSameThread delivers both callbacks on the calling thread.
        Dexter.withActivity(activity).withPermissions(*AppConfig.INSTANCE.requiredPermissions)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    print("checkMultiPermission $report")
                    function.invoke()
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?, token: PermissionToken?
                ) {
                    print("checkMultiPermission ${permissions}")
                    // The Wi-Fi MAC address is preferred and the IMEI is the fallback. The value
                    // is saved under the same preference key that resolveStartUrl reads.
                    val udId = if (DeviceIdsKt.getWifiMacAddress() != null) DeviceIdsKt.getWifiMacAddress() else DeviceIdsKt.getImei(activity)
                    PreferenceUtilsKt.setPreference(
                        activity, "https://api.service.example/prod/update-udid", udId
                    )
                    function.invoke()
                    // The callback runs before the request continues, so it executes before the
                    // system permission dialog appears.
                    token?.continuePermissionRequest()
                }
            }).onSameThread().check()
    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the back stack, so the started activity becomes
     * the only one in its task. The "network" extra tells the target activity the caller's
     * connectivity state.
     */
    @JvmStatic
    fun launchActivity(activity: Activity, clazz: Class<*>, network: Boolean) {
        val intent = Intent(activity, clazz)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("network", network)
        activity.startActivity(intent)
        activity.finish()
    }

    @JvmStatic
    fun getSpace(): String {
        return " "
    }

    @JvmStatic
    fun resolveStartUrl(intent: Intent, activity: Activity): String {
        // A connection type of -1 is reported as 1 and any other value is passed through, so -1
        // ends up as "&wi-fi=1" in the query.
        val w = if (NetworkUtils.INSTANCE.getConnectionType(activity) == -1) 1 else NetworkUtils.INSTANCE.getConnectionType(activity)

        // Device details sent as query string with every start URL
        val udid = PreferenceUtilsKt.getPreference(
            activity, "https://api.service.example/prod/update-udid", "NA"
        )
        // The query is built and stored before the url is chosen, so every return value ends with
        // it.
        AppConfig.INSTANCE.deviceQuery =
            "?udId=" + UdidEncryptorKt.encrypt(activity, udid) + "&device_type=1&version=" + AppVersion.INSTANCE.getVersionName(activity) + "&wi-fi=" + w

        val extras = intent.extras
        var url: String? = "https://portal.example/user/login"
        // The login page is the default. It also replaces a url extra that equals "splash" or
        // points outside the portal origin. For example, an extra on another host becomes the
        // login page before the query is appended.
        if (extras != null && intent.hasExtra("url")) {
            url = intent.extras?.getString("url")
            if (url != null && (url == "splash" || !isPortalUrl(url))) {
                url = "https://portal.example/user/login"
            }
        }
        url += AppConfig.INSTANCE.deviceQuery
        return url
    }

    @JvmStatic
    fun isPortalUrl(url: String): Boolean {
        val portal = Uri.parse("https://portal.example/user/login")
        val uri = Uri.parse(url)
        return portal.scheme.equals(uri.scheme, ignoreCase = true) &&
            portal.host.equals(uri.host, ignoreCase = true) &&
            portal.port == uri.port
    }

    @JvmStatic
    fun copyToClipboard(url: String, activity: Activity) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text/plain", url)
        clipboard.setPrimaryClip(clip)
    }

    @JvmStatic
    fun shareInvite(url: String, activity: Activity) {
        // Every "invite:" occurrence is removed so the rest parses as JSON. The JSON must contain
        // "other" and "subject", or getString throws JSONException.
        var inviteJson = url.replace("invite:", "")
        val jsonObject = JSONObject(inviteJson)

        var value: String = jsonObject.getString("other")
        // "<br/>" becomes a newline and "</br>" is dropped, turning the markup into plain text for
        // the share sheet.
        value = value.replace("<br/>", "\n")
        value = value.replace("</br>", "")

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, jsonObject.getString("subject"))
        intent.putExtra(Intent.EXTRA_TEXT, value)
        activity.startActivity(Intent.createChooser(intent, "Share"))
    }

    @JvmStatic
    fun showCallConfirm(url: String, activity: Activity): Boolean {
        // Below API 23 the permission is granted at install time. The method returns false without
        // a dialog when the permission is missing, and true once the dialog is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(
                activity, android.Manifest.permission.CALL_PHONE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val phoneIntent = Intent(Intent.ACTION_CALL)
            phoneIntent.data = Uri.parse(url)
            val dialog: AlertDialog.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
            } else AlertDialog.Builder(activity)
            // The prompt shows the number with the "tel:" prefix replaced by a space.
            val diag = dialog.setMessage(activity.getString(R.string.haveCall) + url.replace("tel:", " ") + " ?")
                .setPositiveButton(
                    android.R.string.yes
                ) { _, _ ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Permission is checked again on tap because it may be revoked while the
                        // dialog is open. If it was, the tap does nothing.
                        if (ContextCompat.checkSelfPermission(
                                activity, android.Manifest.permission.CALL_PHONE
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            activity.startActivity(phoneIntent)
                        }
                    } else activity.startActivity(phoneIntent)
                }.setNegativeButton(
                    android.R.string.no
                ) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                }
            diag.setIcon(android.R.drawable.ic_dialog_alert)
            diag.show()
            return true
        }
        return false
    }
}
