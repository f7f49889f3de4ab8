/*
 * Each numbered branch of this four-argument function object does a different job, chosen by
 * lambdaId, and captured holds the one value that branch needs. Branches 0 and 1 compose a
 * navigation destination inside CommonKt.Insetted. Branch 1 first resolves a Licence from the
 * back-stack entry's "id" argument. Any other id resolves a Typeface from the font family, weight,
 * style and synthesis passed in. The composable branches return Unit and the typeface branch
 * returns the Typeface.
 */
package com.quarolix.android.app.ui

import android.graphics.Typeface
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.`ComposerKt$$ExternalSyntheticLambda2`
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.TypefaceResult
import androidx.compose.ui.text.platform.AndroidParagraphIntrinsics
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlin.text.MatcherMatchResult
import kotlin.text.`StringsKt__StringsKt$$ExternalSyntheticLambda0`

class KoraAppLambda18(
    @JvmField val lambdaId: Int,
    @JvmField val captured: Any?,
) : (Any?, Any?, Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        when (lambdaId) {
            0 -> {
                val controller = captured as NavHostController
                val composer = p3 as ComposerImpl
                // The content lambda captures the controller and is remembered by the composer
                // under a fixed key, so later recompositions reuse it instead of building a new
                // one.
                CommonKt.Insetted(
                    Expect_jvmKt.rememberComposableLambda(
                        -516718136,
                        `StringsKt__StringsKt$$ExternalSyntheticLambda0`(13, controller),
                        composer
                    ),
                    composer,
                    6
                )
            }
            1 -> {
                val controller = captured as NavHostController
                val entry = p2 as NavBackStackEntry
                val composer = p3 as ComposerImpl
                // Look up the licence whose enum name matches the "id" route argument
                val licence = entry.impl.`getArguments$navigation_common_release`()
                    ?.getString("id")
                    ?.let { id -> Licence.entries.firstOrNull { it.name == id } }
                // The licence is null when the entry has no "id" argument or no enum entry's name
                // matches it exactly, and that null is still passed into the content lambda.
                CommonKt.Insetted(
                    Expect_jvmKt.rememberComposableLambda(
                        1308917641,
                        `ComposerKt$$ExternalSyntheticLambda2`(11, licence, controller),
                        composer
                    ),
                    composer,
                    6
                )
            }
            else -> {
                // The arguments must arrive in the order family, weight, style, synthesis, because
                // each cast throws ClassCastException on any other type.
                val intrinsics = captured as AndroidParagraphIntrinsics
                val family = p1 as FontFamily
                val weight = p2 as FontWeight
                val style = p3 as FontStyle
                val synthesis = p4 as FontSynthesis
                val fontFamilyResolver = intrinsics.fontFamilyResolver
                // Style and synthesis go to the resolver as their packed values, not as wrapper
                // objects.
                val result: TypefaceResult = (fontFamilyResolver as FontFamilyResolverImpl)
                    .resolve_DPcqOEQ(family, weight, style.value, synthesis.value)
                val typeface: Typeface
                // An Immutable result's value is used directly. Any other result is wrapped
                // together with the current resolvedTypefaces and stored back, so the intrinsics
                // keep hold of every result whose value can still change.
                if (result !is TypefaceResult.Immutable) {
                    val holder = MatcherMatchResult(result, intrinsics.resolvedTypefaces)
                    intrinsics.resolvedTypefaces = holder
                    typeface = holder.groups as Typeface
                } else {
                    typeface = result.value as Typeface
                }
                return typeface
            }
        }
        // Branches 0 and 1 fall through to here and return Unit.
        return Unit
    }
}
