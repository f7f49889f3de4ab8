/*
 * Replays one of six container composables, each taking a modifier and a content lambda, with the
 * target picked by kind. Kind 0 is the kit's ListContainer and kinds 1 to 5 are text context menu
 * provider functions. The flags are computed once before the branch, so every target receives the
 * same value.
 */
package com.quarolix.android.app.ui.kit

import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.AspectRatio
import androidx.compose.foundation.text.contextmenu.internal.DefaultTextContextMenuDropdownProvider_androidKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

/** Recomposes one of several modifier + content containers, chosen by [kind]. */
class MenuContainer(
    private val modifier: Modifier,
    private val content: ComposableLambdaImpl,
    private val changedFlags: Int,
    private val kind: Int,
) : (ComposerImpl, Int) -> Unit {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        // A stored changedFlags of 0 becomes 1 before updateChangedFlags. The changed argument of
        // invoke is not used.
        val flags = AnchoredGroupPath.updateChangedFlags(changedFlags or 1)
        when (kind) {
            0 -> KitKt.ListContainer(modifier, content, composer, flags)
            1 -> AspectRatio.ProvidePlatformTextContextMenuToolbar(modifier, content, composer, flags)
            2 -> AspectRatio.`ProvidePlatformTextContextMenuToolbar$1`(modifier, content, composer, flags)
            3 ->
                DefaultTextContextMenuDropdownProvider_androidKt.ProvideDefaultTextContextMenuDropdown(
                    modifier,
                    content,
                    composer,
                    flags,
                )
            // Kinds outside 0 to 4, including negative values, fall through to
            // ProvideBothDefaultProviders in the else branch.
            4 -> ActivityResultContracts.PickVisualMedia.ProvideDefaultPlatformTextContextMenuProviders(modifier, content, composer, flags)
            else -> ActivityResultContracts.PickVisualMedia.ProvideBothDefaultProviders(modifier, content, composer, flags)
        }
    }
}
