package com.quarolix.android.app.ui

import androidx.navigation.NavHostController
import com.quarolix.android.app.ui.kit.Tab

/**
 * Kind 0: switches to the selected tab.
 * Kind 1: opens the screen of the selected licence.
 */
internal class OpenScreen(
    private val controller: NavHostController,
    private val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(target: Any?): Any? {
        when (kind) {
            0 -> {
                // A target that is not a Tab throws ClassCastException, so kind 0 must only be
                // handed Tab values.
                val tab = target as Tab
                goToTab(controller, tab)
            }

            else -> {
                val licence = target as Licence
                // The route is "licence/" plus the enum name, for example "licence/" + "X". The
                // destination must parse the same name.
                controller.navigate("licence/" + licence.name)
            }
        }
        // Unit is returned because the Function1<Any?, Any?> contract needs a value, whichever
        // kind ran.
        return Unit
    }
}
