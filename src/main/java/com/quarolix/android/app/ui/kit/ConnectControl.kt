/*
 * Draws a 168dp circular connect button whose look changes with ConnectLook: IDLE fills the circle
 * with the gradient and shows the label, CONNECTING spins a quarter arc around a thin ring, and
 * CONNECTED fades that ring in while the Spark mark grows. One remembered interaction source
 * drives press feedback, the focus ring and the click ripple, so all three react to the same
 * presses and focus. LocalMotion lets the spinner be frozen without changing the layout.
 */
package com.quarolix.android.app.ui.kit

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarolix.android.app.ui.theme.LocalKoraColors
import com.quarolix.android.app.ui.theme.LocalKoraType

/** Whether continuous animations run; false keeps the connecting spinner still. */
val LocalMotion = staticCompositionLocalOf { true }

@Composable
internal fun ConnectControl(
    look: ConnectLook,
    label: String,
    description: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalKoraColors.current
    // Remembered so the same source survives recomposition, and is passed to pressFeedback,
    // focusRing and clickable so they share one press and focus state.
    val interaction = remember { MutableInteractionSource() }
    // Order matters: the shadow and focus ring come before clip, so the circular clip does not cut
    // them off, while the background, border and ripple come after it and stay inside the circle.
    // The shadow is dropped while connecting.
    Box(
        modifier
            .size(168.dp)
            .pressFeedback(interaction)
            .then(if (look != ConnectLook.CONNECTING) Modifier.shadow(18.dp, CircleShape, ambientColor = colors.glow, spotColor = colors.glow) else Modifier)
            .focusRing(interaction, CircleShape)
            .clip(CircleShape)
            .then(
                if (look == ConnectLook.IDLE) Modifier.background(colors.gradient)
                else Modifier
                    .background(if (colors.isDark) colors.glass else colors.bg, RectangleShape)
                    .border(1.dp, colors.border, CircleShape),
            )
            .clickable(
                interactionSource = interaction,
                indication = ripple(
                    color = if (look == ConnectLook.IDLE) colors.onGrad else colors.text,
                ),
                role = Role.Button,
            onClick = onClick,
            )
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        when (look) {
            ConnectLook.IDLE -> Text(
                label,
                style = LocalKoraType.current.label.copy(fontSize = 17.sp),
                color = colors.onGrad,
                textAlign = TextAlign.Center,
            )
            ConnectLook.CONNECTING -> {
                // The ring spinner only turns while motion is enabled.
                val angle = if (LocalMotion.current) {
                    // The angle runs linearly from 0 to 360 over 1200 ms and then restarts, so
                    // after 300 ms it is at 90.
                    val sweep = rememberInfiniteTransition()
                    val spin by sweep.animateFloat(
                        initialValue = 0f,
                        targetValue = 360f,
                        animationSpec = infiniteRepeatable(tween(1200, easing = LinearEasing)),
                    )
                    spin
                } else {
                    // With motion off, the arc stays still, starting at the top of the ring.
                    0f
                }
                Canvas(Modifier.fillMaxSize()) {
                    // The drawing uses a 120-unit design box scaled to the smaller canvas side: on
                    // a 336px canvas s is 2.8 and r is 151.2px. A radius of 54 plus half the
                    // 4-unit stroke stays inside the 60-unit half-width.
                    val s = size.minDimension / 120f
                    val r = 54f * s
                    drawCircle(colors.borderStrong, radius = r, style = Stroke(width = 4f * s))
                    // drawArc measures 0 degrees at three o'clock, so subtracting 90 starts the
                    // quarter arc at twelve. topLeft and size give the same square that bounds the
                    // ring.
                    drawArc(
                        color = colors.brandMint,
                        startAngle = angle - 90f,
                        sweepAngle = 90f,
                        useCenter = false,
                        topLeft = Offset(center.x - r, center.y - r),
                        size = Size(2 * r, 2 * r),
                        style = Stroke(width = 6f * s, cap = StrokeCap.Round),
                    )
                }
            }
            ConnectLook.CONNECTED -> {
                // Both remember and the effect sit inside this branch, so the fade restarts from 0
                // each time the look becomes CONNECTED. LaunchedEffect(Unit) runs only once while
                // the branch stays composed.
                val progress = remember { Animatable(0f) }
                LaunchedEffect(Unit) { progress.animateTo(1f) }
                // Reading value here recomposes on every animation frame. p sets the ring's alpha
                // and the mark's scale, which runs from 0.6 to 1.0, so p of 0.5 gives 0.8.
                val p = progress.value
                Canvas(
                    Modifier
                        .fillMaxSize()
                        .graphicsLayer { alpha = p },
                ) {
                    val s = size.minDimension / 120f
                    val r = 54f * s
                    // Uses the same geometry as the connecting ring, so the ring does not shift
                    // when the look changes.
                    drawCircle(colors.borderStrong, radius = r, style = Stroke(width = 4f * s))
                }
                // The mark: spring scale settle.
                Spark(
                    color = colors.onMark,
                    size = 36.dp,
                    modifier = Modifier.scale(0.6f + 0.4f * p),
                )
            }
        }
    }
}
