package app.pritanix.feature.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.net.Uri
import android.graphics.Color as AndroidColor

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.coerceIn
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.AppWidgetId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.provideContent
import androidx.glance.GlanceId
import androidx.glance.currentState
import androidx.datastore.preferences.core.Preferences
import app.pritanix.domain.widget.WidgetContent
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

import app.pritanix.domain.conversation.Sprout
import app.pritanix.domain.conversation.Streak
import app.pritanix.staging.R

import java.io.File

/**
 * Chooses the widget's whole layout from the display state. A stored setup error replaces the
 * "setting up" text in the SettingUp and degraded cases, but it is ignored for Unconfigured and
 * for a drawing that loads.
 */
@Composable
fun WidgetBody(
    display: WidgetDisplay,
    setupError: String?,
    appWidgetId: Int?,
) {
    val context = LocalContext.current
    val settingUp = context.getString(R.string.widget_setting_up)
    // Maps the raw error string to a localized message. "Offline" and "No longer available" get
    // their own strings, any other non-null value gets the generic unavailable string, and a null
    // error leaves errorText null.
    val errorText = setupError?.let {
        context.getString(
            when (it) {
                "Offline" -> R.string.widget_offline
                "No longer available" -> R.string.widget_gone
                else -> R.string.widget_unavailable
            },
        )
    }

    when (display) {
        // When appWidgetId is null the action is null, so Surface adds no click handler and the
        // card cannot be tapped. The same holds for the SettingUp branch below.
        WidgetDisplay.Unconfigured -> MascotCard(
            image = R.drawable.nibi_mascot_hey,
            text = context.getString(R.string.widget_configure),
            action = appWidgetId?.let { id ->
                actionStartActivity(
                    Intent(context, WidgetConfigurationActivity::class.java)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
                )
            },
        )

        is WidgetDisplay.SettingUp -> MascotCard(
            image = R.drawable.nibi_mascot_writing,
            text = errorText ?: settingUp,
            action = appWidgetId?.let { id ->
                actionStartActivity(
                    Intent(context, WidgetConfigurationActivity::class.java)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
                )
            },
        )

        is WidgetDisplay.Ready -> {
            val content = display.content
            val previewPath = content.previewPath
            // Produces null when there is no path, when the path is not a regular file, or when
            // decoding fails. Any of these sends control to the mascot branches below.
            val bitmap = previewPath
                ?.let { File(it) }
                ?.takeIf { it.isFile }
                ?.let { file ->
                    val options = BitmapFactory.Options()
                    // Read the bounds first to pick a power-of-two sample size
                    // that keeps both sides within 512 px.
                    val bounds = BitmapFactory.Options()
                    bounds.inJustDecodeBounds = true
                    // With inJustDecodeBounds set, this call only fills outWidth and outHeight and
                    // returns no bitmap. The result is deliberately discarded.
                    BitmapFactory.decodeFile(file.path, bounds)
                    var sampleSize = 1
                    // For example, bounds of 2000x1500 try 1 (2000 > 512), then 2 (1000 > 512),
                    // then 4 (500 and 375), and stop with a sample size of 4. Bounds that are
                    // already within 512 keep a sample size of 1.
                    while (bounds.outWidth / sampleSize > 512 || bounds.outHeight / sampleSize > 512) {
                        sampleSize *= 2
                    }
                    options.inSampleSize = sampleSize
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888
                    // Decoding errors are swallowed into null rather than failing the widget's
                    // composition.
                    runCatching { BitmapFactory.decodeFile(previewPath, options) }.getOrNull()
                }
            if (bitmap != null) {
                val canvasSize = LocalSize.current
                // Takes the smaller of the two size-to-bitmap ratios, so the drawing's footprint
                // is limited by whichever side fits tighter. drawingLeft and drawingTop below are
                // half of the space that footprint leaves on each axis.
                val scale = minOf(
                    canvasSize.width / bitmap.width,
                    canvasSize.height / bitmap.height,
                )
                val drawingLeft = (canvasSize.width - bitmap.width * scale) / 2
                val drawingTop = (canvasSize.height - scale * bitmap.height) / 2

                Box(modifier = GlanceModifier.fillMaxSize()) {
                    val width = canvasSize.width
                    val height = canvasSize.height
                    // Re-render the drawing at 720 px on the long side, letterboxed
                    // to the widget's aspect ratio.
                    val image = if (width.value <= 0f || height.value <= 0f) {
                        bitmap
                    } else {
                        // The factor maps dp to output pixels so the long side becomes 720. For
                        // example, a 300x200 dp widget gives a factor of 2.4 and a 720x480 output.
                        // The 16 dp corner radius then becomes 38.4 px.
                        val factor = 720f / maxOf(width.value, height.value)
                        val pixelWidth = (width.value * factor).toInt().coerceAtLeast(1)
                        val pixelHeight = (height.value * factor).toInt().coerceAtLeast(1)
                        val cornerRadius = factor * 16f
                        val output = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(output)
                        // Fits the bitmap inside the output without distortion. For a 500x375
                        // drawing in 720x480, fit = min(1.44, 1.28) = 1.28. The drawing becomes
                        // 640x480, so left = 40, top = 0, and the rect runs from 40,0 to 680,480.
                        val fit = minOf(
                            pixelWidth.toFloat() / bitmap.width,
                            pixelHeight.toFloat() / bitmap.height,
                        )
                        val left = (pixelWidth - bitmap.width * fit) / 2f
                        val top = (pixelHeight - bitmap.height * fit) / 2f
                        // Using pixelWidth - left and pixelHeight - top keeps the rect centred
                        // because the margins are equal on both sides.
                        val rect = RectF(left, top, pixelWidth - left, pixelHeight - top)
                        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                        paint.isFilterBitmap = true
                        // hasAlpha short-circuits the check for bitmaps without an alpha channel.
                        // Otherwise every pixel is copied and scanned, and any alpha below 255
                        // marks the drawing as translucent.
                        val translucent = bitmap.hasAlpha() && run {
                            val pixels = IntArray(bitmap.width * bitmap.height)
                            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                            pixels.any { AndroidColor.alpha(it) < 255 }
                        }
                        // Opaque drawings are clipped to rounded corners; translucent
                        // ones are drawn as they are.
                        if (!translucent) {
                            // First paints an opaque rounded-rect mask over the drawing's rect.
                            // SRC_IN then keeps the bitmap's pixels only where that mask exists,
                            // which rounds the corners.
                            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
                            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                        }
                        // A null source rect draws the whole bitmap scaled into rect. The paint's
                        // bitmap filtering smooths that scaling.
                        canvas.drawBitmap(bitmap, null, rect, paint)
                        output
                    }
                    // FillBounds stretches the image to the widget. The re-rendered output already
                    // has the widget's aspect ratio, but the raw bitmap used when the size is zero
                    // does not.
                    Image(
                        provider = ImageProvider(image),
                        contentDescription = context.getString(R.string.widget_latest_drawing),
                        modifier = GlanceModifier.fillMaxSize()
                            .clickable(openAction(content.conversationId, content.noteId)),
                        contentScale = ContentScale.FillBounds,
                    )
                    // The pill is drawn in the same Box after the image, so it sits on top of it.
                    // The padding shifts it to the top-left corner of the drawing's footprint.
                    content.streak?.let { streak ->
                        // Inset the pill to the area the drawing actually covers.
                        Box(modifier = GlanceModifier.padding(horizontal = drawingLeft, vertical = drawingTop)) {
                            StreakPill(streak, rest = true)
                        }
                    }
                }
            } else if (content.noteId == null && setupError == null) {
                // No saved drawing and no error → the empty state.
                MascotCard(
                    image = R.drawable.nibi_mascot_writing,
                    text = context.getString(R.string.widget_no_notes),
                    action = actionStartActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("nibi://widget/${content.conversationId}?start=new"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
                    ),
                )
            } else {
                // Degraded: no readable drawing, but a note is referenced or an error is pending.
                MascotCard(
                    image = R.drawable.nibi_mascot_writing,
                    text = errorText ?: settingUp,
                    action = openAction(content.conversationId, content.noteId),
                )
            }
        }
    }
}

/** Mascot image above a line of text; the whole card is the action. */
@Composable
fun MascotCard(
    image: Int,
    text: String,
    action: Action?,
) {
    // The mascot takes 55% of the widget's shorter side, clamped to 40–160 dp. For example,
    // 200x110 dp gives 60.5 dp, and 400x300 dp would give 165 dp, which is capped at 160.
    val size = LocalSize.current
    val imageSize = (min(size.width, size.height) * 0.55f).coerceIn(40.dp, 160.dp)
    Surface(action = action) {
        Image(
            provider = ImageProvider(image),
            contentDescription = null,
            modifier = GlanceModifier
                .width(imageSize)
                .height(imageSize),
            contentScale = ContentScale.Fit,
        )
        // Limiting the text to one line keeps the card's height predictable under the image.
        Line(text, GlanceModifier.padding(top = 13.dp), maxLines = 1)
    }
}

/**
 * Full-size background surface with padding, centring its content;
 * clickable when an action is given.
 */
@Composable
fun Surface(
    action: Action?,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The order matters: the background fills the full size, and the padding then insets only the
    // content.
    var modifier: GlanceModifier = GlanceModifier
        .fillMaxSize()
        .background(ImageProvider(R.drawable.widget_surface))
        .padding(12.dp)
    // The click handler is added only when an action exists, so a null action leaves the surface
    // inert.
    if (action != null) modifier = modifier.clickable(action)
    Column(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content,
    )
}

/**
 * Single centred white text line. fillMaxWidth is appended to the caller's modifier so the
 * centring spans the available width.
 */
@Composable
fun Line(
    text: String,
    modifier: GlanceModifier,
    maxLines: Int,
) {
    Text(
        text = text,
        modifier = modifier.fillMaxWidth(),
        style = TextStyle(
            color = ColorProvider(Color.White),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        ),
        maxLines = maxLines,
    )
}

/**
 * Shows the streak's sprout stage icon next to its day count. It renders nothing when the streak
 * reports no stage for the current time.
 */
@Composable
fun StreakPill(streak: Streak, rest: Boolean) {
    val context = LocalContext.current
    // Streak.sprout receives the current wall-clock time and the rest flag. A null result returns
    // early, so no pill or padding is drawn.
    val stage = streak.sprout(System.currentTimeMillis(), rest) ?: return
    val drawable = when (stage) {
        Sprout.SPROUT -> R.drawable.streak_sprout
        Sprout.LEAFY -> R.drawable.streak_leafy
        Sprout.BLOOM -> R.drawable.streak_bloom
        Sprout.ROSEBUD -> R.drawable.streak_rosebud
        Sprout.ROSE -> R.drawable.streak_rose
        Sprout.PEONY -> R.drawable.streak_peony
        Sprout.SUNFLOWER -> R.drawable.streak_sunflower
        Sprout.TREE -> R.drawable.streak_tree
        Sprout.OAK -> R.drawable.streak_oak
        Sprout.WILTING -> R.drawable.streak_wilting
        Sprout.LAPSED -> R.drawable.streak_lapsed
    }
    // The 8 dp padding keeps the pill off the drawing's edge. The fixed 24 dp row height keeps the
    // icon and text vertically centred together.
    Box(modifier = GlanceModifier.padding(8.dp)) {
        Row(
            modifier = GlanceModifier
                .height(24.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                provider = ImageProvider(drawable),
                contentDescription = null,
                modifier = GlanceModifier.width(22.dp).height(18.dp).padding(end = 8.dp),
                contentScale = ContentScale.Fit,
            )
            // Joins the numeric day count with a localized suffix, separated by a space.
            Text(
                text = "${streak.days} ${context.getString(R.string.widget_streak_days)}",
                style = TextStyle(
                    color = ColorProvider(Color.White),
                    fontSize = TextUnit(12f, TextUnitType.Sp),
                    fontWeight = FontWeight.Medium,
                ),
                maxLines = 1,
            )
        }
    }
}

fun openAction(conversationId: String, noteId: String?) =
    actionStartActivity(
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse("nibi://widget/$conversationId" + if (noteId != null) "?noteId=$noteId" else ""),
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
    )

private val DoodleWidgetColor = Color(0xFFA6D96A)

/**
 * Reads the stored conversation id for a widget outside composition, from the same preferences
 * store provideGlance uses. It returns null when the widget has never been configured.
 */
suspend fun conversationIdFor(
    context: Context,
    id: AppWidgetId,
): String? = getAppWidgetState(context, PreferencesGlanceStateDefinition, id)[WidgetKeys.conversationId]

/**
 * The home-screen widget: a conversation's latest drawing and streak, read from the widget's
 * stored preferences. No conversation id shows Unconfigured, an id without updatedAt SettingUp,
 * and an id with updatedAt the stored content.
 */
class DoodleWidget : GlanceAppWidget() {
    /**
     * Preferences-backed state lets currentState<Preferences>() and getAppWidgetState read the
     * keys under WidgetKeys.
     */
    override val stateDefinition = PreferencesGlanceStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // May be null; it is passed to WidgetBody unchanged.
        val widgetId = (id as? AppWidgetId)?.appWidgetId
        // The content block re-runs whenever the stored preferences change, so each render derives
        // its display afresh from the current values.
        provideContent {
            val preferences = currentState<Preferences>()
            val conversationId = preferences[WidgetKeys.conversationId]
            val updatedAt = preferences[WidgetKeys.updatedAt]
            val display = when {
                conversationId == null -> WidgetDisplay.Unconfigured
                updatedAt == null -> WidgetDisplay.SettingUp(conversationId)
                else -> {
                    // A streak needs streakDays: with streakEndsAt it is Active, otherwise with
                    // streakRepairableUntil it is Lapsed, and with neither it stays null.
                    val streakDays = preferences[WidgetKeys.streakDays]
                    val endsAt = preferences[WidgetKeys.streakEndsAt]
                    val repairableUntil = preferences[WidgetKeys.streakRepairableUntil]
                    val streak: Streak? = when {
                        streakDays == null -> null
                        endsAt != null -> Streak.Active(streakDays, endsAt, preferences[WidgetKeys.streakYourTurn] == true)
                        repairableUntil != null -> Streak.Lapsed(streakDays, repairableUntil)
                        else -> null
                    }
                    WidgetDisplay.Ready(
                        WidgetContent(
                            conversationId, preferences[WidgetKeys.title] ?: "", preferences[WidgetKeys.noteId],
                            preferences[WidgetKeys.previewPath], updatedAt, null, false, streak,
                            preferences[WidgetKeys.streakPartner] == true,
                        ),
                    )
                }
            }
            // The error is read separately from the display state, so it can override the
            // setting-up text even when content is ready.
            WidgetBody(display, preferences[WidgetKeys.error], widgetId)
        }
    }
}

/** The widget's broadcast receiver, named in the manifest. */
class DoodleWidgetReceiver : GlanceAppWidgetReceiver() {
    /**
     * The receiver delegates every update broadcast to this single widget instance.
     */
    override val glanceAppWidget: GlanceAppWidget = DoodleWidget()
}
