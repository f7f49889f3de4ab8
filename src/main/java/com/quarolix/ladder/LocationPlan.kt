package com.quarolix.ladder

/** A location together with the attempts to run against it, in rung order. */
data class LocationPlan(
    val id: Int,
    val label: String,
    val available: Boolean,
    val attempts: List<Attempt>,
) {
    /**
     * Rejects plans that mix attempts from other locations or list them out of rung order, so
     * callers can walk attempts in sequence.
     */
    init {
        require(attempts.all { it.locationId == id }) { "every attempt must belong to this location" }
        // Rungs must never decrease from one attempt to the next.
        require(attempts.zipWithNext().all { (a, b) -> a.rung <= b.rung }) { "attempts must be in rung order" }
    }

    /** Highest rung among the attempts, or 0 when there are none. */
    val maxRung: Int get() = attempts.maxOfOrNull { it.rung } ?: 0
}
