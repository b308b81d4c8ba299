/*
 * Builds deep-link intents that drive an external VPN app through its custom scheme to connect,
 * disconnect or report status, each link carrying a return scheme and this app's package name for
 * the reply. Every intent builder first checks that the package is installed, then takes that
 * package's launch intent, turns it into an ACTION_VIEW, and sets its data to a URI from
 * makeUriData. A builder returns null when the package is missing or has no launch intent. The
 * object also opens an APK download page and checks live networks for VPN transport.
 */
package com.nl.emergency.util.solution.vpn

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.util.Log
import com.nl.emergency.R
import java.net.URLEncoder

object Vpn {
    private val TAG: String = this::class.java.simpleName
    private val PACKAGE_NAME_VPN = "com.welvovio.vpn"
    private val SCHEME = "axvpn"
    private val PLAYSTORE_URL = "market://details?id=$PACKAGE_NAME_VPN"

    /**
     * Connects with fixed guest credentials, which are URL-encoded and appended with "&" after the
     * query that makeUriData builds.
     */
    fun getConnectIntent(context: Context): Intent? {
        if (!isInstallVpnApp(context)) {
            return null
        }
        // getLaunchIntentForPackage can return null for an installed package with no launcher
        // activity, which leads to the final null.
        var intent: Intent? = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME_VPN)
        var uri: String
        if (intent != null) {
            intent.setAction(Intent.ACTION_VIEW)
            // setFlags replaces whatever flags the launch intent already had rather than adding to
            // them.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            uri = makeUriData(context, 1)
            intent.setData(
                Uri.parse(
                    uri + "&userid=" + URLEncoder.encode("guest") + "&password=" + URLEncoder.encode(
                        "GUEST_PASSWORD_PLACEHOLDER"
                    )
                )
            )
            return intent
        }
        return null
    }

    /**
     * Works like the guest variant, but the user id gets a "C-" prefix before encoding, so userId
     * "ab" is sent as userid=C-ab.
     */
    fun getConnectIntent(context: Context, userId: String, userPw: String): Intent? {
        if (!isInstallVpnApp(context)) {
            return null
        }
        var intent: Intent? = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME_VPN)
        var uri: String
        if (intent != null) {
            intent.setAction(Intent.ACTION_VIEW)
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            uri = makeUriData(context, 1)
            intent.setData(
                Uri.parse(
                    uri + "&userid=" + URLEncoder.encode("C-$userId") + "&password=" + URLEncoder.encode(
                        userPw
                    )
                )
            )
            return intent
        }
        return null
    }

    private fun makeUriData(context: Context, mode: Int, useAltReturn: Boolean = false): String {
        val returnParam: String
        if (!useAltReturn) {
            returnParam =
                "return=" + context.getString(R.string.scheme_return) + "&return_package=" + context.packageName
        } else {
            returnParam =
                "return=" + context.getString(R.string.scheme_return_02) + "&return_package=" + context.packageName
        }
        // mode 1: connect, 2: disconnect, otherwise: connection status
        return when (mode) {
            1 -> SCHEME + "://?opmode=1&action=connect&jsonurl=https://203.0.113.10:9000&" + returnParam
            2 -> SCHEME + "://?action=disconnect&" + returnParam
            else -> SCHEME + "://?action=connected_status&" + returnParam
        }
    }

    fun getDisconnectIntent(context: Context): Intent? {
        if (!isInstallVpnApp(context)) {
            return null
        }
        var intent: Intent? = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME_VPN)
        var uri: String
        if (intent != null) {
            intent.setAction(Intent.ACTION_VIEW)
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            uri = makeUriData(context, 2)
            intent.setData(Uri.parse(uri))
            return intent
        }
        return null
    }

    fun getStatusIntent(context: Context): Intent? {
        if (!isInstallVpnApp(context)) {
            return null
        }
        var intent: Intent? = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME_VPN)
        var uri: String
        if (intent != null) {
            intent.setAction(Intent.ACTION_VIEW)
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Mode 3 matches neither 1 nor 2, so it falls to the connected_status branch.
            uri = makeUriData(context, 3)
            intent.setData(Uri.parse(uri))
            return intent
        }
        return null
    }

    fun installVpnAPK(context: Context) {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://vpn-download.example:21443/vpn/cmm/file/getVpnApkFileDown.do?apk=1")
        )
        // NEW_TASK lets this start from a non-Activity context; without it, such a start throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun isInstallVpnApp(context: Context): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is the only signal of a missing app here.
            context.packageManager.getPackageInfo(PACKAGE_NAME_VPN, 0)
            true
        } catch (exception: PackageManager.NameNotFoundException) {
            Log.e(TAG, "WELVOVIO VPN App is not installed")
            false
        }
    }

    fun isVpnActive(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns true on the first network whose capabilities include VPN transport; networks
        // with null capabilities are skipped, and an empty list gives false.
        for (network in cm.allNetworks) {
            val nc = cm.getNetworkCapabilities(network)
            if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true
            }
        }
        return false
    }
}
