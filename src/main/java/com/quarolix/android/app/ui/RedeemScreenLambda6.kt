package com.quarolix.android.app.ui

import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavDeepLink

/**
 * `$type` 0 wraps the value in fresh Compose state; any other value builds a NavDeepLink from it.
 */
class RedeemScreenLambda6(private val `$type`: Int, private val value: String) :
        () -> Any {
    override fun invoke(): Any {
        when {
            (`$type` == 0) -> return mutableStateOf<String>(value)
            else -> return NavDeepLink(value)
        }
    }
}
