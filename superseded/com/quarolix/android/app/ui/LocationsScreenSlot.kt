/*
 * Forwards to one of several composables according to variant. Each branch casts the untyped
 * target to the type it expects and passes along the boolean flag. The two-argument constructor
 * yields variant 0, the manager constructor yields variant 1, and the four-argument constructor
 * takes the variant from its caller. A target that does not match its variant fails with a
 * ClassCastException when invoke runs. p1 is always the composer; only variant 0 reads p2.
 */
package com.quarolix.android.app.ui

import androidx.compose.foundation.text.BasicTextKt
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ComposableLambdaImpl
import com.quarolix.android.app.ui.kit.KitKt
import com.quarolix.android.app.ui.theme.KoraColors
import com.quarolix.android.app.ui.theme.KoraThemeKt
import kotlin.uuid.UuidKt

// Composable content holding a flag and one target; the variant picks what is drawn:
// 0 the selection mark, 1 the selection toolbar and handles, 2 the predictive back
// handler, anything else the themed content.
class LocationsScreenSlot : Function2<Any?, Any?, Any?> {
    /**
     * Only the four-argument constructor can set values other than 0 and 1.
     */
    @JvmField val variant: Int
    @JvmField val target: Any?
    @JvmField val flag: Boolean

    constructor(manager: TextFieldSelectionManager, flag: Boolean, ignored: Int) {
        this.variant = 1
        this.target = manager
        this.flag = flag
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (variant) {
            0 -> {
                val colors = target as KoraColors
                val composer = p1 as ComposerImpl
                val changed = p2 as Int
                // The group is skipped when shouldExecute reports nothing to recompose.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    if (flag) {
                        composer.startReplaceGroup(898259006)
                        KitKt.Spark_vJenqF0(colors.accent, 18.0f, null, composer, 48, 4)
                    } else {
                        composer.startReplaceGroup(2074161370)
                    }
                    composer.end(false)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val manager = target as TextFieldSelectionManager
                val composer = p1 as ComposerImpl
                val changedFlags = AnchoredGroupPath.updateChangedFlags(1)
                BasicTextKt.SelectionToolbarAndHandles(manager, flag, composer, changedFlags)
            }
            2 -> {
                val onBack = target as Function2<*, *, *>
                val composer = p1 as ComposerImpl
                val changedFlags = AnchoredGroupPath.updateChangedFlags(1)
                UuidKt.PredictiveBackHandler(flag, onBack, composer, changedFlags)
            }
            else -> {
                val content = target as ComposableLambdaImpl
                val composer = p1 as ComposerImpl
                val changedFlags = AnchoredGroupPath.updateChangedFlags(49)
                KoraThemeKt.KoraTheme(flag, content, composer, changedFlags)
            }
        }
        // Branches 1, 2 and the default fall through to this return.
        return Unit
    }

    constructor(flag: Boolean, colors: KoraColors) {
        this.variant = 0
        this.flag = flag
        this.target = colors
    }

    /**
     * Passing 2 routes to the back handler. Any value other than 0, 1 or 2 routes to the theme
     * branch, which casts target to ComposableLambdaImpl.
     */
    constructor(flag: Boolean, function: Function2<*, *, *>, ignored: Int, variant: Int) {
        this.variant = variant
        this.flag = flag
        this.target = function
    }
}
