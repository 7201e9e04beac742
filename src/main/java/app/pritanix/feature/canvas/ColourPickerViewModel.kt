package app.pritanix.feature.canvas

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.billing.EntitlementRepositoryImpl
import app.pritanix.data.preferences.GpuCanvasStore
import app.pritanix.data.preferences.SavedColoursStore
import app.pritanix.data.preferences.SavedToolsStore
import app.pritanix.data.repository.DrawingCatalogRepositoryImpl
import app.pritanix.data.revision.RevisionMarkPayloads
import app.pritanix.domain.brush.BrushPreset
import app.pritanix.domain.drawing.BuiltInPalettes
import app.pritanix.domain.drawing.ColourPalette
import app.pritanix.domain.drawing.ToolWheelSelection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Nullable stores and repositories fall back to fixed flows, so the picker still works without
 * them.
 */
@HiltViewModel
class ColourPickerViewModel @Inject constructor(
    val saved: SavedColoursStore,
    entitlement: EntitlementRepositoryImpl,
    val savedTools: SavedToolsStore?,
    catalog: DrawingCatalogRepositoryImpl?,
    val usage: UsageRecorderImpl,
    flag: GpuCanvasStore?,
    payloads: RevisionMarkPayloads?,
) : ViewModel() {

    /** Revision-mark payloads for the preview while the GPU canvas is on; no store → off. */
    val previewPayloads: StateFlow<RevisionMarkPayloads?> =
        (flag?.enabled ?: flowOf(false))
            .map { on -> if (on) payloads else null }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)


    /** Presets from the drawing catalog; empty when there is no catalog. */
    val presets: StateFlow<List<BrushPreset>> =
        (catalog?.catalog?.map { it.brushes.filterIsInstance<BrushPreset>() } ?: flowOf(emptyList()))
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Saved tool-wheel selection, narrowed to the presets on offer. */
    val tools: StateFlow<ToolWheelSelection> =
        combine(savedTools?.selection ?: flowOf(ToolWheelSelection.Default), presets) { selection, list ->
            offeringFor(selection, list)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, ToolWheelSelection.Default)


    /** Last-used colours, persisted. */
    val recent: StateFlow<List<Int>> = saved.recent
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Saved palettes; the built-ins until the store has loaded. */
    val palettes: StateFlow<List<ColourPalette>> = saved.palettes
        .stateIn(viewModelScope, SharingStarted.Eagerly, BuiltInPalettes.all)

    /** Whether the user holds the artist entitlement. */
    val artist: StateFlow<Boolean> = entitlement.artist
        .map { it.activeAt(System.currentTimeMillis()) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    init {
        // Follows the saved palettes together with the entitlement status.
        viewModelScope.launch {
            // combine emits only after both flows have emitted once, then again whenever either
            // one changes.
            combine(saved.palettes, entitlement.artist) { list, status -> list to status }
                .collect { (list, status) -> saved.capPalettes(list, status) }
        }
    }

    /** Palette id the user last stepped to; null until the first step. */
    val turnedTo = MutableStateFlow<String?>(null)

    /**
     * Id of the palette on show: the one stepped to while it is still listed,
     * otherwise the first listed.
     */
    val shownId: StateFlow<String>

    /** The shown palette with its index in the list. */
    val shown: StateFlow<ShownPalette>

    /**
     * This init has to follow the palettes declaration, because initialisers run in order. shownId
     * also has to be set before shown reads it.
     */
    init {
        // Active palettes, or all of them when none is active.
        val listed = palettes.map { list -> list.filter { it.active }.ifEmpty { list } }
        // resolvePalette needs a non-empty list. listed is empty only when palettes is empty.
        shownId = combine(listed, turnedTo) { list, id -> resolvePalette(list, id) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, "nibi")
        shown = combine(listed, shownId) { list, id -> shownOf(id, list) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, shownOf("nibi", BuiltInPalettes.all))
    }

    /** Counts a palette edit in the usage stats. */
    fun paletteEdited() {
        usage.count("palette_edits")
    }

    /** Steps through the active palettes (all, if none is active), wrapping at either end. */
    fun step(by: Int) {
        // This uses the same filter as listed, so stepping walks the palettes the picker can show.
        val list = palettes.value.filter { it.active }.ifEmpty { palettes.value }
        // If the shown id is not in this list, stepping counts from index 0.
        val at = list.indexOfFirst { it.id == shownId.value }.let { if (it < 0) 0 else it }
        // Kotlin's % keeps the sign of the dividend, so the size is added back. With a size of 3,
        // at 0 and by -1: (-1 % 3 + 3) % 3 = 2. An empty list fails here with division by zero.
        val next = ((at + by) % list.size + list.size) % list.size
        turnedTo.value = list[next].id
    }

    companion object {
        /** The palette with [id] and its index in [list]; index 0 when it isn't listed. */
        fun shownOf(id: String?, list: List<ColourPalette>): ShownPalette {
            // An id that is not found, including null, maps to index 0 rather than -1.
            val at = list.indexOfFirst { it.id == id }.let { if (it < 0) 0 else it }
            return ShownPalette(index = at, palettes = list)
        }
    }
}
