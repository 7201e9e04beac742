/*
 * Checks the size a home tile is drawn at: full page draws as two by three, two by one as two by
 * two, and a tile in otherFit keeps one by two.
 */
package app.pritanix.domain.home

import org.junit.Assert.assertEquals
import org.junit.Test

class HomeLayoutTest {
    @Test fun wholePageTilesAreDrawnTwoByThree() {
        assertEquals(TileSize.TWO_BY_THREE, `literalHome$drawn`(HomeLayoutChoices(), "t", TileSize.FULL_PAGE))
        assertEquals(TileSize.TWO_BY_TWO, `literalHome$drawn`(HomeLayoutChoices(), "t", TileSize.TWO_BY_ONE))
        assertEquals(TileSize.ONE_BY_TWO, `literalHome$drawn`(HomeLayoutChoices(otherFit = setOf("t")), "t", TileSize.ONE_BY_TWO))
    }
}
