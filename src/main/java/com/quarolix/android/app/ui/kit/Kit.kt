/*
 * Shared themed building blocks for the app's screens, each reading the current palette and type
 * scale from LocalKoraColors and LocalKoraType at composition, so they follow theme changes
 * without taking colour parameters. KoraTopBar and BackHeader build on IconAction, and KoraTabBar
 * lays out three TabItem cells in one row. The interactive pieces create one
 * MutableInteractionSource and pass it to focusRing, pressFeedback and clickable, so the focus
 * outline and the press animation react to the same events that clickable reports. Custom drawing
 * is built as DrawScope lambdas that are remembered per colour set, so a new lambda is made only
 * when the theme or its inputs change.
 */
package com.quarolix.android.app.ui.kit

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.quarolix.android.R
import com.quarolix.android.app.ui.theme.KoraColors
import com.quarolix.android.app.ui.theme.KoraRadius
import com.quarolix.android.app.ui.theme.KoraSpace
import com.quarolix.android.app.ui.theme.LocalKoraColors
import com.quarolix.android.app.ui.theme.LocalKoraType

/**
 * Reusable branded UI kit components.
 */

/** Fully rounded shape used by buttons and pills. */
val Pill: RoundedCornerShape = CircleShape

/** Full ambient background: a soft aurora glow drawn behind the content over the page bg. */
@Composable
fun AuroraBackground(
    modifier: Modifier = Modifier,
    strength: Float = 1f,
    content: @Composable BoxScope.() -> Unit,
) {
    // The remember key below includes colors, so switching between light and dark themes builds a
    // new glow lambda with the other alpha pair.
    val colors = LocalKoraColors.current
    val dark = colors.isDark
    // The blue strength is fixed per theme, while only the mint amount is scaled by strength. For
    // example, strength 0.5 in dark mode gives mint 0.06 with blue staying 0.22.
    val blueAlpha = if (dark) 0.22f else 0.12f
    val mintAlpha = (if (dark) 0.12f else 0.18f) * strength
    // Because background comes before drawBehind in the chain, the glow is painted over the flat
    // page colour but under every child in content.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colors.bg)
            .drawBehind(remember(colors, mintAlpha, blueAlpha) { auroraGlow(colors, mintAlpha, blueAlpha) }),
        contentAlignment = Alignment.TopStart,
        content = content,
    )
}

/** Section label — uppercase eyebrow. */
@Composable
fun Eyebrow(text: String, modifier: Modifier = Modifier, color: Color = LocalKoraColors.current.muted) {
    // Kotlin's uppercase() uses invariant casing rules rather than the device locale, so "Servers"
    // always shows as "SERVERS" whatever language is set.
    Text(text = text.uppercase(), modifier = modifier, color = color, style = LocalKoraType.current.eyebrow)
}

/** Screen headline with an optional subtitle. */
@Composable
fun ScreenTitle(title: String, subtitle: String? = null) {
    // The top inset (s5) is larger than the sides and bottom (s4), which leaves extra room above
    // the title.
    Column(
        modifier = Modifier.fillMaxWidth().padding(start = KoraSpace.s4, top = KoraSpace.s5, end = KoraSpace.s4, bottom = KoraSpace.s4),
        verticalArrangement = Arrangement.spacedBy(KoraSpace.s2),
    ) {
        // Only the title is marked as a heading, so screen readers can jump to it, while the
        // subtitle is read as plain text.
        Text(text = title, modifier = Modifier.semantics { heading() }, color = LocalKoraColors.current.text, style = LocalKoraType.current.title)
        // With a null subtitle the Column holds one child, so spacedBy adds no gap under the
        // title.
        if (subtitle != null) {
            Text(text = subtitle, color = LocalKoraColors.current.muted, style = LocalKoraType.current.small)
        }
    }
}

/** Top-of-app brand row: K mark + wordmark + info action. */
@Composable
fun KoraTopBar(onAbout: () -> Unit) {
    val colors = LocalKoraColors.current
    Row(
        modifier = Modifier.fillMaxWidth().height(64.dp).padding(start = KoraSpace.s4, end = KoraSpace.s1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The mark is decorative (null description); the app name Text next to it is what
        // accessibility services read.
        Image(painter = painterResource(R.drawable.kora_mark), contentDescription = null, modifier = Modifier.size(28.dp))
        Spacer(Modifier.width(KoraSpace.s2))
        Text(
            text = stringResource(R.string.app_name),
            color = colors.text,
            style = LocalKoraType.current.heading.copy(fontSize = 18.sp),
        )
        // The weighted spacer takes all the leftover width, pushing the info action to the far
        // end; the end padding is only s1 because IconAction's 48dp box already adds space around
        // its 24dp icon.
        Spacer(Modifier.weight(1f))
        // The about action borrows the about screen's title string as its spoken description.
        IconAction(KoraIcons.Info, stringResource(R.string.about_title), onAbout)
    }
}

/** Bottom tab bar placed above the system navigation inset. */
@Composable
fun KoraTabBar(selectedTab: Tab?, highlighted: Boolean, onSelect: (Tab) -> Unit) {
    val colors = LocalKoraColors.current
    // Background and the top line come before windowInsetsPadding, so the bgSoft fill extends
    // under the system navigation bar while the tabs themselves are padded above it.
    Row(
        modifier = Modifier.fillMaxWidth().background(colors.bgSoft).drawBehind(remember(colors) { tabBarTopLine(colors) }).windowInsetsPadding(WindowInsets.navigationBars).padding(start = KoraSpace.s4, top = KoraSpace.s2, end = KoraSpace.s4, bottom = KoraSpace.s4),
        horizontalArrangement = Arrangement.spacedBy(KoraSpace.s2),
        verticalAlignment = Alignment.Top,
    ) {
        // Only the connect tab receives the highlighted flag; the other two always pass false, so
        // their icons follow selection alone.
        TabItem(Tab.CONNECT, selectedTab, KoraIcons.Power, stringResource(R.string.tab_connect), onSelect, highlighted)
        TabItem(Tab.LOCATION, selectedTab, KoraIcons.Globe, stringResource(R.string.locations_title), onSelect, false)
        TabItem(Tab.PASS, selectedTab, KoraIcons.Ticket, stringResource(R.string.pass_title), onSelect, false)
    }
}

/** A settings/list-style container: a single surface card holding its rows. */
@Composable
fun ListContainer(modifier: Modifier, content: @Composable ColumnScope.() -> Unit) {
    val colors = LocalKoraColors.current
    val shape = RoundedCornerShape(KoraRadius.md)
    // Clip comes before background and border, so the fill is cut to the same rounded shape that
    // the outline traces.
    Column(
        modifier = modifier
            .clip(shape)
            .background(colors.bgSoft)
            .border(1.dp, colors.border, shape)
            .padding(KoraSpace.s2),
        verticalArrangement = Arrangement.spacedBy(KoraSpace.s1),
        content = content,
    )
}

/** A two-line row for settings/legal lists, with an optional trailing slot (status text/icon) and selection. */
@Composable
fun ListRow(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    selected: Boolean = false,
    enabled: Boolean = true,
    /** When false, renders as a plain (non-radio) clickable row — for nav rows, not choice lists. */
    selectable: Boolean = true,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    val colors = LocalKoraColors.current
    val shape = RoundedCornerShape(KoraRadius.sm)
    // The order matters: clip precedes background and the click modifiers so both the selected
    // fill and the ripple are rounded, and padding comes last so the whole padded area is
    // tappable. A selected row uses panel2 in dark mode and panel in light mode; an unselected row
    // stays transparent.
    val rowModifier = modifier
        .fillMaxWidth()
        .heightIn(min = 64.dp)
        .clip(shape)
        .background(if (selected) (if (colors.isDark) colors.panel2 else colors.panel) else Color.Transparent)
        .then(
            if (onClick != null) {
                // In selectable mode the row is announced as a radio button with its checked
                // state, which fits single-choice lists where selected marks the current option.
                if (selectable) {
                    Modifier.selectable(selected = selected, enabled = enabled, role = Role.RadioButton, onClick = onClick)
                } else {
                    // Non-selectable rows are announced as plain buttons, and selected then only
                    // affects the background fill.
                    Modifier.clickable(enabled = enabled, role = Role.Button, onClick = onClick)
                }
            } else {
                // With no onClick the row gets no click handling at all, so enabled changes only
                // the text colours.
                Modifier
            },
        )
        .padding(horizontal = KoraSpace.s4, vertical = KoraSpace.s3)
    Row(
        modifier = rowModifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(KoraSpace.s3),
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // A disabled row shows both title and subtitle in muted, so the two lines look alike
            // when disabled.
            Text(text = title, color = if (enabled) colors.text else colors.muted, style = LocalKoraType.current.label)
            if (subtitle != null) {
                Text(text = subtitle, color = if (enabled) colors.textDim else colors.muted, style = LocalKoraType.current.small)
            }
        }
        // The trailing slot sits after the weighted column, so it is placed at the end and keeps
        // its own width while the text column shrinks.
        if (trailing != null) trailing()
    }
}

/** A quiet inline text action — no width floor. */
@Composable
fun QuietButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, color: Color = LocalKoraColors.current.text) {
    // Remembered so the same source survives recomposition; clickable reports focus into it and
    // focusRing reads that focus state.
    val interaction = remember { MutableInteractionSource() }
    // The 48dp minimum height gives a usable touch target even for short text. focusRing is
    // applied before clip, so the clip that bounds the ripple comes after the ring in the chain.
    Box(
        modifier = modifier.heightIn(min = 48.dp).focusRing(interaction, Pill).clip(Pill).clickable(interactionSource = interaction, indication = ripple(color = color), role = Role.Button, onClick = onClick).padding(horizontal = KoraSpace.s4, vertical = KoraSpace.s3),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = color, textAlign = TextAlign.Center, style = LocalKoraType.current.label)
    }
}

/** A spark glyph drawn on a canvas of the given size. */
@Composable
fun Spark(color: Color, size: Dp, modifier: Modifier = Modifier) {
    // The draw lambda is rebuilt only when color changes; it reads the canvas size at draw time,
    // so a new size needs no new lambda.
    Canvas(modifier = modifier.size(size), onDraw = remember(color) { sparkDraw(color) })
}

/**
 * A small rounded text chip on the glass2 fill in the dim text colour, sized by its text plus
 * padding.
 */
@Composable
fun SpeedChip(text: String) {
    val colors = LocalKoraColors.current
    Text(
        text = text,
        modifier = Modifier.clip(RoundedCornerShape(KoraRadius.xs)).background(colors.glass2).padding(horizontal = KoraSpace.s2, vertical = KoraSpace.s1),
        color = colors.textDim,
        style = LocalKoraType.current.small,
    )
}

/** Round 72dp badge showing an icon tinted with [color], or neutral colors when [neutral]. */
@Composable
fun StateBadge(icon: ImageVector, color: Color, neutral: Boolean = false) {
    val colors = LocalKoraColors.current
    // Non-neutral badges use the given colour at 12% for the fill and 45% for the ring, so one
    // colour yields three related tones.
    val bg = if (neutral) colors.glass2 else color.copy(alpha = 0.12f)
    val ring = if (neutral) colors.borderStrong else color.copy(alpha = 0.45f)
    Box(
        modifier = Modifier
            .size(72.dp)
            .clip(CircleShape)
            .background(bg)
            .border(1.dp, ring, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is decorative; callers must convey the state in accompanying text for screen
        // readers.
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(32.dp), tint = if (neutral) colors.textDim else color)
    }
}

/** Accessible 48dp icon action. */
@Composable
fun IconAction(icon: ImageVector, description: String, onClick: () -> Unit, tint: Color = LocalKoraColors.current.textDim) {
    val interaction = remember { MutableInteractionSource() }
    // The description is set on the clickable Box rather than the Icon, so the whole 48dp target
    // is announced as one button.
    Box(
        modifier = Modifier.size(48.dp).focusRing(interaction, CircleShape).clip(CircleShape).clickable(interactionSource = interaction, indication = ripple(), role = Role.Button, onClick = onClick).semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = tint)
    }
}

/** Header row with a back action and a title. */
@Composable
fun BackHeader(title: String, onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().height(56.dp).padding(start = KoraSpace.s1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back icon is tinted with the main text colour instead of IconAction's default
        // textDim, so it matches the title beside it.
        IconAction(KoraIcons.Back, stringResource(R.string.action_back), onBack, LocalKoraColors.current.text)
        Text(text = title, modifier = Modifier.semantics { heading() }, color = LocalKoraColors.current.text, style = LocalKoraType.current.heading)
    }
}

/** Small outlined pill action in the danger color. */
@Composable
fun DangerSmallButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = LocalKoraColors.current
    val interaction = remember { MutableInteractionSource() }
    // The danger border is drawn before clickable, and the ripple uses the danger colour, so press
    // feedback matches the outline.
    Box(
        modifier = modifier.heightIn(min = 48.dp).focusRing(interaction, Pill).clip(Pill).border(1.dp, colors.danger, Pill).clickable(interactionSource = interaction, indication = ripple(color = colors.danger), role = Role.Button, onClick = onClick).padding(horizontal = KoraSpace.s4),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = colors.danger, style = LocalKoraType.current.small.copy(fontWeight = FontWeight.SemiBold))
    }
}

/** Outlined glass pill button with an optional leading icon. */
@Composable
fun GhostButton(text: String, onClick: () -> Unit, modifier: Modifier, enabled: Boolean = true, icon: ImageVector? = null) {
    val colors = LocalKoraColors.current
    val interaction = remember { MutableInteractionSource() }
    // pressFeedback is outermost, so its scale and sink move everything below it, including the
    // focus ring, border and fill. Disabled buttons are drawn at 55% opacity and clickable is
    // given enabled, so clicks are ignored while dimmed. For example, a 200dp wide button pressed
    // shrinks to 198dp and shifts down 1dp.
    Row(
        modifier = modifier
            .heightIn(min = 52.dp)
            .pressFeedback(interaction)
            .alpha(if (enabled) 1f else 0.55f)
            .focusRing(interaction, Pill)
            .clip(Pill)
            .background(colors.glass)
            .border(1.dp, colors.borderStrong, Pill)
            .clickable(interactionSource = interaction, indication = ripple(color = colors.text), enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = KoraSpace.s5, vertical = KoraSpace.s3),
        horizontalArrangement = Arrangement.spacedBy(KoraSpace.s2, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With an icon, spacedBy(s2) adds the gap between icon and label; the centred arrangement
        // keeps the pair in the middle when the button is wider than its content.
        if (icon != null) {
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = colors.textDim)
        }
        Text(text = text, color = colors.text, textAlign = TextAlign.Center, style = LocalKoraType.current.label.copy(fontSize = 16.sp))
    }
}

/** Main call-to-action: gradient pill with a glow shadow and an optional leading icon. */
@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, modifier: Modifier, enabled: Boolean = true, icon: ImageVector? = null) {
    val colors = LocalKoraColors.current
    val interaction = remember { MutableInteractionSource() }
    // alpha comes before shadow, so a disabled button's glow is dimmed along with it; shadow is
    // applied before clip so the glow spreads outside the pill instead of being cut off.
    Row(
        modifier = modifier
            .heightIn(min = 52.dp)
            .pressFeedback(interaction)
            .alpha(if (enabled) 1f else 0.55f)
            .shadow(elevation = 14.dp, shape = Pill, ambientColor = colors.glow, spotColor = colors.glow)
            .focusRing(interaction, Pill)
            .clip(Pill)
            .background(brush = colors.gradient)
            .clickable(interactionSource = interaction, indication = ripple(color = colors.onGrad), enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = KoraSpace.s5, vertical = KoraSpace.s3),
        horizontalArrangement = Arrangement.spacedBy(KoraSpace.s2, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = colors.onGrad)
        }
        Text(text = text, color = colors.onGrad, textAlign = TextAlign.Center, style = LocalKoraType.current.label.copy(fontSize = 16.sp))
    }
}

/** Rounded surface card; in light mode it also casts a soft shadow. */
@Composable
fun GlassCard(
    modifier: Modifier,
    contentPadding: PaddingValues = PaddingValues(KoraSpace.s5),
    spacing: Dp = KoraSpace.s5,
    horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = LocalKoraColors.current
    val shape = RoundedCornerShape(KoraRadius.md)
    // In dark mode the card gets no shadow and uses the translucent glass fill, while light mode
    // uses the opaque panel fill plus a shadow.
    val base = if (colors.isDark) {
        modifier
    } else {
        modifier.shadow(elevation = 12.dp, shape = shape, ambientColor = Color(0x1F0B1330), spotColor = Color(0x1F0B1330))
    }
    Column(
        modifier = base
            .clip(shape)
            .background(if (colors.isDark) colors.glass else colors.panel)
            .border(1.dp, colors.border, shape)
            .padding(contentPadding),
        verticalArrangement = Arrangement.spacedBy(spacing),
        horizontalAlignment = horizontalAlignment,
        content = content,
    )
}

/** Labelled single-line text field with an optional placeholder and helper text. */
@Composable
fun KoraTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier,
    placeholder: String? = null,
    helper: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    val colors = LocalKoraColors.current
    val shape = RoundedCornerShape(KoraRadius.sm)
    val interaction = remember { MutableInteractionSource() }
    // Focus state drives only the outline inside the decoration box below; it is shared with
    // BasicTextField through the same interaction source.
    val focused = interaction.collectIsFocusedAsState()
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(KoraSpace.s2),
    ) {
        Text(text = label, color = colors.text, style = LocalKoraType.current.label)
        // The field's contentDescription is set to the label, so the control is announced by name
        // even though the label Text is a separate node above it.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().semantics { contentDescription = label },
            textStyle = LocalKoraType.current.body.copy(color = colors.text),
            keyboardOptions = keyboardOptions,
            singleLine = true,
            interactionSource = interaction,
            cursorBrush = SolidColor(colors.accent),
            decorationBox = { innerTextField ->
                // Field surface: a 2dp outline while focused (accent on dark, primary on light),
                // otherwise 1dp borderStrong; placeholder while empty.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 52.dp)
                        .clip(shape)
                        .background(colors.bgSoft)
                        .border(if (focused.value) 2.dp else 1.dp, if (!focused.value) colors.borderStrong else if (colors.isDark) colors.accent else colors.primary, shape)
                        .padding(horizontal = KoraSpace.s4, vertical = KoraSpace.s3),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The placeholder is drawn first and the inner text field on top in the same
                    // Box; it vanishes as soon as value has any character.
                    if (value.isEmpty() && placeholder != null) {
                        Text(text = placeholder, color = colors.muted, style = LocalKoraType.current.body)
                    }
                    // innerTextField must be called once inside the decoration box, otherwise the
                    // editable text and cursor are not shown.
                    innerTextField()
                }
            },
        )
        // Helper text is optional; when null the column has two children and no extra spacing is
        // added.
        if (helper != null) {
            Text(text = helper, color = colors.muted, style = LocalKoraType.current.small)
        }
    }
}

/** One tab of [KoraTabBar]: icon in a pill highlight above its label. */
@Composable
fun RowScope.TabItem(
    tab: Tab,
    selectedTab: Tab?,
    icon: ImageVector,
    label: String,
    onSelect: (Tab) -> Unit,
    highlighted: Boolean = false,
) {
    val colors = LocalKoraColors.current
    // selectedTab may be null, in which case no tab matches and all three render unselected.
    val isSelected = tab == selectedTab
    // weight(1f) gives each tab an equal share of the row. The click lambda is remembered on
    // onSelect and tab, so the same lambda instance is reused across recompositions.
    Column(
        modifier = Modifier
            .weight(1f)
            .heightIn(min = 56.dp)
            .clip(RoundedCornerShape(KoraRadius.sm))
            .selectable(selected = isSelected, role = Role.Tab, onClick = remember(onSelect, tab) { { onSelect(tab) } }),
        verticalArrangement = Arrangement.spacedBy(KoraSpace.s1, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(56.dp, 30.dp)
                .clip(Pill)
                .background(if (isSelected) colors.glass2 else Color.Transparent),
            contentAlignment = Alignment.Center,
        ) {
            // highlighted takes priority over selection: a highlighted tab always uses onMark,
            // even when selected.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = if (highlighted) colors.onMark else if (isSelected) colors.text else colors.textDim,
            )
        }
        // The label stays textDim and normal weight unless this tab is selected, independent of
        // highlighted.
        Text(
            text = label,
            color = if (isSelected) colors.text else colors.textDim,
            style = LocalKoraType.current.small.copy(fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal),
        )
    }
}

/** Draws a 3dp focus outline in [shape] while [interaction] is focused. */
@Composable
fun Modifier.focusRing(interaction: MutableInteractionSource, shape: Shape): Modifier {
    // Being a composable modifier, it must be called during composition; it recomposes its caller
    // whenever focus changes.
    val focused = interaction.collectIsFocusedAsState()
    val colors = LocalKoraColors.current
    return if (focused.value) {
        // Dark themes draw the ring in accent and light themes in primary, the same pair
        // KoraTextField uses for its focused outline.
        this.border(3.dp, if (colors.isDark) colors.accent else colors.primary, shape)
    } else {
        this
    }
}

/** Slightly shrinks and sinks the element while [interaction] is pressed. */
@Composable
fun Modifier.pressFeedback(interaction: MutableInteractionSource): Modifier {
    // The pressed flag is kept per call site, so two buttons sharing this function do not affect
    // each other.
    val pressed = remember { mutableStateOf(false) }
    // Keyed on interaction, so the collector restarts if a different source is passed. Only press
    // events are handled; focus, hover and drag events fall through the when and leave pressed
    // unchanged. Cancel resets the flag as well as Release, so a press that is dragged away does
    // not leave the element shrunk.
    LaunchedEffect(interaction) {
        interaction.interactions.collect { event ->
            when (event) {
                is PressInteraction.Press -> pressed.value = true
                is PressInteraction.Release, is PressInteraction.Cancel -> pressed.value = false
            }
        }
    }
    // Both animations run for 100ms toward their targets, so press and release move scale and
    // offset together.
    val scale = animateFloatAsState(
        targetValue = if (pressed.value) 0.99f else 1f,
        animationSpec = tween(durationMillis = 100),
        label = "press-scale",
    )
    val sink = animateDpAsState(
        targetValue = if (pressed.value) 1.dp else 0.dp,
        animationSpec = tween(durationMillis = 100),
        label = "press-sink",
    )
    // The animated values are read inside the graphicsLayer block, so each frame updates only the
    // layer properties; toPx works here because the block's scope carries the screen density.
    return this.graphicsLayer {
        scaleX = scale.value
        scaleY = scale.value
        translationY = sink.value.toPx()
    }
}

/** The aurora's two radial glows: [mintAlpha] is the mint glow's alpha, [blueAlpha] the blue glow's. */
private fun auroraGlow(colors: KoraColors, mintAlpha: Float, blueAlpha: Float): DrawScope.() -> Unit =
    BrandGlowDraw(colors, mintAlpha, blueAlpha)

/** The tab bar's top edge: a 1dp line in the border colour. */
private fun tabBarTopLine(colors: KoraColors): DrawScope.() -> Unit = {
    drawLine(colors.border, Offset(0f, 0f), Offset(size.width, 0f), 1.dp.toPx())
}

/** A four-point star with concave sides on a 24-unit grid scaled to the shorter side. */
private fun sparkDraw(color: Color): DrawScope.() -> Unit = {
    val s = size.minDimension / 24f
    val path = Path()
    // cx (12 units) is both the horizontal and the vertical centre.
    val cx = s * 12f
    path.moveTo(cx, 0f)
    path.cubicTo(s * 13f, s * 7f, s * 17f, s * 11f, s * 24f, cx)
    path.cubicTo(s * 17f, s * 13f, s * 13f, s * 17f, cx, s * 24f)
    path.cubicTo(s * 11f, s * 17f, s * 7f, s * 13f, 0f, cx)
    path.cubicTo(s * 7f, s * 11f, s * 11f, s * 7f, cx, 0f)
    path.close()
    drawPath(path, color)
}
