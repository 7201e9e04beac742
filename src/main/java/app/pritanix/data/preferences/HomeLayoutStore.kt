package app.pritanix.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import app.pritanix.domain.home.HomeGridStyle
import app.pritanix.domain.home.HomeLayoutChoices
import app.pritanix.domain.home.TilePin
import app.pritanix.domain.home.TileSize
import app.pritanix.domain.home.TileSpot
import app.pritanix.domain.home.literalHome
import app.pritanix.domain.home.regridHome
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transform

/**
 * The top-level delegate keeps one DataStore per process for this file.
 */
val Context.homeLayoutStore: DataStore<Preferences> by preferencesDataStore(name = "home_layout")

/**
 * Persists the home layout choices in preferences-datastore.
 *
 * Each encoded map is one line: "key=value" entries joined by ';'.
 * Entries that do not parse are dropped rather than thrown.
 */
public class HomeLayoutStore @Inject constructor(@ApplicationContext public val context: Context) {

    /**
     * The preference keys of one grid. Drawings is the default grid and its
     * keys carry no prefix; squares prefixes every key.
     */
    public class Keys(prefix: String) {
        public val sizes: androidx.datastore.preferences.core.Preferences.Key<String> =
            stringPreferencesKey(prefix + "tile_sizes")
        public val pins: androidx.datastore.preferences.core.Preferences.Key<String> =
            stringPreferencesKey(prefix + "tile_pins")
        public val spots: androidx.datastore.preferences.core.Preferences.Key<String> =
            stringPreferencesKey(prefix + "tile_spots")
        public val autoSizes: androidx.datastore.preferences.core.Preferences.Key<String> =
            stringPreferencesKey(prefix + "tile_sizes_auto")
        public val hidden: androidx.datastore.preferences.core.Preferences.Key<Set<String>> =
            stringSetPreferencesKey(prefix + "hidden_conversations")
    }

    /**
     * The layout of the grid that is live now. A layout without the current
     * stamp is migrated through [edit] first; the store then emits again.
     */
    public val choices: Flow<HomeLayoutChoices> = context.homeLayoutStore.data.transform { preferences ->
        if (preferences[KEY_GRID] != 3) {
            edit { }
            return@transform
        }
        val mutable = preferences.toMutablePreferences()
        emit(read(mutable, keysOf(mutable)))
    }

    /**
     * One transaction for the whole read-modify-write. A layout not yet
     * stamped 3 is rewritten in drawn sizes (and regridded unless stamped 2)
     * before [change] runs.
     */
    public suspend fun edit(change: (MutablePreferences) -> Unit) {
        context.homeLayoutStore.edit { preferences ->
            val grid = preferences[KEY_GRID]
            if (grid != 3) {
                val choices = read(preferences, DRAWINGS_KEYS)
                var migrated = literalHome(choices)
                if (grid != 2) {
                    migrated = regridHome(migrated)
                }
                val keys = DRAWINGS_KEYS
                if (migrated.sizes.isNotEmpty()) preferences[keys.sizes] = encodeSizes(migrated.sizes)
                if (migrated.autoSizes.isNotEmpty()) preferences[keys.autoSizes] = encodeSizes(migrated.autoSizes)
                if (migrated.spots.isNotEmpty()) preferences[keys.spots] = encodeSpots(migrated.spots)
                if (migrated.pins.isNotEmpty()) preferences[keys.pins] = encodePins(migrated.pins)
                preferences[KEY_GRID] = 3
            }
            change(preferences)
        }
    }

    public suspend fun knownConversations(): Set<String>? =
        context.homeLayoutStore.data.first()[KEY_KNOWN]

    /** Pin one conversation's tile on the live grid, or unpin it when [pin] is null. */
    public suspend fun setPin(group: String, pin: TilePin?) {
        edit { preferences ->
            val keys = keysOf(preferences)
            val pins = decodePins(preferences[keys.pins]).toMutableMap()
            if (pin == null) pins.remove(group) else pins[group] = pin
            preferences[keys.pins] = encodePins(pins)
        }
    }

    public companion object {
        public val DRAWINGS_KEYS: Keys = Keys("")
        public val SQUARES_KEYS: Keys = Keys("squares_")

        public val KEY_PARTNER: androidx.datastore.preferences.core.Preferences.Key<Int> =
            intPreferencesKey("partner_slot")

        /** Every conversation id seen so far, across both grids. */
        public val KEY_KNOWN: androidx.datastore.preferences.core.Preferences.Key<Set<String>> =
            stringSetPreferencesKey("known_conversations")

        /** Which grid the phone shows, as a [HomeGridStyle] name. */
        public val KEY_STYLE: androidx.datastore.preferences.core.Preferences.Key<String> =
            stringPreferencesKey("grid_style")

        /** Stamp of the stored layout's encoding; 3 is current. */
        public val KEY_GRID: androidx.datastore.preferences.core.Preferences.Key<Int> =
            intPreferencesKey("grid")

        /** The keys of the live grid; an unknown or missing style means drawings. */
        public fun keysOf(preferences: MutablePreferences): Keys {
            val style = HomeGridStyle.entries.firstOrNull { it.name == preferences[KEY_STYLE] }
            return if ((style ?: HomeGridStyle.DRAWINGS) == HomeGridStyle.SQUARES) SQUARES_KEYS else DRAWINGS_KEYS
        }

        public fun read(preferences: MutablePreferences, keys: Keys): HomeLayoutChoices {
            val sizes = decodeSizes(preferences[keys.sizes])
            val pins = decodePins(preferences[keys.pins])
            val partner = preferences[KEY_PARTNER]
            // Spots are "id=a,b,c" with three ints.
            val spots = (preferences[keys.spots] ?: "").split(';').mapNotNull { entry ->
                val id = entry.substringBefore('=', "").trim()
                val parts = entry.substringAfter('=').split(',').map { it.toIntOrNull() }
                if (id.isNotEmpty() && parts.size == 3) {
                    if (parts.any { it == null }) {
                        null
                    } else {
                        id to TileSpot(parts[0]!!, parts[1]!!, parts[2]!!)
                    }
                } else {
                    null
                }
            }.toMap()
            val autoSizes = decodeSizes(preferences[keys.autoSizes])
            val hidden = preferences[keys.hidden] ?: emptySet()
            val style = if (keys === SQUARES_KEYS) HomeGridStyle.SQUARES else HomeGridStyle.DRAWINGS
            return HomeLayoutChoices(sizes, pins, partner, spots, autoSizes, hidden, style)
        }

        /** Pins are "id=a,b,c,d": three ints and a long. */
        public fun decodePins(value: String?): Map<String, TilePin> =
            (value ?: "").split(';').mapNotNull { entry ->
                val id = entry.substringBefore('=', "").trim()
                val parts = entry.substringAfter('=').split(',').map { it.toLongOrNull() }
                if (id.isNotEmpty() && parts.size == 4) {
                    if (parts.any { it == null }) {
                        null
                    } else {
                        id to TilePin(parts[0]!!.toInt(), parts[1]!!.toInt(), parts[2]!!.toInt(), parts[3]!!)
                    }
                } else {
                    null
                }
            }.toMap()

        /** Sizes are "id=NAME" with a [TileSize] name. */
        public fun decodeSizes(value: String?): Map<String, TileSize> =
            (value ?: "").split(';').mapNotNull { entry ->
                val id = entry.substringBefore('=', "").trim()
                val size = TileSize.entries.firstOrNull { it.name == entry.substringAfter('=') }
                if (id.isNotEmpty() && size != null) id to size else null
            }.toMap()

        public fun encodePins(map: Map<String, TilePin>): String =
            map.entries.joinToString(";") { (id, pin) ->
                "$id=${pin.page},${pin.column},${pin.row},${pin.pinnedAt}"
            }

        public fun encodeSizes(map: Map<String, TileSize>): String =
            map.entries.joinToString(";") { (id, size) -> "$id=${size.name}" }

        public fun encodeSpots(map: Map<String, TileSpot>): String =
            map.entries.joinToString(";") { (id, spot) ->
                "$id=${spot.page},${spot.column},${spot.row}"
            }
    }
}
