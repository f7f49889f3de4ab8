/*
 * Wraps a ComposableLambdaImpl and a selector so one Function2 can restart either of two
 * content-hosting composables. invoke casts the composer and passes the content straight on.
 */
package com.quarolix.android.app.ui

import androidx.compose.foundation.lazy.layout.LazyLayoutKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ComposableLambdaImpl

/**
 * Recomposition restart lambda: classId 0 re-invokes [Insetted],
 * any other value re-invokes the saveable state holder provider.
 */
class KoraAppLambda34(
    @JvmField val content: ComposableLambdaImpl,
    changed: Int,
    @JvmField val classId: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(composer: Any?, changed: Any?): Any? {
        val impl = composer as ComposerImpl
        when (classId) {
            0 -> {
                // Both paths pass updateChangedFlags(7) instead of the constructor's changed
                // argument, which is not stored.
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(7)
                Insetted(content, impl, updateChangedFlags)
            }
            else -> {
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(7)
                LazyLayoutKt.LazySaveableStateHolderProvider(content, impl, updateChangedFlags)
            }
        }
        return Unit
    }
}
