package app.pritanix.data.revision

import app.pritanix.core.drawing.BrushRecipeJson
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.EditKind
import app.pritanix.domain.drawing.FillContours
import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.PlacedShape
import app.pritanix.domain.drawing.TextFont
import app.pritanix.domain.drawing.WrittenText
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.StrokePoints
import app.pritanix.domain.drawing.StyleEdit
import app.pritanix.domain.drawing.Tool
import app.pritanix.domain.drawing.marksOf
import app.pritanix.domain.drawing.validGlitterColors
import kotlinx.serialization.protobuf.ProtoBuf

/** Encodes and decodes the persisted revision layout. */
object RevisionCodec {
    /**
     * One default-configured instance serves both encode and decode, so both sides agree on the
     * wire layout.
     */
    val protobuf: ProtoBuf = ProtoBuf {}

    /** packPoints stores stroke points as packed bytes instead of per-point messages. */
    @JvmStatic
    fun encode(
        ratio: CanvasAspectRatio,
        strokes: List<Stroke>,
        stickers: List<Sticker>,
        kinds: List<EditKind>,
        fills: List<RegionFill>,
        styles: List<StyleEdit>,
        packPoints: Boolean = false,
    ): ByteArray? {
        // toSet keeps first-seen order, so recipe positions are stable; position i is written as i
        // + 1, leaving 0 to mean "no recipe".
        val brushRecipes = strokes.mapNotNull(Stroke::brushRecipe).toSet().toList()
        // Eraser strokes are never written as operations.
        val inkStrokes = strokes.filterNot { it.tool == Tool.ERASER }
        // Each image-bearing sticker gets its position among image stickers only, for example
        // stickers [text, imgA, imgB] give imgA→0 and imgB→1; that position becomes partIndex.
        val catalog = stickers.filter(Sticker::hasImage)
            .mapIndexed { index, sticker -> sticker.stickerId to index }.toMap()
        // When the kind counts match the edit lists exactly and some strokes are erasers, the
        // STROKE entries belonging to erasers are dropped so the order lines up with inkStrokes.
        // For example, strokes [brush, eraser, pen] with kinds [STROKE, FILL, STROKE, STROKE] give
        // [STROKE, FILL, STROKE].
        val projectionKinds = if (
            kinds.count { it == EditKind.STROKE } == strokes.size &&
            kinds.count { it == EditKind.FILL } == fills.size &&
            kinds.count { it == EditKind.STYLE } == styles.size &&
            inkStrokes.size != strokes.size
        ) {
            // next() runs only for STROKE entries because && short-circuits, and the STROKE count
            // equals strokes.size, so the iterator never runs out.
            val visible = strokes.map { it.tool != Tool.ERASER }.iterator()
            kinds.filterNot { it == EditKind.STROKE && !visible.next() }
        } else {
            kinds
        }
        // The order of these marks sets the order of the operations, which decode later reads back
        // as the edit order.
        val revisionMarks = marksOf(inkStrokes, stickers, projectionKinds, fills, styles)
        val operations = revisionMarks.map { mark ->
            when (mark) {
                is Mark.Ink -> {
                    val stroke = mark.stroke
                    // With packPoints false, or when pack returns null, the per-point list is
                    // written instead.
                    val packed = if (packPoints) StrokePoints.pack(stroke.points) else null // compact point arrays
                    val encodedStroke = StrokeOperationDto(
                        strokeId = stroke.strokeId,
                        authorUserId = stroke.authorUserId,
                        authorDeviceId = stroke.authorDeviceId,
                        tool = stroke.tool.wireId(),
                        colorArgb = stroke.colorArgb,
                        width = stroke.width,
                        // packed points replace the per-point messages
                        points = if (packed == null) stroke.points.map { PointDto(it.x, it.y, it.pressure, it.timeOffsetMillis) } else emptyList(),
                        brushVersion = stroke.brushVersion,
                        glitterColorsArgb = stroke.glitterColors,
                        brushRecipeIndex = 0,
                        packedPoints = packed ?: ByteArray(0),
                    )
                    val brushRecipe = stroke.brushRecipe
                    OperationDto(stroke = if (brushRecipe == null) {
                        encodedStroke
                    } else {
                        // indexOf cannot return -1 because brushRecipes was built from every
                        // stroke, erasers included, so a recipe at position 0 is written as 1.
                        encodedStroke.copy(brushRecipeIndex = brushRecipes.indexOf(brushRecipe) + 1)
                    })
                }
                is Mark.Image -> {
                    val sticker = mark.sticker
                    // A sticker with no shape becomes a text operation when it has text and an
                    // image operation otherwise; any sticker with a shape becomes a shape
                    // operation.
                    when (val shape = sticker.shape) {
                        null -> sticker.text?.let { text ->
                            OperationDto(text = TextOperationDto(
                                textId = sticker.stickerId,
                                authorUserId = sticker.authorUserId,
                                authorDeviceId = sticker.authorDeviceId,
                                text = text.text,
                                font = text.font.ordinal + 1,
                                textArgb = text.textArgb,
                                backgroundArgb = text.backgroundArgb,
                                center = PointDto(sticker.center.x, sticker.center.y, null, null), // optional wrapper
                                width = sticker.width,
                                rotationDegrees = sticker.rotationDegrees,
                                aspectRatio = sticker.aspectRatio,
                                boxPadding = text.boxPadding,
                                boxRoundness = text.boxRoundness,
                            ))
                        } ?: OperationDto(image = ImageOperationDto(
                            imageId = sticker.stickerId,
                            authorUserId = sticker.authorUserId,
                            authorDeviceId = sticker.authorDeviceId,
                            partIndex = catalog.getValue(sticker.stickerId),
                            center = PointDto(sticker.center.x, sticker.center.y, null, null), // optional wrapper
                            width = sticker.width,
                            rotationDegrees = sticker.rotationDegrees,
                            aspectRatio = sticker.aspectRatio,
                            frame = sticker.frame?.let { ImageFrameDto(it.argb, it.width, it.corner, it.style.ordinal) },
                        ))
                        else -> OperationDto(shape = ShapeOperationDto(
                            shapeId = sticker.stickerId,
                            authorUserId = sticker.authorUserId,
                            authorDeviceId = sticker.authorDeviceId,
                            kind = shape.kind.ordinal + 1,
                            colorArgb = shape.argb,
                            strokeWidth = shape.strokeWidth,
                            corner = shape.corner,
                            center = PointDto(sticker.center.x, sticker.center.y, null, null),
                            width = sticker.width,
                            rotationDegrees = sticker.rotationDegrees,
                            aspectRatio = sticker.aspectRatio,
                        ))
                    }
                }
                is Mark.Fill -> OperationDto(fill = FillOperationDto(
                    fillId = mark.fill.fillId,
                    authorUserId = mark.fill.authorUserId,
                    authorDeviceId = mark.fill.authorDeviceId,
                    gridWidth = mark.fill.gridWidth,
                    gridHeight = mark.fill.gridHeight,
                    algorithmVersion = mark.fill.algorithmVersion,
                    colorArgb = mark.fill.colorArgb,
                    // The contour form when it is smaller than the mask, else the packed mask: exactly
                    // one of the two is written.
                    contourDeltas = FillContours.encode(mark.fill, true) ?: ByteArray(0),
                    packedMask = if (FillContours.encode(mark.fill, true) == null) mark.fill.packedMask() else ByteArray(0),
                ))
                is Mark.Restyle -> OperationDto(style = StyleOperationDto(
                    mark.edit.editId,
                    mark.edit.authorUserId,
                    mark.edit.authorDeviceId,
                    mark.edit.targetId,
                    mark.edit.colorArgb,
                ))
            }
        }
        // Packed points force format 9; otherwise the version comes from the features the full
        // edit lists use, erasers included.
        val dto = RevisionDeltaDto(
            formatVersion = if (operations.any { it.stroke?.packedPoints?.isNotEmpty() == true }) {
                9 // packed points need format 9
            } else {
                revisionFormatVersion(fills, styles, stickers, strokes)
            },
            canvas = CanvasAspectRatioDto(ratio.width, ratio.height),
            operations = operations,
            brushRecipesJson = brushRecipes.map(BrushRecipeJson::encode),
        )
        return protobuf.encodeToByteArray(
            RevisionDeltaDto.serializer(),
            dto,
        )
    }

    /**
     * Decodes bytes written by encode; malformed data or an unsupported
     * format version yields null.
     */
    @JvmStatic
    fun decode(bytes: ByteArray): DecodedRevision? {
        // Any exception thrown while parsing is turned into a null result instead of being
        // propagated.
        val dto = runCatching {
            protobuf.decodeFromByteArray(
                RevisionDeltaDto.serializer(),
                bytes,
            )
        }.getOrNull() ?: return null
        // Rejects recipes before format 7, versions outside 1 to 9, and more recipes than
        // operations, since each recipe must be used by some stroke.
        if (
            (dto.brushRecipesJson.isNotEmpty() && dto.formatVersion < 7) ||
            dto.formatVersion !in 1..<10 ||
            dto.brushRecipesJson.size > dto.operations.size
        ) {
            return null
        }
        // map is inline, so a single recipe that fails to decode returns null from decode itself,
        // not just from the lambda.
        val brushRecipes = dto.brushRecipesJson.map { BrushRecipeJson.decode(it) ?: return null }
        // Packed point bytes are only allowed from format 9 on, which matches the version that
        // encode stamps.
        if (
            dto.operations.any { operation ->
                operation.stroke?.packedPoints?.isNotEmpty() == true && dto.formatVersion < 9
            }
        ) return null
        // Every stroke payload must convert on its own, whatever the format version, before its
        // recipe and colours are checked.
        if (dto.operations.any { operation ->
            val stroke = operation.stroke ?: return@any false
            stroke.toDomain() == null
        }) return null
        // The recipe index must lie in 0..brushRecipes.size, and a non-zero index must name a
        // recipe whose base tool and version match the stroke. For example, with 2 recipes, index
        // 3 is rejected.
        if (dto.operations.any { operation ->
            val stroke = operation.stroke ?: return@any false
            val ordinal = stroke.brushRecipeIndex
            ordinal < 0 || ordinal > brushRecipes.size || (ordinal > 0 &&
                (
                    brushRecipes[ordinal - 1].baseTool != stroke.tool.toTool() ||
                        brushRecipes[ordinal - 1].baseVersion != stroke.brushVersion
                    ))
        }) return null
        // Glitter colours are checked with the brush version raised to at least 1, and glitter
        // strokes at brush version 2 or higher need format 6.
        if (dto.operations.any { operation ->
            val stroke = operation.stroke ?: return@any false
            !validGlitterColors(
                stroke.tool.toTool(),
                stroke.brushVersion.takeIf { it >= 1 } ?: 1,
                stroke.colorArgb,
                stroke.glitterColorsArgb,
            ) || (
                stroke.tool.toTool() == Tool.GLITTER &&
                    stroke.brushVersion >= 2 &&
                    dto.formatVersion < 6
                )
        }) return null
        // From format 2 on, every operation carries exactly one payload that converts. Style edits
        // need format 3, shapes need format 5, and paint-over fills need format 4; these mirror
        // the thresholds in revisionFormatVersion.
        if (dto.formatVersion >= 2 && dto.operations.isNotEmpty() && dto.operations.any { operation ->
            listOfNotNull(
                operation.stroke,
                operation.image,
                operation.text,
                operation.fill,
                operation.style,
                operation.shape,
            ).size != 1 ||
                (operation.style?.takeIf { dto.formatVersion < 3 || it.toDomain() == null } != null) ||
                (operation.stroke?.takeIf { it.toDomain() == null } != null) ||
                (operation.image?.takeIf { it.toDomain() == null } != null) ||
                (operation.text?.takeIf { it.toDomain() == null } != null) ||
                (
                    operation.shape
                        ?.takeIf { dto.formatVersion < 5 || it.toDomain() == null } != null
                ) ||
                (
                    operation.fill
                        ?.takeIf { it.toDomain()?.takeIf { fill -> !fill.paintsOver || dto.formatVersion >= 4 } == null } != null
                )
        }) return null
        // Format 1 predates fills and style edits, so either of them makes the payload invalid.
        if (dto.formatVersion == 1 && dto.operations.any { it.fill != null || it.style != null }) return null
        val canvas = dto.canvas ?: return null
        // A canvas with a zero or negative side gives no usable ratio.
        if (canvas.width <= 0 || canvas.height <= 0) return null
        return DecodedRevision(
            aspectRatio = app.pritanix.domain.drawing.CanvasAspectRatio(canvas.width, canvas.height),
            strokes = dto.operations.mapNotNull { it.stroke }.map { stroke ->
                val recipe = stroke.brushRecipeIndex.takeIf { it > 0 }?.let { brushRecipes[it - 1] }
                stroke.toDomain()!!.copy(brushRecipe = recipe)
            },
            fills = dto.operations.mapNotNull { it.fill?.toDomain() },
            styles = dto.operations.mapNotNull { it.style?.toDomain() },
            stickers = dto.operations.mapNotNull {
                // An operation yields at most one sticker, taking the image payload first, then
                // text, then shape.
                it.image?.toDomain() ?: it.text?.toDomain() ?: it.shape?.toDomain()
            },
            order = dto.operations.mapNotNull {
                // Produces one kind per operation that yields a domain object, in wire order; that
                // is every operation once the checks above have passed for format 2 or higher.
                when {
                    it.stroke != null -> EditKind.STROKE
                    it.image?.toDomain() != null || it.text?.toDomain() != null || it.shape?.toDomain() != null -> EditKind.STICKER
                    it.fill?.toDomain() != null -> EditKind.FILL
                    it.style?.toDomain() != null -> EditKind.STYLE
                    else -> null
                }
            },
        )
    }
}

/** The wire id of a tool, the inverse of [toTool]; an eraser never reaches the wire and reads as 1. */
fun Tool.wireId(): Int = when (this) {
    // Brush and eraser share id 1, so an eraser would read back as a brush.
    Tool.BRUSH, Tool.ERASER -> 1
    Tool.PEN -> 2
    Tool.HIGHLIGHTER -> 3
    Tool.FILL -> 4
    Tool.PENCIL -> 5
    Tool.MARKER -> 6
    Tool.AIRBRUSH -> 7
    Tool.CALLIGRAPHY -> 8
    Tool.CRAYON -> 9
    Tool.NEON -> 10
    Tool.CHALK -> 11
    Tool.RAINBOW -> 12
    Tool.WATERCOLOUR -> 13
    Tool.GLITTER -> 14
}

/**
 * Ids 1, 0, negatives and unknown values all read back as BRUSH.
 */
fun Int.toTool(): Tool = when (this) {
    2 -> Tool.PEN
    3 -> Tool.HIGHLIGHTER
    4 -> Tool.FILL
    5 -> Tool.PENCIL
    6 -> Tool.MARKER
    7 -> Tool.AIRBRUSH
    8 -> Tool.CALLIGRAPHY
    9 -> Tool.CRAYON
    10 -> Tool.NEON
    11 -> Tool.CHALK
    12 -> Tool.RAINBOW
    13 -> Tool.WATERCOLOUR
    14 -> Tool.GLITTER
    else -> Tool.BRUSH
}

/**
 * The format version required by the newest feature the edits use. Checks run from the highest
 * version down and return at the first hit; all-empty lists yield 1.
 */
fun revisionFormatVersion(fills: List<RegionFill>, styles: List<StyleEdit>, stickers: List<Sticker>, strokes: List<Stroke>): Int = when {
    // A payload using several features gets the highest matching version, for example a shape
    // together with a style edit gives 5.
    stickers.any { it.hasImage } -> 8
    strokes.any { it.brushRecipe != null } -> 7
    strokes.any { it.tool == Tool.GLITTER && it.brushVersion >= 2 } -> 6
    stickers.any { it.shape != null } -> 5
    fills.any { it.paintsOver } -> 4
    styles.isNotEmpty() -> 3
    fills.isNotEmpty() -> 2
    else -> 1
}

/** Null when the center is missing, the text is empty, or the aspect ratio or width is not positive. */
fun TextOperationDto.toDomain(): Sticker? {
    val center = center ?: return null
    // Values that describe no visible text are refused here, and decode treats that as an invalid
    // operation.
    if (text.isEmpty() || aspectRatio <= 0f || width <= 0f) return null
    return Sticker(
        textId, authorUserId, authorDeviceId, "", NormalizedPoint(center.x, center.y, null, null), width,
        rotationDegrees, aspectRatio, text = writtenText(text, font, textArgb, backgroundArgb, boxPadding, boxRoundness),
    )
}

/** Stored or sent text: font ids are 1-based, unknown ones fall back to the classic font; a non-finite padding or roundness is dropped, a finite one clamped. */
fun writtenText(text: String, font: Int, textArgb: Int, backgroundArgb: Int?, boxPadding: Float?, boxRoundness: Float?): WrittenText =
    WrittenText(
        text,
        TextFont.entries.getOrNull(font - 1) ?: TextFont.CLASSIC,
        textArgb,
        backgroundArgb,
        boxPadding?.takeIf { it.isFinite() }?.coerceIn(0.25f, 2.5f),
        boxRoundness?.takeIf { it.isFinite() }?.coerceIn(0f, 1f),
    )

/** Null when the center is missing or the aspect ratio or width is not positive. */
fun ImageOperationDto.toDomain(): Sticker? {
    val center = center ?: return null
    if (aspectRatio <= 0f || width <= 0f) return null
    return Sticker(
        imageId, authorUserId, authorDeviceId, "sticker-$partIndex", NormalizedPoint(center.x, center.y, null, null),
        width, rotationDegrees, aspectRatio, frame = frame?.let { ImageFrame.of(it.argb, it.width, it.corner, it.style) },
    )
}

/** Packed points win when present; both forms at once, or packed points that cannot be read, drop the stroke. */
fun StrokeOperationDto.toDomain(): Stroke? {
    // A stroke that carries both packed bytes and a point list is refused rather than picking one
    // of them.
    val list = if (packedPoints.isNotEmpty()) {
        if (points.isNotEmpty()) return null
        StrokePoints.unpack(packedPoints) ?: return null
    } else {
        points.map { NormalizedPoint(it.x, it.y, it.pressure, it.timeOffsetMillis) }
    }
    // Versions below 1 are raised to 1.
    return Stroke(strokeId, authorUserId, authorDeviceId, tool.toTool(), colorArgb, width, list, brushVersion.coerceAtLeast(1), glitterColorsArgb, null)
}

/** Null when the center is missing, the size is not positive, or the stored values describe no shape. */
fun ShapeOperationDto.toDomain(): Sticker? {
    val center = center ?: return null
    if (aspectRatio <= 0f || width <= 0f) return null
    // Shape values that PlacedShape.of refuses make the whole operation invalid.
    val shape = PlacedShape.of(strokeWidth, corner, kind, colorArgb) ?: return null
    return Sticker(
        shapeId, authorUserId, authorDeviceId, "", NormalizedPoint(center.x, center.y, null, null), width,
        rotationDegrees, aspectRatio, shape = shape,
    )
}

/** Exactly one of the packed mask and the contour deltas must be present; a bad fill gives null. */
fun FillOperationDto.toDomain(): RegionFill? {
    // Having both forms, or neither, gives no mask, and a contour that fails to decode also ends
    // in null.
    val mask = when {
        packedMask.isNotEmpty() && contourDeltas.isEmpty() -> packedMask
        contourDeltas.isNotEmpty() && packedMask.isEmpty() -> FillContours.decode(contourDeltas, gridWidth, gridHeight)
        else -> null
    } ?: return null
    // Any exception from the RegionFill constructor, for example when the mask does not fit the
    // grid, becomes null.
    return runCatching { RegionFill(fillId, authorUserId, authorDeviceId, gridWidth, gridHeight, algorithmVersion, colorArgb, mask) }.getOrNull()
}

/** A style edit the constructor refuses gives null. */
fun StyleOperationDto.toDomain(): StyleEdit? =
    runCatching { StyleEdit(colorArgb, editId, authorUserId, authorDeviceId, targetId) }.getOrNull()

/** Whether an encoded delta of [size] bytes is over the 2 MiB a revision may carry. */
fun deltaExceedsUploadLimit(size: Int): Boolean = size > 2097152
