/*
 * Immutable value holding three device stylus capability flags, with equals, hashCode and toString
 * defined over all three.
 */
package app.pritanix.settings;


/** Which stylus capabilities the device supports. */
public final class StylusSupport {
    public final boolean hoverPreview;
    public final boolean buttonShortcuts;
    public final boolean sPen;

    public StylusSupport(boolean hoverPreview, boolean buttonShortcuts, boolean sPen) {
        this.hoverPreview = hoverPreview;
        this.buttonShortcuts = buttonShortcuts;
        this.sPen = sPen;
    }

    @Override
    public final boolean equals(java.lang.Object other) {
        // Identity short-circuits the field comparisons.
        if (this == other) {
            return true;
        }
        // Any non-StylusSupport, including null, is unequal.
        if (!(other instanceof StylusSupport)) {
            return false;
        }
        StylusSupport stylusSupport = (StylusSupport) other;
        if (this.hoverPreview != stylusSupport.hoverPreview) {
            return false;
        }
        if (this.buttonShortcuts != stylusSupport.buttonShortcuts) {
            return false;
        }
        return this.sPen == stylusSupport.sPen;
    }

    @Override
    public final int hashCode() {
        // Combines the three flag hashes with multiplier 31. With all flags true (Boolean hash
        // 1231), the result is (1231 × 31 + 1231) × 31 + 1231 = 1222383.
        return ((Boolean.hashCode(this.hoverPreview) * 31) + Boolean.hashCode(this.buttonShortcuts)) * 31 + Boolean.hashCode(this.sPen);
    }

    @Override
    public final String toString() {
        // Produces, for example, StylusSupport(hoverPreview=true, buttonShortcuts=false,
        // sPen=false).
        return "StylusSupport(hoverPreview=" + this.hoverPreview + ", buttonShortcuts=" + this.buttonShortcuts + ", sPen=" + this.sPen + ")";
    }
}
