package com.quarolix.android.tunnel

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

/**
 * What the ladder needs to tell networks apart: the system's connectivity and telephony services,
 * and the per-install [salt] that keeps network signatures from being linked across installs.
 */
class NetworkIdentity(context: Context, val salt: ByteArray) {
    /**
     * The !! throws at construction if no ConnectivityManager is returned. Telephony, by contrast,
     * may be null.
     */
    val connectivity: ConnectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
    /** Null on a device without telephony. */
    val telephony: TelephonyManager? = context.getSystemService(TelephonyManager::class.java)
}
