package app.pritanix.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import app.pritanix.domain.drawing.BuiltInPalettes
import app.pritanix.domain.drawing.ColourPalette
import app.pritanix.domain.drawing.TextFont
import app.pritanix.domain.billing.ArtistStatus
import app.pritanix.domain.drawing.ownActiveAtMost
import app.pritanix.domain.drawing.placed
import java.util.UUID
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The top-level delegate keeps one DataStore per process for this file.
 */
val Context.colourStore: DataStore<Preferences> by preferencesDataStore(name = "saved_colours")

/**
 * The saved colours: the recently used colours (most recent first, at most 10)
 * and the user's own palettes of 10 slots each, kept in a Preferences DataStore
 * as hex ARGB values.
 */
class SavedColoursStore @Inject constructor(@ApplicationContext val context: Context) {

  /** Most recent first. */
  val recent: Flow<ImmutableList<Int>> =
    context.colourStore.data.map { prefs -> decode(prefs[KEY_RECENT]).toImmutableList() }

  /**
   * Every palette the user has saved, built-ins included, in the user's own
   * order (see [KEY_ORDER]). Each carries whether it is active.
   */
  val palettes: Flow<ImmutableList<ColourPalette>> =
    context.colourStore.data.map { prefs -> arranged(prefs.toMutablePreferences()).toImmutableList() }

  /**
   * Adds [argb] to the shown palette if it is the user's own, else to the first
   * own palette, else to a new one placed among the active ones. Returns the id
   * of the palette that got the colour.
   */
  suspend fun addColour(argb: Int, shownPaletteId: String): String {
    // Set inside the edit block and read only after edit returns, so it holds the id from the
    // committed transform.
    var target = ""
    context.colourStore.edit { prefs ->
      val own = ownOf(prefs).toMutableMap()
      val list = arranged(prefs)
      // Built-ins are never picked, so a colour always lands in an own palette.
      val shown = list.firstOrNull { it.id == shownPaletteId && !it.builtIn }
        ?: list.firstOrNull { !it.builtIn }
      // A new id is made only when no own palette exists at all.
      target = shown?.id ?: UUID.randomUUID().toString()
      own[target] = TextFont.withColour(argb, own[target] ?: emptyList())
      writeOwn(prefs, own)
      // Existing palettes keep their place in the order; only a new one is placed.
      if (shown == null) placeNewActive(prefs, target)
    }
    return target
  }

  /** Creates an empty palette and places it right after the active ones. Returns its id. */
  suspend fun newPalette(): String {
    val id = UUID.randomUUID().toString()
    context.colourStore.edit { prefs ->
      val own = ownOf(prefs).toMutableMap()
      val blank = List(10) { null as Int? }
      own[id] = blank
      writeOwn(prefs, own)
      placeNewActive(prefs, id)
    }
    return id
  }

  /** Adds [argb] to the own palette [paletteId], if it exists. */
  suspend fun addColourTo(paletteId: String, argb: Int) {
    context.colourStore.edit { prefs ->
      val own = ownOf(prefs).toMutableMap()
      // Built-in and unknown ids are not in the own map, so nothing is written for them.
      val current = own[paletteId] ?: return@edit
      own[paletteId] = TextFont.withColour(argb, current)
      writeOwn(prefs, own)
    }
  }

  /** Empties every slot of the own palette [paletteId] that holds [argb]. */
  suspend fun removeColour(paletteId: String, argb: Int) {
    context.colourStore.edit { prefs ->
      val own = ownOf(prefs).toMutableMap()
      val current = own[paletteId] ?: return@edit
      // Only slots holding the colour with full alpha match, for example 0x80FF0000 clears slots
      // holding FF0000 in hex.
      val opaque = argb or 0xFF000000.toInt()
      // Trim or pad to 10 slots.
      val fitted = (if (current.size > 10) current.sortedBy { it == null } else current).take(10) +
        List(maxOf(0, 10 - current.size)) { null }
      // Cleared slots stay in place as empty ones, so the palette keeps 10 slots.
      own[paletteId] = fitted.map { if (it != null && it == opaque) null else it }
      writeOwn(prefs, own)
    }
  }

  /** Removes the own palette [id] and shrinks the active span if it was active. */
  suspend fun deletePalette(id: String) {
    context.colourStore.edit { prefs ->
      val own = ownOf(prefs)
      if (!own.containsKey(id)) return@edit
      val list = arranged(prefs)
      // The active span shrinks only if the deleted palette was inside it.
      val wasActive = if (list.firstOrNull { it.id == id }?.active == true) 1 else 0
      writeOwn(prefs, own - id)
      prefs[KEY_ORDER] = list.map { it.id }.filter { it != id }.joinToString(",")
      val remaining = list.count { it.active } - wasActive
      // At least one palette always stays active.
      prefs[KEY_ACTIVE] = if (remaining >= 1) remaining else 1
    }
  }

  /**
   * Moves the palette [paletteId] to [index] among the active palettes ([active]) or among the
   * resting ones, keeping at least one active (see [placed]).
   */
  suspend fun move(paletteId: String, index: Int, active: Boolean) {
    context.colourStore.edit { prefs ->
      val list = arranged(prefs)
      val (order, count) = placed(list.map { it.id }, list.count { it.active }, paletteId, index, active) ?: return@edit
      prefs[KEY_ORDER] = order.joinToString(",")
      prefs[KEY_ACTIVE] = count
    }
  }

  /** Without Artist, leaves at most one of the user's own palettes active (see [ownActiveAtMost]). */
  suspend fun capPalettes(palettes: List<ColourPalette>, status: ArtistStatus) {
    if (status.activeAt(System.currentTimeMillis())) return
    val (order, count) = ownActiveAtMost(palettes) ?: return
    context.colourStore.edit { prefs ->
      prefs[KEY_ORDER] = order.joinToString(",")
      prefs[KEY_ACTIVE] = count
    }
  }

  /** Moves [argb], made opaque, to the front of the recent colours. */
  suspend fun remember(argb: Int) {
    context.colourStore.edit { prefs ->
      val opaque = argb or 0xFF000000.toInt()
      // Any earlier copy of the colour is dropped, so it appears once, at the front.
      val shown = decode(prefs[KEY_RECENT]).map { it or 0xFF000000.toInt() }.filter { it != opaque }
      // Opaque values always give 8 hex digits, such as FF00FF00.
      prefs[KEY_RECENT] = (listOf(opaque) + shown).take(10)
        .joinToString(",") { Integer.toHexString(it).uppercase() }
    }
  }

  private companion object {
    val KEY_RECENT = stringPreferencesKey("recent")
    val KEY_CUSTOM = stringPreferencesKey("custom")

    /**
     * Own palettes as `id=colour,colour,…` entries separated by `;`, where `-`
     * marks an empty slot.
     */
    val KEY_OWN = stringPreferencesKey("own_palettes")

    /** Palette ids in the user's own order, comma-separated. */
    val KEY_ORDER = stringPreferencesKey("palette_order")

    /** How many palettes, from the top of the order, are active. */
    val KEY_ACTIVE = intPreferencesKey("palettes_active")

    /**
     * Every palette in the order to show them: built-ins then own palettes,
     * those listed in [KEY_ORDER] first and the rest after them. The first
     * [KEY_ACTIVE] palettes are marked active.
     */
    fun arranged(prefs: MutablePreferences): List<ColourPalette> {
      val stored = (prefs[KEY_ORDER] ?: "").split(",").filter { it.isNotBlank() }
      val own = ownOf(prefs)
      val active = prefs[KEY_ACTIVE]

      val all = BuiltInPalettes.all + own.map { (id, colours) ->
        // Trim or pad to 10 slots.
        ColourPalette(
          id,
          (if (colours.size > 10) colours.sortedBy { it == null } else colours).take(10) +
            List(maxOf(0, 10 - colours.size)) { null },
          false,
          true,
        )
      }
      val byId = all.associateBy { it.id }
      // The set keeps the first occurrence of a repeated id, and ids with no palette behind them
      // are dropped.
      val listed = stored.toMutableSet().toList().mapNotNull(byId::get)
      // Palettes missing from the stored order follow it, built-ins before own ones.
      val ordered = listed + all.filterNot { it in listed }
      // With no stored count, every palette is active.
      val activeCount = (active ?: ordered.size).coerceIn(1, ordered.size)
      return ordered.mapIndexed { i, palette -> palette.copy(active = i < activeCount) }
    }

    /** The own palettes, falling back to the older single [KEY_CUSTOM] list. */
    fun ownOf(prefs: MutablePreferences): Map<String, List<Int?>> {
      val map = prefs[KEY_OWN]
      if (map != null) {
        return map.split(";")
          .mapNotNull { entry ->
            val id = entry.substringBefore('=', "").trim()
            // Entries without an "=" or with a blank id are skipped.
            if (id.isEmpty()) {
              null
            } else {
              // Trim or pad to 10 slots.
              val set = entry.substringAfter('=').split(",").filter { it.isNotBlank() }
                .map { if (it.trim() == "-") null else it.trim().toLongOrNull(16)?.toInt() }
              // The stable sort puts empty slots last, so trimming drops them before colours: 12
              // entries with 3 empty give 9 colours and 1 empty.
              val values = (if (set.size > 10) set.sortedBy { it == null } else set).take(10) +
                List(maxOf(0, 10 - set.size)) { null }
              id to values
            }
          }.toMap()
      }
      val old = decode(prefs[KEY_CUSTOM]).take(10)
      if (old.isEmpty()) return emptyMap()
      val values = (if (old.size > 10) old.sortedBy { it == null } else old).take(10) +
        List(maxOf(0, 10 - old.size)) { null }
      // The older list becomes one palette with the id "custom".
      return mapOf("custom" to values)
    }

    fun writeOwn(prefs: MutablePreferences, own: Map<String, List<Int?>>) {
      prefs[KEY_OWN] = own.entries.joinToString(";") { (id, values) ->
        "$id=${values.joinToString(",") { it?.let { c -> Integer.toHexString(c).uppercase() } ?: "-" }}"
      }
      // Once own palettes are written, the older list is no longer kept.
      prefs.remove(KEY_CUSTOM)
    }

    /**
     * Puts a palette right after the active ones and widens the active span
     * over it, so it is shown rather than landing among the inactive ones.
     */
    fun placeNewActive(prefs: MutablePreferences, paletteId: String) {
      val list = arranged(prefs)
      val others = list.filterNot { it.id == paletteId }
      val span = others.count { it.active }
      val order = (others.map { it.id } + paletteId).toMutableList()
      val fresh = order.removeAt(order.size - 1)
      // This puts the palette at index span: with A, B, C and 2 active it gives A, B, new, C with
      // 3 active.
      order.add(span, fresh)
      prefs[KEY_ORDER] = order.joinToString(",")
      prefs[KEY_ACTIVE] = span + 1
    }

    /**
     * Parsing as Long then narrowing lets values such as FF000000 wrap to negative ARGB ints;
     * unreadable entries are dropped.
     */
    fun decode(raw: String?): List<Int> =
      (raw ?: "").split(",").mapNotNull { it.trim().toLongOrNull(16)?.toInt() }
  }
}
