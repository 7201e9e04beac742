/*
 * Bundles the parts of a decoded revision: an aspect ratio plus lists of strokes, stickers, edit
 * order, fills and styles. The constructor stores the given lists as references without copying
 * them, so later changes to those lists show through this object. Equality and hashing cover all
 * six fields, which makes two revisions equal only when every list matches element by element in
 * the same order.
 */
package app.pritanix.data.revision;

import app.pritanix.domain.drawing.CanvasAspectRatio;

import java.util.ArrayList;

public final class DecodedRevision {
   public final CanvasAspectRatio aspectRatio;
   /**
    * Raw lists: the class itself places no limit on element types.
    */
   public final ArrayList strokes;
   public final ArrayList stickers;
   public final ArrayList order;
   public final ArrayList fills;
   public final ArrayList styles;

   public DecodedRevision(CanvasAspectRatio aspectRatio, ArrayList strokes, ArrayList stickers, ArrayList order, ArrayList fills, ArrayList styles) {
      this.aspectRatio = aspectRatio;
      this.strokes = strokes;
      this.stickers = stickers;
      this.order = order;
      this.fills = fills;
      this.styles = styles;
   }

   @Override
   public final String toString() {
      return "DecodedRevision(aspectRatio=" + this.aspectRatio + ", strokes=" + this.strokes + ", stickers=" + this.stickers + ", order=" + this.order + ", fills=" + this.fills + ", styles=" + this.styles + ')';
   }

   @Override
   public final int hashCode() {
      // No field is checked for null, so a null field makes hashCode and equals throw
      // NullPointerException.
      int result = this.aspectRatio.hashCode();
      // Fields are folded in declaration order with multiplier 31, so swapping two list contents
      // changes the hash.
      int hash = (result * 31 + this.strokes.hashCode()) * 31 + this.stickers.hashCode();
      hash = (hash * 31 + this.order.hashCode()) * 31 + this.fills.hashCode();
      return hash * 31 + this.styles.hashCode();
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof DecodedRevision)) {
         return false;
      } else {
         DecodedRevision revision = (DecodedRevision)other;
         // Fields are compared in declaration order and the first mismatch returns false;
         // ArrayList.equals compares element by element, in order.
         if (!this.aspectRatio.equals(revision.aspectRatio)) {
            return false;
         } else if (!this.strokes.equals(revision.strokes)) {
            return false;
         } else if (!this.stickers.equals(revision.stickers)) {
            return false;
         } else if (!this.order.equals(revision.order)) {
            return false;
         } else if (!this.fills.equals(revision.fills)) {
            return false;
         } else {
            return this.styles.equals(revision.styles);
         }
      }
   }
}
