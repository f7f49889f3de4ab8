/*
 * Runs a suspending task against one shared long state. Kinds 0 and 1 write the current time into
 * it about once a second until cancelled, so its readers recompose each tick. Other kinds treat
 * the stored value as a deadline.
 */
package com.quarolix.android.app.ui

import androidx.compose.runtime.MutableLongState

import kotlinx.coroutines.delay

public class TickerCoroutine(private val kind: Int, private val ticking: MutableLongState) {
  internal suspend fun run() {
    when(kind) {
      0 -> {
        while(true) {
          delay(1_000L)
          ticking.longValue = System.currentTimeMillis()
        }
      }
      1 -> {
        while(true) {
          delay(1_000L)
          ticking.longValue = System.currentTimeMillis()
        }
      }
      else -> {
        // waits until the stored deadline has passed, then clears it
        var wait = ticking.longValue - System.currentTimeMillis()
        // A deadline already past, or 0, skips the wait and leaves the value as it is; a deadline
        // 5000 ms ahead sleeps 5000 ms, then resets the value to 0.
        if(wait > 0L) {
          delay(wait)
          ticking.longValue = 0L
        }
      }
    }
  }
}
