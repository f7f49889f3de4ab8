package com.quarolix.ladder

/** Outcome of one probe through the tunnel: [why] holds the timing or the reason it failed. */
data class ProbeResult(val why: String, val ok: Boolean)
