package app.pritanix.data.preferences

import javax.inject.Singleton
import javax.inject.Inject
import app.pritanix.renderer.GpuCanvasView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Enablement for the GPU canvas's own pipelines: the pipelines being available
 * plus not being refused after a failure this session.
 */
@Singleton
class GpuCanvasStore @Inject constructor() {
  val enabled: Flow<Boolean>

  init {
    val refused = MutableStateFlow(GpuCanvasView.refused)
    val onRefused = { refused.value = true }
    val whenRefused = GpuCanvasView.whenRefused
    whenRefused.add(onRefused)
    // The refusal may have happened before the listener was registered.
    if (GpuCanvasView.refused && whenRefused.remove(onRefused)) {
      onRefused()
    }
    // The pipelines check runs on Dispatchers.IO when the flow is collected, not in the
    // constructor.
    enabled =
      combine(flow { emit(rendererStarts) }.flowOn(Dispatchers.IO), refused) { pipelines, isRefused ->
        pipelines && !isRefused
      }
  }

  /**
   * Lazy, so the pipelines check runs at most once per store instance.
   */
  private val rendererStarts: Boolean by lazy { GpuCanvasView.pipelinesKept }
}
