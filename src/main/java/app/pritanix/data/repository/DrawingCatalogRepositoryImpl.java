package app.pritanix.data.repository;

import app.pritanix.domain.drawing.BuiltInDrawingCatalog;

import kotlinx.coroutines.flow.StateFlowImpl;
import kotlinx.coroutines.flow.StateFlowKt;

public final class DrawingCatalogRepositoryImpl {
    /**
     * Seeded with the built-in catalog, so it holds a value before any update.
     */
    public final StateFlowImpl catalog = StateFlowKt.MutableStateFlow(BuiltInDrawingCatalog.catalog);
}
