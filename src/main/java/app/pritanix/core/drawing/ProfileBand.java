package app.pritanix.core.drawing;

import kotlin.jvm.functions.Function1;

/**
 * A band of a profile running from [u0] to [u1], with a [lean] function, a [specular] strength and
 * an optional [occlusion] function.
 */
public final class ProfileBand {
    public final Function1 lean;
    public final Function1 occlusion;
    public final float u0;
    public final float u1;
    public final float specular;

    public ProfileBand(float u0, float u1, Function1 lean, float specular, Function1 occlusion) {
        this.u0 = u0;
        this.u1 = u1;
        this.lean = lean;
        this.specular = specular;
        this.occlusion = occlusion;
    }

    public ProfileBand(float u0, float u1, Function1 lean) {
        this(u0, u1, lean, 1.0f, null);
    }

    public ProfileBand(float u0, float u1, Function1 lean, float specular) {
        this(u0, u1, lean, specular, null);
    }

    /** Bit 8 of [defaultMask] replaces [specular] with 1; occlusion is left null. */
    public ProfileBand(float u0, float u1, Function1 lean, float specular, int defaultMask) {
        // Mask value 8 forces specular to 1 whatever was passed. Other mask bits change nothing
        // here.
        this(u0, u1, lean, (defaultMask & 8) != 0 ? 1.0f : specular, null);
    }

}
