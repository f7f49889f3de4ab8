/*
 * Each of the three lambdaId branches draws one navigation destination (diagnostics, scan or
 * about) for the current ui snapshot and controller. Each branch checks whether composition may be
 * skipped. If it runs, it builds or reuses remembered navigation callbacks keyed on the controller
 * instance and passes them to the screen. The remembered slots are read in a fixed order within
 * each branch, and that order must stay the same on every composition. The secondary constructor
 * swaps the parameter order and always selects branch 1.
 */
package com.quarolix.android.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.navigation.`NavController$$ExternalSyntheticLambda0`
import androidx.navigation.`NavController$$ExternalSyntheticLambda3`
import androidx.navigation.NavHostController
import com.quarolix.android.tunnel.ipc.Snapshot

class KoraAppLambda22(
    @JvmField val controller: NavHostController,
    @JvmField val ui: MutableState<*>,
    @JvmField val lambdaId: Int,
) : (Any?, Any?) -> Any? {

    constructor(ui: MutableState<*>, controller: NavHostController) : this(controller, ui, 1)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (lambdaId) {
            0 -> {
                val composer = p1 as ComposerImpl
                val changed = p2 as Int
                // The body runs unless the low two bits of changed equal 2 and the composer agrees
                // to skip. For example, changed = 2 may skip, but changed = 3 always runs. When
                // skipped, skipToGroupEnd keeps the previous output.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Reading ui.value during composition subscribes this scope to changes of the
                    // snapshot.
                    val snapshot = ui.value as Snapshot
                    val navHostController = controller
                    val changedInstance = composer.changedInstance(navHostController)
                    // The callback is reused across recompositions and rebuilt only when the
                    // controller instance changes or the slot is still empty. This keeps the
                    // callback's identity stable while the controller stays the same.
                    var action = composer.rememberedValue()
                    if (changedInstance || action === Composer.Companion.Empty) {
                        action = `NavController$$ExternalSyntheticLambda0`(navHostController, 11)
                        composer.updateRememberedValue(action)
                    }
                    CommonKt.DiagnosticsScreen(snapshot, action as Function0<*>, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val composer = p1 as ComposerImpl
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val state = ui
                    // This compares the state object itself, not its value. The non-short-circuit
                    // `or` makes both changed checks run every time, which keeps the composer's
                    // slot reads in step.
                    val stateChanged = composer.changed(state)
                    val navHostController = controller
                    val anyChanged = stateChanged or composer.changedInstance(navHostController)
                    var resultHandler = composer.rememberedValue()
                    val empty = Composer.Companion.Empty
                    if (anyChanged || resultHandler === empty) {
                        resultHandler = `NavController$$ExternalSyntheticLambda3`(navHostController, state, 23)
                        composer.updateRememberedValue(resultHandler)
                    }
                    // The handler is rebuilt when either the state object or the controller
                    // changes.
                    val handler = resultHandler as Function1<*, *>
                    // This second remembered slot follows the handler's slot. Swapping these two
                    // blocks would pair each remembered value with the wrong callback.
                    val changedInstance = composer.changedInstance(navHostController)
                    var action = composer.rememberedValue()
                    if (changedInstance || action === empty) {
                        action = `NavController$$ExternalSyntheticLambda0`(navHostController, 6)
                        composer.updateRememberedValue(action)
                    }
                    CommonKt.ScanScreen(handler, action as Function0<*>, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val composer = p1 as ComposerImpl
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val snapshot = ui.value as Snapshot
                    val navHostController = controller
                    val changedInstance = composer.changedInstance(navHostController)
                    var firstRemembered = composer.rememberedValue()
                    // The three remembered callbacks below take consecutive slots and are rebuilt
                    // independently, each only when the controller instance changes or its slot is
                    // empty.
                    val empty = Composer.Companion.Empty
                    if (changedInstance || firstRemembered === empty) {
                        firstRemembered = `NavController$$ExternalSyntheticLambda0`(navHostController, 2)
                        composer.updateRememberedValue(firstRemembered)
                    }
                    val firstAction = firstRemembered as Function0<*>
                    val changedInstance2 = composer.changedInstance(navHostController)
                    var secondRemembered = composer.rememberedValue()
                    if (changedInstance2 || secondRemembered === empty) {
                        secondRemembered = `NavController$$ExternalSyntheticLambda0`(navHostController, 3)
                        composer.updateRememberedValue(secondRemembered)
                    }
                    val secondAction = secondRemembered as Function0<*>
                    val changedInstance3 = composer.changedInstance(navHostController)
                    var thirdRemembered = composer.rememberedValue()
                    if (changedInstance3 || thirdRemembered === empty) {
                        thirdRemembered = `NavController$$ExternalSyntheticLambda0`(navHostController, 4)
                        composer.updateRememberedValue(thirdRemembered)
                    }
                    // The three callbacks are passed in the same order in which their slots were
                    // read.
                    CommonKt.AboutScreen(
                        snapshot,
                        firstAction,
                        secondAction,
                        thirdRemembered as Function0<*>,
                        null,
                        null,
                        composer,
                        0
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
