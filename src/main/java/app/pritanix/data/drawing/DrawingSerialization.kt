package app.pritanix.data.drawing

import app.pritanix.domain.drawing.BrushRecipe
import app.pritanix.domain.drawing.ClearedContribution
import app.pritanix.domain.drawing.DraftEdit
import app.pritanix.domain.drawing.DrawingDraft
import app.pritanix.domain.drawing.EditKind
import app.pritanix.domain.drawing.FrameStyle
import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.PlacedShape
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.ShapeKind
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.StrokePoints
import app.pritanix.domain.drawing.StyleEdit
import app.pritanix.domain.drawing.TextFont
import app.pritanix.domain.drawing.Tool
import app.pritanix.domain.drawing.WrittenText
import app.pritanix.domain.drawing.id
import app.pritanix.domain.photo.CanvasBackground
import app.pritanix.domain.photo.CanvasPhoto

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64

import kotlinx.serialization.json.Json

val base64Encoder: Base64.Encoder = Base64.getEncoder()
/**
 * Decoding input that is not valid Base64 throws IllegalArgumentException, which the stroke and
 * fill readers below do not catch themselves.
 */
val base64Decoder: Base64.Decoder = Base64.getDecoder()

/**
 * ignoreUnknownKeys makes decoding skip JSON keys the DTOs do not declare; encodeDefaults writes
 * properties even when they equal their default values.
 */
val draftJson: Json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

fun toEnvelope(draft: DrawingDraft): DraftEnvelopeDto {
    val cleared = draft.cleared
    with(draft.background) {
        return DraftEnvelopeDto(
            aspectWidth = aspectRatio.width, aspectHeight = aspectRatio.height,
            background = (this as? CanvasBackground.Photo)?.photo?.let {
                BackgroundDto(
                    photoId = it.photoId, widthPx = it.widthPx, heightPx = it.heightPx, isPaper = it.isPaper,
                )
            },
            backgroundColour = (this as? CanvasBackground.Colour)?.argb,
            pending = draft.pending.map { it.toDto() },
            committed = draft.committed.map { it.toDto() },
            liveSessionId = draft.liveSessionId, roomId = draft.roomId,
            pendingStickers = draft.pendingStickers.map { it.toDto() },
            pendingFills = draft.pendingFills.map { it.toDto() },
            committedStickers = draft.committedStickers.map { it.toDto() },
            committedFills = draft.committedFills.map { it.toDto() },
            pendingStyles = draft.pendingStyles.map {
                StyleDto(it.colorArgb, it.editId, it.authorUserId, it.authorDeviceId, it.targetId)
            },
            committedStyles = draft.committedStyles.map {
                StyleDto(it.colorArgb, it.editId, it.authorUserId, it.authorDeviceId, it.targetId)
            },
            editOrder = draft.editOrder.map { it.name },
            clearedStrokes = cleared?.strokes?.map { it.toDto() } ?: emptyList(),
            clearedStickers = cleared?.stickers?.map { it.toDto() } ?: emptyList(),
            clearedFills = cleared?.fills?.map { it.toDto() } ?: emptyList(),
            clearedStyles = cleared?.styles?.map {
                StyleDto(it.colorArgb, it.editId, it.authorUserId, it.authorDeviceId, it.targetId)
            } ?: emptyList(),
            clearedOrder = cleared?.order?.map { it.name } ?: emptyList(),
            clearedLiveSessionId = cleared?.liveSessionId,
            clearedRoomId = cleared?.roomId,
            undoLog = draft.undoLog.map { it.toDto() },
            dismissed = draft.dismissed.sorted(),
            sealed = draft.sealed.sorted(),
        )
    }
}

/**
 * Returns null when version is above 9. Fills and style edits that fail to build are dropped, but
 * unreadable stroke points or Base64 throw out of this function.
 */
fun DraftEnvelopeDto.toDomain(): DrawingDraft? {
    val clearedStrokes = clearedStrokes
    val clearedStickers = clearedStickers
    val clearedFills = clearedFills
    val clearedStyles = clearedStyles
    // Drafts written by a newer format version are not read.
    if (version > 9) return null
    val pendingInk = pending.map { it.toDomain() }
    val pendingImages = pendingStickers.map { it.toDomain() }
    // mapNotNull drops fills whose RegionFill construction threw, so these lists can be shorter
    // than on disk.
    val committedRegionFills = committedFills.mapNotNull { it.toDomain() }
    val pendingRegionFills = pendingFills.mapNotNull { it.toDomain() }
    val pendingStyleEdits = pendingStyles.mapNotNull { it.toDomain() }
    // Precedence is photo, then colour, then Blank, so a photo wins if both fields are present.
    val canvasBackground: CanvasBackground = background?.let {
        CanvasBackground.Photo(CanvasPhoto(it.photoId, it.widthPx, it.heightPx, it.isPaper))
    } ?: backgroundColour?.let { CanvasBackground.Colour(it) } ?: CanvasBackground.Blank
    val committedInk = committed.map { it.toDomain() }
    val committedImages = committedStickers.map { it.toDomain() }
    val committedStyleEdits = committedStyles.mapNotNull { it.toDomain() }
    // Names matching no EditKind are skipped, so the order can be shorter than the stored list.
    val kinds = editOrder.mapNotNull { name -> EditKind.entries.firstOrNull { it.name == name } }
    // Cleared is null only when all four cleared mark lists are empty; for example, a stored
    // clearedOrder with no cleared marks yields no contribution at all.
    val cleared = if (clearedStrokes.isEmpty() && clearedStickers.isEmpty() &&
        clearedFills.isEmpty() && clearedStyles.isEmpty()
    ) {
        null
    } else {
        ClearedContribution(
            clearedStrokes.map { it.toDomain() },
            clearedStickers.map { it.toDomain() },
            clearedOrder.mapNotNull { name -> EditKind.entries.firstOrNull { it.name == name } },
            clearedLiveSessionId,
            clearedRoomId,
            clearedFills.mapNotNull { it.toDomain() },
            clearedStyles.mapNotNull { it.toDomain() },
        )
    }
    // Erased edits carry their removed marks, so they are rebuilt first and keyed by their wire form.
    val erasedEdits: Map<DraftEditDto, DraftEdit.Erased> = undoLog.withNested().mapNotNull { edit ->
        if (edit.type != "ERASED") {
            null
        } else {
            // Strokes, stickers and fills are merged back into one list ordered by their original
            // index; fills that fail to build are left out.
            val removed = (
                edit.erasedStrokes.map { IndexedValue<Mark>(it.index, Mark.Ink(it.stroke.toDomain())) } +
                    edit.erasedStickers.map { IndexedValue<Mark>(it.index, Mark.Image(it.sticker.toDomain())) } +
                    edit.erasedFills.mapNotNull { erased ->
                        erased.fill.toDomain()?.let { IndexedValue<Mark>(erased.index, Mark.Fill(it)) }
                    }
                ).sortedBy { it.index }
            edit to DraftEdit.Erased(removed, edit.liveSessionId, edit.roomId, edit.dismissed.toSet())
        }
    }.toMap()
    // This pool holds the pending marks plus marks removed by erase edits; ADDED and CHANGED
    // entries can only resolve to marks found here.
    val marks: List<Mark> = pendingInk.map { Mark.Ink(it) } +
        pendingImages.map { Mark.Image(it) } +
        pendingRegionFills.map { Mark.Fill(it) } +
        pendingStyleEdits.map { Mark.Restyle(it) } +
        erasedEdits.values.flatMap { erased -> erased.removed.map { it.value } }
    // associateBy keeps the last mark for a duplicate id, so an erased mark sharing an id with a
    // pending stroke replaces it in the lookup.
    val marksById = marks.associateBy { it.id }

    // Recursive decoder for one entry; it returns null whenever the entry's marks cannot be
    // resolved.
    fun decode(edit: DraftEditDto): DraftEdit? {
        val markId = edit.markId
        return when (edit.type) {
            "ADDED" -> markId?.let { marksById[it] }?.let { DraftEdit.Added(it) }
            "GROUPED" -> edit.grouped.mapNotNull { decode(it) }
                .takeIf { it.isNotEmpty() }
                ?.let { DraftEdit.Grouped(it) }
            "CHANGED" -> {
                val after = markId?.let { marksById[it] }
                // The before mark is the first non-null of sticker, stroke or fill; a restyle is
                // never written as before, so such a CHANGED entry decodes to null.
                val before: Mark? = edit.changedFrom?.let { Mark.Image(it.toDomain()) }
                    ?: edit.changedFromStroke?.let { Mark.Ink(it.toDomain()) }
                    ?: edit.changedFromFill?.let { fill -> fill.toDomain()?.let { Mark.Fill(it) } }
                if (after != null && before != null) DraftEdit.Changed(before, after) else null
            }
            "ERASED" -> erasedEdits[edit]
            else -> null
        }
    }

    // Only top-level entries are decoded here; nested ones are reached through GROUPED, and
    // unresolved entries vanish from the log.
    val edits = undoLog.mapNotNull { decode(it) }
    return DrawingDraft(
        background = canvasBackground,
        liveSessionId = liveSessionId,
        roomId = roomId,
        committed = committedInk,
        pending = pendingInk,
        committedStickers = committedImages,
        pendingStickers = pendingImages,
        committedFills = committedRegionFills,
        pendingFills = pendingRegionFills,
        committedStyles = committedStyleEdits,
        pendingStyles = pendingStyleEdits,
        editOrder = kinds,
        undoLog = edits,
        cleared = cleared,
        dismissed = dismissed.toSet(),
        sealed = sealed.toSet(),
    )
}

/** Lists each entry followed by the entries nested in its group, at every depth. */
private fun List<DraftEditDto>.withNested(): List<DraftEditDto> =
    flatMap { listOf(it) + it.grouped.withNested() }

fun DraftEdit.toDto(): DraftEditDto = when (this) {
    is DraftEdit.Added -> DraftEditDto(type = "ADDED", markId = mark.id)
    is DraftEdit.Erased -> DraftEditDto(
        type = "ERASED",
        erasedStrokes = removed.mapNotNull { (index, mark) ->
            (mark as? Mark.Ink)?.let { ErasedStrokeDto(index, it.stroke.toDto()) }
        },
        erasedStickers = removed.mapNotNull { (index, mark) ->
            (mark as? Mark.Image)?.let { ErasedStickerDto(index, it.sticker.toDto()) }
        },
        erasedFills = removed.mapNotNull { (index, mark) ->
            (mark as? Mark.Fill)?.let { ErasedFillDto(index, it.fill.toDto()) }
        },
        liveSessionId = liveSessionId,
        roomId = roomId,
        dismissed = dismissed.sorted(),
    )
    is DraftEdit.Changed -> DraftEditDto(
        type = "CHANGED",
        markId = after.id,
        changedFrom = (before as? Mark.Image)?.sticker?.toDto(),
        changedFromStroke = (before as? Mark.Ink)?.stroke?.toDto(),
        changedFromFill = (before as? Mark.Fill)?.fill?.toDto(),
    )
    is DraftEdit.Grouped -> DraftEditDto(type = "GROUPED", grouped = edits.map { it.toDto() })
}

fun StrokeDto.toDomain(): Stroke {
    val strokeId = strokeId
    val authorUserId = authorUserId
    val authorDeviceId = authorDeviceId
    // An unknown tool name falls back to BRUSH instead of failing.
    val tool = runCatching { Tool.valueOf(tool) }.getOrDefault(Tool.BRUSH)
    val colorArgb = colorArgb
    val width = width
    val points = packedPoints?.let {
        // Packed points take precedence; an unpack failure throws IllegalStateException rather
        // than falling back to the other fields.
        StrokePoints.unpack(base64Decoder.decode(it)) ?: error("Unreadable packed points")
    } ?: rawPoints?.let { encoded ->
        val decoded = base64Decoder.decode(encoded)
        decoded.decodeRawPoints() ?: error("Unreadable raw points")
    } ?: points.map { NormalizedPoint(it.x, it.y, it.pressure, it.t) }
    // Stored versions below 1 are raised to 1, e.g. 0 becomes 1.
    val brushVersion = brushVersion.coerceAtLeast(1)
    val glitterColors = glitterColors
    val brushRecipe = brushRecipe?.let {
        BrushRecipe(
            it.id,
            it.version,
            runCatching { Tool.valueOf(it.baseTool) }.getOrDefault(Tool.BRUSH),
            it.baseVersion,
            it.parameters,
        )
    }
    return Stroke(
        strokeId = strokeId,
        authorUserId = authorUserId,
        authorDeviceId = authorDeviceId,
        tool = tool,
        colorArgb = colorArgb,
        width = width,
        points = points,
        brushVersion = brushVersion,
        glitterColors = glitterColors,
        brushRecipe = brushRecipe,
    )
}

/**
 * Raw point layout, little-endian: point count, flags (bit 0 pressure, bit 1 time),
 * then per point x, y and the optional pressure float and time int.
 */
private fun ByteArray.decodeRawPoints(): List<NormalizedPoint>? {
    // Fewer than 8 bytes cannot hold the count and flags header.
    if (size < 8) return null
    val wire = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)
    val count = wire.int
    val flags = wire.int
    // Accepts only 1 to 100000 points and flag values 0 to 3, so unknown flag bits are rejected.
    if (count !in 1..100_000 || flags < 0 || flags >= 4) return null
    val hasPressure = flags and 1 != 0
    val hasTime = flags and 2 != 0
    // Each point takes 8 bytes plus 4 per optional field; with pressure and time, 10 points need
    // (8 + 4 + 4) * 10 + 8 = 168 bytes. The exact match also rejects trailing bytes.
    if (size != (8 + (if (hasPressure) 4 else 0) + (if (hasTime) 4 else 0)) * count + 8) return null
    // Fields are read in the same order encodeRawPoints writes them: x, y, then pressure, then
    // time.
    return List(count) {
        NormalizedPoint(
            wire.float,
            wire.float,
            if (hasPressure) wire.float else null,
            if (hasTime) wire.int else null,
        )
    }
}

/** Writes the raw point layout read by [decodeRawPoints]; null when the points mix optional fields. */
private fun List<NormalizedPoint>.encodeRawPoints(): ByteArray? {
    // An empty list yields null, so Stroke.toDto falls back to the plain point list.
    val first = firstOrNull() ?: return null
    val hasPressure = first.pressure != null
    val hasTime = first.timeOffsetMillis != null
    // Every point must have the same optional fields as the first, because the flags describe all
    // points at once.
    if (!all { (it.pressure != null) == hasPressure && (it.timeOffsetMillis != null) == hasTime }) return null
    val buffer = ByteBuffer.allocate((8 + (if (hasPressure) 4 else 0) + (if (hasTime) 4 else 0)) * size + 8)
        .order(ByteOrder.LITTLE_ENDIAN)
    buffer.putInt(size)
    // Bit 0 marks pressure and bit 1 marks time, matching the flag checks in decodeRawPoints.
    buffer.putInt((if (hasTime) 2 else 0) or (if (hasPressure) 1 else 0))
    for (point in this) {
        buffer.putFloat(point.x)
        buffer.putFloat(point.y)
        // The non-null assertions cannot fail because the all-check above matched every point to
        // the first one.
        if (hasPressure) buffer.putFloat(point.pressure!!)
        if (hasTime) buffer.putInt(point.timeOffsetMillis!!)
    }
    return buffer.array()
}

/**
 * The center is rebuilt without pressure or time, since stickers store only x and y.
 */
fun StickerDto.toDomain(): Sticker = Sticker(
    stickerId = stickerId,
    authorUserId = authorUserId,
    authorDeviceId = authorDeviceId,
    imageId = imageId,
    center = NormalizedPoint(x, y, null, null),
    width = width,
    rotationDegrees = rotationDegrees,
    aspectRatio = aspectRatio,
    // Non-finite box values are dropped and the rest clamped to their allowed range.
    text = text?.let { dto ->
        WrittenText(
            dto.text,
            TextFont.entries.firstOrNull { it.name == dto.font } ?: TextFont.CLASSIC,
            dto.textArgb,
            dto.backgroundArgb,
            dto.boxPadding?.takeIf { it.isFinite() }?.coerceIn(0.25f, 2.5f),
            dto.boxRoundness?.takeIf { it.isFinite() }?.coerceIn(0f, 1f),
        )
    },
    frame = frame?.let {
        // A missing or unknown style name is passed as ordinal 0.
        ImageFrame.of(
            it.argb,
            it.width,
            it.corner,
            FrameStyle.entries.firstOrNull { style -> style.name == it.style }?.ordinal ?: 0,
        )
    },
    shape = shape?.let { dto ->
        ShapeKind.entries.firstOrNull { it.name == dto.kind }?.let { kind ->
            PlacedShape.of(dto.strokeWidth, dto.corner, kind.ordinal + 1, dto.argb)
        }
    },
)

/**
 * The mask is always written as Base64 of packedMask().
 */
fun RegionFill.toDto(): FillDto = FillDto(
    fillId = fillId,
    authorUserId = authorUserId,
    authorDeviceId = authorDeviceId,
    gridWidth = gridWidth,
    gridHeight = gridHeight,
    algorithmVersion = algorithmVersion,
    colorArgb = colorArgb,
    mask = base64Encoder.encodeToString(packedMask()),
)

/**
 * Any exception while building yields null. The Base64 mask field is preferred over packedMask.
 */
fun FillDto.toDomain(): RegionFill? = runCatching {
    RegionFill(
        fillId,
        authorUserId,
        authorDeviceId,
        gridWidth,
        gridHeight,
        algorithmVersion,
        colorArgb,
        mask?.let { base64Decoder.decode(it) } ?: packedMask,
    )
}.getOrNull()

/**
 * A StyleEdit that fails to build yields null, and callers drop it.
 */
fun StyleDto.toDomain(): StyleEdit? = runCatching {
    StyleEdit(colorArgb, editId, authorUserId, authorDeviceId, targetId)
}.getOrNull()

/**
 * Raw encoding is tried only when packing fails. The plain point list is written only when both
 * fail, as with no points or with points that mix optional fields.
 */
fun Stroke.toDto(): StrokeDto {
    val packed = StrokePoints.pack(points)
    val raw = if (packed == null) points.encodeRawPoints() else null
    return StrokeDto(
        strokeId = strokeId,
        authorUserId = authorUserId,
        authorDeviceId = authorDeviceId,
        tool = tool.name,
        colorArgb = colorArgb,
        width = width,
        points = if (packed != null || raw != null) emptyList() else
            points.map { PointDto(it.x, it.y, it.pressure, it.timeOffsetMillis) },
        packedPoints = packed?.let(base64Encoder::encodeToString),
        rawPoints = raw?.let(base64Encoder::encodeToString),
        brushVersion = brushVersion,
        glitterColors = glitterColors,
        brushRecipe = brushRecipe?.let { BrushRecipeDto(it) },
    )
}

fun Sticker.toDto(): StickerDto = StickerDto(
    stickerId = stickerId,
    authorUserId = authorUserId,
    authorDeviceId = authorDeviceId,
    imageId = imageId,
    x = center.x,
    y = center.y,
    width = width,
    rotationDegrees = rotationDegrees,
    aspectRatio = aspectRatio,
    text = text?.let {
        WrittenTextDto(it.text, it.font.name, it.textArgb, it.backgroundArgb, it.boxPadding, it.boxRoundness)
    },
    frame = frame?.let {
        ImageFrameDto(
            argb = it.argb,
            width = it.width,
            corner = it.corner,
            style = it.style.takeUnless { style -> style == FrameStyle.PLAIN }?.name,
        )
    },
    shape = shape?.let {
        PlacedShapeDto(
            kind = it.kind.name,
            argb = it.argb,
            strokeWidth = it.strokeWidth,
            corner = it.corner,
        )
    },
)
