/*
 * Converts decoded wire objects for text, image, shape, stroke, fill and style operations into
 * domain objects. Each converter returns null when its input is incomplete or contradictory, so
 * callers can drop that single operation. toTool maps numeric tool ids for strokes.
 * revisionFormatVersion scans domain edits from the newest feature down and returns the first
 * version that applies.
 */
package app.pritanix.data.revision;

import androidx.compose.foundation.ClickableKt$$ExternalSyntheticOutline0;

import app.pritanix.domain.drawing.FillContours;
import app.pritanix.domain.drawing.ImageFrame;
import app.pritanix.domain.drawing.ImageFrame$Companion;
import app.pritanix.domain.drawing.NormalizedPoint;
import app.pritanix.domain.drawing.PlacedShape;
import app.pritanix.domain.drawing.PlacedShape$Companion;
import app.pritanix.domain.drawing.RegionFill;
import app.pritanix.domain.drawing.Sticker;
import app.pritanix.domain.drawing.Stroke;
import app.pritanix.domain.drawing.StrokePoints;
import app.pritanix.domain.drawing.StyleEdit;
import app.pritanix.domain.drawing.TextFont;
import app.pritanix.domain.drawing.Tool;
import app.pritanix.domain.drawing.WrittenText;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.CollectionsKt__IterablesKt;
import kotlin.ranges.RangesKt;

public abstract class RevisionCodecKt {
   // Picks the format version required by the newest feature the edits use.
   public static final int revisionFormatVersion(List<RegionFill> fills, List<StyleEdit> styles, List<Sticker> stickers, List<Stroke> strokes) {
      // Checks run from highest version to lowest, so the first match wins: a stroke with a brush
      // recipe plus a non-empty styles list gives 7, not 3, and all-empty lists give 1.
      for (Sticker sticker : stickers) {
         if (sticker.getHasImage()) {
            return 8;
         }
      }

      for (Stroke stroke : strokes) {
         if (stroke.brushRecipe != null) {
            return 7;
         }
      }

      for (Stroke stroke : strokes) {
         // Glitter strokes count only at brush version 2 or above; a version 1 glitter stroke
         // falls through to the lower checks.
         if (stroke.tool == Tool.GLITTER && stroke.brushVersion >= 2) {
            return 6;
         }
      }

      for (Sticker sticker : stickers) {
         if (sticker.shape != null) {
            return 5;
         }
      }

      for (RegionFill fill : fills) {
         if (fill.getPaintsOver()) {
            return 4;
         }
      }

      if (!styles.isEmpty()) {
         return 3;
      }

      // Reached only when no fill paints over, so plain fills give 2.
      if (!fills.isEmpty()) {
         return 2;
      }

      return 1;
   }

   /**
    * Builds a text sticker; it returns null if the center is missing, the text is empty, or the
    * aspect ratio or width is not positive.
    */
   public static final Sticker toDomain(TextOperationDto dto) {
      PointDto center = dto.center;
      if (center == null || dto.text.length() == 0) {
         return null;
      }

      float aspectRatio = dto.aspectRatio;
      if (aspectRatio <= 0.0F) {
         return null;
      }

      float width = dto.width;
      if (width <= 0.0F) {
         return null;
      }

      NormalizedPoint point = new NormalizedPoint(center.x, center.y, null, null);
      // Font ids are 1-based; unknown ids fall back to the classic font.
      TextFont font = (TextFont)CollectionsKt.getOrNull(dto.font - 1, TextFont.$ENTRIES);
      if (font == null) {
         font = TextFont.CLASSIC;
      }

      // Non-finite values are dropped, finite ones are clamped.
      Float boxPadding = dto.boxPadding;
      Float padding = null;
      // Math.abs of infinity or NaN is never <= Float.MAX_VALUE, so those values leave the field
      // null; finite ones are clamped, for example 3.0 becomes 2.5 and -1.0 becomes 0.25.
      if (boxPadding != null && Math.abs(boxPadding.floatValue()) <= Float.MAX_VALUE) {
         padding = RangesKt.coerceIn(boxPadding.floatValue(), 0.25F, 2.5F);
      }

      Float boxRoundness = dto.boxRoundness;
      Float roundness = null;
      if (boxRoundness != null && Math.abs(boxRoundness.floatValue()) <= Float.MAX_VALUE) {
         roundness = RangesKt.coerceIn(boxRoundness.floatValue(), 0.0F, 1.0F);
      }

      WrittenText text = new WrittenText(dto.text, font, dto.textArgb, dto.backgroundArgb, padding, roundness);
      return new Sticker(dto.textId, dto.authorUserId, dto.authorDeviceId, "", point, width, dto.rotationDegrees, aspectRatio, text, null, null, 1536);
   }

   /**
    * Only ids 2 to 14 have their own tool; every other id, including 0 and 1, maps to BRUSH.
    */
   public static final Tool toTool(int id) {
      switch (id) {
         case 2:
            return Tool.PEN;
         case 3:
            return Tool.HIGHLIGHTER;
         case 4:
            return Tool.FILL;
         case 5:
            return Tool.PENCIL;
         case 6:
            return Tool.MARKER;
         case 7:
            return Tool.AIRBRUSH;
         case 8:
            return Tool.CALLIGRAPHY;
         case 9:
            return Tool.CRAYON;
         case 10:
            return Tool.NEON;
         case 11:
            return Tool.CHALK;
         case 12:
            return Tool.RAINBOW;
         case 13:
            return Tool.WATERCOLOUR;
         case 14:
            return Tool.GLITTER;
         default:
            return Tool.BRUSH;
      }
   }

   /**
    * Builds an image sticker under the same center, aspect ratio and width checks as text; when
    * there is no frame, the sticker has a null frame.
    */
   public static final Sticker toDomain(ImageOperationDto dto) {
      PointDto center = dto.center;
      if (center == null || dto.aspectRatio <= 0.0F || dto.width <= 0.0F) {
         return null;
      }

      String partName = ClickableKt$$ExternalSyntheticOutline0.m(dto.partIndex, "sticker-");
      NormalizedPoint point = new NormalizedPoint(center.x, center.y, null, null);
      ImageFrameDto frameDto = dto.frame;
      ImageFrame frame = frameDto != null
            ? ImageFrame$Companion.of(frameDto.argb, frameDto.width, frameDto.corner, frameDto.style) : null;
      return new Sticker(dto.imageId, dto.authorUserId, dto.authorDeviceId, partName, point, dto.width, dto.rotationDegrees, dto.aspectRatio, null, frame, null, 1280);
   }

   public static final Stroke toDomain(StrokeOperationDto dto) {
      List<PointDto> points = dto.points;
      ArrayList list;
      // A non-empty packed array selects the packed path; otherwise the plain point list is used,
      // and it may be empty.
      if (dto.packedPoints.length != 0) {
         // Packed and plain points must not both be present.
         if (!points.isEmpty()) {
            return null;
         }

         list = StrokePoints.unpack(dto.packedPoints);
         // A null result from unpack means the packed bytes could not be read, and the whole
         // stroke is dropped.
         if (list == null) {
            return null;
         }
      } else {
         list = new ArrayList<>(CollectionsKt__IterablesKt.collectionSizeOrDefault(points, 10));
         for (PointDto point : points) {
            list.add(new NormalizedPoint(point.x, point.y, point.pressure, point.timeOffsetMillis));
         }
      }

      // Versions below 1, including an unset 0, become 1: -3 gives 1 and 4 stays 4.
      int brushVersion = dto.brushVersion >= 1 ? dto.brushVersion : 1;
      return new Stroke(dto.strokeId, dto.authorUserId, dto.authorDeviceId, toTool(dto.tool), dto.colorArgb, dto.width, list, brushVersion, dto.glitterColorsArgb, null);
   }

   /**
    * Builds a shape sticker; it returns null if the center is missing, the width or aspect ratio
    * is not positive, or PlacedShape.of yields no shape for the given parameters.
    */
   public static final Sticker toDomain(ShapeOperationDto dto) {
      PointDto center = dto.center;
      if (center != null && !(dto.aspectRatio <= 0.0F) && !(dto.width <= 0.0F)) {
         PlacedShape shape = PlacedShape$Companion.of(dto.strokeWidth, dto.corner, dto.kind, dto.colorArgb);
         if (shape != null) {
            return new Sticker(dto.shapeId, dto.authorUserId, dto.authorDeviceId, "",
                  new NormalizedPoint(center.x, center.y, null, null), dto.width, dto.rotationDegrees,
                  dto.aspectRatio, null, null, shape, 768);
         }
      }

      return null;
   }

   public static final RegionFill toDomain(FillOperationDto dto) {
      byte[] packedMask = dto.packedMask;
      byte[] contourDeltas = dto.contourDeltas;
      // Exactly one of the packed mask and the contour deltas must be present.
      byte[] mask;
      // Both empty or both non-empty leave the mask null, so the fill is dropped; contour deltas
      // are expanded to a mask using the grid size.
      if (packedMask.length != 0 && contourDeltas.length == 0) {
         mask = packedMask;
      } else if (contourDeltas.length != 0 && packedMask.length == 0) {
         mask = FillContours.decode(contourDeltas, dto.gridWidth, dto.gridHeight);
      } else {
         mask = null;
      }

      if (mask == null) {
         return null;
      }

      // Any exception from the RegionFill constructor drops the fill and is not passed on to the
      // caller.
      try {
         return new RegionFill(dto.fillId, dto.authorUserId, dto.authorDeviceId, dto.gridWidth, dto.gridHeight,
               dto.algorithmVersion, dto.colorArgb, mask);
      } catch (Throwable e) {
         return null;
      }
   }

   public static final StyleEdit toDomain(StyleOperationDto dto) {
      try {
         // Note the argument order: colorArgb comes first here; any exception from the constructor
         // yields null.
         return new StyleEdit(dto.colorArgb, dto.editId, dto.authorUserId, dto.authorDeviceId, dto.targetId);
      } catch (Throwable e) {
         return null;
      }
   }
}
