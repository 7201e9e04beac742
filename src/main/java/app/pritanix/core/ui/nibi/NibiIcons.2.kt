/*
 * Shared Compose building blocks for the app's screens: text fields, buttons, top bars, cards,
 * avatars, action overlays and confirm dialogs, all drawn with NibiColors and Material 3
 * typography. Most composables are stateless and take their values and callbacks from the caller;
 * the buttons share one inner layout, ButtonContent, and the confirm dialog wraps the confirm
 * card, which composes the secondary, primary and danger buttons. The overlay pieces nest the same
 * way: NibiActionOverlay shows NibiOverlayCard, which draws one OverlayRow per NibiOverlayRow.
 * OpeningPictureLayer animates a handed-off image between window rectangles. The image helpers
 * decode local files off the main thread and keep the results in the shared DecodedLocalImages
 * cache.
 */
package app.pritanix.core.ui.nibi

import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.staging.R
import java.io.File
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Outlined field with the placeholder doubling as its accessibility label; a secret field masks
 * its text until secretVisible is true, and an error message takes the place of the helper text.
 */
@Composable
fun NibiTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    leadingIcon: ImageVector? = null,
    enabled: Boolean = true,
    isSecret: Boolean = false,
    secretVisible: Boolean = false,
    onToggleSecretVisible: (() -> Unit)? = null,
    helperText: String? = null,
    errorText: String? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    singleLine: Boolean = true,
) {
    // The field and its feedback line stack vertically, so the caller's modifier sizes and places
    // both as one unit.
    Column(modifier = modifier) {
        // The label is set as the field's content description because it is shown only as a
        // placeholder and disappears once text is entered.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 64.dp)
                .semantics { contentDescription = label },
            enabled = enabled,
            textStyle = MaterialTheme.typography.bodyLarge.copy(color = NibiColors.TextPrimary),
            placeholder = { Text(label) },
            leadingIcon = leadingIcon?.let {
                {
                    // The leading icon is decorative; the field's content description already
                    // names the input.
                    Icon(it, contentDescription = null, tint = NibiColors.TextSecondary)
                }
            },
            trailingIcon = if (isSecret && onToggleSecretVisible != null) {
                {
                    // The toggle is offered only when the field is secret and the caller supplied
                    // a callback; otherwise trailingIcon stays null and no slot is reserved.
                    IconButton(onClick = onToggleSecretVisible, enabled = enabled) {
                        // The icon shows the action a tap performs: VisibilityOff while the secret
                        // is shown, Visibility while it is hidden.
                        Icon(
                            if (secretVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                            contentDescription = null,
                            tint = NibiColors.TextSecondary,
                        )
                    }
                }
            } else {
                null
            },
            isError = errorText != null,
            visualTransformation = when {
                // Masking applies only while the field is secret and not revealed; a non-secret
                // field is never transformed, whatever secretVisible is.
                isSecret && !secretVisible -> PasswordVisualTransformation()
                else -> VisualTransformation.None
            },
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            shape = RoundedCornerShape(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = NibiColors.TextSecondary,
                focusedContainerColor = NibiColors.BackgroundSecondary,
                unfocusedContainerColor = NibiColors.BackgroundSecondary,
                disabledContainerColor = NibiColors.BackgroundSecondary,
                errorContainerColor = NibiColors.BackgroundSecondary,
                cursorColor = NibiColors.Moss,
                focusedBorderColor = NibiColors.Moss,
                unfocusedBorderColor = NibiColors.Border,
                disabledBorderColor = NibiColors.Border,
                errorBorderColor = NibiColors.Danger,
            ),
        )
        // An error wins over the helper: with both set, only errorText is shown, in the Danger
        // colour; with neither, no line is added.
        val feedback = errorText ?: helperText
        if (feedback != null) {
            Text(
                feedback,
                style = MaterialTheme.typography.bodySmall,
                color = if (errorText != null) NibiColors.Danger else NibiColors.TextSecondary,
                modifier = Modifier.padding(start = 16.dp, top = 8.dp),
            )
        }
    }
}

/** Moss container with an ink label; the disabled container stays brighter while loading. */
@Composable
fun NibiPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    icon: ImageVector? = null,
    shape: Shape = CircleShape,
) {
    // A loading button is disabled, so it ignores taps and draws with the disabled colours; the
    // disabled container alpha is 0.7 while loading and 0.3 when simply disabled.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = 56.dp),
        enabled = enabled && !isLoading,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = NibiColors.Moss,
            contentColor = NibiColors.OnMoss,
            disabledContainerColor = NibiColors.Moss.copy(alpha = if (isLoading) 0.7f else 0.3f),
            disabledContentColor = NibiColors.OnMoss.copy(alpha = 0.7f),
        ),
        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 12.dp),
    ) {
        // The spinner and icon are tinted OnMoss explicitly; the label takes its colour from
        // LocalContentColor, which Button sets from the enabled or disabled content colour.
        ButtonContent(text, icon, isLoading, NibiColors.OnMoss)
    }
}

/**
 * Outlined secondary action on an elevated surface. `loadingContentColor`
 * tints the spinner and the icon.
 */
@Composable
fun NibiSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
    icon: ImageVector? = null,
    contentColor: Color = NibiColors.TextPrimary,
    loadingContentColor: Color = NibiColors.Moss,
    shape: RoundedCornerShape = RoundedCornerShape(16.dp),
) {
    // Same enable rule as the primary button: enabled && !isLoading, so a loading secondary button
    // can't be pressed twice.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = 56.dp),
        enabled = enabled && !isLoading,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = NibiColors.SurfaceElevated,
            contentColor = contentColor,
            disabledContainerColor = NibiColors.SurfaceElevated.copy(alpha = 0.6f),
            disabledContentColor = contentColor.copy(alpha = 0.5f),
        ),
        border = BorderStroke(1.dp, NibiColors.Border),
        contentPadding = PaddingValues(12.dp),
    ) {
        // The label follows contentColor through LocalContentColor, dimmed to half alpha when
        // disabled, while the spinner and icon use loadingContentColor.
        ButtonContent(text, icon, isLoading, loadingContentColor)
    }
}

/** Filled destructive action. */
@Composable
fun NibiDangerButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
) {
    // Red pill for destructive confirmation; it takes no icon and, like the other buttons, is
    // disabled while loading.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = 56.dp),
        enabled = enabled && !isLoading,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = NibiColors.Danger,
            contentColor = NibiColors.TextPrimary,
            disabledContainerColor = NibiColors.Danger.copy(alpha = 0.5f),
            disabledContentColor = NibiColors.TextPrimary.copy(alpha = 0.7f),
        ),
        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 12.dp),
    ) { ButtonContent(text, null, isLoading, NibiColors.TextPrimary) }
}

/** Shared inside-button layout: spinner or icon, then a single-line auto-sized label. */
@Composable
fun ButtonContent(
    text: String,
    icon: ImageVector?,
    isLoading: Boolean,
    tint: Color,
) {
    // The spinner replaces the icon rather than sitting beside it, so the row keeps the same
    // leading size in both states: 20dp spinner or 22dp icon, each followed by a 10dp gap.
    if (isLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = tint,
            strokeWidth = 2.dp,
        )
        Spacer(Modifier.width(10.dp))
    } else if (icon != null) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = tint)
        Spacer(Modifier.width(10.dp))
    }
    // Reading LocalContentColor here lets the label follow the surrounding Button's enabled or
    // disabled content colour without taking a colour parameter.
    val style = MaterialTheme.typography.labelLarge.copy(color = LocalContentColor.current)
    // On one line, the label steps down from labelLarge's size in 0.25sp steps until it fits,
    // stopping at 11sp; for a 14sp labelLarge that allows up to 12 steps.
    BasicText(
        text,
        style = style,
        maxLines = 1,
        autoSize = TextAutoSize.StepBased(
            11.sp,
            MaterialTheme.typography.labelLarge.fontSize,
            0.25.sp,
        ),
    )
}

/**
 * Back arrow in a 48dp touch target, mirrored automatically for right-to-left layouts.
 */
@Composable
fun NibiBackButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The fixed 48dp size is applied after the caller's modifier, so it sets the final
    // touch-target size.
    IconButton(
        onClick = onClick,
        modifier = modifier.size(48.dp),
        enabled = enabled,
    ) {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = NibiColors.TextPrimary,
        )
    }
}

/**
 * Text-only action at least 48dp tall, with the label drawn in the given colour.
 */
@Composable
fun NibiTextAction(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = NibiColors.Moss,
    enabled: Boolean = true,
    style: TextStyle = MaterialTheme.typography.labelLarge,
) {
    // TextButton handles the ripple and the enabled state; the Text inside sets its own colour, so
    // the disabled look comes from the line below and not from the button.
    TextButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = 48.dp),
        enabled = enabled,
    ) {
        // An explicit colour on Text overrides the button's content colour, so the disabled state
        // has to swap in TextMuted here.
        Text(text, color = if (enabled) color else NibiColors.TextMuted, style = style)
    }
}

/**
 * Round 64dp action button that rotates its plus icon when a menu opens and can switch to a send
 * icon; its spoken label follows the same state.
 */
@Composable
fun NibiFab(
    expanded: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    addLabel: String = stringResource(R.string.common_fab_add),
    closeLabel: String = stringResource(R.string.common_fab_close_menu),
    sendMode: Boolean = false,
    sendLabel: String = stringResource(R.string.comments_send),
) {
    // Container colour fades over 180ms from Moss to SurfaceElevated as the menu opens, in step
    // with the rotation below.
    val containerColor by animateColorAsState(
        if (expanded) NibiColors.SurfaceElevated else NibiColors.Moss,
        tween(180),
        label = "fab-colour",
    )
    // The plus turns 90° while expanded; both animations share the 180ms tween so they finish
    // together.
    val rotation by animateFloatAsState(
        if (expanded) 90f else 0f,
        tween(180),
        label = "fab-rotation",
    )
    // Surface with onClick gives the circle its own click handling and ripple; the modifier's
    // fixed size and semantics are added after the caller's modifier.
    Surface(
        onClick = onClick,
        modifier = modifier
            .size(64.dp)
            .semantics {
                // Send mode takes priority over expanded, so a FAB that is both expanded and
                // sending is announced with sendLabel.
                contentDescription = when {
                    sendMode -> sendLabel
                    expanded -> closeLabel
                    else -> addLabel
                }
            },
        shape = CircleShape,
        color = containerColor,
        shadowElevation = 6.dp,
        border = if (expanded) BorderStroke(1.dp, NibiColors.Border) else null,
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The Icon's own description is null because the Surface's semantics above already
            // describe the button.
            Icon(
                if (sendMode) Icons.AutoMirrored.Filled.Send else Icons.Filled.Add,
                contentDescription = null,
                modifier = Modifier
                    .size(28.dp)
                    .graphicsLayer { rotationZ = if (sendMode) 0f else rotation },
                tint = if (expanded) NibiColors.TextPrimary else NibiColors.OnMoss,
            )
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Layout
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun NibiMascot(
    kind: NibiMascotKind,
    modifier: Modifier = Modifier,
) {
    // Decorative: the surrounding headings and controls describe the state.
    Image(
        painter = painterResource(kind.res),
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Fit,
    )
}

/**
 * Brand wordmark image, given a spoken description from resources, unlike the decorative mascot.
 */
@Composable
fun NibiWordmark(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(R.drawable.nibi_wordmark),
        contentDescription = stringResource(R.string.common_nibi_wordmark),
        modifier = modifier,
        contentScale = ContentScale.Fit,
    )
}

/**
 * Full-width row whose children stay grouped at the centre with 10dp gaps, rather than spreading
 * to the edges.
 */
@Composable
fun NibiActionRow(
    modifier: Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // fillMaxWidth is applied after the caller's modifier, so the row always spans the available
    // width for centring.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
        content = content,
    )
}

/**
 * Section title marked as an accessibility heading, with an optional subtitle below it.
 */
@Composable
fun NibiSectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
) {
    // The padding is appended to the caller's modifier, so it applies inside any size or offset
    // the caller sets.
    Column(modifier = modifier.padding(start = 4.dp, top = 24.dp, bottom = 12.dp)) {
        Text(
            title,
            modifier = Modifier.semantics { heading() },
            color = NibiColors.TextSecondary,
            style = MaterialTheme.typography.titleLarge,
        )
        if (subtitle != null) {
            Text(
                subtitle,
                modifier = Modifier.padding(top = 4.dp),
                color = NibiColors.TextSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * App bar row: optional back button, a one-line title that takes the free width, then trailing
 * actions pushed to the end.
 */
@Composable
fun NibiTopBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    onBack: (() -> Unit)?,
    titleStyle: TextStyle = MaterialTheme.typography.headlineMedium,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without a back button a 12dp spacer keeps the title from touching the start edge.
        if (onBack != null) {
            NibiBackButton(onBack)
        } else {
            Spacer(Modifier.width(12.dp))
        }
        // Either the title or a weighted spacer takes the leftover width, so actions stay at the
        // end even when no title is given.
        if (title != null) {
            Text(
                title,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp)
                    .semantics { heading() },
                color = NibiColors.TextPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = titleStyle,
            )
        } else {
            // The spacer's weight of 1 matches the title's weight, so the actions line up in the
            // same place with or without a title.
            Spacer(Modifier.weight(1f))
        }
        actions()
    }
}

/**
 * Bordered surface card that becomes clickable only when onClick is given.
 */
@Composable
fun NibiCard(
    modifier: Modifier,
    onClick: (() -> Unit)? = null,
    containerColor: Color = NibiColors.Surface,
    borderColor: Color = NibiColors.Border,
    shape: RoundedCornerShape = RoundedCornerShape(20.dp),
    content: @Composable () -> Unit,
) {
    // Only the Surface overload that takes onClick handles clicks, so the two branches keep a null
    // callback from adding a click target.
    if (onClick != null) {
        Surface(
            onClick = onClick,
            modifier = modifier,
            shape = shape,
            color = containerColor,
            border = BorderStroke(1.dp, borderColor),
            content = content,
        )
    } else {
        Surface(
            modifier = modifier,
            shape = shape,
            color = containerColor,
            border = BorderStroke(1.dp, borderColor),
            content = content,
        )
    }
}

/**
 * Placeholder block in the Surface colour, clipped to the given shape, sized entirely by the
 * caller's modifier.
 */
@Composable
fun NibiSkeleton(
    modifier: Modifier,
    shape: RoundedCornerShape = RoundedCornerShape(16.dp),
) {
    Box(modifier.clip(shape).background(NibiColors.Surface))
}

/**
 * Circular avatar that shows the image when one is given and falls back to initials on a MossDeep
 * disc otherwise.
 */
@Composable
fun NibiAvatar(
    name: String,
    modifier: Modifier = Modifier,
    image: ImageBitmap? = null,
    size: Dp,
    ringColor: Color? = null,
) {
    // The ring is chained after clip, so it is drawn inside the circle's bounds over the image or
    // disc.
    val ring = if (ringColor != null) Modifier.border(2.dp, ringColor, CircleShape) else Modifier
    // Photos are cropped to fill the circle; the description is null, so the name isn't announced
    // by the avatar itself.
    if (image != null) {
        Image(
            image,
            contentDescription = null,
            modifier = modifier.size(size).clip(CircleShape).then(ring),
            contentScale = ContentScale.Crop,
        )
    } else {
        // Fallback disc for when no image is given; its size and ring match the image branch so
        // both look alike.
        Box(
            modifier = modifier
                .size(size)
                .clip(CircleShape)
                .background(NibiColors.MossDeep)
                .then(ring),
            contentAlignment = Alignment.Center,
        ) {
            // Initials are the first letters of the first two words, e.g. "  ada  lovelace byron"
            // gives "AL"; a blank name gives an empty string, shown as "?".
            val initials = name.trim()
                .split(Regex("\\s+"))
                .filter { it.isNotEmpty() }
                .take(2)
                .joinToString("") { it.take(1).uppercase() }
            // The text scales with the avatar: size / 48.dp is a plain ratio, so a 32dp avatar
            // uses two thirds of titleMedium's font size.
            val titleMedium = MaterialTheme.typography.titleMedium
            Text(
                initials.ifEmpty { "?" },
                color = NibiColors.TextPrimary,
                style = titleMedium.copy(fontSize = titleMedium.fontSize * (size / 48.dp)),
            )
        }
    }
}

/**
 * Icon centred on a filled circle, with an optional 1dp ring; passing border = null draws no ring.
 */
@Composable
fun NibiIconDisc(
    icon: ImageVector,
    modifier: Modifier = Modifier,
    size: Dp,
    tint: Color = NibiColors.Moss,
    background: Color = NibiColors.Background,
    border: Color? = NibiColors.Border,
) {
    // The border is added only when a colour is given; Modifier alone adds nothing.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(background)
            .then(if (border != null) Modifier.border(1.dp, border, CircleShape) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is 46% of the disc, e.g. 64dp gives a 29.44dp icon, leaving a margin that
        // scales with the disc.
        Icon(icon, contentDescription = null, modifier = Modifier.size(size * 0.46f), tint = tint)
    }
}

/**
 * Small rounded grab bar for bottom sheets, 24×4dp with 10dp space above and below.
 */
@Composable
fun SheetHandle() {
    // The pill shape comes from drawing the background with CircleShape on a short, wide box.
    Box(
        Modifier
            .padding(vertical = 10.dp)
            .size(width = 24.dp, height = 4.dp)
            .background(NibiColors.TextSecondary.copy(alpha = 0.4f), CircleShape),
    )
}

// ─────────────────────────────────────────────────────────────────────────────
// Overlays
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun BoxScope.NibiActionOverlay(
    visible: Boolean,
    rows: List<NibiOverlayRow>,
    onDismiss: () -> Unit,
    bottomInset: Dp,
    title: String,
    transformOrigin: TransformOrigin = TransformOrigin(1f, 1f),
    header: (@Composable () -> Unit)? = null,
    centered: Boolean = false,
    enterScale: Float = 0.9f,
    footer: (@Composable () -> Unit)? = null,
) {
    // Centred overlays always scale from the middle; otherwise the origin defaults to the
    // bottom-end corner, where a FAB usually sits.
    val origin = if (centered) TransformOrigin.Center else transformOrigin
    // Back is taken over only while the overlay is shown, so a hidden overlay doesn't capture back
    // presses.
    if (visible) {
        BackHandler(onBack = onDismiss)
    }
    // Dimmed scrim over the whole parent box; it is drawn first so the card below sits on top of
    // it.
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.matchParentSize(),
        enter = fadeIn(tween(160)),
        exit = fadeOut(tween(140)),
    ) {
        // Tapping anywhere on the scrim dismisses; passing null for the interaction source and
        // indication gives no ripple.
        Box(
            Modifier
                .fillMaxSize()
                .background(NibiColors.Background.copy(alpha = 0.6f))
                .clickable(interactionSource = null, indication = null, onClick = onDismiss),
        )
    }
    // The card fades and scales in separately from the scrim, so the two can use different timings
    // and shapes.
    AnimatedVisibility(
        visible = visible,
        modifier = if (centered) {
            Modifier
                .align(Alignment.Center)
                .padding(horizontal = 16.dp)
                .widthIn(max = 480.dp)
                .fillMaxWidth()
        } else {
            // The anchored card sits above the navigation bar plus the caller's bottomInset, e.g.
            // the space a FAB needs.
            Modifier
                .align(Alignment.BottomEnd)
                .navigationBarsPadding()
                .padding(start = 16.dp, end = 16.dp, bottom = bottomInset)
                .widthIn(max = 480.dp)
                .fillMaxWidth()
        },
        enter = fadeIn(tween(180)) + scaleIn(
            animationSpec = tween(if (enterScale < 0.5f) 240 else 180),
            initialScale = enterScale,
            transformOrigin = origin,
        ),
        exit = fadeOut(tween(140)) + scaleOut(
            animationSpec = tween(140),
            targetScale = 0.94f,
            transformOrigin = origin,
        ),
    ) {
        // The card fills the width the modifier above allows.
        NibiOverlayCard(rows, title, header = header, footer = footer)
    }
}

/**
 * Rounded surface listing the overlay's rows, with an optional header above and an optional footer
 * pinned to its bottom edge.
 */
@Composable
fun NibiOverlayCard(
    rows: List<NibiOverlayRow>,
    title: String,
    modifier: Modifier = Modifier,
    header: (@Composable () -> Unit)?,
    footer: (@Composable () -> Unit)?,
) {
    // Measured footer height in pixels; it starts at 0, so the first frame has no extra padding
    // until onSizeChanged reports the real height.
    var footerHeight by remember { mutableIntStateOf(0) }
    // paneTitle lets accessibility services announce the overlay under the given title when it
    // appears.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .semantics { paneTitle = title },
        shape = RoundedCornerShape(28.dp),
        color = NibiColors.Surface,
        shadowElevation = 12.dp,
        border = BorderStroke(1.dp, NibiColors.Border),
    ) {
        // The Box lets the footer overlap the column instead of following it, so it stays at the
        // card's bottom edge.
        Box {
            // The footer's height is added to the bottom padding so the last row isn't hidden
            // under it, e.g. 168px at density 2.625 is 64dp, giving 76dp.
            Column(
                Modifier.padding(
                    start = 12.dp,
                    end = 12.dp,
                    top = 12.dp,
                    bottom = 12.dp + with(LocalDensity.current) { footerHeight.toDp() },
                ),
            ) {
                // The optional header comes before the rows.
                header?.invoke()
                // Rows are drawn in list order.
                rows.forEach { OverlayRow(it) }
            }
            // Without a footer, footerHeight stays 0 and the column keeps its plain 12dp bottom
            // padding.
            if (footer != null) {
                // Each size change writes footerHeight, which recomposes the column above with the
                // new padding.
                Box(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .onSizeChanged { footerHeight = it.height },
                ) {
                    footer()
                }
            }
        }
    }
}

/**
 * One tappable overlay entry: an icon disc with an optional attention dot, a title and helper, and
 * optional trailing content.
 */
@Composable
fun OverlayRow(row: NibiOverlayRow) {
    // A disabled row stays visible but doesn't take taps, and its icon and title are greyed to
    // TextMuted.
    val enabled = row.enabled
    val attention = row.attention
    // clip comes before clickable so the press ripple follows the 16dp rounded corners; role
    // Button tells accessibility services the row acts as a button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 88.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable(enabled = enabled, role = Role.Button, onClick = row.onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The Box stacks the attention dot on the disc's top-end corner.
        Box {
            // The disc uses its defaults, so it keeps its ring and Background fill; only the tint
            // follows the enabled state.
            NibiIconDisc(
                row.icon,
                size = 64.dp,
                tint = if (enabled) NibiColors.Moss else NibiColors.TextMuted,
            )
            // A non-null attention colour draws a 14dp dot; its 2dp Surface-coloured border sets
            // it apart from the disc behind it.
            if (attention != null) {
                Box(
                    Modifier
                        .align(Alignment.TopEnd)
                        .size(14.dp)
                        .clip(CircleShape)
                        .background(attention)
                        .border(2.dp, NibiColors.Surface, CircleShape),
                )
            }
        }
        // Fixed gap between the disc and the text.
        Spacer(Modifier.width(20.dp))
        // The text column takes the remaining width, so trailing content keeps its own size at the
        // end.
        Column(Modifier.weight(1f)) {
            // The title dims with the row, but the helper below keeps TextSecondary in both
            // states.
            Text(
                row.title,
                color = if (enabled) NibiColors.TextPrimary else NibiColors.TextMuted,
                style = MaterialTheme.typography.titleMedium,
            )
            // The helper line is drawn only when the row provides one.
            if (row.helper != null) {
                Text(
                    row.helper,
                    modifier = Modifier.padding(top = 2.dp),
                    color = NibiColors.TextSecondary,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
        // Trailing content is given 64dp, the disc's size, so it can match the icon; its spacer is
        // added only when it exists.
        row.trailing?.let { trailing ->
            Spacer(Modifier.width(12.dp))
            trailing(64.dp)
        }
    }
}

/**
 * Dialog body: title, optional message, caller content and error, then a row with cancel and
 * confirm buttons of equal width.
 */
@Composable
fun NibiConfirmCard(
    title: String,
    message: String?,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier,
    confirmEnabled: Boolean = true,
    destructive: Boolean = false,
    isWorking: Boolean,
    errorText: String? = null,
    dismissLabel: String = stringResource(R.string.common_cancel),
    extraContent: (@Composable () -> Unit)? = null,
) {
    // Built on a non-clickable NibiCard, so taps on the card body do nothing.
    NibiCard(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
    ) {
        // The text blocks stack in order: title, message, extra content, then error, each spaced
        // by its own top padding.
        Column(Modifier.padding(24.dp)) {
            Text(title, color = NibiColors.TextPrimary, style = MaterialTheme.typography.titleLarge)
            if (message != null) {
                Text(
                    message,
                    modifier = Modifier.padding(top = 8.dp),
                    color = NibiColors.TextSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Extra content goes after the message and before the error, so an error stays next to
            // the buttons.
            extraContent?.invoke()
            // The error line is added only when errorText is non-null.
            if (errorText != null) {
                Text(
                    errorText,
                    modifier = Modifier.padding(top = 12.dp),
                    color = NibiColors.Danger,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The two buttons share the width equally through weight(1f), with a 12dp gap.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Cancel is disabled while the confirm action runs, matching the dialog's blocked
                // dismissal.
                NibiSecondaryButton(
                    dismissLabel,
                    onDismiss,
                    Modifier.weight(1f),
                    enabled = !isWorking,
                )
                // Destructive confirms use the danger button; both confirm buttons receive
                // confirmEnabled and isLoading.
                if (destructive) {
                    NibiDangerButton(
                        confirmLabel,
                        onConfirm,
                        Modifier.weight(1f),
                        enabled = confirmEnabled,
                        isLoading = isWorking,
                    )
                } else {
                    // The primary confirm shows a spinner and refuses taps while isWorking is
                    // true.
                    NibiPrimaryButton(
                        confirmLabel,
                        onConfirm,
                        Modifier.weight(1f),
                        enabled = confirmEnabled,
                        isLoading = isWorking,
                    )
                }
            }
        }
    }
}

/**
 * Modal wrapper around NibiConfirmCard; the same isWorking flag drives the spinner, the disabled
 * cancel and blocked dismissal.
 */
@Composable
fun NibiConfirmDialog(
    title: String,
    message: String?,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    confirmEnabled: Boolean = true,
    destructive: Boolean = false,
    isWorking: Boolean = false,
    errorText: String? = null,
    dismissLabel: String = stringResource(R.string.common_cancel),
    extraContent: (@Composable () -> Unit)? = null,
) {
    // With usePlatformDefaultWidth off, the card's width is set by its own fillMaxWidth and 24dp
    // side padding rather than the platform's dialog width.
    Dialog(
        // Dismissal is blocked while the confirm action is running.
        onDismissRequest = { if (!isWorking) onDismiss() },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Arguments are passed by position and must stay in NibiConfirmCard's parameter order; the
        // modifier slot sits between onDismiss and confirmEnabled.
        NibiConfirmCard(
            title,
            message,
            confirmLabel,
            onConfirm,
            onDismiss,
            Modifier.padding(horizontal = 24.dp),
            confirmEnabled,
            destructive,
            isWorking,
            errorText,
            dismissLabel,
            extraContent,
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Opening picture
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun OpeningPictureLayer(
    handoff: OpeningPicture.Handoff,
    bounds: Rect,
    modifier: Modifier = Modifier,
) {
    // Window rectangles are in the same coordinate space as bounds; the drawn position is
    // translated into this layer's space further down.
    val destinationWindow = handoff.destinationWindow
    val currentWindow = handoff.currentWindow
    val returning = handoff.returning
    val committed = handoff.committed
    // progress is a local copy, adjusted below for the return and settle animations before it sets
    // the corner radius.
    var progress = handoff.progress
    // With no destination window the picture moves toward currentWindow, i.e. it stays where the
    // live gesture put it.
    val target = destinationWindow ?: currentWindow
    // Keyed by handoff.id, so each new handoff gets fresh settle and return animations starting
    // from 0.
    val settleProgress = remember(handoff.id) { Animatable(0f) }
    val returnProgress = remember(handoff.id) { Animatable(0f) }
    // Return wins over settle when both flags are set; each runs for 260ms from whatever value its
    // Animatable already holds.
    LaunchedEffect(handoff.id, committed, destinationWindow, returning) {
        if (handoff.returning) {
            returnProgress.animateTo(1f, tween(260))
        } else if (handoff.committed) {
            settleProgress.animateTo(1f, tween(260))
        }
    }
    // onSettled runs as soon as committed is true, alongside the settle animation rather than
    // after it finishes.
    LaunchedEffect(handoff.id, committed) {
        if (handoff.committed) handoff.onSettled()
    }
    val density = LocalDensity.current
    // Base position: progress 0 is currentWindow and 1 is the target.
    var window = lerp(currentWindow, target, progress)
    // Returning slides from returnSourceWindow, or currentWindow, back to sourceWindow; committing
    // slides from settleSourceWindow, or the base position, to the target.
    if (returning) {
        window = lerp(
            handoff.returnSourceWindow ?: currentWindow,
            handoff.sourceWindow,
            returnProgress.value,
        )
    } else if (committed) {
        window = lerp(handoff.settleSourceWindow ?: window, target, settleProgress.value)
    }
    // Return shrinks progress toward 0 and settle pushes it toward 1, e.g. progress 0.4 with
    // settle at 0.5 gives 0.4 + 0.5 × 0.6 = 0.7.
    if (returning) {
        progress *= 1f - returnProgress.value
    } else if (committed) {
        progress += settleProgress.value * (1f - progress)
    }
    // Subtracting the bounds' origin turns the window into coordinates relative to this layer,
    // which the offset and size below expect.
    val local = window.translate(-bounds.left, -bounds.top)
    val image = handoff.image
    // With no image the layer draws nothing, though the animations and onSettled still run.
    if (image != null) {
        // Corner radius shrinks as progress grows: 18dp at 0, 5.4dp at 0.7, square at 1.
        Box(
            modifier
                .offset { IntOffset(local.left.roundToInt(), local.top.roundToInt()) }
                .size(with(density) { DpSize(local.width.toDp(), local.height.toDp()) })
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                .clip(RoundedCornerShape(((1f - progress) * 18f).dp)),
        ) {
            // The image gets the same size as its clip box and is cropped to fill it, so any
            // aspect ratio fills the rounded window.
            Image(
                image,
                contentDescription = null,
                modifier = Modifier.size(with(density) { DpSize(local.width.toDp(), local.height.toDp()) }),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Images and icons
// ─────────────────────────────────────────────────────────────────────────────

/** Decodes [path] with the largest power-of-two sample size that keeps the longest side at or above [maxPx]. */
fun decodeLocal(maxPx: Int, path: String): ImageBitmap? = runCatching {
    // The first pass reads only the dimensions, without allocating pixels, so the sample size can
    // be chosen before the real decode.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    val longest = maxOf(bounds.outWidth, bounds.outHeight)
    // A file that yields no positive dimension decodes to null; any exception in either pass also
    // gives null through getOrNull.
    if (longest <= 0) return@runCatching null
    var sample = 1
    // Example: a 4000px side with maxPx 1024 stops at sample 2, since 4000 / 4 = 1000 is below
    // 1024, so the image decodes at about 2000px.
    while (longest / (sample * 2) >= maxPx) {
        sample *= 2
    }
    // The second pass decodes for real at that sample size; a null result stays null instead of
    // wrapping.
    val options = BitmapFactory.Options().apply { inSampleSize = sample }
    BitmapFactory.decodeFile(path, options)?.asImageBitmap()
}.getOrNull()

/** Builds a 24dp outline icon from SVG path strings with round caps and joins. */
fun outline(name: String, vararg paths: String): ImageVector {
    // The 24×24 viewport matches the 24dp size, so the path coordinates map one-to-one onto dp.
    val builder = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
    for (path in paths) {
        // Each string is parsed as SVG path data and stroked, not filled; the black stroke is
        // normally replaced by the Icon's tint.
        builder.addPath(
            addPathNodes(path),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 1.75f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        )
    }
    // build() fixes the vector; adding more paths needs a new builder.
    return builder.build()
}

/**
 * Returns a downsampled bitmap for a local file path, decoded on Dispatchers.IO and shared through
 * DecodedLocalImages.cache; a null path gives null.
 */
@Composable
fun rememberLocalImage(path: String?, maxPx: Int = 1024): ImageBitmap? {
    // The File object is kept per path, but its length and modification time are read again on
    // every composition, so a rewrite of the file is noticed.
    val file = remember(path) { path?.let { File(it) } }
    val length = file?.length()
    val lastModified = file?.lastModified()
    // The key changes whenever the file is replaced or rewritten.
    val key = remember(path, maxPx, length, lastModified) {
        path?.let {
            val source = File(it)
            "$it|$maxPx|${source.length()}|${source.lastModified()}"
        }
    }
    // A cache hit is shown at once as the initial value; the producer below still decodes the file
    // again for that key and refreshes the entry.
    val cached = key?.let { synchronized(DecodedLocalImages.cache) { DecodedLocalImages.cache.get(it) } }
    // produceState restarts whenever the key changes, e.g. after the file is rewritten or maxPx
    // changes, cancelling any decode still running.
    return produceState(initialValue = cached, key) {
        // With no path the value is cleared instead of holding a previous file's bitmap.
        if (key == null) {
            value = null
            return@produceState
        }
        // The key is rebuilt into its parts from the right, so a path containing '|' survives: the
        // last three fields are maxPx, length and time.
        val fields = key.split('|')
        val source = fields.dropLast(3).joinToString("|")
        val size = fields[fields.size - 3].toInt()
        // Decoding runs on the IO dispatcher so file reads and bitmap allocation stay off the main
        // thread.
        val decoded = withContext(Dispatchers.IO) { decodeLocal(size, source) }
        // Failed decodes aren't cached, so a later key for the same file tries again.
        if (decoded != null) {
            synchronized(DecodedLocalImages.cache) { DecodedLocalImages.cache.put(key, decoded) }
        }
        // A failed decode sets the value to null, replacing any cached bitmap shown before.
        value = decoded
    }.value
}
