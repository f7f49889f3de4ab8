/*
 * Fills a message Bundle with connect parameters, and sends a null location id as 0.
 */
package com.quarolix.android.app

import android.os.Bundle

class ConnectOptions(private val locationId: Int?, private val forceStealth: Boolean) : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) {
        bundle.putInt("location_id", locationId ?: 0)
        bundle.putBoolean("force_stealth", forceStealth)
    }
}
