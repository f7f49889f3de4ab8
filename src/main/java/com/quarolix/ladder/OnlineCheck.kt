package com.quarolix.ladder

/** Tells whether the device is online before the ladder starts. */
interface OnlineCheck {
    /**
     * Suspending, so an implementation may do network I/O, as LadderHost does on Dispatchers.IO.
     */
    suspend fun check(): OnlineResult
}
