/*
 * Builds a set of line icons as Compose ImageVectors, one property per icon on a single object,
 * all public except UserX. Each property is backed by `lazy`, so its builder runs on the first
 * read and later reads return the same ImageVector; the default lazy mode locks, so concurrent
 * first reads still build only one. Every builder declares a 24-by-24 viewport drawn at 24dp, so
 * one path unit is one dp at the default size and scales with the icon. Every path except one
 * takes the shared `style`; HeartFilled also adds a filled copy of its outline beneath the stroke.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Lucide スタイルのアイコンの ImageVector を一箇所に集約したオブジェクト.
 *
 * 各アイコンは by lazy で初回アクセス時に一度だけ生成してキャッシュする.
 */
object NibiIcons {
    /**
     * Inline getter with no backing field, so each `path(style)` call site reads LucideStyle
     * directly. Because every stroked path passes this one value, changing LucideStyle restyles
     * the whole set at once.
     */
    private inline val style get() = LucideStyle

    /**
     * The named arguments show the order that every later builder passes positionally: name,
     * default width, default height, viewport width, viewport height. With a 24-unit viewport on
     * 24dp, a coordinate of 12 is the centre; drawn at 48dp, every coordinate is doubled.
     */
    val Trash2: ImageVector by lazy {
        ImageVector.Builder(
            name = "Trash2",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // Each moveTo inside the block starts a new open subpath. The lid, body and handle
            // below are therefore separate strokes within one path, not one continuous line.
            path(style) {
                // The lid is one straight line across y=6 from x=3 to x=21, 18 units wide.
                moveTo(3f, 6f); horizontalLineTo(21f)
                // From (19,6) the body runs down to (19,20). A relative arc of radius 2 then ends
                // 2 left and 2 down at (17,22). With isPositiveArc true the centre is (17,20), so
                // the bottom-right corner bulges outward as a quarter circle.
                moveTo(19f, 6f); verticalLineTo(20f); arcToRelative(2f, 2f, 0f, false, true, -2f, 2f)
                // The left side mirrors the right: across to x=7, a radius-2 arc down to (5,20),
                // then back up to y=6. The top of the body stays open where it meets the lid.
                horizontalLineTo(7f); arcToRelative(2f, 2f, 0f, false, true, -2f, -2f); verticalLineTo(6f)
                // The handle rises from the lid at x=8 and rounds into (10,2). The next line
                // finishes it at x=16, so the handle spans x 8 to 16, centred on x=12.
                moveTo(8f, 6f); verticalLineTo(4f); arcToRelative(2f, 2f, 0f, false, true, 2f, -2f)
                horizontalLineTo(14f); arcToRelative(2f, 2f, 0f, false, true, 2f, 2f); verticalLineTo(6f)
            }
        }.build()
    }

    val ChevronRight: ImageVector by lazy {
        // Same name, size and viewport arguments as Trash2, passed by position.
        ImageVector.Builder("ChevronRight", 24.dp, 24.dp, 24f, 24f).apply {
            // Open polyline (9,18)→(15,12)→(9,6) with no close(), so the two arms end free. The
            // tip sits 3 units right of the centre.
            path(style) { moveTo(9f, 18f); lineTo(15f, 12f); lineTo(9f, 6f) }
        }.build()
    }

    val Plus: ImageVector by lazy {
        ImageVector.Builder("Plus", 24.dp, 24.dp, 24f, 24f).apply {
            // Two separate 14-unit strokes, vertical on x=12 and horizontal on y=12, each running
            // from 5 to 19 and crossing at the centre.
            path(style) { moveTo(12f, 5f); verticalLineTo(19f); moveTo(5f, 12f); horizontalLineTo(19f) }
        }.build()
    }

    val Check: ImageVector by lazy {
        ImageVector.Builder("Check", 24.dp, 24.dp, 24f, 24f).apply {
            // The long arm runs from (20,6) down to the lowest point (9,17), then the short arm
            // climbs to (4,12).
            path(style) { moveTo(20f, 6f); lineTo(9f, 17f); lineTo(4f, 12f) }
        }.build()
    }

    val Info: ImageVector by lazy {
        ImageVector.Builder("Info", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(12f, 2f)
                // An arc that ends where it starts draws nothing under the arc rules, so the
                // circle is built from two half arcs. The first goes 20 units down from (12,2) to
                // (12,22) and the next comes back up. A radius of 10 over a 20-unit chord makes
                // each arc exactly half a circle centred on (12,12).
                arcToRelative(10f, 10f, 0f, true, true, 0f, 20f)
                arcToRelative(10f, 10f, 0f, false, true, 0f, -20f)
                // The stem runs from y=16 up to y=12. At (12,8) there is only a 0.01-unit segment,
                // which shows as a dot; its look depends on the width and caps that the shared
                // style gives the stroke.
                moveTo(12f, 16f); verticalLineTo(12f); moveTo(12f, 8f); verticalLineTo(8.01f)
            }
        }.build()
    }

    val Users: ImageVector by lazy {
        ImageVector.Builder("Users", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The body starts at (17,21), rises to y=19 and turns through a radius-4 arc into
                // a flat top at y=15. The next line brings it down to (3,21) through a matching
                // arc.
                moveTo(17f, 21f); verticalLineTo(19f); arcToRelative(4f, 4f, 0f, false, false, -4f, -4f); horizontalLineTo(7f)
                arcToRelative(4f, 4f, 0f, false, false, -4f, 4f); verticalLineTo(21f)
                // An open arc of radius 4 from (15,3.13) to 7.75 units lower, standing apart from
                // the other strokes.
                moveTo(15f, 3.13f); arcToRelative(4f, 4f, 0f, false, true, 0f, 7.75f)
                // Two radius-4 arcs, from (9,5) to (1,5) and back, close a full circle between x=1
                // and x=9. As in Info, a single arc could not return to its own start.
                moveTo(9f, 5f); arcToRelative(4f, 4f, 0f, true, true, -8f, 0f); arcToRelative(4f, 4f, 0f, false, true, 8f, 0f)
            }
        }.build()
    }

    val Crown: ImageVector by lazy {
        ImageVector.Builder("Crown", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(11.56f, 2.84f); arcToRelative(0.5f, 0.5f, 0f, false, true, 0.876f, 0f)
                lineTo(17.82f, 15.5f); horizontalLineTo(6.18f); lineTo(11.56f, 2.84f); close()
                // A second subpath starts at (17.82,15.5) and redraws the triangle's base. It then
                // traces a band below with rounded ends, whose lower edge runs along y=19.5 from
                // about x=3.59 to x=20.4.
                moveTo(17.82f, 15.5f); horizontalLineTo(6.18f)
                arcToRelative(1.5f, 1.5f, 0f, false, false, -1.48f, 1.27f); lineTo(3.1f, 18.84f)
                arcToRelative(0.5f, 0.5f, 0f, false, false, 0.49f, 0.66f)
                horizontalLineTo(20.4f); arcToRelative(0.5f, 0.5f, 0f, false, false, 0.49f, -0.66f)
                lineTo(19.3f, 16.77f); arcToRelative(1.5f, 1.5f, 0f, false, false, -1.48f, -1.27f)
            }
        }.build()
    }
    val PaintBucket: ImageVector by lazy {
        ImageVector.Builder("PaintBucket", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // バケット本体
                moveTo(19f, 11f); horizontalLineTo(5f); arcTo(2f, 2f, 0f, false, false, 3f, 13f); verticalLineTo(17f)
                // The body is a rounded rectangle spanning x 3 to 21 and y 11 to 19. It uses
                // absolute arcTo, which takes end points in viewport coordinates, unlike
                // arcToRelative; each radius-2 arc turns one corner.
                arcTo(2f, 2f, 0f, false, false, 5f, 19f); horizontalLineTo(19f); arcTo(2f, 2f, 0f, false, false, 21f, 17f)
                // close() joins (19,11) back to the start. The handle drawn next starts at (7,11),
                // and its 10-unit chord equals twice its radius of 5, so it arcs as an exact half
                // circle over y=7.
                verticalLineTo(13f); arcTo(2f, 2f, 0f, false, false, 19f, 11f); close()
                // ハンドル
                moveTo(7f, 11f); verticalLineTo(7f); arcTo(5f, 5f, 0f, false, true, 17f, 7f); verticalLineTo(11f)
                // 塗料の雫
                moveTo(16f, 16f)
                // Two radius-1 arcs, from (16,16) to (18,16) and back, close a small circle
                // centred on (17,16) inside the body.
                arcToRelative(1f, 1f, 0f, true, true, 2f, 0f)
                arcToRelative(1f, 1f, 0f, true, true, -2f, 0f)
            }
        }.build()
    }

    val ArrowLeft: ImageVector by lazy {
        ImageVector.Builder("ArrowLeft", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The shaft runs from x=19 to x=5 on y=12. The head (12,19)→(5,12)→(12,5) meets
                // the shaft at its tip. ArrowRight uses the same points with each x reflected
                // about 12.
                moveTo(19f, 12f); horizontalLineTo(5f)
                moveTo(12f, 19f); lineTo(5f, 12f); lineTo(12f, 5f)
            }
        }.build()
    }

    val ChevronUp: ImageVector by lazy {
        ImageVector.Builder("ChevronUp", 24.dp, 24.dp, 24f, 24f).apply {
            // Open polyline (18,15)→(12,9)→(6,15), with its tip 3 units above the centre and the
            // arms ending 6 units to either side.
            path(style) { moveTo(18f, 15f); lineTo(12f, 9f); lineTo(6f, 15f) }
        }.build()
    }

    val Ellipsis: ImageVector by lazy {
        ImageVector.Builder("Ellipsis", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // Three dots on y=12 at x=5, 12 and 19, each a 0.01-unit segment. They are 7 units
                // apart and symmetric about the centre.
                moveTo(12f, 12f); lineTo(12.01f, 12f)
                moveTo(19f, 12f); lineTo(19.01f, 12f)
                moveTo(5f, 12f); lineTo(5.01f, 12f)
            }
        }.build()
    }

    val Eye: ImageVector by lazy {
        ImageVector.Builder("Eye", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The upper half of the outline is two cubic curves from (2,12) over (12,5) to
                // (22,12). The next line mirrors them below through (12,19), and close() seals the
                // almond shape.
                moveTo(2f, 12f); curveTo(2f, 12f, 5f, 5f, 12f, 5f); curveTo(19f, 5f, 22f, 12f, 22f, 12f)
                curveTo(22f, 12f, 19f, 19f, 12f, 19f); curveTo(5f, 19f, 2f, 12f, 2f, 12f); close()
                // moveToRelative(-3,0) shifts the pen from (12,12) to (9,12). The two radius-3
                // arcs across 6 units then form a pupil circle centred exactly on (12,12).
                moveTo(12f, 12f); moveToRelative(-3f, 0f); arcToRelative(3f, 3f, 0f, true, true, 6f, 0f); arcToRelative(3f, 3f, 0f, true, true, -6f, 0f)
            }
        }.build()
    }

    val EyeOff: ImageVector by lazy {
        ImageVector.Builder("EyeOff", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // A single slash from corner (3,3) to (21,21) runs across the whole icon. The
                // other subpaths in this block are independent open strokes.
                moveTo(3f, 3f); lineTo(21f, 21f)
                moveTo(10.6f, 10.6f); arcToRelative(3f, 3f, 0f, false, false, 5.7f, 2.1f)
                moveTo(17.9f, 17.9f); curveTo(16.2f, 19.2f, 14.2f, 20f, 12f, 20f); curveTo(5f, 20f, 2f, 12f, 2f, 12f)
                arcToRelative(19.2f, 19.2f, 0f, false, true, 4.5f, -5.6f)
                moveTo(9.65f, 4.07f); arcTo(10f, 10f, 0f, false, true, 12f, 4f); curveTo(19f, 4f, 22f, 12f, 22f, 12f)
                arcToRelative(19.1f, 19.1f, 0f, false, true, -1.5f, 2.7f)
            }
        }.build()
    }

    val Image: ImageVector by lazy {
        ImageVector.Builder("Image", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The frame is a square from 3 to 21 on both axes, with absolute radius-2 arcs at
                // the corners.
                moveTo(5f, 3f); horizontalLineTo(19f); arcTo(2f, 2f, 0f, false, true, 21f, 5f)
                verticalLineTo(19f); arcTo(2f, 2f, 0f, false, true, 19f, 21f); horizontalLineTo(5f)
                arcTo(2f, 2f, 0f, false, true, 3f, 19f); verticalLineTo(5f)
                arcTo(2f, 2f, 0f, false, true, 5f, 3f); close()
                // The same moveToRelative step as Eye places the pen 1.5 left of (8.5,10). The two
                // arcs then form a radius-1.5 circle centred on that point.
                moveTo(8.5f, 10f); moveToRelative(-1.5f, 0f); arcToRelative(1.5f, 1.5f, 0f, true, true, 3f, 0f); arcToRelative(1.5f, 1.5f, 0f, true, true, -3f, 0f)
                // Open polyline (21,15)→(16,10)→(5,21). It starts on the frame's right edge and
                // ends on its bottom edge.
                moveTo(21f, 15f); lineTo(16f, 10f); lineTo(5f, 21f)
            }
        }.build()
    }

    val PenLine: ImageVector by lazy {
        ImageVector.Builder("PenLine", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // Baseline along y=20 from x=12 to x=21.
                moveTo(12f, 20f); horizontalLineTo(21f)
                moveTo(16.5f, 3.5f)
                // The chord from (16.5,3.5) to (19.5,6.5) is √18 ≈ 4.243, twice the radius of
                // 2.121. The arc is therefore a half circle that rounds the pen's top end.
                arcToRelative(2.121f, 2.121f, 0f, false, true, 3f, 3f)
                // The body runs to the tip at (3,20) and back to (16.5,3.5). close() adds no
                // length here, but it marks the subpath closed, so its ends meet with a join
                // rather than two line ends.
                lineTo(7f, 19f); lineTo(3f, 20f); lineTo(4f, 16f); lineTo(16.5f, 3.5f)
                close()
            }
        }.build()
    }

    val Lasso: ImageVector by lazy {
        ImageVector.Builder("Lasso", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // 投げ縄の輪: 左半分の広い弧(大きい方の輪)と右半分の狹い弧(小さい方の輪)で交差を表現.
                moveTo(6f, 10f); curveTo(6f, 13.866f, 8.686f, 17f, 12f, 17f); curveTo(11.490f, 17f, 10f, 17f, 9f, 17f)
                curveTo(7.343f, 17f, 6f, 13.866f, 6f, 10f)
                // Four cubic curves trace most of an oval, from (6,10) over (12,3) to (18,10) and
                // down to (12,17).
                moveTo(6f, 10f); curveTo(6f, 6.134f, 8.686f, 3f, 12f, 3f); curveTo(15.314f, 3f, 18f, 6.134f, 18f, 10f); curveTo(18f, 13.866f, 15.314f, 17f, 12f, 17f)
                moveTo(18f, 10f); curveTo(18f, 13.866f, 20.686f, 17f, 24f, 17f); curveTo(23.490f, 17f, 22f, 17f, 21f, 17f)
                curveTo(19.343f, 17f, 18f, 13.866f, 18f, 10f)
                // 結び目と持ち手
                moveTo(12f, 17f); lineTo(10f, 22f); lineTo(8f, 17f)
            }
        }.build()
    }

    val Undo2: ImageVector by lazy {
        ImageVector.Builder("Undo2", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The arrowhead (9,14)→(4,9)→(9,4) points left, with its tip at (4,9).
                moveTo(9f, 14f); lineTo(4f, 9f); lineTo(9f, 4f)
                moveTo(4f, 9f); horizontalLineTo(16f)
                // From (16,9) a cubic curve bends down to (20,13), drops straight to 14.5, then
                // curves into (17.5,17). The line that follows returns to x=11, forming a rounded
                // hook.
                curveTo(18.209f, 9f, 20f, 10.791f, 20f, 13f); verticalLineTo(14.5f)
                curveTo(20f, 15.881f, 18.881f, 17f, 17.5f, 17f); lineTo(11f, 17f)
            }
        }.build()
    }

    val Redo2: ImageVector by lazy {
        ImageVector.Builder("Redo2", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // Every x here is 24 minus the matching Undo2 x (15↔9, 20↔4, 8↔16, 5.791↔18.209,
                // 13↔11), and every y is the same. The two icons are therefore mirror images
                // across x=12.
                moveTo(15f, 14f); lineTo(20f, 9f); lineTo(15f, 4f)
                moveTo(20f, 9f); horizontalLineTo(8f)
                curveTo(5.791f, 9f, 4f, 10.791f, 4f, 13f); verticalLineTo(14.5f)
                curveTo(4f, 15.881f, 5.119f, 17f, 6.5f, 17f); horizontalLineTo(13f)
            }
        }.build()
    }

    val SprayCan: ImageVector by lazy {
        ImageVector.Builder("SprayCan", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(3f, 3f); horizontalLineTo(12f); verticalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, -2f, 2f)
                horizontalLineTo(3f)
                moveTo(3f, 3f); verticalLineTo(5f); arcToRelative(2f, 2f, 0f, false, false, 2f, 2f); arcToRelative(2f, 2f, 0f, false, false, 2f, -2f); arcToRelative(2f, 2f, 0f, false, false, -2f, -2f)
                // 缶本体と噴射エフェクト
                moveTo(5f, 5f); verticalLineTo(21f); arcToRelative(2f, 2f, 0f, false, false, 2f, 2f)
                horizontalLineTo(15f); arcToRelative(2f, 2f, 0f, false, false, 2f, -2f); verticalLineTo(9f)
                // Three diagonal strokes, independent of the can outline: one spans 8 units on
                // each axis, and the other two span 4.
                moveTo(17f, 3f); lineTo(9f, 11f)
                moveTo(13f, 11f); lineTo(9f, 7f)
                moveTo(17f, 7f); lineTo(13f, 3f)
            }
        }.build()
    }

    val Crayon: ImageVector by lazy {
        ImageVector.Builder("Crayon", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // クレヨン本体: 芯を除いた長方形的なシルエット
                moveTo(5f, 20f); lineTo(3f, 18f); lineTo(11.5f, 9.5f); lineTo(14.5f, 12.5f); close()
                // 中心の筆記用ライン
                moveTo(8f, 6.5f); lineTo(11f, 9.5f)
                // 先端のノイズ/スクラッチ跡
                moveTo(11.5f, 9.5f); lineTo(9.5f, 11.5f)
                // This tick is the previous one moved 2 right and 3 down; both are 2-unit
                // diagonals.
                moveTo(13.5f, 12.5f); lineTo(11.5f, 14.5f)
            }
        }.build()
    }

    val Chalk: ImageVector by lazy {
        ImageVector.Builder("Chalk", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // チョーク本体: 六角柱的なシルエット
                moveTo(7f, 4f); lineTo(17f, 4f); lineTo(19f, 8f); lineTo(19f, 16f); lineTo(5f, 16f); lineTo(5f, 8f); close()
                // 粉っぽい表面
                moveTo(7f, 4f); lineTo(7f, 16f)
                // A short tick from y=6 to y=9 at x=9, between the full-height lines at x=7 and
                // x=12. The tick at x=15 matches it.
                moveTo(9f, 6f); lineTo(9f, 9f)
                moveTo(12f, 4f); lineTo(12f, 16f)
                moveTo(15f, 6f); lineTo(15f, 9f)
                // 粉吹き先端
                moveTo(6f, 17f); lineTo(8f, 20f); lineTo(10f, 17f)
                // This V is the one above moved 7 to the right. Each spans 4 units across and 3
                // down, below the body's bottom edge at y=16.
                moveTo(13f, 17f); lineTo(15f, 20f); lineTo(17f, 17f)
                // This bracket leaves the body's right corners at (19,8) and (19,16) and steps out
                // to x=21.
                moveTo(19f, 8f); lineTo(21f, 10f); lineTo(21f, 14f); lineTo(19f, 16f)
            }
        }.build()
    }

    val SwitchCamera: ImageVector by lazy {
        ImageVector.Builder("SwitchCamera", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The first curve leaves (2,8) and ends on the top at (9,4). The next line is its
                // point reflection through (12,12), running from (22,16) to (15,20).
                moveTo(2f, 8f); curveTo(3.1f, 5.7f, 5.5f, 4f, 8.4f, 4f); horizontalLineTo(9f)
                moveTo(22f, 16f); curveTo(20.9f, 18.3f, 18.5f, 20f, 15.6f, 20f); horizontalLineTo(15f)
                // Each arrow tip at (2,8) and (22,16) gets one 4-unit vertical stroke and one
                // 4-unit horizontal stroke.
                moveTo(2f, 8f); verticalLineTo(12f)
                moveTo(2f, 8f); horizontalLineTo(6f)
                moveTo(22f, 16f); verticalLineTo(12f)
                moveTo(22f, 16f); horizontalLineTo(18f)
                // The body is a square from 4 to 20. Its corners are cubic curves spanning 4 units
                // each way, and close() ends the shape at (8,4).
                moveTo(8f, 4f); horizontalLineTo(16f); curveTo(18.2f, 4f, 20f, 5.8f, 20f, 8f); verticalLineTo(16f)
                curveTo(20f, 18.2f, 18.2f, 20f, 16f, 20f); horizontalLineTo(8f); curveTo(5.8f, 20f, 4f, 18.2f, 4f, 16f)
                verticalLineTo(8f); curveTo(4f, 5.8f, 5.8f, 4f, 8f, 4f); close()
                moveTo(13f, 11f)
                // Two radius-1 arcs over a 2-unit chord close a small circle centred on (14,11).
                arcToRelative(1f, 1f, 0f, true, true, 2f, 0f)
                arcToRelative(1f, 1f, 0f, true, true, -2f, 0f)
                // Two curves meet at (12,8.5), one from (7.5,4) and one from (16.5,4); they are
                // mirror images about x=12.
                moveTo(7.5f, 4f); curveTo(9.985f, 4f, 12f, 6.015f, 12f, 8.5f)
                moveTo(16.5f, 4f); curveTo(14.015f, 4f, 12f, 6.015f, 12f, 8.5f)
                moveTo(12f, 17f)
                arcToRelative(1f, 1f, 0f, true, true, 2f, 0f)
                // A second radius-1 circle, centred on (13,17).
                arcToRelative(1f, 1f, 0f, true, true, -2f, 0f)
                moveTo(16.5f, 20f); curveTo(14.015f, 20f, 12f, 17.985f, 12f, 15.5f)
                // The bottom pair mirrors the top pair across y=12, meeting at (12,15.5) instead
                // of (12,8.5).
                moveTo(7.5f, 20f); curveTo(9.985f, 20f, 12f, 17.985f, 12f, 15.5f)
            }
        }.build()
    }

    val Sticker: ImageVector by lazy {
        ImageVector.Builder("Sticker", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // A radius-4 arc rounds the corner from (15.5,3.3) to (20.7,8.5).
                moveTo(15.5f, 3.3f); arcToRelative(4f, 4f, 0f, false, true, 5.2f, 5.2f)
                // After the arc through (3.1,16.7), close() draws the edge back to the start at
                // (15.5,3.3).
                lineTo(13.5f, 16.7f); lineTo(8.3f, 21.9f); arcTo(4f, 4f, 0f, false, true, 3.1f, 16.7f); close()
                moveTo(13.5f, 16.7f)
                // The second closed shape runs from (13.5,16.7) across to (18.7,16.7), arcs to
                // (14.5,21.9), and close() returns it to (13.5,16.7).
                horizontalLineTo(18.7f); arcTo(4f, 4f, 0f, false, true, 14.5f, 21.9f)
                close()
            }
        }.build()
    }

    val Marker: ImageVector by lazy {
        ImageVector.Builder("Marker", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(9f, 3f); horizontalLineTo(15f); arcToRelative(2f, 2f, 0f, false, true, 2f, 2f)
                // The sides drop to y=21, and two lines form a V notch with its point at (12,17).
                // Left and right use x=7 and x=17, so the outline is symmetric about x=12.
                verticalLineTo(21f); lineTo(12f, 17f); lineTo(7f, 21f)
                verticalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, 2f, -2f)
                close()
            }
        }.build()
    }
    val Highlighter: ImageVector by lazy {
        ImageVector.Builder("Highlighter", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // A closed five-sided head through (9,11), (13,7), (17,11), (11,17) and (7,17).
                // The strokes below hang from its corner at (11,17).
                moveTo(9f, 11f); lineTo(13f, 7f); lineTo(17f, 11f); lineTo(11f, 17f); lineTo(7f, 17f); close()
                moveTo(11f, 17f); verticalLineTo(21f)
                moveTo(13f, 19f); horizontalLineTo(19f)
            }
        }.build()
    }

    val Minimize: ImageVector by lazy {
        ImageVector.Builder("Minimize", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // One horizontal 14-unit stroke across the centre, from x=5 to x=19.
                moveTo(5f, 12f); horizontalLineTo(19f)
            }
        }.build()
    }

    val Paintbrush: ImageVector by lazy {
        ImageVector.Builder("Paintbrush", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The chord of the 3-by-3 step is about 4.24, twice the radius of 2.12, so the arc
                // is a half circle that rounds the brush end. close() then runs from (8,11.81)
                // back to (18.37,2.62).
                moveTo(18.37f, 2.62f); arcToRelative(2.12f, 2.12f, 0f, true, true, 3f, 3f); lineTo(12f, 15.81f)
                lineTo(8f, 11.81f); close()
                moveTo(9f, 15f); verticalLineTo(20.5f)
                // Absolute and relative arcs are mixed here. Each radius-1.5 arc turns a corner by
                // exactly 1.5 units on both axes, for example (9,20.5) to (7.5,22).
                arcTo(1.5f, 1.5f, 0f, false, false, 7.5f, 22f); horizontalLineTo(4.5f)
                arcTo(1.5f, 1.5f, 0f, false, true, 3f, 20.5f); verticalLineTo(18f)
                arcToRelative(1.5f, 1.5f, 0f, false, true, 1.5f, -1.5f); horizontalLineTo(10.5f)
                arcToRelative(1.5f, 1.5f, 0f, false, true, 1.5f, 1.5f); verticalLineTo(19f)
            }
        }.build()
    }

    val Eraser: ImageVector by lazy {
        ImageVector.Builder("Eraser", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The lower closed outline runs from (3.5,17.5) through (10.5,10.5), (16.5,16.5)
                // and (9.5,23.5) and back by close().
                moveTo(3.5f, 17.5f); lineTo(10.5f, 10.5f); lineTo(16.5f, 16.5f); lineTo(9.5f, 23.5f)
                lineTo(6f, 20f); lineTo(3.5f, 17.6f); close()
                // A second closed shape goes from (18,13) diagonally to (11,6), up to (11,3), then
                // along the parallel diagonal to (21,13).
                moveTo(18f, 13f); lineTo(11f, 6f); verticalLineTo(3f); lineTo(21f, 13f); close()
            }
        }.build()
    }

    val Pencil: ImageVector by lazy {
        ImageVector.Builder("Pencil", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(12f, 21f); horizontalLineTo(21f)
                // The chord here is about 4.24 but the radius is 2.1, slightly too small to span
                // it. The arc radius is then scaled up to fit, so this still draws a half circle
                // like PenLine's.
                moveTo(16.5f, 3.5f); arcToRelative(2.1f, 2.1f, 0f, false, true, 3f, 3f)
                // close() draws the straight edge from the tip corner at (4,16) back to
                // (16.5,3.5), which PenLine writes out as an explicit lineTo.
                lineTo(7f, 19f); lineTo(3f, 20f); lineTo(4f, 16f); close()
            }
        }.build()
    }

    /**
     * Private, so this vector can be read only from inside NibiIcons.
     */
    private val UserX: ImageVector by lazy {
        ImageVector.Builder("UserX", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // Two crossing diagonals form an X inside the box spanning x 17 to 21 and y 17 to
                // 21.
                moveTo(17f, 17f); lineTo(21f, 21f); moveTo(21f, 17f); lineTo(17f, 21f)
                // moveToRelative(-4,0) moves from (9,7) to (5,7), and the two radius-4 arcs draw a
                // head circle centred on (9,7).
                moveTo(9f, 7f); moveToRelative(-4f, 0f); arcToRelative(4f, 4f, 0f, true, true, 8f, 0f); arcToRelative(4f, 4f, 0f, true, true, -8f, 0f)
                moveTo(2f, 21f); verticalLineTo(20f); arcTo(4f, 4f, 0f, false, true, 6f, 16f); horizontalLineTo(11f)
            }
        }.build()
    }

    val Bell: ImageVector by lazy {
        ImageVector.Builder("Bell", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The arc from (6,8) to (18,8) has radius 6 over a 12-unit chord, so it is a
                // half-circle dome centred on (12,8). A curve then flares to (21,17), a line
                // crosses to (3,17), and the next line curves back up.
                moveTo(6f, 8f); arcTo(6f, 6f, 0f, false, true, 18f, 8f); curveTo(18f, 15.291f, 21f, 17f, 21f, 17f); horizontalLineTo(3f)
                curveTo(3f, 17f, 6f, 15.291f, 6f, 8f)
                // The clapper is a separate arc of radius 2 between (13.73,21) and (10.27,21),
                // which are 3.46 units apart.
                moveTo(13.73f, 21f); arcTo(2f, 2f, 0f, false, true, 10.27f, 21f)
            }
        }.build()
    }

    val Zap: ImageVector by lazy {
        ImageVector.Builder("Zap", 24.dp, 24.dp, 24f, 24f).apply {
            // A closed bolt with six points: (13,2), (3,14), (12,14), (11,22), (21,10), (12,10).
            // close() draws the last edge from (12,10) back to (13,2).
            path(style) { moveTo(13f, 2f); lineTo(3f, 14f); horizontalLineTo(12f); lineTo(11f, 22f); lineTo(21f, 10f); horizontalLineTo(12f); close() }
        }.build()
    }
    val ZapOff: ImageVector by lazy {
        ImageVector.Builder("ZapOff", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // A diagonal slash from corner (2,2) to (22,22). The strokes after it are
                // independent open subpaths.
                moveTo(2f, 2f); lineTo(22f, 22f)
                moveTo(9.4f, 5.8f); lineTo(8f, 5f); verticalLineTo(1f); lineTo(15f, 7f); verticalLineTo(1f)
                lineTo(14f, 8f); horizontalLineTo(10f)
                moveTo(10f, 18.2f); lineTo(10f, 17f); lineTo(10f, 18f); verticalLineTo(23f); lineTo(17f, 17f)
                verticalLineTo(23f); lineTo(13f, 17f)
            }
        }.build()
    }

    val CloudDownload: ImageVector by lazy {
        ImageVector.Builder("CloudDownload", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(4f, 14.9f);
                // The outline starts at (4,14.9) and arcs with radius 5 up to (17,10). The rest of
                // the cloud is straight runs joined by arcs of radius 3.5 and 3.
                arcTo(5f, 5f, 0f, false, true, 17f, 10f)
                horizontalLineTo(18.5f)
                arcTo(3.5f, 3.5f, 0f, false, true, 22f, 13.5f)
                verticalLineTo(14.5f)
                arcTo(3.5f, 3.5f, 0f, false, true, 18.5f, 18f)
                horizontalLineTo(7f)
                arcTo(3f, 3f, 0f, false, true, 4f, 15f)
                verticalLineTo(14.9f)
                // The vertical line has already returned to (4,14.9), the start point, so close()
                // adds no length and only marks the outline as closed.
                close()
                moveTo(12f, 16f)
                verticalLineTo(11f)
                moveTo(9.5f, 13.5f)
                lineTo(12f, 16f)
                // The stem runs from y=16 up to y=11, and the head's arms meet it at its lower end
                // (12,16), so the arrow points down.
                lineTo(14.5f, 13.5f)
            }
        }.build()
    }

    val Lock: ImageVector by lazy {
        ImageVector.Builder("Lock", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The body is a rectangle spanning x 3 to 21 and y 11 to 22, with relative
                // radius-2 corners.
                moveTo(5f, 11f); horizontalLineTo(19f); arcToRelative(2f, 2f, 0f, false, true, 2f, 2f); verticalLineTo(20f)
                arcToRelative(2f, 2f, 0f, false, true, -2f, 2f); horizontalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, -2f, -2f)
                verticalLineTo(13f); arcToRelative(2f, 2f, 0f, false, true, 2f, -2f); close()
                // The shackle rises from the body's top at x=7. A radius-5 arc over a 10-unit
                // chord, an exact half circle, lands at (17,7), and the shackle drops back to
                // y=11.
                moveTo(7f, 11f); verticalLineTo(7f); arcToRelative(5f, 5f, 0f, false, true, 10f, 0f); verticalLineTo(11f)
            }
        }.build()
    }
    val LogOut: ImageVector by lazy {
        ImageVector.Builder("LogOut", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // A three-sided frame, open on the right: from (9,21) left to the rounded side at
                // x=3, up, and back across to (9,3).
                moveTo(9f, 21f); horizontalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, -2f, -2f)
                verticalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, 2f, -2f); horizontalLineTo(9f)
                // The head (16,17)→(21,12)→(16,7) and the shaft back to x=9 make an arrow pointing
                // right, out through the open side.
                moveTo(16f, 17f); lineTo(21f, 12f); lineTo(16f, 7f)
                moveTo(21f, 12f); horizontalLineTo(9f)
            }
        }.build()
    }

    val Unlink: ImageVector by lazy {
        ImageVector.Builder("Unlink", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(18.84f, 12.25f); lineTo(18.84f, 12.25f); lineTo(18.84f, 12.25f); lineTo(20.84f, 10.25f)
                arcToRelative(5.34f, 5.34f, 0f, false, false, -7.54f, -7.54f); lineTo(11.31f, 4.7f)
                moveTo(13.16f, 11.75f); lineTo(13.16f, 11.75f); lineTo(13.16f, 11.75f); lineTo(11.16f, 13.75f)
                arcToRelative(5.34f, 5.34f, 0f, false, false, 7.54f, 7.54f); lineTo(19.69f, 18.3f)
                // Four 3-unit tick marks, one beyond each side: the top at x=8, the bottom at
                // x=16, the left at y=8 and the right at y=16.
                moveTo(8f, 2f); verticalLineTo(5f)
                moveTo(16f, 19f); verticalLineTo(22f)
                moveTo(5f, 8f); horizontalLineTo(2f)
                moveTo(22f, 16f); horizontalLineTo(19f)
            }
        }.build()
    }

    val File: ImageVector by lazy {
        ImageVector.Builder("File", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The outline runs from (14.5,2) left, down the rounded left side to y=22, across,
                // and up the right side to y=8. close() then adds the diagonal from (19,8) back to
                // (14.5,2).
                moveTo(14.5f, 2f); horizontalLineTo(7f); arcToRelative(2f, 2f, 0f, false, false, -2f, 2f); verticalLineTo(20f)
                arcToRelative(2f, 2f, 0f, false, false, 2f, 2f); horizontalLineTo(17f); arcToRelative(2f, 2f, 0f, false, false, 2f, -2f)
                verticalLineTo(8f); close()
                // The folded-corner mark runs down from the top edge at x=14 to y=7, then across
                // to x=20.
                moveTo(14f, 2f); verticalLineTo(7f); horizontalLineTo(20f)
            }
        }.build()
    }

    val PlayAnimation: ImageVector by lazy {
        // The vector's name is "Play", while code refers to it as PlayAnimation.
        ImageVector.Builder("Play", 24.dp, 24.dp, 24f, 24f).apply {
            // A closed triangle (6,4), (20,12), (6,20) pointing right, 14 units wide and 16 tall.
            path(style) { moveTo(6f, 4f); lineTo(20f, 12f); lineTo(6f, 20f); close() }
        }.build()
    }

    val ArrowRight: ImageVector by lazy {
        ImageVector.Builder("ArrowRight", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The shaft runs from x=5 to x=19 on y=12, and the head (12,5)→(19,12)→(12,19)
                // meets it at its tip. This mirrors ArrowLeft.
                moveTo(5f, 12f); horizontalLineTo(19f)
                moveTo(12f, 5f); lineTo(19f, 12f); lineTo(12f, 19f)
            }
        }.build()
    }

    val Brush: ImageVector by lazy {
        ImageVector.Builder("Brush", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // 柄
                moveTo(19f, 3f); lineTo(10f, 12f)
                // 毛先
                moveTo(10f, 12f); curveTo(7f, 12f, 6f, 14f, 6f, 16f); curveTo(6f, 18f, 4f, 19f, 3f, 20f)
                // close() joins (12,14) back to the bristle start at (10,12). The bristles become
                // a closed shape, while the handle stroke stays an open line.
                curveTo(7f, 21f, 12f, 20f, 12f, 14f); close()
            }
        }.build()
    }

    val Camera: ImageVector by lazy {
        ImageVector.Builder("Camera", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The body starts at (3,8) and rounds into the top-left corner. It then rises
                // through (10,4) and (14,4), forming the raised section between x=8 and x=16.
                moveTo(3f, 8f); arcToRelative(2f, 2f, 0f, false, true, 2f, -2f); horizontalLineTo(8f); lineTo(10f, 4f); horizontalLineTo(14f)
                lineTo(16f, 6f); horizontalLineTo(19f); arcToRelative(2f, 2f, 0f, false, true, 2f, 2f); verticalLineTo(18f)
                // close() returns from (3,18) to (3,8). The lens that follows is a radius-3 circle
                // centred on (12,13).
                arcToRelative(2f, 2f, 0f, false, true, -2f, 2f); horizontalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, -2f, -2f); close()
                // レンズ
                moveTo(9f, 13f); arcToRelative(3f, 3f, 0f, true, true, 6f, 0f); arcToRelative(3f, 3f, 0f, true, true, -6f, 0f)
            }
        }.build()
    }

    val Copy: ImageVector by lazy {
        ImageVector.Builder("Copy", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The front sheet is a closed square from 8 to 20 on both axes.
                moveTo(8f, 8f); horizontalLineTo(20f); verticalLineTo(20f); horizontalLineTo(8f); close()
                // The back sheet is only an L, from (4,16) up to (4,4) and across to (16,4). The L
                // lies outside the front square's edges at x=8 and y=8, so the two strokes never
                // cross.
                moveTo(4f, 16f); verticalLineTo(4f); horizontalLineTo(16f)
            }
        }.build()
    }

    val Download: ImageVector by lazy {
        ImageVector.Builder("Download", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The stem runs from y=3 to y=15, and the head's arms below meet its lower end at
                // (12,15).
                moveTo(12f, 3f); verticalLineTo(15f)
                moveTo(7f, 10f); lineTo(12f, 15f); lineTo(17f, 10f)
                // An open tray: up the sides from y=17 to y=20 at x=4 and x=20, joined along y=20.
                moveTo(4f, 17f); verticalLineTo(20f); horizontalLineTo(20f); verticalLineTo(17f)
            }
        }.build()
    }

    val EllipsisVertical: ImageVector by lazy {
        ImageVector.Builder("EllipsisVertical", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The vertical form of Ellipsis: three 0.01-unit dots on x=12 at y=5, 12 and 19.
                moveTo(12f, 12f); lineTo(12f, 12.01f)
                moveTo(12f, 5f); lineTo(12f, 5.01f)
                moveTo(12f, 19f); lineTo(12f, 19.01f)
            }
        }.build()
    }

    val Flashlight: ImageVector by lazy {
        ImageVector.Builder("Flashlight", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // A closed outline from (7,2) across to x=17. It tapers in to x=15 and x=9 at y=10
                // and runs down to y=22.
                moveTo(7f, 2f); horizontalLineTo(17f); verticalLineTo(7f); lineTo(15f, 10f); verticalLineTo(22f)
                horizontalLineTo(9f); verticalLineTo(10f); lineTo(7f, 7f); close()
                // The band across y=7 joins the taper's upper corners. The 2-unit stroke at x=12
                // sits centred in the narrow part.
                moveTo(7f, 7f); horizontalLineTo(17f)
                moveTo(12f, 13f); verticalLineTo(15f)
            }
        }.build()
    }

    val Heart: ImageVector by lazy {
        ImageVector.Builder("Heart", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The outline starts at the bottom point (12,20) and runs up the left lobe. Every
                // left control point has a partner mirrored about x=12 on the right, for example
                // (5,15)↔(19,15) and (2,8)↔(22,8), and the two lobes meet in the dip at (12,6).
                moveTo(12f, 20f); curveTo(5f, 15f, 2f, 11f, 2f, 8f); curveTo(2f, 5f, 4f, 3f, 7f, 3f)
                curveTo(9f, 3f, 11f, 4f, 12f, 6f); curveTo(13f, 4f, 15f, 3f, 17f, 3f)
                curveTo(20f, 3f, 22f, 5f, 22f, 8f); curveTo(22f, 11f, 19f, 15f, 12f, 20f); close()
            }
        }.build()
    }

    val HeartFilled: ImageVector by lazy {
        ImageVector.Builder("HeartFilled", 24.dp, 24.dp, 24f, 24f).apply {
            // The first path is the Heart outline given only a solid black fill, with no style
            // argument.
            path(fill = SolidColor(Color.Black)) {
                moveTo(12f, 20f); curveTo(5f, 15f, 2f, 11f, 2f, 8f); curveTo(2f, 5f, 4f, 3f, 7f, 3f)
                curveTo(9f, 3f, 11f, 4f, 12f, 6f); curveTo(13f, 4f, 15f, 3f, 17f, 3f)
                curveTo(20f, 3f, 22f, 5f, 22f, 8f); curveTo(22f, 11f, 19f, 15f, 12f, 20f); close()
            }
            // The same outline again, with the shared style. Paths draw in the order they are
            // added, so this stroke lies on top of the fill; swapping the two calls would let the
            // fill cover the inner half of the stroke.
            path(style) {
                moveTo(12f, 20f); curveTo(5f, 15f, 2f, 11f, 2f, 8f); curveTo(2f, 5f, 4f, 3f, 7f, 3f)
                curveTo(9f, 3f, 11f, 4f, 12f, 6f); curveTo(13f, 4f, 15f, 3f, 17f, 3f)
                curveTo(20f, 3f, 22f, 5f, 22f, 8f); curveTo(22f, 11f, 19f, 15f, 12f, 20f); close()
            }
        }.build()
    }

    val History: ImageVector by lazy {
        ImageVector.Builder("History", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // Both (3,12) and (12,3) lie 9 units from (12,12). With isMoreThanHalf true and
                // isPositiveArc false, the arc is the 270-degree sweep about that centre, which
                // leaves the top-left quarter free for the arrow. A curve and a line then lead
                // into (3,8).
                moveTo(3f, 12f); arcTo(9f, 9f, 0f, true, false, 12f, 3f); curveTo(9.5f, 3f, 7.2f, 4f, 5.5f, 5.7f); lineTo(3f, 8f)
                // The arrow corner runs down from (3,3) to (3,8), then right to (8,8), meeting the
                // line that ended at (3,8).
                moveTo(3f, 3f); verticalLineTo(8f); horizontalLineTo(8f)
                // 時計の針
                moveTo(12f, 7f); verticalLineTo(12f); lineTo(16f, 14f)
            }
        }.build()
    }

    val ImagePlus: ImageVector by lazy {
        ImageVector.Builder("ImagePlus", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The frame is drawn open. It starts at (21,12) on the right edge and stops at
                // (12,3) on the top, leaving the top-right corner clear for the plus sign.
                moveTo(21f, 12f); verticalLineTo(19f); arcToRelative(2f, 2f, 0f, false, true, -2f, 2f); horizontalLineTo(5f)
                arcToRelative(2f, 2f, 0f, false, true, -2f, -2f); verticalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, 2f, -2f); horizontalLineTo(12f)
                // The plus sign, drawn with the next line, is centred on (19,5) with 6-unit arms.
                moveTo(16f, 5f); horizontalLineTo(22f)
                moveTo(19f, 2f); verticalLineTo(8f)
                moveTo(21f, 15f); lineTo(16f, 10f); lineTo(5f, 21f)
            }
        }.build()
    }

    val Globe: ImageVector by lazy {
        ImageVector.Builder("Globe", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // Two radius-10 arcs, from (2,12) to (22,12) and back, draw the outer circle
                // centred on (12,12). The equator line follows.
                moveTo(2f, 12f); arcToRelative(10f, 10f, 0f, true, true, 20f, 0f); arcToRelative(10f, 10f, 0f, true, true, -20f, 0f)
                moveTo(2f, 12f); horizontalLineTo(22f)
                // A closed lens from the top pole (12,2) through (8,12) to the bottom pole, then
                // back through (16,12). close() meets the start exactly.
                moveTo(12f, 2f); curveTo(9f, 5f, 8f, 8.5f, 8f, 12f); curveTo(8f, 15.5f, 9f, 19f, 12f, 22f)
                curveTo(15f, 19f, 16f, 15.5f, 16f, 12f); curveTo(16f, 8.5f, 15f, 5f, 12f, 2f); close()
            }
        }.build()
    }

    val ShieldCheck: ImageVector by lazy {
        ImageVector.Builder("ShieldCheck", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The shield goes from the top point (12,2) to (20,5), down the right side, and
                // curves in to the bottom point (12,22). The next line mirrors it about x=12.
                moveTo(12f, 2f); lineTo(20f, 5f); verticalLineTo(12f); curveTo(20f, 17f, 16.5f, 20f, 12f, 22f)
                curveTo(7.5f, 20f, 4f, 17f, 4f, 12f); verticalLineTo(5f); close()
                // The check runs (9,12)→(11,14)→(15,10), centred inside the shield.
                moveTo(9f, 12f); lineTo(11f, 14f); lineTo(15f, 10f)
            }
        }.build()
    }

    val Link: ImageVector by lazy {
        ImageVector.Builder("Link", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // Each hook is a radius-5 arc, a straight run, another radius-5 arc and a short
                // line. The second hook, on the next two lines, is the first rotated half a turn
                // about (12,12): for example (10,13)↔(14,11) and (20.5,10.5)↔(3.5,13.5).
                moveTo(10f, 13f); arcToRelative(5f, 5f, 0f, false, false, 7.5f, 0.5f); lineTo(20.5f, 10.5f)
                arcToRelative(5f, 5f, 0f, false, false, -7.1f, -7.1f); lineTo(11.7f, 5.2f)
                moveTo(14f, 11f); arcToRelative(5f, 5f, 0f, false, false, -7.5f, -0.5f); lineTo(3.5f, 13.5f)
                arcToRelative(5f, 5f, 0f, false, false, 7.1f, 7.1f); lineTo(12.3f, 18.8f)
            }
        }.build()
    }

    val Maximize: ImageVector by lazy {
        ImageVector.Builder("Maximize", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // Four corner brackets, each made of two 5-unit strokes meeting 3 units in from a
                // viewport corner.
                moveTo(8f, 3f); horizontalLineTo(3f); verticalLineTo(8f)
                moveTo(16f, 3f); horizontalLineTo(21f); verticalLineTo(8f)
                moveTo(3f, 16f); verticalLineTo(21f); horizontalLineTo(8f)
                moveTo(21f, 16f); verticalLineTo(21f); horizontalLineTo(16f)
            }
        }.build()
    }

    val Pin: ImageVector by lazy {
        ImageVector.Builder("Pin", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(12f, 17f); verticalLineTo(22f)
                moveTo(9f, 3f); horizontalLineTo(15f)
                // The body drops from the top at x=10, flares out to x=6, crosses y=17 to x=18 and
                // climbs back to x=14. It is symmetric about x=12, and the stem below continues
                // from (12,17).
                moveTo(10f, 3f); verticalLineTo(10f); lineTo(6f, 14f); verticalLineTo(17f); horizontalLineTo(18f)
                verticalLineTo(14f); lineTo(14f, 10f); verticalLineTo(3f)
            }
        }.build()
    }

    val Mail: ImageVector by lazy {
        ImageVector.Builder("Mail", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(4f, 5f); horizontalLineTo(20f); arcToRelative(2f, 2f, 0f, false, true, 2f, 2f); verticalLineTo(17f)
                arcToRelative(2f, 2f, 0f, false, true, -2f, 2f); horizontalLineTo(4f); arcToRelative(2f, 2f, 0f, false, true, -2f, -2f)
                verticalLineTo(7f); arcToRelative(2f, 2f, 0f, false, true, 2f, -2f); close()
                // The flap is a V from the left edge at (2,7) down to (12,13) and up to the right
                // edge at (22,7).
                moveTo(2f, 7f); lineTo(12f, 13f); lineTo(22f, 7f)
            }
        }.build()
    }

    val PenTool: ImageVector by lazy {
        ImageVector.Builder("PenTool", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(12f, 19f); lineTo(19f, 12f); lineTo(22f, 15f); lineTo(15f, 22f); close()
                // The nib is a closed shape that runs through the sharp point (2,2).
                moveTo(18f, 13f); lineTo(16.5f, 5.5f); lineTo(2f, 2f); lineTo(5.5f, 16.5f); lineTo(13f, 18f); close()
                // The slit runs from the point (2,2) to (9.6,9.6). That end is about 1.98 from
                // (11,11), so it stops at the rim of the radius-2 circle drawn next.
                moveTo(2f, 2f); lineTo(9.6f, 9.6f)
                moveTo(9f, 11f); arcToRelative(2f, 2f, 0f, true, true, 4f, 0f); arcToRelative(2f, 2f, 0f, true, true, -4f, 0f)
            }
        }.build()
    }

    val Pipette: ImageVector by lazy {
        ImageVector.Builder("Pipette", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The body is a closed shape from the tip at (2,22) up to (13,8), across to
                // (16,11) and back down to (6,21).
                moveTo(2f, 22f); lineTo(3f, 18f); lineTo(13f, 8f); lineTo(16f, 11f); lineTo(6f, 21f); close()
                moveTo(11f, 6f); lineTo(18f, 13f)
                // The bulb rounds the top with a half-circle arc over a 3-by-3 step, then returns
                // to (17,12).
                moveTo(14f, 9f); lineTo(18.5f, 4.5f); arcToRelative(2.1f, 2.1f, 0f, false, true, 3f, 3f); lineTo(17f, 12f)
            }
        }.build()
    }

    val RefreshCw: ImageVector by lazy {
        ImageVector.Builder("RefreshCw", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The upper arc has radius 9 and runs from (3,12) to (18.4,5.6), followed by a
                // short line to the arrow corner (21,8).
                moveTo(3f, 12f); arcTo(9f, 9f, 0f, false, true, 18.4f, 5.6f); lineTo(21f, 8f)
                moveTo(21f, 3f); verticalLineTo(8f); horizontalLineTo(16f)
                // The lower arc is the upper one rotated half a turn about (12,12): it runs from
                // (21,12) to (5.6,18.4) and ends at (3,16).
                moveTo(21f, 12f); arcTo(9f, 9f, 0f, false, true, 5.6f, 18.4f); lineTo(3f, 16f)
                // This arrow corner is the top one's point reflection: (21,3)-(21,8)-(16,8)
                // becomes (3,21)-(3,16)-(8,16).
                moveTo(8f, 16f); horizontalLineTo(3f); verticalLineTo(21f)
            }
        }.build()
    }

    val RotateCcw: ImageVector by lazy {
        ImageVector.Builder("RotateCcw", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // A large arc from (3,12) round to (5.6,5.6), with the same flag pair as History's
                // outer arc. A line to (3,8) follows.
                moveTo(3f, 12f); arcTo(9f, 9f, 0f, true, false, 5.6f, 5.6f); lineTo(3f, 8f)
                moveTo(3f, 3f); verticalLineTo(8f); horizontalLineTo(8f)
            }
        }.build()
    }

    val RotatePhoto: ImageVector by lazy {
        ImageVector.Builder("RotatePhoto", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // 写真の枠
                moveTo(4f, 10f); horizontalLineTo(14f); verticalLineTo(20f); horizontalLineTo(4f); close()
                // 回転の矢印
                moveTo(10f, 4f); horizontalLineTo(15f); arcTo(5f, 5f, 0f, false, true, 20f, 9f); verticalLineTo(13f)
                // The arrow runs from (10,4) to (15,4), then a radius-5 quarter circle to (20,9),
                // and down to (20,13). The head (17,10)→(20,13)→(23,10) points down there, and its
                // right arm reaches x=23, 1 unit inside the viewport edge.
                moveTo(17f, 10f); lineTo(20f, 13f); lineTo(23f, 10f)
            }
        }.build()
    }

    val ScanQrCode: ImageVector by lazy {
        ImageVector.Builder("ScanQrCode", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // Four corner brackets, each with 4-unit arms, set 3 units in from the viewport
                // corners.
                moveTo(3f, 7f); verticalLineTo(3f); horizontalLineTo(7f)
                moveTo(17f, 3f); horizontalLineTo(21f); verticalLineTo(7f)
                moveTo(21f, 17f); verticalLineTo(21f); horizontalLineTo(17f)
                moveTo(7f, 21f); horizontalLineTo(3f); verticalLineTo(17f)
                // Two closed 3-by-3 squares lie on the diagonal, one at 8 to 11 and one at 13 to
                // 16.
                moveTo(8f, 8f); horizontalLineTo(11f); verticalLineTo(11f); horizontalLineTo(8f); close()
                moveTo(13f, 13f); horizontalLineTo(16f); verticalLineTo(16f); horizontalLineTo(13f); close()
                // Two 0.01-unit dots fill the other corners of that grid, at (16,8) and (8,16).
                moveTo(16f, 8f); lineTo(16.01f, 8f)
                moveTo(8f, 16f); lineTo(8.01f, 16f)
            }
        }.build()
    }

    val Search: ImageVector by lazy {
        ImageVector.Builder("Search", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // Two radius-8 arcs, from (3,11) to (19,11) and back, draw the lens centred on
                // (11,11).
                moveTo(3f, 11f); arcToRelative(8f, 8f, 0f, true, true, 16f, 0f); arcToRelative(8f, 8f, 0f, true, true, -16f, 0f)
                // The handle ends at (16.7,16.7), about 8.06 from (11,11), so it starts at the
                // lens rim.
                moveTo(21f, 21f); lineTo(16.7f, 16.7f)
            }
        }.build()
    }

    val Settings: ImageVector by lazy {
        ImageVector.Builder("Settings", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // 歯車の輪と軸
                moveTo(5f, 12f); arcToRelative(7f, 7f, 0f, true, true, 14f, 0f); arcToRelative(7f, 7f, 0f, true, true, -14f, 0f)
                // An inner circle of radius 3 around (12,12). The outer ring drawn before it has
                // radius 7 around the same centre and spans 5 to 19.
                moveTo(9f, 12f); arcToRelative(3f, 3f, 0f, true, true, 6f, 0f); arcToRelative(3f, 3f, 0f, true, true, -6f, 0f)
                // 歯
                moveTo(12f, 2f); verticalLineTo(5f)
                // Each straight tooth stops on the outer ring, 7 units from the centre. For
                // example, this one runs from (12,19) to (12,22).
                moveTo(12f, 19f); verticalLineTo(22f)
                moveTo(2f, 12f); horizontalLineTo(5f)
                moveTo(19f, 12f); horizontalLineTo(22f)
                // The diagonal teeth end at points such as (7,7), 5√2 ≈ 7.07 from the centre, so
                // they also touch the ring.
                moveTo(4.9f, 4.9f); lineTo(7f, 7f)
                moveTo(17f, 17f); lineTo(19.1f, 19.1f)
                moveTo(4.9f, 19.1f); lineTo(7f, 17f)
                moveTo(17f, 7f); lineTo(19.1f, 4.9f)
            }
        }.build()
    }

    val MessageCircle: ImageVector by lazy {
        ImageVector.Builder("MessageCircle", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // A large radius-9 arc from (7.9,20) round to (4,16.1), then a tail to the corner
                // (2,22). close() draws the tail's other edge back to (7.9,20).
                moveTo(7.9f, 20f); arcTo(9f, 9f, 0f, true, false, 4f, 16.1f); lineTo(2f, 22f); close()
            }
        }.build()
    }

    val Send: ImageVector by lazy {
        ImageVector.Builder("Send", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The fold line runs from the far corner (22,2) to (11,13), where the closed
                // outline on the next line also turns.
                moveTo(22f, 2f); lineTo(11f, 13f)
                // A closed outline from (22,2) to (15,22), (11,13) and (2,9), with close()
                // returning to (22,2).
                moveTo(22f, 2f); lineTo(15f, 22f); lineTo(11f, 13f); lineTo(2f, 9f); close()
            }
        }.build()
    }

    val Shapes: ImageVector by lazy {
        ImageVector.Builder("Shapes", 24.dp, 24.dp, 24f, 24f).apply {
            // Three separate closed shapes in one path: a triangle with apex (8,3) and base on
            // y=11, a square from 14 to 21, and a circle of radius 3.5 centred on (6.5,17.5).
            path(style) {
                // 三角形
                moveTo(8f, 3f); lineTo(13f, 11f); horizontalLineTo(3f); close()
                // 四角形
                moveTo(14f, 14f); horizontalLineTo(21f); verticalLineTo(21f); horizontalLineTo(14f); close()
                // 円
                moveTo(3f, 17.5f); arcToRelative(3.5f, 3.5f, 0f, true, true, 7f, 0f); arcToRelative(3.5f, 3.5f, 0f, true, true, -7f, 0f)
            }
        }.build()
    }

    val Share: ImageVector by lazy {
        ImageVector.Builder("Share", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The box is open at the top. It runs down from y=12 on x=4, has radius-2 corners
                // at the bottom, crosses at y=22 and rises to y=12 on x=20.
                moveTo(4f, 12f); verticalLineTo(20f); arcToRelative(2f, 2f, 0f, false, false, 2f, 2f); horizontalLineTo(18f)
                arcToRelative(2f, 2f, 0f, false, false, 2f, -2f); verticalLineTo(12f)
                // The head (16,6)→(12,2)→(8,6) sits at the top of the stem, which runs from (12,2)
                // down to y=15 inside the box.
                moveTo(16f, 6f); lineTo(12f, 2f); lineTo(8f, 6f)
                moveTo(12f, 2f); verticalLineTo(15f)
            }
        }.build()
    }

    val Smartphone: ImageVector by lazy {
        ImageVector.Builder("Smartphone", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The body is a rectangle spanning x 5 to 19 and y 2 to 22, with radius-2 relative
                // corners.
                moveTo(7f, 2f); horizontalLineTo(17f); arcToRelative(2f, 2f, 0f, false, true, 2f, 2f); verticalLineTo(20f)
                arcToRelative(2f, 2f, 0f, false, true, -2f, 2f); horizontalLineTo(7f); arcToRelative(2f, 2f, 0f, false, true, -2f, -2f)
                verticalLineTo(4f); arcToRelative(2f, 2f, 0f, false, true, 2f, -2f); close()
                // A 0.01-unit dot at (12,18), centred horizontally near the bottom edge.
                moveTo(12f, 18f); lineTo(12.01f, 18f)
            }
        }.build()
    }

    val Rainbow: ImageVector by lazy {
        ImageVector.Builder("Rainbow", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // Three concentric arcs around (12,17), with radii 10, 6 and 2. Each chord equals
                // twice its radius (20, 12 and 4), so every arc is an exact half circle.
                moveTo(2f, 17f); arcTo(10f, 10f, 0f, false, true, 22f, 17f)
                moveTo(6f, 17f); arcTo(6f, 6f, 0f, false, true, 18f, 17f)
                moveTo(10f, 17f); arcTo(2f, 2f, 0f, false, true, 14f, 17f)
            }
        }.build()
    }

    val Droplet: ImageVector by lazy {
        ImageVector.Builder("Droplet", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // From (5,15) to (19,15) the arc has radius 7 over a 14-unit chord, an exact half
                // circle forming the rounded base. The curves on either side meet at the top point
                // (12,2).
                moveTo(12f, 2f); curveTo(12f, 2f, 5f, 10f, 5f, 15f); arcTo(7f, 7f, 0f, false, false, 19f, 15f)
                curveTo(19f, 10f, 12f, 2f, 12f, 2f); close()
            }
        }.build()
    }

    val Wand: ImageVector by lazy {
        ImageVector.Builder("Wand", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // 杖
                moveTo(3f, 21f); lineTo(15f, 9f)
                // 光の粒
                moveTo(15f, 4f); verticalLineTo(2f)
                // Seven short strokes surround the staff's upper end (15,9): vertical ones at y 2
                // to 4 and 14 to 16, horizontal ones at x 8 to 10 and 20 to 22, and three
                // diagonals. None is on the lower-left side, where the staff runs.
                moveTo(15f, 16f); verticalLineTo(14f)
                moveTo(8f, 9f); horizontalLineTo(10f)
                moveTo(20f, 9f); horizontalLineTo(22f)
                moveTo(17.8f, 11.8f); lineTo(19f, 13f)
                moveTo(17.8f, 6.2f); lineTo(19f, 5f)
                moveTo(12.2f, 6.2f); lineTo(11f, 5f)
            }
        }.build()
    }

    val Sparkle: ImageVector by lazy {
        // The vector's name is "Sparkles", while code refers to it as Sparkle.
        ImageVector.Builder("Sparkles", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // An eight-point star around (10,10). The outer points lie 7 units out along the
                // axes, for example (10,3) and (17,10), and alternate with inner corners 1.8 units
                // out on each axis along the diagonals.
                moveTo(10f, 3f); lineTo(11.8f, 8.2f); lineTo(17f, 10f); lineTo(11.8f, 11.8f); lineTo(10f, 17f)
                lineTo(8.2f, 11.8f); lineTo(3f, 10f); lineTo(8.2f, 8.2f); close()
                // Two small plus signs, centred on (19,5) and (19,19), each with 4-unit arms.
                moveTo(19f, 3f); verticalLineTo(7f)
                moveTo(17f, 5f); horizontalLineTo(21f)
                moveTo(19f, 17f); verticalLineTo(21f)
                moveTo(17f, 19f); horizontalLineTo(21f)
            }
        }.build()
    }

    val Dice1: ImageVector by lazy {
        ImageVector.Builder("Dice1", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // A square from 3 to 21 with radius-2 relative corners. Dice2 to Dice6 and
                // SquareUserRound repeat this frame exactly.
                moveTo(5f, 3f); horizontalLineTo(19f); arcToRelative(2f, 2f, 0f, false, true, 2f, 2f); verticalLineTo(19f)
                arcToRelative(2f, 2f, 0f, false, true, -2f, 2f); horizontalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, -2f, -2f)
                verticalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, 2f, -2f); close()
                // One pip at the centre, drawn as a 0.01-unit segment like every pip in the Dice
                // icons.
                moveTo(12f, 12f); lineTo(12.01f, 12f)
            }
        }.build()
    }

    val Dice2: ImageVector by lazy {
        ImageVector.Builder("Dice2", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(5f, 3f); horizontalLineTo(19f); arcToRelative(2f, 2f, 0f, false, true, 2f, 2f); verticalLineTo(19f)
                arcToRelative(2f, 2f, 0f, false, true, -2f, 2f); horizontalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, -2f, -2f)
                verticalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, 2f, -2f); close()
                // The pips sit on the grid x,y ∈ {8,12,16}. Two shows the top-left and
                // bottom-right corners.
                moveTo(8f, 8f); lineTo(8.01f, 8f)
                moveTo(16f, 16f); lineTo(16.01f, 16f)
            }
        }.build()
    }

    val Dice3: ImageVector by lazy {
        ImageVector.Builder("Dice3", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(5f, 3f); horizontalLineTo(19f); arcToRelative(2f, 2f, 0f, false, true, 2f, 2f); verticalLineTo(19f)
                arcToRelative(2f, 2f, 0f, false, true, -2f, 2f); horizontalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, -2f, -2f)
                verticalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, 2f, -2f); close()
                moveTo(8f, 8f); lineTo(8.01f, 8f)
                // Three adds the centre pip to Two's diagonal.
                moveTo(12f, 12f); lineTo(12.01f, 12f)
                moveTo(16f, 16f); lineTo(16.01f, 16f)
            }
        }.build()
    }

    val Dice4: ImageVector by lazy {
        ImageVector.Builder("Dice4", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(5f, 3f); horizontalLineTo(19f); arcToRelative(2f, 2f, 0f, false, true, 2f, 2f); verticalLineTo(19f)
                arcToRelative(2f, 2f, 0f, false, true, -2f, 2f); horizontalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, -2f, -2f)
                verticalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, 2f, -2f); close()
                moveTo(8f, 8f); lineTo(8.01f, 8f)
                moveTo(16f, 8f); lineTo(16.01f, 8f)
                moveTo(8f, 16f); lineTo(8.01f, 16f)
                // Four uses all four corners of the 8/16 grid.
                moveTo(16f, 16f); lineTo(16.01f, 16f)
            }
        }.build()
    }

    val Dice5: ImageVector by lazy {
        ImageVector.Builder("Dice5", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(5f, 3f); horizontalLineTo(19f); arcToRelative(2f, 2f, 0f, false, true, 2f, 2f); verticalLineTo(19f)
                arcToRelative(2f, 2f, 0f, false, true, -2f, 2f); horizontalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, -2f, -2f)
                verticalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, 2f, -2f); close()
                moveTo(8f, 8f); lineTo(8.01f, 8f)
                moveTo(16f, 8f); lineTo(16.01f, 8f)
                // Five adds the centre pip to Four's corners.
                moveTo(12f, 12f); lineTo(12.01f, 12f)
                moveTo(8f, 16f); lineTo(8.01f, 16f)
                moveTo(16f, 16f); lineTo(16.01f, 16f)
            }
        }.build()
    }

    val Dice6: ImageVector by lazy {
        ImageVector.Builder("Dice6", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(5f, 3f); horizontalLineTo(19f); arcToRelative(2f, 2f, 0f, false, true, 2f, 2f); verticalLineTo(19f)
                arcToRelative(2f, 2f, 0f, false, true, -2f, 2f); horizontalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, -2f, -2f)
                verticalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, 2f, -2f); close()
                moveTo(8f, 8f); lineTo(8.01f, 8f)
                moveTo(16f, 8f); lineTo(16.01f, 8f)
                // Six places two columns at x=8 and x=16, each with rows at y=8, 12 and 16.
                moveTo(8f, 12f); lineTo(8.01f, 12f)
                moveTo(16f, 12f); lineTo(16.01f, 12f)
                moveTo(8f, 16f); lineTo(8.01f, 16f)
                moveTo(16f, 16f); lineTo(16.01f, 16f)
            }
        }.build()
    }

    val SquareUserRound: ImageVector by lazy {
        ImageVector.Builder("SquareUserRound", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(5f, 3f); horizontalLineTo(19f); arcToRelative(2f, 2f, 0f, false, true, 2f, 2f); verticalLineTo(19f)
                arcToRelative(2f, 2f, 0f, false, true, -2f, 2f); horizontalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, -2f, -2f)
                verticalLineTo(5f); arcToRelative(2f, 2f, 0f, false, true, 2f, -2f); close()
                // Two radius-3 arcs from (9,10) to (15,10) and back draw a head circle centred on
                // (12,10).
                moveTo(9f, 10f); arcToRelative(3f, 3f, 0f, true, true, 6f, 0f); arcToRelative(3f, 3f, 0f, true, true, -6f, 0f)
                // The shoulders are a radius-6 arc between (18,21) and (6,21). Its 12-unit chord
                // equals the diameter, so it is an exact half circle ending on the frame's bottom
                // edge.
                moveTo(18f, 21f); arcToRelative(6f, 6f, 0f, false, false, -12f, 0f)
            }
        }.build()
    }

    val Type: ImageVector by lazy {
        ImageVector.Builder("Type", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The top bar runs from (4,7) up to y=4, across to x=20 and down to y=7. The foot
                // from x=9 to x=15 at y=20 and the stem along x=12 complete the letter.
                moveTo(4f, 7f); verticalLineTo(4f); horizontalLineTo(20f); verticalLineTo(7f)
                moveTo(9f, 20f); horizontalLineTo(15f)
                moveTo(12f, 4f); verticalLineTo(20f)
            }
        }.build()
    }

    val UserMinus: ImageVector by lazy {
        ImageVector.Builder("UserMinus", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(5f, 7f); arcToRelative(4f, 4f, 0f, true, true, 8f, 0f); arcToRelative(4f, 4f, 0f, true, true, -8f, 0f)
                // This body matches User's but is shifted 3 units left, leaving x 16 to 22 free
                // for the mark on the right.
                moveTo(16f, 21f); verticalLineTo(19f); arcToRelative(4f, 4f, 0f, false, false, -4f, -4f); horizontalLineTo(6f)
                arcToRelative(4f, 4f, 0f, false, false, -4f, 4f); verticalLineTo(21f)
                // A minus stroke 6 units long along y=11, from x=16 to x=22.
                moveTo(16f, 11f); horizontalLineTo(22f)
            }
        }.build()
    }

    val UserPlus: ImageVector by lazy {
        ImageVector.Builder("UserPlus", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                moveTo(5f, 7f); arcToRelative(4f, 4f, 0f, true, true, 8f, 0f); arcToRelative(4f, 4f, 0f, true, true, -8f, 0f)
                moveTo(16f, 21f); verticalLineTo(19f); arcToRelative(4f, 4f, 0f, false, false, -4f, -4f); horizontalLineTo(6f)
                arcToRelative(4f, 4f, 0f, false, false, -4f, 4f); verticalLineTo(21f)
                // The vertical arm runs from (19,8) to (19,14) and crosses the horizontal arm at
                // (19,11), making a plus.
                moveTo(19f, 8f); verticalLineTo(14f)
                moveTo(16f, 11f); horizontalLineTo(22f)
            }
        }.build()
    }

    val User: ImageVector by lazy {
        ImageVector.Builder("User", 24.dp, 24.dp, 24f, 24f).apply {
            path(style) {
                // The head is two radius-4 arcs, from (8,7) to (16,7) and back, forming a circle
                // centred on (12,7). The body below is symmetric about x=12, spanning 5 to 19.
                moveTo(8f, 7f); arcToRelative(4f, 4f, 0f, true, true, 8f, 0f); arcToRelative(4f, 4f, 0f, true, true, -8f, 0f)
                moveTo(19f, 21f); verticalLineTo(19f); arcToRelative(4f, 4f, 0f, false, false, -4f, -4f); horizontalLineTo(9f)
                arcToRelative(4f, 4f, 0f, false, false, -4f, 4f); verticalLineTo(21f)
            }
        }.build()
    }

    val X: ImageVector by lazy {
        ImageVector.Builder("X", 24.dp, 24.dp, 24f, 24f).apply {
            // Two diagonals, (18,6)–(6,18) and (6,6)–(18,18), as separate strokes crossing at the
            // centre.
            path(style) { moveTo(18f, 6f); lineTo(6f, 18f); moveTo(6f, 6f); lineTo(18f, 18f) }
        }.build()
    }
}
