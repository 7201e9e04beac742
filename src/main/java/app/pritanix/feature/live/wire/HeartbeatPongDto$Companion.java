/*
 * Gives back the shared HeartbeatPongDto$$serializer, so one descriptor serves every caller.
 */
package app.pritanix.feature.live.wire;

import kotlinx.serialization.KSerializer;

public final class HeartbeatPongDto$Companion {
    public final KSerializer serializer() {
        return HeartbeatPongDto$$serializer.INSTANCE;
    }
}
