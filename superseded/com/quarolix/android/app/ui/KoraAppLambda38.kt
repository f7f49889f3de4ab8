/*
 * Packs one state write and several typed state reads into a single Function0 chosen by classId.
 * The MutableState is read anew each time invoke runs, so every result tracks the state's current
 * value.
 */
package com.quarolix.android.app.ui

import androidx.compose.foundation.internal.InlineClassHelperKt
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.startup.StartupException

/** Zero-argument lambda over a single state; [classId] selects which read or write it performs. */
class KoraAppLambda38(
    @JvmField val state: MutableState<*>,
    @JvmField val classId: Int,
) : Function0<Any?> {

    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                (state as MutableState<Any?>).value = null
                return Unit
            }
            // Wraps the stored builder function in a new LazyListIntervalContent on every call, so
            // no instance is cached here.
            1 -> return LazyListIntervalContent(state.value as Function1<LazyListScope, Unit>)
            // Calls the function held in the state and casts its result, so the provider is
            // produced fresh from whatever function is current.
            2 -> return (state.value as Function0<*>).invoke() as LazyListItemProviderImpl
            3 -> {
                val value = state.value as Boolean
                return value
            }
            4 -> {
                val value = state.value as LayoutCoordinates?
                if (value == null) {
                    InlineClassHelperKt.throwIllegalStateExceptionForNullCheck("Required value was null.")
                    throw StartupException()
                }
                return value
            }
            5 -> {
                val value = state.value as LayoutCoordinates?
                if (value == null) {
                    InlineClassHelperKt.throwIllegalStateExceptionForNullCheck("Required value was null.")
                    throw StartupException()
                }
                return value
            }
            6 -> {
                val value = state.value as LayoutCoordinates?
                if (value == null) {
                    InlineClassHelperKt.throwIllegalStateExceptionForNullCheck("Required value was null.")
                    throw StartupException()
                }
                return value
            }
            else -> return state.value as RippleAlpha?
        }
    }
}
