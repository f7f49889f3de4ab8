package com.quarolix.android.tunnel

import com.quarolix.api.HealthOutcome
import com.quarolix.ladder.OnlineCheck
import com.quarolix.ladder.OnlineResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The ladder's online check, asked of the runtime's API hosts. */
class LadderHost(private val runtime: TunnelRuntime) : OnlineCheck {
    /** Online check over every API host: any healthy host means online, an
     *  intercepted one means a captive portal, otherwise offline. */
    override suspend fun check(): OnlineResult = withContext(Dispatchers.IO) {
        // Starts at OFFLINE so that a host list with no entries reports offline; one healthy host
        // returns ONLINE at once, and a later unreachable host never lowers a captive-portal
        // result back to offline.
        var worst = OnlineResult.OFFLINE
        for (host in runtime.api().hosts) {
            // Hosts are asked one at a time in list order, and the first healthy one ends the
            // loop, so later hosts go unasked.
            when (runtime.api().health(host)) {
                is HealthOutcome.Ok -> return@withContext OnlineResult.ONLINE
                is HealthOutcome.Intercepted -> worst = OnlineResult.CAPTIVE_PORTAL
                is HealthOutcome.Unreachable -> if (worst != OnlineResult.CAPTIVE_PORTAL) worst = OnlineResult.OFFLINE
            }
        }
        // Reached only if no host was healthy. For example, Unreachable, Intercepted, Unreachable
        // gives CAPTIVE_PORTAL, and all Unreachable gives OFFLINE.
        worst
    }
}
