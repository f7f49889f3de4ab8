package com.quarolix.ladder

/**
 * The chosen flag applies to locations[0] only, so the order of locations matters.
 */
data class ConnectRequest(
    val locations: List<LocationPlan>,
    // True only when locations[0] was explicitly chosen by the user.
    val chosen: Boolean,
    val policy: Policy,
    // "Stealth now" for this attempt: skip rungs 1–2.
    val forceStealth: Boolean,
)
