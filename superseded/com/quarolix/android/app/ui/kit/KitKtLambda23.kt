/*
 * Recomposes KoraTextField on its own by replaying the arguments captured from the original call.
 * Before passing the captured change flags through updateChangedFlags it sets bit 1, and it passes
 * the default mask on unchanged.
 */
package com.quarolix.android.app.ui.kit

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier

class KitKtLambda23(
    val value: String,
    val onValueChange: Function1<String, Unit>,
    val label: String,
    val modifier: Modifier,
    val placeholder: String?,
    val supportingText: String?,
    val keyboardOptions: KeyboardOptions?,
    val changed: Int,
    val mask: Int,
) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as ComposerImpl
        val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(changed or 1)
        KitKt.KoraTextField(
            value,
            onValueChange,
            label,
            modifier,
            placeholder,
            supportingText,
            keyboardOptions,
            composer,
            updateChangedFlags,
            mask,
        )
    }
}
