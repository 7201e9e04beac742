/*
 * Gives callers the single shared serializer instance for CanvasAspectRatioDto.
 */
package app.pritanix.data.revision;

import kotlinx.serialization.KSerializer;

public final class CanvasAspectRatioDto$Companion {
   public final KSerializer serializer() {
      return CanvasAspectRatioDto$$serializer.INSTANCE;
   }
}
