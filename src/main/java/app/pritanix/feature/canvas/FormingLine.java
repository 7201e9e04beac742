/*
 * Immutable snapshot of the line being drawn: its points, a version number and the count of
 * leading points that are settled; two snapshots are equal only when all three match.
 */
package app.pritanix.feature.canvas;

import java.util.List;

import kotlin.collections.EmptyList;

/**
 * The line under the pen: its points, a version, and how many leading points are settled.
 */
public final class FormingLine {
    /**
     * Shared empty state: no points, version 0 and nothing settled.
     */
    public static final FormingLine NONE = new FormingLine(EmptyList.INSTANCE, 0, 0);
    public final int version;
    public final List points;
    public final int settled;

    /**
     * Arguments come in the order points, version, settled, which differs from the field order, so
     * callers must not pass them in field order.
     */
    public FormingLine(List points, int version, int settled) {
        this.version = version;
        this.points = points;
        this.settled = settled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FormingLine)) return false;
        FormingLine that = (FormingLine) o;
        return version == that.version && points.equals(that.points) && settled == that.settled;
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(version);
        result = 31 * result + points.hashCode();
        result = 31 * result + Integer.hashCode(settled);
        return result;
    }

    @Override
    public String toString() {
        return "FormingLine(version=" + version + ", points=" + points + ", settled=" + settled + ")";
    }
}
