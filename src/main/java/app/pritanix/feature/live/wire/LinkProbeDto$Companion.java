/*
 * Returns the single LinkProbeDto$$serializer instance for all callers.
 */
package app.pritanix.feature.live.wire;

import kotlinx.serialization.KSerializer;

public final class LinkProbeDto$Companion {
    public final KSerializer serializer() {
        return LinkProbeDto$$serializer.INSTANCE;
    }
}
