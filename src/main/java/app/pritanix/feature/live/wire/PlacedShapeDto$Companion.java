/*
 * Hands out the single shared PlacedShapeDto serializer instance to callers.
 */
package app.pritanix.feature.live.wire;

import kotlinx.serialization.KSerializer;

public final class PlacedShapeDto$Companion {
    public final KSerializer serializer() {
        return PlacedShapeDto$$serializer.INSTANCE;
    }
}
