/*
 * Application-wide singleton that exposes the drawing catalog as an observable state flow, seeded
 * with the built-in catalog when the instance is created.
 */
package app.pritanix.data.repository;

import app.pritanix.domain.drawing.BuiltInDrawingCatalog;
import app.pritanix.domain.drawing.DrawingCatalog;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

@javax.inject.Singleton
public final class DrawingCatalogRepositoryImpl {
    @javax.inject.Inject
    public DrawingCatalogRepositoryImpl() {}

    public final MutableStateFlow<DrawingCatalog> catalog = StateFlowKt.MutableStateFlow(BuiltInDrawingCatalog.INSTANCE.getCatalog());
}
