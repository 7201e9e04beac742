/*
 * Holds a canvas aspect ratio as integer width and height for serialization, with value equality,
 * hashing and a readable string form. The two-argument constructor stores values unchecked. The
 * three-argument one is used by decoding and replaces any field not marked present with 0.
 */
package app.pritanix.data.revision;

import kotlinx.serialization.Serializable;

@Serializable
public final class CanvasAspectRatioDto {
   public static final CanvasAspectRatioDto$Companion Companion = new CanvasAspectRatioDto$Companion();
   public final int width;
   public final int height;

   public CanvasAspectRatioDto(int width, int height) {
      this.width = width;
      this.height = height;
   }

   // Bits 0 and 1 of seen0 tell whether width and height were present; missing ones default to 0.
   public CanvasAspectRatioDto(int seen0, int width, int height) {
      // For example, seen0 = 2 keeps the given height but sets width to 0, whatever width was
      // passed.
      if ((seen0 & 1) == 0) {
         this.width = 0;
      } else {
         this.width = width;
      }

      if ((seen0 & 2) == 0) {
         this.height = 0;
      } else {
         this.height = height;
      }

   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CanvasAspectRatioDto)) {
         return false;
      } else {
         CanvasAspectRatioDto dto = (CanvasAspectRatioDto)other;
         if (this.width != dto.width) {
            return false;
         } else {
            return this.height == dto.height;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Integer.hashCode returns the value itself, so width 16 and height 9 hash to 16 * 31 + 9 =
      // 505.
      int result = Integer.hashCode(this.width);
      return result * 31 + Integer.hashCode(this.height);
   }

   @Override
   public final String toString() {
      return "CanvasAspectRatioDto(width=" + this.width + ", height=" + this.height + ')';
   }
}
