package com.quarolix.android.tunnel

import org.amnezia.awg.backend.Tunnel

/** The single tunnel [AwgTunnelControl] drives through the datapath. */
class BackendTunnel : Tunnel {
    /** Interface names are at most 15 characters. */
    override fun getName(): String = "quarolix"

    /**
     * Backend state changes are not acted on by this object.
     */
    override fun onStateChange(newState: Tunnel.State) = Unit
}
