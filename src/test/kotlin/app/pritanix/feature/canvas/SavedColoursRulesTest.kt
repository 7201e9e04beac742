/*
 * Exercises SavedColoursStore directly on a Robolectric context. Each test instance clears the
 * store's DataStore first, so every test begins with the built-in palettes only. Tests run the
 * suspending store calls inside runBlocking and read the first value of the palettes or recent
 * flow. They check palette slots, the order of palettes, active flags, the cap on own palettes,
 * and the recent-colours list.
 */
package app.pritanix.feature.canvas

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import app.pritanix.data.preferences.SavedColoursStore
import app.pritanix.data.preferences.colourStore
import app.pritanix.domain.billing.ArtistStatus
import app.pritanix.domain.drawing.BuiltInPalettes
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the palettes rest on: what an own palette takes, where palettes move, the recent colours, the cap without Artist. */
@RunWith(RobolectricTestRunner::class)
class SavedColoursRulesTest {
    /**
     * The clear runs inside also while the field is initialised, so it happens before any test
     * body reads the store.
     */
    private val store = SavedColoursStore(ApplicationProvider.getApplicationContext()).also { s ->
        runBlocking { s.context.colourStore.edit { it.clear() } }
    }
    /**
     * toInt is needed because 0xFFFF0000 is a Long literal beyond Int's range.
     */
    private val red = 0xFFFF0000.toInt()
    private fun palettes() = runBlocking { store.palettes.first() }

    @Test fun ownPalettesTakeEachColourOnceAndBuiltInsNone() = runBlocking {
        // A colour added while the built-in "nibi" palette is shown goes to a new own palette,
        // whose id is returned. The slot check below shows this translucent red is stored as
        // opaque red. The later add of red to the same palette leaves a single entry, and the add
        // to "nibi" changes nothing.
        val own = store.addColour(0x80FF0000.toInt(), "nibi")
        store.addColourTo(own, red)
        store.addColourTo("nibi", 0xFF00FF00.toInt())
        assertEquals(listOf(red) + List(9) { null }, palettes().single { it.id == own }.slots)
        assertEquals(BuiltInPalettes.all.first().slots, palettes().first { it.id == "nibi" }.slots)
        // A second colour goes to the shown own palette, not to a new one.
        assertEquals(own, store.addColour(0xFF0000FF.toInt(), own))
        store.removeColour(own, red)
        // Removing red leaves slot 0 empty rather than shifting blue down. The own palette keeps
        // ten slots.
        assertEquals(listOf(null, 0xFF0000FF.toInt()) + List(8) { null }, palettes().single { it.id == own }.slots)
    }

    @Test fun palettesMoveBetweenTheWheelAndRestButOneStaysOnTheWheel() = runBlocking {
        store.move("nibi", 6, false)
        assertEquals(listOf("pastel", "earth", "neon", "skin", "greys", "nibi"), palettes().map { it.id })
        assertEquals(5, palettes().count { it.active })
        store.move("nibi", 0, true)
        assertEquals("nibi" to true, palettes().first().let { it.id to it.active })
        // Every palette is sent to rest, yet the assertion shows "nibi", the last one left, stays
        // active.
        for (id in listOf("pastel", "earth", "neon", "skin", "greys", "nibi")) store.move(id, 6, false)
        assertEquals(listOf("nibi"), palettes().filter { it.active }.map { it.id })
    }

    @Test fun withoutArtistASecondOwnPaletteGoesToRest() = runBlocking {
        val first = store.addColour(red, "nibi")
        val second = store.newPalette()
        store.capPalettes(palettes(), ArtistStatus(true, null))
        assertEquals(2, palettes().count { it.active && !it.builtIn })
        store.capPalettes(palettes(), ArtistStatus.NONE)
        assertEquals(listOf(first), palettes().filter { it.active && !it.builtIn }.map { it.id })
        assertEquals(second, palettes().first { !it.active }.id)
    }

    @Test fun usedColoursLeadTheRecentOnesOnceAndTenAtMost() = runBlocking {
        // Remembers 1 to 11, then 5 again with alpha 0x80. The result has ten entries, led by 5,
        // 11, 10 and 9 with full alpha. The repeated 5 moves to the front without a duplicate, and
        // 1 drops out.
        for (i in 1..11) store.remember(i)
        store.remember(0x80000005.toInt())
        val recent = store.recent.first()
        assertEquals(10, recent.size)
        assertEquals(listOf(5, 11, 10, 9).map { it or 0xFF000000.toInt() }, recent.take(4))
    }
}
