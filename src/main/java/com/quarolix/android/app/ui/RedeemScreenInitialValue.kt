package com.quarolix.android.app.ui

import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavDeepLink

/**
 * `kind` 0 wraps the value in fresh Compose state; any other value builds a NavDeepLink from it.
 */
class RedeemScreenInitialValue(private val kind: Int, private val value: String) :
        () -> Any {
    /**
     * Each call returns a new object, so the caller must keep the result to hold one state.
     */
    override fun invoke(): Any {
        when {
            (kind == 0) -> return mutableStateOf<String>(value)
            else -> return NavDeepLink(value)
        }
    }
}
