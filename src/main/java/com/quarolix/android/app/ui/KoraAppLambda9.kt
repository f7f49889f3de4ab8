package com.quarolix.android.app.ui

import androidx.navigation.NavHostController
import com.quarolix.android.app.ui.kit.Tab

/**
 * Id 0: switches to the selected tab.
 * Id 1: opens the screen of the selected licence.
 */
internal class KoraAppLambda9(
    private val controller: NavHostController,
    private val classId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                val tab = p1 as Tab
                goToTab(controller, tab)
            }

            else -> {
                val licence = p1 as Licence
                // The route is "licence/" plus the enum name, for example "licence/" + "X". The
                // destination must parse the same name.
                controller.navigate("licence/" + licence.name)
            }
        }
        return Unit
    }
}
