/*
 * Returns the single HeartbeatPingDto$$serializer instance, shared by all callers.
 */
package app.pritanix.feature.live.wire;

import kotlinx.serialization.KSerializer;

public final class HeartbeatPingDto$Companion {
    public final KSerializer serializer() {
        return HeartbeatPingDto$$serializer.INSTANCE;
    }
}
