/*
 * Lets one function object replay either an Eyebrow text label or a platform cursor handle with a
 * composer, chosen by kind. The untyped subject is cast to a String for kind 0 and to an
 * OffsetProvider for any other kind. The same modifier and long value go to both targets.
 */
package com.quarolix.android.app.ui.kit

import androidx.compose.foundation.text.AndroidCursorHandle_androidKt
import androidx.compose.foundation.text.selection.OffsetProvider
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier

/** Recomposes either an eyebrow label (kind 0) or a cursor handle (other kinds). */
class EyebrowOrCursorHandle(
    private val subject: Any?,
    private val modifier: Modifier,
    private val longValue: Long,
    unused: Int,
    private val kind: Int,
) : (ComposerImpl, Int) -> Unit {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        when (kind) {
            0 -> {
                // Kind 0 requires a String subject. The constructor checks nothing, so any other
                // type fails this cast only when invoke runs.
                val text = subject as String
                KitKt.Eyebrow_FNF3uiM(text, modifier, longValue, composer, AnchoredGroupPath.updateChangedFlags(1))
            }
            else -> {
                // Every kind other than 0, including negatives, takes this branch and needs an
                // OffsetProvider subject.
                val provider = subject as OffsetProvider
                AndroidCursorHandle_androidKt.CursorHandle_USBMPiE(
                    provider,
                    modifier,
                    longValue,
                    composer,
                    AnchoredGroupPath.updateChangedFlags(1),
                )
            }
        }
    }
}
