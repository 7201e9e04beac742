/*
 * Wraps an upstream flow so that each collect call routes every upstream emission through a
 * mapping collector picked by classId. Nothing is transformed here: the chosen collector receives
 * each value and decides what reaches the downstream collector. A new collector is built on every
 * collect call, and collection then starts at once.
 */
package app.pritanix.data.identity

import app.pritanix.MainViewModel2_1
import app.pritanix.feature.canvas.CanvasViewModelMapCollector
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SessionStoreSpecialMapFlow(
    private val upstream: Flow<Any?>,
    private val classId: Byte
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Ids 0 and 1 pass their own value through. Ids 2 to 16 map to SessionStoreMapCollector
        // ids that do not follow their order, for example 5 to 6, 15 to 20 and 16 to 29.
        val target = when (classId.toInt()) {
            0 -> SessionStoreMapCollector(
                collector,
                classId.toByte()
            )
            1 -> SessionStoreMapCollector(
                collector,
                classId.toByte()
            )
            2 -> SessionStoreMapCollector(
                collector,
                7
            )
            3 -> SessionStoreMapCollector(
                collector,
                8
            )
            4 -> SessionStoreMapCollector(
                collector,
                9
            )
            5 -> SessionStoreMapCollector(
                collector,
                6
            )
            6 -> SessionStoreMapCollector(
                collector,
                10
            )
            7 -> SessionStoreMapCollector(
                collector,
                11
            )
            8 -> SessionStoreMapCollector(
                collector,
                12
            )
            9 -> SessionStoreMapCollector(
                collector,
                13
            )
            10 -> SessionStoreMapCollector(
                collector,
                14
            )
            11 -> SessionStoreMapCollector(
                collector,
                15
            )
            12 -> SessionStoreMapCollector(
                collector,
                16
            )
            13 -> SessionStoreMapCollector(
                collector,
                17
            )
            14 -> SessionStoreMapCollector(
                collector,
                18
            )
            15 -> SessionStoreMapCollector(
                collector,
                20
            )
            16 -> SessionStoreMapCollector(
                collector,
                29
            )
            // Ids 17 to 24 go to CanvasViewModelMapCollector with ids of their own.
            17 -> CanvasViewModelMapCollector(collector, 1)
            18 -> CanvasViewModelMapCollector(collector, 9)
            19 -> CanvasViewModelMapCollector(collector, 10)
            20 -> CanvasViewModelMapCollector(collector, 11)
            21 -> CanvasViewModelMapCollector(collector, 12)
            22 -> CanvasViewModelMapCollector(collector, 13)
            23 -> CanvasViewModelMapCollector(collector, 14)
            24 -> CanvasViewModelMapCollector(collector, 15)
            else -> {
                // Any other classId, including negative ones, gets a fresh Ref.IntRef on each
                // collect, so its value starts at 0 for every collection.
                val ref = Ref.IntRef()
                MainViewModel2_1(ref, collector, 22)
            }
        }
        // Runs in the caller's coroutine and returns only when the upstream completes. An
        // exception from the upstream or from the wrapping collector propagates out of collect.
        upstream.collect(target)
    }
}
