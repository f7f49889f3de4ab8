package com.quarolix.android.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates

/**
 * One instance serves several call sites; `kind` selects the cast applied to the argument and
 * what is done with the state.
 */
class RedeemScreenStateUpdate(
    private val state: MutableState<Any?>,
    private val kind: Int
) : (Any?) -> Any? {
    /**
     * A value of the wrong type for the kind throws ClassCastException.
     */
    override fun invoke(value: Any?): Any? {
        when {
            (kind == 0) -> {
                // This picks the String overload, which stores the text whole. Only a kind outside
                // 0..5 cuts it to 40 characters.
                invoke(value as String)
            }
            (kind == 1) -> return (state.value as (Float) -> Float).invoke(value as Float)
            (kind == 2) -> invoke(value as Offset)
            (kind == 3) -> invoke(value as LayoutCoordinates)
            (kind == 4) -> invoke(value as LayoutCoordinates)
            (kind == 5) -> invoke(value as LayoutCoordinates)
            else -> setTruncated(value as String)
        }
        // Kind 1 returns the function's result; every other kind returns Unit.
        return Unit
    }

    operator fun invoke(text: String) {
        state.value = text
    }

    // Stores at most the first 40 characters.
    fun setTruncated(text: String) {
        // An input shorter than 40 characters is stored unchanged.
        state.value = text.take(40)
    }

    operator fun invoke(offset: Offset) {
        // The state must already hold an (Offset) -> Unit, or the cast throws.
        return (state.value as (Offset) -> Unit).invoke(offset)
    }

    /**
     * Kinds 3, 4 and 5 all store the coordinates this same way.
     */
    operator fun invoke(coordinates: LayoutCoordinates) {
        state.value = coordinates
    }
}
