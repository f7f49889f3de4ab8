package com.quarolix.android.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates

/**
 * One instance serves several call sites; `$type` selects the cast applied to the argument and
 * what is done with the state.
 */
class RedeemScreenLambda2(
    private val state: MutableState<Any?>,
    private val `$type`: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when {
            (`$type` == 0) -> {
                invoke(p1 as String)
            }
            (`$type` == 1) -> return (state.value as (@[ParameterName(name = "it")] Float) -> Float).invoke(p1
                    as Float)
            (`$type` == 2) -> invoke(p1 as Offset)
            (`$type` == 3) -> invoke(p1 as LayoutCoordinates)
            (`$type` == 4) -> invoke(p1 as LayoutCoordinates)
            (`$type` == 5) -> invoke(p1 as LayoutCoordinates)
            else -> setTruncated(p1 as String)
        }
        return Unit
    }

    operator fun invoke(it: String) {
        state.value = it
    }

    // Stores at most the first 40 characters.
    fun setTruncated(it: String) {
        // An input shorter than 40 characters is stored unchanged.
        state.value = it.take(40)
    }

    operator fun invoke(offset: Offset) {
        // The state must already hold an (Offset) -> Unit, or the cast throws.
        return (state.value as (Offset) -> Unit).invoke(offset)
    }

    operator fun invoke(it: LayoutCoordinates) {
        state.value = it
    }
}
