package app.pritanix.feature.conversations;

import java.util.LinkedHashMap;

/** Every tile currently pulled. */
public final class PulledTiles {

    /**
     * origin starts at zero. Re-putting an existing key in sources keeps its first position.
     */
    public long origin = 0L;
    /** Pulled tiles by key, in insertion order. */
    public final LinkedHashMap sources = new LinkedHashMap();

}
