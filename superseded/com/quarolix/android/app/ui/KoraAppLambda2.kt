/*
 * This zero-argument function object holds three captured values, and what they mean depends on
 * lambdaId. One branch renews a pass or opens a web page, and one settles bring-into-view requests
 * and refreshes the scroll animation target. Others build a lazy-list item provider, compute a
 * relocation rectangle, or run movable content against a swapped change list and reader. The rest
 * build a composition stack trace, record a selected device, or submit two trimmed text fields.
 * Branches that produce a value return it, and all others return Unit. The secondary constructor
 * is the only way to set reference, which branch 4 needs.
 */
package com.quarolix.android.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.ContentInViewNode
import androidx.compose.foundation.gestures.UpdatableAnimationState
import androidx.compose.foundation.internal.InlineClassHelperKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.layout.LazyLayoutNearestRangeState
import androidx.compose.foundation.relocation.BringIntoViewResponderNode
import androidx.compose.runtime.Anchor
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.DerivedSnapshotState
import androidx.compose.runtime.MovableContentStateReference
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SlotReader
import androidx.compose.runtime.SlotWriter
import androidx.compose.runtime.State
import androidx.compose.runtime.changelist.ChangeList
import androidx.compose.runtime.changelist.OperationErrorContext
import androidx.compose.runtime.tooling.ComposeStackTraceFrame
import androidx.compose.ui.focus.`FocusTargetNode$invalidateFocus$1`
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.NodeCoordinator
import androidx.compose.ui.spatial.RectList
import androidx.compose.ui.unit.IntSize
import com.quarolix.android.app.TunnelClient
import com.quarolix.android.tunnel.ipc.Snapshot
import com.quarolix.android.tunnel.ipc.UiDevice
import com.quarolix.android.tunnel.ipc.UiPass

class KoraAppLambda2(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val lambdaId: Int,
) : () -> Any? {

    /**
     * Always selects branch 4, which runs the reference's movable content.
     */
    constructor(
        composer: ComposerImpl?,
        changeList: ChangeList?,
        reader: SlotReader?,
        reference: MovableContentStateReference?,
    ) : this(composer, changeList, reader, 4) { this.reference = reference }

    /**
     * Branch 4 dereferences this with !!, so it must have been set through the secondary
     * constructor before that branch runs.
     */
    private var reference: MovableContentStateReference? = null

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (lambdaId) {
            0 -> {
                val tunnel = first as TunnelClient
                val ctx = second as Context
                // The snapshot is read from a State, so calling this inside a snapshot-observing
                // scope also subscribes that scope to it.
                val pass: UiPass? = ((third as State<*>).value as Snapshot).pass
                // A renewable pass triggers a message through the tunnel. A null or non-renewable
                // pass instead opens a web page with ACTION_VIEW.
                if (pass != null && pass.renewable) {
                    tunnel.send(18, null)
                } else {
                    ctx.startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://vendor.example/")))
                }
                return Unit
            }
            1 -> {
                val node = first as ContentInViewNode
                val state = second as UpdatableAnimationState
                val spec = third as BringIntoViewSpec
                // Pending requests are kept oldest first, so the last element is the newest.
                val bringIntoViewRequests = node.bringIntoViewRequests
                // Resume pending requests, newest first, while their bounds are already fully visible
                while (true) {
                    val requests = bringIntoViewRequests.beyondBoundsItems
                    var size = requests.size
                    // The loop ends as soon as no pending requests remain.
                    if (size == 0) {
                        break
                    }
                    if (size == 0) {
                        throw NoSuchElementException("MutableVector is empty.")
                    }
                    // After the decrement, size is the index of the newest request. With three
                    // requests it is 2.
                    size--
                    val rect = (requests.content[size] as ContentInViewNode.Request).currentBounds.invoke() as Rect?
                    if (rect != null && !node.isMaxVisible_O0kMr_c(rect, node.viewportSize)) {
                        // The loop stops at the first newest request whose bounds are not yet
                        // fully visible, leaving it and every older request pending. A request
                        // with null bounds counts as finished and is resumed.
                        break
                    }
                    // The vector is read again because resuming a continuation happens while it is
                    // being drained, and the last element is removed before it is resumed.
                    val pending = bringIntoViewRequests.beyondBoundsItems
                    (pending.removeAt(pending.size - 1) as ContentInViewNode.Request).continuation
                        .resumeWith(Result.success(Unit))
                }
                // Once the focused child's bounds fit in the viewport, tracking stops so later
                // passes do not keep scrolling toward it.
                if (node.trackingFocusedChild) {
                    val focusedChildBounds = node.getFocusedChildBounds()
                    if (focusedChildBounds != null && node.isMaxVisible_O0kMr_c(focusedChildBounds, node.viewportSize)) {
                        node.trackingFocusedChild = false
                    }
                }
                // The delta is computed only after finished requests are removed, so it targets
                // the remaining ones.
                state.value = ContentInViewNode.`_access$calculateScrollDelta`(node, spec)
                return Unit
            }
            2 -> {
                val derivedState = first as DerivedSnapshotState<*>
                val listState = second as LazyListState
                val itemScope = third as LazyItemScopeImpl
                // Reading the derived state's value here makes the provider follow whatever
                // content the derived state produces.
                val content = derivedState.value as LazyListIntervalContent
                val rectList = RectList(
                    (listState.scrollPosition.currentInteraction as LazyLayoutNearestRangeState).value as IntRange,
                    content
                )
                // The provider is rebuilt on each call from the current list state, content, item
                // scope and the nearest-range view of the content.
                return LazyListItemProviderImpl(listState, content, itemScope, rectList)
            }
            3 -> {
                val responderNode = first as BringIntoViewResponderNode
                val rect = BringIntoViewResponderNode.`bringIntoView$localRect`(
                    responderNode,
                    second as NodeCoordinator,
                    third as `FocusTargetNode$invalidateFocus$1`
                )
                val translated: Rect?
                if (rect != null) {
                    val responder = responderNode.responder
                    // An IntSize packed as 0L has width and height both zero, which means the
                    // parents have not been placed yet, so the call fails fast.
                    if (IntSize.equals_impl0(responder.viewportSize, 0L)) {
                        InlineClassHelperKt.throwIllegalStateException("Expected BringIntoViewRequester to not be used before parents are placed.")
                    }
                    // Flipping both packed sign bits negates the relocation offset
                    translated = rect.translate_k_4lQ0M(
                        responder.relocationOffset_BMxPBkI(rect, responder.viewportSize) xor 0x8000000080000000uL.toLong()
                    )
                } else {
                    translated = null
                }
                // The result is null when the responder node cannot give a local rectangle, and no
                // relocation is applied in that case.
                return translated
            }
            4 -> {
                val composer = first as ComposerImpl
                val list = second as ChangeList
                val reader = third as SlotReader
                // The change list, reader, overrides, provider updates and implicitRootStart are
                // saved and swapped in nested try blocks. Each is restored in reverse order even
                // if the movable content throws.
                val changeListWriter = composer.changeListWriter
                val changeList = changeListWriter.changeList
                // Temporarily swap the composer's change list and reader, restoring them on the way out
                try {
                    changeListWriter.changeList = list
                    val savedReader = composer.reader
                    val nodeCountOverrides = composer.nodeCountOverrides
                    val providerUpdates = composer.providerUpdates
                    // Clearing these lets the movable content compose without the outer group's
                    // node-count overrides or provider updates.
                    composer.nodeCountOverrides = null
                    composer.providerUpdates = null
                    try {
                        composer.reader = reader
                        val implicitRootStart = changeListWriter.implicitRootStart
                        try {
                            // While the movable content is being invoked, implicitRootStart is
                            // kept false.
                            changeListWriter.implicitRootStart = false
                            val to = reference!!
                            composer.invokeMovableContentLambda(to.content, to.locals, to.parameter, true)
                        } finally {
                            changeListWriter.implicitRootStart = implicitRootStart
                        }
                    } finally {
                        composer.reader = savedReader
                        composer.nodeCountOverrides = nodeCountOverrides
                        composer.providerUpdates = providerUpdates
                    }
                } finally {
                    changeListWriter.changeList = changeList
                }
            }
            5 -> {
                val anchor = first as Anchor?
                val writer = second as SlotWriter
                val context = third as OperationErrorContext
                if (anchor != null) {
                    // The writer moves forward by the gap between the anchor's index and the
                    // current group. An anchor at index 12 with the current group at 9 gives
                    // advanceBy(3), and a null anchor leaves the position unchanged.
                    writer.advanceBy(writer.anchorIndex(anchor) - writer.currentGroup)
                }
                val currentGroup = writer.currentGroup
                // Frames are collected from the writer's current group, so the advance above
                // decides where the trace starts.
                val trace: List<*> = ActivityResultContracts.PickVisualMedia.buildTrace(writer, null, currentGroup, null)
                val groupOffset = (trace.lastOrNull() as ComposeStackTraceFrame?)?.groupOffset
                var contextTrace: List<*> = context.buildStackTrace(groupOffset)
                // The first context frame is replaced by one that carries only the writer trace's
                // last group offset. For context [a, b, c] and offset 5 the result is [frame(null,
                // 5), b, c]. An empty context or a null offset keeps the context trace as built.
                if (groupOffset != null && contextTrace.isNotEmpty()) {
                    val rest = contextTrace.drop(1)
                    contextTrace = listOf(ComposeStackTraceFrame(null, groupOffset)) + rest
                }
                // Writer frames come first, followed by the context frames.
                return trace + contextTrace
            }
            6 -> {
                val device = first as UiDevice
                val onSelected = second as (Long) -> Any?
                val state = third as MutableState<Set<Long>>
                val value = state.value
                val id = device.id
                // A new set is assigned so that observers of the state see the change. If the id
                // is already present the set stays equal, but onSelected is still called.
                state.value = value + id
                onSelected(id)
            }
            else -> {
                val action = first as (String, String) -> Any?
                val firstText = second as MutableState<*>
                val secondText = third as MutableState<*>
                // Both texts are trimmed before the action runs, and the casts throw if either
                // state does not hold a String.
                action((firstText.value as String).trim(), (secondText.value as String).trim())
            }
        }
        return Unit
    }
}
