/*
 * Gathers a snapshot of the Android device into one PluginDevice.Android value: build constants,
 * OS release, boot time and boot count, SIM states, carrier codes, interface and DNS addresses,
 * Wi-Fi signal, Bluetooth, NFC and vibrator presence, screen metrics, locale, installed packages,
 * the developer-options flag and the Google Services Framework id. Only build() is public; it
 * calls each private helper once, and the helpers share nothing but the Context. Most helpers turn
 * a missing system service or a thrown exception into null or an empty list, so one unreadable
 * source does not stop the rest.
 */
package ru.dalretra.android.zenplugin

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.nfc.NfcManager
import android.os.Build
import android.os.SystemClock
import android.os.Vibrator
import android.provider.Settings
import android.telephony.TelephonyManager

import com.google.firebase.crashlytics.internal.common.CommonUtils

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface
import java.util.Collections
import java.util.Date

import ru.dalretra.android.support.ZenUtils
import ru.dalretra.mobile.domain.plugin.PluginDevice

/**
 * Holds only the Context and caches nothing, so each build() call reads the device afresh.
 */
class ZPDeviceBuilder(private val context: Context) {
    /**
     * Yields the legacy type and subtype codes only for a connected active network; a disconnected
     * or absent network, or no ConnectivityManager, gives null.
     */
    private fun getNetworkType(): PluginDevice.Android.Network.ActiveNetworkInfo? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        val info = manager.activeNetworkInfo
        return if (info?.isConnected == true) {
            PluginDevice.Android.Network.ActiveNetworkInfo(info.type, info.subtype)
        } else {
            null
        }
    }

    /**
     * build() passes its Bluetooth permission result as enabled, so without that permission the
     * adapter is never touched; a missing adapter or any Throwable from reading the name also
     * gives null.
     */
    private fun getBluetoothName(enabled: Boolean): String? {
        return if (enabled) {
            try {
                if (BluetoothAdapter.getDefaultAdapter() != null) {
                    BluetoothAdapter.getDefaultAdapter().name
                } else {
                    null
                }
            } catch (e: Throwable) {
                null
            }
        } else {
            null
        }
    }

    /**
     * Settings.Global.getInt without a default throws SettingNotFoundException when the setting is
     * absent; that case becomes null.
     */
    private fun getBootCount(resolver: ContentResolver): Int? {
        return try {
            Settings.Global.getInt(resolver, Settings.Global.BOOT_COUNT)
        } catch (e: Exception) {
            null
        }
    }

    private fun getBuildInfo(): PluginDevice.Android.Build {
        return PluginDevice.Android.Build(
            id = Build.ID,
            brand = Build.BRAND,
            display = Build.DISPLAY,
            fingerprint = Build.FINGERPRINT,
            hardware = Build.HARDWARE,
            host = Build.HOST,
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            product = Build.PRODUCT,
            radioVersion = Build.getRadioVersion(),
            sdkVersion = Build.VERSION.SDK_INT,
            type = Build.TYPE,
            user = Build.USER
        )
    }

    private fun getCarrierInfo(): PluginDevice.Android.Carrier? {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return null
        // networkOperator is the MCC digits followed by the MNC digits, e.g. "31026" gives mcc 310
        // and mnc 26, while "25001" gives mnc 1 because toInt drops the leading zero.
        val networkOperator = manager.networkOperator
        val mcc = try {
            // A null operator makes !! throw, and the catch then sets mcc to 0; an empty operator
            // falls back to the configuration's MCC.
            if (networkOperator!!.isEmpty()) {
                context.resources.configuration.mcc
            } else {
                networkOperator.substring(0, 3).toInt()
            }
        } catch (e: Throwable) {
            0
        }
        val mnc = try {
            // Three or fewer characters leave no MNC part, so the configuration value is used
            // instead.
            if (networkOperator!!.isEmpty() || networkOperator.length <= 3) {
                context.resources.configuration.mnc
            } else {
                networkOperator.substring(3).toInt()
            }
        } catch (e: Throwable) {
            null
        }
        // Both codes go through string templates, so a null mnc becomes the text "null".
        return PluginDevice.Android.Carrier(
            mcc = "$mcc",
            mnc = "$mnc"
        )
    }

    /**
     * Walks every network, not just the active one, and collects the DNS servers of each connected
     * one; duplicates across networks are kept, and a network without link properties adds
     * nothing.
     */
    private fun getNetworkAddresses(): List<PluginDevice.Android.Network.Address> {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return emptyList()
        return manager.allNetworks.flatMap {
            val info = manager.getNetworkInfo(it)
            if (info?.isConnected == true) {
                manager.getLinkProperties(it)?.dnsServers?.mapNotNull {
                    val address = it.hostAddress
                    if (address != null) {
                        // Any address that is not an Inet4Address is labelled "inet6".
                        PluginDevice.Android.Network.Address(value = address, type = if (it is Inet4Address) "inet" else "inet6")
                    } else {
                        null
                    }
                } ?: emptyList()
            } else {
                emptyList()
            }
        }
    }

    // Reads the Google Services Framework id and returns it in hex
    private fun getAndroidId(resolver: ContentResolver): String? {
        val uri = Uri.parse("content://com.google.android.gsf.gservices")
        val idKey = "android_id"
        var cursor: Cursor? = null
        return try {
            // The key goes in as a selection argument with no selection; the value is read from
            // the second column, so a one-column row gives null.
            cursor = resolver.query(uri, null, null, arrayOf(idKey), null)
            if (cursor?.moveToFirst() == true) {
                if (cursor.columnCount >= 2) {
                    // The stored value is parsed as a decimal long and rewritten in base 16, e.g.
                    // "255" becomes "ff"; a non-numeric or null value throws and is caught below
                    // as null.
                    cursor.getString(1).toLong().toString(16)
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        } finally {
            // Runs on every path, including when parsing throws, so the cursor is always released.
            cursor?.close()
        }
    }

    /**
     * For each non-loopback IPv4 or IPv6 address of every interface, emits an "inet" or "inet6"
     * entry and, if the interface has a hardware address, a second "ether" entry, so the MAC
     * repeats once per such address.
     */
    private fun getNetworkInterfaces2(): List<PluginDevice.Android.Network.Interface> {
        return try {
            Collections.list(NetworkInterface.getNetworkInterfaces()).asSequence().flatMap { networkInterface ->
                return@flatMap Collections.list(networkInterface.inetAddresses).asSequence()
                    .filter { !it.isLoopbackAddress && (it is Inet4Address || it is Inet6Address) && it.hostAddress != null }
                    .flatMap {
                        val addresses = mutableListOf<PluginDevice.Android.Network.Interface>()
                        val address = it.hostAddress
                        val family = if (it is Inet4Address) "inet" else "inet6"
                        addresses += PluginDevice.Android.Network.Interface(name = networkInterface.name, address = PluginDevice.Android.Network.Address(value = address, type = family))

                        if (networkInterface.hardwareAddress != null) {
                            val sb = StringBuilder()
                            for (b in networkInterface.hardwareAddress) {
                                // Each byte becomes two uppercase hex digits and a colon, e.g.
                                // bytes 0x0A and 0x1B give "0A:1B:" before the trailing colon is
                                // dropped.
                                sb.append(String.format("%02X:", b))
                            }
                            // An empty hardware-address array leaves the builder empty, so nothing
                            // is deleted and an empty "ether" value is added.
                            if (sb.isNotEmpty()) {
                                sb.deleteCharAt(sb.length - 1)
                            }
                            addresses += PluginDevice.Android.Network.Interface(name = networkInterface.name, address = PluginDevice.Android.Network.Address(value = sb.toString(), type = "ether"))
                        }
                        return@flatMap addresses
                    }
            }.toList()
        } catch (e: Throwable) {
            emptyList()
        }
    }

    private fun getDisplayInfo(): PluginDevice.Android.Screen {
        // The metrics come from the Context's resources, so width and height follow the current
        // orientation.
        return PluginDevice.Android.Screen(
            density = context.resources.displayMetrics.density,
            widthPixels = context.resources.displayMetrics.widthPixels,
            heightPixels = context.resources.displayMetrics.heightPixels
        )
    }

    private fun getSimStates(): List<Int> {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return emptyList()
        // From API 26 slots 0 and 1 are both queried, always giving two entries even on single-SIM
        // devices; earlier versions give only the default slot's state.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            listOf<Int>(manager.getSimState(0), manager.getSimState(1))
        } else {
            listOf<Int>(manager.simState)
        }
    }

    private fun getWifiInfo(): PluginDevice.Android.Wifi {
        val manager = try {
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        } catch (e: Exception) {
            null
        }
        // rssi and frequency each call connectionInfo separately, so they may come from two
        // different snapshots; a null manager, null info or a throw gives null.
        val rssi = if (manager != null) {
            try {
                manager.connectionInfo?.rssi
            } catch (e: Throwable) {
                null
            }
        } else {
            null
        }
        val frequency = if (manager != null) {
            try {
                manager.connectionInfo?.frequency
            } catch (e: Throwable) {
                null
            }
        } else {
            null
        }
        return PluginDevice.Android.Wifi(
            rssi = rssi,
            frequency = frequency
        )
    }

    fun build(): PluginDevice.Android {
        // Checked once and reused for both the bluetooth flag and bluetoothName.
        val permissionBluetooth = CommonUtils.checkPermission(context, Manifest.permission.BLUETOOTH)
        return PluginDevice.Android(
            type = "android",
            build = getBuildInfo(),
            os = PluginDevice.Android.Os(name = "android", version = Build.VERSION.RELEASE),
            bootDateMillis = Date().time - SystemClock.elapsedRealtime(),
            simCards = getSimStates().map { PluginDevice.Android.SimCard(it) },
            carrier = getCarrierInfo(),
            network = PluginDevice.Android.Network(interfaces = getNetworkInterfaces2(), dnsAddresses = getNetworkAddresses(), activeNetworkInfo = getNetworkType()),
            wifi = getWifiInfo(),
            bluetooth = if (permissionBluetooth) BluetoothAdapter.getDefaultAdapter() != null else null,
            bluetoothName = getBluetoothName(permissionBluetooth),
            nfc = if (CommonUtils.checkPermission(context, Manifest.permission.NFC)) {
                (context.getSystemService(Context.NFC_SERVICE) as? NfcManager)?.defaultAdapter != null
            } else {
                null
            },
            vibrator = if (CommonUtils.checkPermission(context, Manifest.permission.VIBRATE)) {
                (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.hasVibrator()
            } else {
                null
            },
            screen = getDisplayInfo(),
            locale = ZenUtils.getSystemLocaleId(),
            packages = context.packageManager.getInstalledPackages(0).map {
                PluginDevice.Android.Package(name = it.packageName, installerPackageName = context.packageManager.getInstallerPackageName(it.packageName))
            },
            developmentSettingsEnabled = Settings.Secure.getInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1,
            gsfId = getAndroidId(context.contentResolver),
            bootCount = getBootCount(context.contentResolver)
        )
    }
}
