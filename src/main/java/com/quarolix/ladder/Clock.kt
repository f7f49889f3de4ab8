package com.quarolix.ladder

/** The ladder's time source, in epoch milliseconds. */
fun interface Clock {
    /**
     * A fun interface, so any lambda returning milliseconds implements it.
     */
    fun nowMs(): Long
}
