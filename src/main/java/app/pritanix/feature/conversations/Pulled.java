package app.pritanix.feature.conversations;

import androidx.compose.ui.graphics.layer.GraphicsLayer;

/** A pulled tile: its graphics layer and when it was pulled. */
public final class Pulled {
    public final GraphicsLayer layer;
    public final long at;

    /**
     * No equals is defined, so Pulled values compare by identity.
     */
    public Pulled(GraphicsLayer layer, long at) {
        this.layer = layer;
        this.at = at;
    }
}
