/*
 * Immutable description of a paper background: id, version, display name, paid flag, paper kind,
 * and the spacing and line width of its pattern, plus a fixed ink color. The constructor checks
 * the kind and the two measurements and throws IllegalArgumentException on any violation, so every
 * instance holds a known kind and finite, in-range sizes. Equality, hashing and the string form
 * cover all eight fields.
 */
package app.pritanix.domain.drawing;

import kotlin.collections.ArraysKt;

public final class PaperPreset {

    public final String id;
    public final byte version;

    public final String name;

    public final boolean paid;

    public final String kind;

    public final float spacing;

    public final float lineWidth;

    public final int inkArgb;

    public PaperPreset(
        final String id,
        final int version,
        final String name,
        final boolean paid,
        final String kind,
        final float spacing,
        final float lineWidth
    ) {
        this.id = id;
        // Narrowed to a byte, so only the low eight bits survive: 300 is stored as 44 and 200 as
        // -56.
        this.version = (byte) version;
        this.name = name;
        this.paid = paid;
        this.kind = kind;
        this.spacing = spacing;
        this.lineWidth = lineWidth;
        // Every preset gets this same ink color because no constructor argument sets it; toString
        // prints it as a negative decimal int because its top bit is set.
        this.inkArgb = 0xFFBCBCBC;

        // The kind must be one of the known paper kinds.
        final java.util.Set<String> paperKinds = ArraysKt.toSet(
                new String[]{"plain", "ruled", "grid", "dots", "parchment", "textured"});
        // The set is rebuilt on every construction; the match is exact, so a kind such as "Grid"
        // with a different letter case is rejected.
        if (!paperKinds.contains(kind)) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        // Spacing and line width must be finite and within their ranges.
        final boolean inRange = Math.abs(spacing) <= Float.MAX_VALUE && 0.015F <= spacing && spacing <= 0.2F
                && Math.abs(lineWidth) <= Float.MAX_VALUE && 0.0005F <= lineWidth && lineWidth <= 0.01F;
        // NaN fails every comparison, so it is rejected along with infinities; the bounds are
        // inclusive, so spacing 0.015 passes and 0.2001 fails.
        if (!inRange) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof PaperPreset)) return false;
        final PaperPreset that = (PaperPreset) other;
        // Floats are compared with Float.compare, which agrees with the Float.hashCode used in
        // hashCode, so equal presets always hash alike.
        return this.id.equals(that.id)
        && this.version == that.version
        && this.name.equals(that.name)
        && this.paid == that.paid
        && this.kind.equals(that.kind)
        && Float.compare(this.spacing, that.spacing) == 0
        && Float.compare(this.lineWidth, that.lineWidth) == 0
        && this.inkArgb == that.inkArgb;
    }

    @Override
    public int hashCode() {
        int result = this.id.hashCode();
        result = 31 * result + Byte.hashCode(this.version);
        result = 31 * result + this.name.hashCode();
        result = 31 * result + Boolean.hashCode(this.paid);
        result = 31 * result + this.kind.hashCode();
        result = 31 * result + Float.hashCode(this.spacing);
        result = 31 * result + Float.hashCode(this.lineWidth);
        result = 31 * result + Integer.hashCode(this.inkArgb);
        return result;
    }

    @Override
    public String toString() {
        return "PaperPreset("
        + "id=" + this.id
        + ", version=" + this.version
        + ", name=" + this.name
        + ", paid=" + this.paid
        + ", kind=" + this.kind
        + ", spacing=" + this.spacing
        + ", lineWidth=" + this.lineWidth
        + ", inkArgb=" + this.inkArgb
        + ')';
    }
}
