/*
 * Holds lists of brushes, frames and papers. Brushes and frames always start as the shared empty
 * list, and only papers comes from the caller. Equality, hash and text cover all three lists.
 */
package app.pritanix.domain.drawing;

import java.util.List;

import kotlin.collections.EmptyList;

public final class DrawingCatalog {
    public final List brushes;
    public final List frames;
    public final List<PaperPreset> papers;

    public DrawingCatalog(List<PaperPreset> papers) {
        // Both fields share the one EmptyList instance, so no list is allocated for each catalog.
        EmptyList emptyList = EmptyList.INSTANCE;
        this.brushes = emptyList;
        this.frames = emptyList;
        this.papers = papers;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof DrawingCatalog) {
                DrawingCatalog drawingCatalog = (DrawingCatalog) obj;
                // Equality goes through List.equals, so the paper lists must match element by
                // element, in order.
                if (this.brushes.equals(drawingCatalog.brushes) && this.frames.equals(drawingCatalog.frames) && this.papers.equals(drawingCatalog.papers)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        return this.papers.hashCode() + (this.frames.hashCode() + this.brushes.hashCode() * 31) * 31;
    }

    public String toString() {
        return new StringBuilder("DrawingCatalog(brushes=").append(this.brushes).append(", frames=").append(this.frames).append(", papers=").append(this.papers).append(")").toString();
    }
}
