package app.pritanix.domain.home

/**
 * The choices with every chosen and automatic size rewritten as the size the tile is drawn at.
 */
public fun literalHome(choices: HomeLayoutChoices): HomeLayoutChoices = choices.copy(
  sizes = choices.sizes.mapValues { (id, size) -> `literalHome$drawn`(choices, id, size) },
  autoSizes = choices.autoSizes.mapValues { (id, size) -> `literalHome$drawn`(choices, id, size) },
)

/**
 * The size a tile is drawn at: tiles outside [HomeLayoutChoices.otherFit] snap to
 * 2×2 or 1×1, and a full-page tile is drawn as 2×3.
 */
public fun `literalHome$drawn`(
  choices: HomeLayoutChoices,
  id: String,
  size: TileSize,
): TileSize {
  // Tiles listed in otherFit keep their size; FULL_PAGE is still drawn as 2×3 below.
  val base = if (id in choices.otherFit) size
  else when {
    size == TileSize.FULL_PAGE -> TileSize.FULL_PAGE
    size.columns >= 2 -> TileSize.TWO_BY_TWO
    else -> TileSize.ONE_BY_ONE
  }
  return if (base == TileSize.FULL_PAGE) TileSize.TWO_BY_THREE else base
}

/**
 * Any free top-left placement of [size] on page [page], the one nearest
 * ([column], [row]) by Chebyshev distance, top-most then left-most among ties;
 * null if it fits nowhere.
 */
public fun nearestFree(
  page: Int,
  size: TileSize,
  column: Int,
  row: Int,
  rows: Int,
  fits: (Int, TileSize, Int, Int) -> Boolean,
): Pair<Int, Int>? {
  val columns = 2
  // Candidates are built row-major, but ties are settled by the explicit row-then-column keys, not
  // by list order.
  return (0 until rows).flatMap { r -> (0 until columns).map { c -> c to r } }
    .filter { (c, r) -> fits(page, size, c, r) }
    .minWithOrNull(compareBy({ (c, r) -> maxOf(
      kotlin.math.abs(c - column),
      kotlin.math.abs(r - row),
    ) }, { (_, r) -> r }, { (c, _) -> c }))
}

/**
 * Greedy pack: pins are placed first at their recorded cell (or the nearest free
 * one, else on a later page), then remembered spots the same way, then the
 * remaining ids first-fit in [order], pages growing rightward. Used pages are
 * renumbered contiguous while keeping their order; the result follows [order].
 */
public fun packHome(
  order: ArrayList<String>,
  sizes: Map<String, TileSize>,
  pins: Map<String, TilePin>,
  auto: Map<String, TileSpot>,
  initialPage: String,
  rows: Int,
): ArrayList<TilePlacement> {
  val columns = 2
  val rowCount = rows

  val pages = mutableMapOf<Int, Array<BooleanArray>>()
  fun grid(page: Int): Array<BooleanArray> =
    pages.getOrPut(page) { Array(rowCount) { BooleanArray(columns) } }
  fun fits(page: Int, column: Int, row: Int, size: TileSize): Boolean {
    if (column < 0 || row < 0 ||
      column + size.columns > columns || row + size.rows > rowCount
    ) return false
    val cells = grid(page)
    return (row until row + size.rows).all { r ->
      (column until column + size.columns).all { c -> !cells[r][c] }
    }
  }
  fun take(page: Int, column: Int, row: Int, size: TileSize) {
    val cells = grid(page)
    for (r in row until row + size.rows) {
      for (c in column until column + size.columns) cells[r][c] = true
    }
  }

  val placed = mutableMapOf<String, TilePlacement>()
  // Pins and spots for ids outside order are ignored.
  val members = order.toSet()

  // Pins first, oldest-first, at their recorded cell or the nearest free one.
  val pinnedSorted = pins.entries.filter { it.key in members }
    .sortedBy { it.value.pinnedAt }
  for ((id, pin) in pinnedSorted) {
    val size = sizes[id] ?: TileSize.ONE_BY_ONE
    // Assumes the size fits two columns and rowCount rows; otherwise the coerce range is empty and
    // coerceIn throws.
    val column = pin.column.coerceIn(0, columns - size.columns)
    val row = pin.row.coerceIn(0, rowCount - size.rows)
    var page = pin.page.coerceAtLeast(0)
    while (true) {
      val at = when {
        fits(page, column, row, size) -> column to row
        else -> nearestFree(page, size, column, row, rowCount) { p, s, c, r -> fits(p, c, r, s) }
          ?: null.also { page += 1 }
      }
      if (at != null) {
        take(page, at.first, at.second, size)
        placed[id] = TilePlacement(id, page, at.first, at.second, size)
        break
      }
    }
  }

  // Remembered spots next, at their cell or the nearest free one.
  val autoSorted = auto.entries.filter { it.key in members && it.key !in placed }
    .sortedWith(compareBy(
      { it.key != initialPage },
      { it.value.page },
      { it.value.row },
      { it.value.column },
      { it.key },
    ))
  for ((id, spot) in autoSorted) {
    val size = sizes[id] ?: TileSize.ONE_BY_ONE
    val column = spot.column.coerceIn(0, columns - size.columns)
    val row = spot.row.coerceIn(0, rowCount - size.rows)
    var page = spot.page.coerceAtLeast(0)
    while (true) {
      val at = when {
        fits(page, column, row, size) -> column to row
        else -> nearestFree(page, size, column, row, rowCount) { p, s, c, r -> fits(p, c, r, s) }
          ?: null.also { page += 1 }
      }
      if (at != null) {
        take(page, at.first, at.second, size)
        placed[id] = TilePlacement(id, page, at.first, at.second, size)
        break
      }
    }
  }

  // First-fit the rest in stable collection order, pages growing rightward.
  var page = 0
  var cursor = 0
  for (id in order) {
    if (id in placed) continue
    val size = sizes[id] ?: TileSize.ONE_BY_ONE
    while (true) {
      // Cells run row-major: cell 5 is column 1, row 2.
      val at = (cursor until rowCount * columns).firstNotNullOfOrNull { cell ->
        val column = cell % columns
        val row = cell / columns
        if (fits(page, column, row, size)) column to row else null
      }
      if (at != null) {
        take(page, at.first, at.second, size)
        placed[id] = TilePlacement(id, page, at.first, at.second, size)
        // Later tiles on this page are only tried after this tile's top-left cell, so earlier gaps
        // are not backfilled. For example, column 1 row 2 gives cursor 1 + 2*2 + 1 = 6.
        cursor = at.first + at.second * columns + 1
        break
      }
      // Resetting the cursor lets the next page be scanned from its first cell.
      page += 1
      cursor = 0
    }
  }

  // Renumber used pages to contiguous while preserving pairwise order, then
  // restore the input order.
  val remap =
    placed.values.map { it.page }.toSet().sorted().mapIndexed { i, p -> p to i }.toMap()
  return order.mapNotNullTo(ArrayList<TilePlacement>()) { id ->
    placed[id]?.let { it.copy(page = remap.getValue(it.page)) }
  }
}

/**
 * Re-compiles a hand-edited arrangement into a consistent grid: gap-free packing
 * in existing (page, row, column) reading order, a pin's position taking
 * precedence over a spot of the same tile. Each spot is rebuilt from that
 * packing and each pin moves with its tile, keeping its `pinnedAt`.
 */
public fun regridHome(choices: HomeLayoutChoices): HomeLayoutChoices {
  val columns = 2
  val rows = choices.grid.rows.toInt()
  val spots = choices.spots
  val pins = choices.pins
  val spotPlaces = spots.mapValues { (_, spot) -> Triple(spot.page, spot.row, spot.column) }
  val pinPlaces = pins.mapValues { (_, pin) -> Triple(pin.page, pin.row, pin.column) }
  // Where a tile has both, `+` lets the pin's place replace the spot's in the sort.
  val order = (spotPlaces + pinPlaces).entries.sortedWith(
    compareBy({ it.value.first }, { it.value.second }, { it.value.third }, { it.key }))
    .map { it.key }
  val pages = mutableListOf<Array<BooleanArray>>()
  val nextSpots = mutableMapOf<String, TileSpot>()
  for (id in order) {
    val size = choices.sizes[id] ?: choices.autoSizes[id] ?: TileSize.ONE_BY_ONE
    val (w, h) = size.columns to size.rows
    var page = 0
    scan@ while (true) {
      // Pages are added only when the scan reaches past the last one; a tile taller than rows
      // never fits, and the scan keeps adding pages.
      if (page == pages.size) pages.add(Array(rows) { BooleanArray(columns) })
      val grid = pages[page]
      for (cell in 0 until columns * rows) {
        val column = cell % columns
        val row = cell / columns
        if (column + w > columns || row + h > rows) continue
        val free = (row until row + h).all { r ->
          (column until column + w).all { c -> !grid[r][c] }
        }
        if (!free) continue
        for (r in row until row + h) for (c in column until column + w) grid[r][c] = true
        // The sort key is (page, row, column), but TileSpot takes (page, column, row).
        nextSpots[id] = TileSpot(page, column, row)
        break@scan
      }
      page += 1
    }
  }
  val nextPins = pins.mapValues { (id, pin) ->
    val spot = nextSpots.getValue(id)
    TilePin(spot.page, spot.column, spot.row, pin.pinnedAt)
  }
  return choices.copy(pins = nextPins, spots = nextSpots)
}

/**
 * Settles the home tiles for [spots] (collection order). One or two tiles without
 * a chosen size or pin get a 2×2 lead tile at the top and a second tile below it;
 * otherwise each new tile defaults to 1×1, [journaler] 2×2 on a bare first run.
 * The tiles are then packed and each one's spot recorded.
 */
public fun settleHome(
  spots: ArrayList<String>,
  choices: HomeLayoutChoices,
  journaler: String,
  initialPage: String,
): HomeSettlement {
  // With no tiles, the existing spots and autoSizes come back unchanged.
  if (spots.isEmpty()) {
    return HomeSettlement(emptyList(), choices.spots, choices.autoSizes)
  }
  val autoSizes = choices.autoSizes.toMutableMap()
  val spotMap = choices.spots.toMutableMap()
  // This is read from the incoming choices, before this call adds any entries.
  val bareFirstRun = choices.spots.isEmpty() && choices.autoSizes.isEmpty()
  if (spots.size <= 2 && spots.none { it in choices.sizes || it in choices.pins }) {
    // Lead tile: the one already placed earliest, else the first in order.
    val ordered = spots.withIndex()
      .sortedWith(compareBy(
        { choices.spots[it.value]?.page ?: Int.MAX_VALUE },
        { choices.spots[it.value]?.row ?: Int.MAX_VALUE },
        { it.index },
      ))
      .map { it.value }

    val first = ordered[0]
    autoSizes[first] = TileSize.TWO_BY_TWO
    // TileSpot(0, 0, 0) is page 0, column 0, row 0.
    spotMap[first] = TileSpot(0, 0, 0)

    if (ordered.size == 2) {
      val second = ordered[1]
      autoSizes[second] = if (choices.grid != HomeGridStyle.SQUARES) TileSize.ONE_BY_ONE else TileSize.TWO_BY_TWO
      // Column 0, row 2 sits directly under the 2×2 lead, which covers rows 0–1.
      spotMap[second] = TileSpot(0, 0, 2)
    }
  } else {
    spots.forEach { id ->
      if (id !in choices.sizes && id !in autoSizes) {
        autoSizes[id] = if (bareFirstRun && id == journaler) TileSize.TWO_BY_TWO else TileSize.ONE_BY_ONE
      }
    }
  }
  val sizes = spots.associateWith { choices.sizes[it] ?: autoSizes[it] ?: TileSize.ONE_BY_ONE }
  val members = spots.toSet()
  val placements = packHome(
    spots,
    sizes,
    choices.pins,
    spotMap.filter { it.key in members },
    initialPage,
    choices.grid.rows.toInt(),
  )
  // Only spots of placed tiles are overwritten; spots of ids not in this call are kept.
  placements.forEach { spotMap[it.id] = TileSpot(it.page, it.column, it.row) }
  return HomeSettlement(placements, spotMap, autoSizes)
}
