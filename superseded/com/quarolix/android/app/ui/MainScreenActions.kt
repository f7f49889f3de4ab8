/*
 * Packs several unrelated three-argument callbacks into one class, chosen by an integer kind. They
 * draw the ended card's contents, start a text drag, measure a text field at its minimum size, set
 * a text field selection, forward an error, unlock a mutex and release a semaphore. Each branch
 * casts the payload and arguments to the types it needs, so callers must pair each kind with
 * matching types or a ClassCastException follows. Kinds 2 and 3 return a layout result and a
 * handled flag; every other kind returns Unit.
 */
package com.quarolix.android.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.HandleState
import androidx.compose.foundation.text.TextDragObserver
import androidx.compose.foundation.text.TextFieldSize
import androidx.compose.foundation.text.input.internal.CoreTextFieldSemanticsModifierNode
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Constraints

import com.quarolix.android.R
import com.quarolix.android.app.ui.kit.KoraIcons
import com.quarolix.android.app.ui.kit.PrimaryButton
import com.quarolix.android.app.ui.kit.StateBadge
import com.quarolix.android.app.ui.theme.LocalKoraColors

import kotlinx.coroutines.sync.MutexImpl
import kotlinx.coroutines.sync.MutexImpl.CancellableContinuationWithOwner
import kotlinx.coroutines.sync.SemaphoreAndMutexImpl

// One three-argument callback per kind; the payload is the captured value of that kind.
public class MainScreenActions(private val kind: Int, private val payload: Any?) : Function3<Any?, Any?, Any?, Any?> {
  public override operator fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
    return when(kind) {
      0 -> {
        val onBuyAgain = payload as () -> Unit
        val content: @Composable ColumnScope.() -> Unit = {
          StateBadge(icon = KoraIcons.Ticket, accent = LocalKoraColors.current.textDim, soft = true)
          StateLines(stringResource(R.string.state_expired), stringResource(R.string.ended_help))
          PrimaryButton(stringResource(R.string.action_buy_again), onBuyAgain, Modifier.fillMaxWidth())
        }
        // p2 and p3 are the composer and change flags of the enclosing card
        @Suppress("UNCHECKED_CAST")
        (content as (ColumnScope, Composer, Int) -> Unit).invoke(p1 as ColumnScope, p2 as Composer, p3 as Int)
        Unit
      }
      // Only the pointer change in p2 is used; the drag observer starts at that change's position.
      1 -> {
        val observer = payload as TextDragObserver
        val change = p2 as PointerInputChange
        observer.onStart(change.position)
        Unit
      }
      // Measures the child at no less than the text field's minimum size, as far as the
      // constraints allow. With a minSize width of 200 and a max width of 150, minWidth is clamped
      // to 150; with a max of 300 it becomes 200. The child is placed at the top-left, and the
      // layout result is returned.
      2 -> {
        val textFieldSize = payload as TextFieldSize
        val scope = p1 as MeasureScope
        val measurable = p2 as Measurable
        val constraints = p3 as Constraints
        val minSize = textFieldSize.minSize
        val placeable = measurable.measure(constraints.copy(
          minWidth = minSize.width.coerceIn(constraints.minWidth, constraints.maxWidth),
          minHeight = minSize.height.coerceIn(constraints.minHeight, constraints.maxHeight)))
        scope.layout(placeable.width, placeable.height) {
          placeable.placeRelative(0, 0)
        }
      }
      // Returns true only when the field is enabled, the requested range differs from the current
      // selection, and both ends fit in the text. For text of length 5, a request of 2..7 hides
      // the toolbar and handles and returns false. An unchanged selection returns false without
      // touching anything.
      3 -> {
        val node = payload as CoreTextFieldSemanticsModifierNode
        var start = p1 as Int
        var end = p2 as Int
        val relativeToOriginal = p3 as Boolean
        var handled = false
        // offsets in the transformed text are mapped back to the original text before use
        if (!relativeToOriginal) {
          start = node.offsetMapping.transformedToOriginal(start)
        }
        if (!relativeToOriginal) {
          end = node.offsetMapping.transformedToOriginal(end)
        }
        if (node.enabled) {
          val selection = node.value.selection
          if (start != selection.start || end != selection.end) {
            if (minOf(start, end) >= 0 && maxOf(start, end) <= node.value.annotatedString.text.length) {
              // A non-empty range given in transformed offsets enters selection mode; a collapsed
              // cursor or an original-offset range instead hides the toolbar and handles before
              // the new value is sent.
              if (!relativeToOriginal && start != end) {
                node.manager.enterSelectionMode(true)
              } else {
                val manager = node.manager
                manager.updateFloatingToolbar(false)
                manager.setHandleState(HandleState.None)
              }
              node.state.onValueChange.invoke(TextFieldValue(node.value.annotatedString, TextRange(start, end), null))
              handled = true
            } else {
              val manager = node.manager
              manager.updateFloatingToolbar(false)
              manager.setHandleState(HandleState.None)
            }
          }
        }
        handled
      }
      4 -> {
        @Suppress("UNCHECKED_CAST")
        val handler = payload as (Throwable) -> Unit
        // Passes the Throwable in p1 to the stored handler; p2 and p3 are not read.
        handler.invoke(p1 as Throwable)
        Unit
      }
      5 -> {
        val mutex = payload as MutexImpl
        mutex.owner.value = null
        mutex.unlock(null)
        Unit
      }
      else -> {
        (payload as SemaphoreAndMutexImpl).release()
        Unit
      }
    }
  }

  /**
   * Builds a kind-5 action with the mutex as its payload, so invoking it takes the branch that
   * clears the owner and unlocks.
   */
  public constructor(mutex: MutexImpl, owner: CancellableContinuationWithOwner) : this(5, mutex)
}
