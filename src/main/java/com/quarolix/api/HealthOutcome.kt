package com.quarolix.api

import java.io.IOException

/** A health check's outcome: success with a status, interception, or unreachable. */
sealed interface HealthOutcome {
    data class Ok(val status: String) : HealthOutcome
    data class Intercepted(val why: String) : HealthOutcome
    /**
     * Holds the IOException itself, not a message string like Intercepted.
     */
    data class Unreachable(val cause: IOException) : HealthOutcome
}
