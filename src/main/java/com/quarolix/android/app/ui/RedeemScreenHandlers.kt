package com.quarolix.android.app.ui

import androidx.compose.foundation.relocation.BringIntoViewResponderNode
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.`FocusTargetNode$invalidateFocus$1`
import androidx.compose.ui.node.NodeCoordinator
import androidx.navigation.compose.`NavHostKt$NavHost$28$1`
import com.quarolix.ladder.LadderConnectBlock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Puts a scanned code into the link field, marks it consumed and submits
// both trimmed fields through `onRedeem`.
internal fun handleScannedCode(
    scanned: String?,
    onScannedConsumed: () -> Unit,
    onRedeem: (apiKey: String, deviceLabel: String) -> Unit,
    link: MutableState<String>,
    name: MutableState<String>,
) {
    // A null scan does nothing; the callback is not invoked and no fields change.
    val raw = scanned ?: return
    // The untrimmed text is shown in the field, while only trimmed values go to onRedeem.
    link.value = raw
    // The scan is marked consumed before submitting, so a recomposition will not resubmit the same
    // code.
    onScannedConsumed()
    onRedeem(raw.trim(), name.value.trim())
}

// Starts both jobs in this scope and returns the second one.
@Suppress("UNCHECKED_CAST")
internal fun CoroutineScope.launchRedeemJobs(
    node: BringIntoViewResponderNode,
    coordinator: NodeCoordinator,
    focus: `FocusTargetNode$invalidateFocus$1`,
    helper: KoraAppKtLambda2
): Job {
    // The first job runs independently; its handle is not returned, so callers cannot cancel it
    // through this result.
    launch(
        block = `NavHostKt$NavHost$28$1`(
            node,
            coordinator,
            focus,
            null,
            11,
        ) as suspend CoroutineScope.() -> Unit
    )
    // Only this job is returned to the caller for tracking or cancellation.
    return launch(block = LadderConnectBlock(node, helper, null, 7) as suspend CoroutineScope.() -> Unit)
}
