package com.quarolix.ladder

// One candidate of the connect ladder: a location, its rung and transport,
// and the endpoint to reach it. [ip] may be null; [awg] carries the
// AmneziaWG parameters, which only rung 3 uses.
data class Attempt(
    val locationId: Int,
    val rung: Int,
    val transport: Transport,
    val host: String,
    val ip: String?,
    val port: Int,
    val awg: AwgParams?,
) {
    init {
        require(rung in 1..3) { "rung must be 1, 2 or 3" }
        require(port in 1..65535) { "port out of range" }
        // Transport and rung must match both ways: AmneziaWG on rung 1 or 2 throws, and so does
        // any other transport on rung 3.
        require((transport == Transport.AMNEZIAWG) == (rung == 3)) {
            "rung 3 is AmneziaWG and only rung 3 is"
        }
    }
}
