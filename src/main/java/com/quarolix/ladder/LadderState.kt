package com.quarolix.ladder

/** State of the connection ladder. */
sealed interface LadderState {
    /** Nothing in progress. */
    data object Idle : LadderState

    /** The device has no network. */
    data object DeviceOffline : LadderState

    /** The Wi-Fi network asks for a sign-in first. */
    data object WifiNeedsSignIn : LadderState

    /** Checking whether the device is online. */
    data object CheckingOnline : LadderState

    /** A connection is being set up. */
    data object Establishing : LadderState

    /**
     * Attempt to reach a location on a given rung and port, before it is confirmed as connected.
     */
    data class Connecting(
        val locationId: Int, val label: String, val rung: Int, val port: Int,
    ) : LadderState

    /**
     * Tunnel is up; sinceMs records when the connection was established.
     */
    data class Connected(
        val locationId: Int, val label: String, val rung: Int, val port: Int, val sinceMs: Long,
    ) : LadderState

    /**
     * Connection was lost and is being retried on the same location, rung and port.
     */
    data class Reconnecting(
        val locationId: Int, val label: String, val rung: Int, val port: Int,
    ) : LadderState

    /** No tried location could be reached. */
    data class CantReach(
        val chosen: Boolean,
        val triedLocationIds: List<Int>,
    ) : LadderState

    /** The tunnel could not be started. */
    data object CouldNotStart : LadderState
}
