/*
 * Encodes a list of marks into bytes. It splits the marks by subtype into separate stroke,
 * sticker, fill and style lists. It also records each mark's kind in the original sequence, so the
 * interleaving across those lists is kept. Each pass walks the whole mark list. The results go to
 * RevisionCodec.encode together with the aspect ratio.
 */
package app.pritanix.data.revision;

import androidx.glance.session.TimeSource$Companion$$ExternalSyntheticLambda0;

import app.pritanix.domain.drawing.CanvasAspectRatio;
import app.pritanix.domain.drawing.EditKind;
import app.pritanix.domain.drawing.Mark;
import app.pritanix.domain.drawing.Mark$Fill;
import app.pritanix.domain.drawing.Mark$Image;
import app.pritanix.domain.drawing.Mark$Ink;
import app.pritanix.domain.drawing.Mark$Restyle;
import app.pritanix.domain.drawing.RegionFill;
import app.pritanix.domain.drawing.Sticker;
import app.pritanix.domain.drawing.Stroke;
import app.pritanix.domain.drawing.StyleEdit;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt__IterablesKt;

public final class RevisionMarkPayloads {
   public static byte[] encode(CanvasAspectRatio aspectRatio, List<Mark> marks) {
      ArrayList strokes = new ArrayList<>();
      for (Mark mark : marks) {
         // Marks of other subtypes are skipped here, and so is an ink mark whose stroke is null.
         Stroke stroke = mark instanceof Mark$Ink ? ((Mark$Ink)mark).stroke : null;
         if (stroke != null) {
            strokes.add(stroke);
         }
      }

      ArrayList stickers = new ArrayList<>();
      for (Mark mark : marks) {
         Sticker sticker = mark instanceof Mark$Image ? ((Mark$Image)mark).sticker : null;
         if (sticker != null) {
            stickers.add(sticker);
         }
      }

      // Kind of every mark, in the original order.
      ArrayList order = new ArrayList<>(CollectionsKt__IterablesKt.collectionSizeOrDefault(marks, 10));
      for (Mark mark : marks) {
         EditKind kind;
         if (mark instanceof Mark$Ink) {
            kind = EditKind.STROKE;
         } else if (mark instanceof Mark$Image) {
            kind = EditKind.STICKER;
         } else if (mark instanceof Mark$Fill) {
            kind = EditKind.FILL;
         } else {
            // A mark of any subtype beyond these four stops encoding with a null result.
            if (!(mark instanceof Mark$Restyle)) {
               TimeSource$Companion$$ExternalSyntheticLambda0.m$1();
               return null;
            }

            kind = EditKind.STYLE;
         }

         order.add(kind);
      }

      ArrayList fills = new ArrayList<>();
      for (Mark mark : marks) {
         RegionFill fill = mark instanceof Mark$Fill ? ((Mark$Fill)mark).fill : null;
         if (fill != null) {
            fills.add(fill);
         }
      }

      ArrayList styles = new ArrayList<>();
      for (Mark mark : marks) {
         StyleEdit edit = mark instanceof Mark$Restyle ? ((Mark$Restyle)mark).edit : null;
         if (edit != null) {
            styles.add(edit);
         }
      }

      // The lists are passed in the same order as DecodedRevision's constructor parameters.
      return RevisionCodec.encode(aspectRatio, strokes, stickers, order, fills, styles, true);
   }
}
