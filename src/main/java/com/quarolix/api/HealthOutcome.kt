package com.quarolix.api

import java.io.IOException

/** Исход проверки здоровья: успех со статусом, перехват или недоступность. */
sealed interface HealthOutcome {
    data class Ok(val status: String) : HealthOutcome
    data class Intercepted(val why: String) : HealthOutcome
    /**
     * Holds the IOException itself, not a message string like Intercepted.
     */
    data class Unreachable(val cause: IOException) : HealthOutcome
}
