/*
 * Turns a picked image into a sticker: load decodes a local copy into a StickerMask, then tap
 * handlers add detected subjects or colour-flood regions to that mask, grow widens the kept
 * subjects' edge, and finish renders a PNG and saves it to the library. Kept regions live in
 * view-model fields, each tagged with the mask version it was built for; when the mask's version
 * has moved on, the next pick starts over from a snapshot of the current mask. Long work runs in
 * viewModelScope, with busy and failed flows for the screen and revision bumped after each mask
 * change.
 */
package app.pritanix.feature.canvas

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import app.pritanix.domain.drawing.SavedSticker
import android.graphics.Color
import android.graphics.PointF
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.data.repository.StickerRepositoryImpl
import app.pritanix.data.repository.StickerStoreTask
import app.pritanix.domain.drawing.StickerImage
import app.pritanix.domain.drawing.StickerLibrary
import app.pritanix.domain.error.AppResult
import com.google.mlkit.vision.common.InputImage
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import javax.inject.Inject
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn

/** Builds stickers from picked image regions and stores them in the sticker library. */
@HiltViewModel
class StickerStudioViewModel @Inject internal constructor(
	private val images: StickerRepositoryImpl,
	private val library: StickerLibrary,
	@ApplicationContext private val context: Context,
) : ViewModel() {
	private val _revision = MutableStateFlow(0)
	val revision = _revision.asStateFlow()
	/**
	 * Starts eagerly with null, so null means the library has not yet emitted.
	 */
	val saved = library.stickers.stateIn(viewModelScope, SharingStarted.Eagerly, null)
	var mask: StickerMask? = null
	var source: String? = null
	private val _busy = MutableStateFlow(false)
	val busy = _busy.asStateFlow()
	private val _failed = MutableStateFlow(false)
	val failed = _failed.asStateFlow()
	var edgeStep = false
	/**
	 * Subject masks from the segmenter, one byte per pixel with confidence 0..255 read unsigned,
	 * cached until the next load.
	 */
	internal var subjects: List<ByteArray>? = null
	internal var kept = emptySet<Int>()
	/**
	 * Mask version the kept set was last applied at; -1 forces a reset on the next pick.
	 */
	internal var keptAt = -1

	/**
	 * Snapshot of the mask before subject picks, onto which the union of kept subjects is laid
	 * each time.
	 */
	internal var keptBase = ByteArray(0)

	private var wandKept = emptyList<ByteArray>()
	private var wandBase = ByteArray(0)
	private var wandAt = -1

	/** Bumps the revision so observers redraw the mask. */
	fun changed() {
		_revision.value++
	}

	/** Opens the picture at [uri] for cutting: a fresh mask with nothing picked yet. */
	fun load(uri: String?) {
		// Reopening the same uri while a mask exists does nothing, so picks on it survive.
		if (uri == null || (uri == source && mask != null)) return
		viewModelScope.launch {
			_busy.value = true
			_failed.value = false
			try {
				val image = ((images.attempt(StickerStoreTask(images, uri, 0)) as? AppResult.Success<*>)
					?.value as StickerImage?) ?: error("Import failed")
				// The finally below runs the task with 1 on the imported id whether or not
				// decoding succeeds.
				try {
					val path = (images.localPath(image.imageId) as? AppResult.Success<String?>)?.value ?: error("Import failed")
					val bitmap = withContext(Dispatchers.IO) { BitmapFactory.decodeFile(path) } ?: error("Unreadable image")
					// Clearing the cached subjects and setting both stamps to -1 makes the next
					// pick rebuild its state for the new picture.
					subjects = null
					kept = emptySet()
					keptAt = -1
					wandAt = -1
					mask = StickerMask(bitmap)
					source = uri
					changed()
				} finally {
					images.attempt(StickerStoreTask(images, image.imageId, 1))
				}
			} catch (e: CancellationException) {
				throw e
			} catch (_: Exception) {
				_failed.value = true
			} finally {
				_busy.value = false
			}
		}
	}

	/** Pulls the library from the server, after pushing what was saved or deleted here. */
	fun refresh() {
		viewModelScope.launch { _failed.value = library.refresh() is AppResult.Failure }
	}

	/** The saved sticker's picture, from its copy on this phone. */
	fun thumbnail(sticker: SavedSticker): ImageBitmap =
		checkNotNull(BitmapFactory.decodeFile(checkNotNull(sticker.localPath))).asImageBitmap()

	fun delete(id: String) {
		viewModelScope.launch { library.delete(id) }
	}

	/** Hands [onUse] the path of a local copy of the saved sticker [id]. */
	fun use(id: String, onUse: (String) -> Unit) {
		viewModelScope.launch { preview(id)?.let(onUse) }
	}

	/** Regrows the kept subjects' edge from the kept base by [value] (of 0.012 of the longer side). */
	fun grow(value: Float) {
		val current = mask ?: return
		val found = subjects ?: return
		// Only regrows while no other edit has changed the mask since the last subject pick.
		if (kept.isEmpty() || current.version != keptAt) return
		// The checkpoint is taken once per edge step, before its first regrow, not on every slider
		// value.
		if (edgeStep) {
			current.checkpoint()
			edgeStep = false
		}
		val union = union(found.filterIndexed { index, _ -> index in kept })
		// For example value 2 on a 1000x800 picture gives 2 * 0.012 * 1000 = 24 pixels.
		val radius = value * 0.012f * max(current.width, current.height)
		current.version++
		current.mask = StickerMask.added(keptBase, MaskEdge.apply(radius, current.width, current.height, union))
		// Stamping the bumped version keeps this regrow from counting as a foreign edit on the
		// next call.
		keptAt = current.version
		changed()
	}

	/** Keeps the subject under a tap on the loaded picture, its edge grown by [edge]. */
	fun pickAuto(at: PointF, edge: Float) {
		mask?.let { pickSubject(at, it, edge) }
	}

	/** Keeps the region of like colour under a tap on the loaded picture. */
	fun pickWand(at: PointF, tolerance: Float) {
		mask?.let { pickWand(at, it, tolerance) }
	}

	/** Returns the path of a local copy of [uri], or null when it can't be resolved. */
	suspend fun preview(uri: String): String? {
		val resolved = library.localCopy(uri)
		return (resolved as? AppResult.Success<*>)
			?.value as String?
	}

	/** Renders the sticker to a PNG, stores it in the library, and hands its URI to [chosen]. */
	fun finish(current: StickerMask, degrees: Float, chosen: (String) -> Unit) {
		viewModelScope.launch {
			_busy.value = true
			try {
				val path = withContext(Dispatchers.IO) {
					// tight = true is passed to the render; a null result becomes the "Empty
					// sticker" failure.
					val final = checkNotNull(current.bitmap(degrees, tight = true)) { "Empty sticker" }
					try {
						File(context.cacheDir, "sticker-${UUID.randomUUID()}.png").apply {
							// compress returning false fails the check, so a partial file is never
							// saved; recycle follows in the finally.
							check(FileOutputStream(this).use { final.compress(Bitmap.CompressFormat.PNG, 100, it) })
						}.absolutePath
					} finally {
						final.recycle()
					}
				}
				val uri = Uri.fromFile(File(path)).toString()
				val image = ((images.attempt(StickerStoreTask(images, uri, 0)) as? AppResult.Success<*>)
					?.value as StickerImage?) ?: error("Import failed")
				try {
					if (library.save(path, image) is AppResult.Failure) error("Save failed")
				} finally {
					images.attempt(StickerStoreTask(images, image.imageId, 1))
				}
				// Clearing source lets the same uri load afresh next time.
				source = null
				chosen(uri)
			} catch (e: CancellationException) {
				throw e
			} catch (_: Exception) {
				_failed.value = true
			} finally {
				_busy.value = false
			}
		}
	}

	/** Toggles the connected color region under a touch. */
	fun pickWand(at: PointF, current: StickerMask, tolerance: Float) {
		viewModelScope.launch {
			_busy.value = true
			try {
				val x = at.x.toInt().coerceIn(0, current.width - 1)
				val y = at.y.toInt().coerceIn(0, current.height - 1)
				val next = withContext(Dispatchers.Default) {
					val version = current.version
					val width = current.width
					// A changed version drops old wand regions and bases new ones on the current
					// mask, or on a zeroed array when nothing is picked.
					if (version != wandAt) {
						wandKept = emptyList()
						wandBase = if (current.picked) current.mask.copyOf() else ByteArray(current.mask.size)
					}
					val regions = wandKept
					// A tap inside a kept region removes the first such region; a tap inside the
					// only region returns the same list, so the identity check below skips the
					// redraw.
					if (regions.any { it[y * width + x].toInt() != 0 }) {
						if (regions.size > 1) {
							regions.filterIndexed { index, _ -> index != regions.indexOfFirst { it[y * width + x].toInt() != 0 } }
						} else {
							regions
						}
					} else {
						val region = ByteArray(width * current.height)
						val seed = current.pixels[y * width + x]
						// Per-channel distance allowed from the seed colour: tolerance 0.5 gives
						// 45 + 6 = 51, and 0 still allows 6.
						val limit = (tolerance.coerceIn(0f, 1f) * 90).toInt() + 6
						var stack = IntArray(1024)
						var fill = 0

						// Queues a pixel whose color is close enough to the seed color.
						fun push(index: Int) {
							// Pixels are marked with -1 (0xff unsigned) as they are queued, so
							// each is pushed at most once.
							if (region[index].toInt() != 0) return
							val color = current.pixels[index]
							if (abs(Color.red(color) - Color.red(seed)) > limit ||
								abs(Color.green(color) - Color.green(seed)) > limit ||
								abs(Color.blue(color) - Color.blue(seed)) > limit
							) return
							// The stack doubles when full, so a fill larger than 1024 pixels keeps
							// growing.
							if (fill == stack.size) stack = stack.copyOf(fill * 2)
							stack[fill++] = index
							region[index] = -1
						}
						push(y * width + x)
						while (fill > 0) {
							val index = stack[--fill]
							val column = index % width
							// Column checks stop left and right steps wrapping onto the next row;
							// index bounds stop steps off the top or bottom.
							if (column > 0) push(index - 1)
							if (column < width - 1) push(index + 1)
							if (index >= width) push(index - width)
							if (index < region.size - width) push(index + width)
						}
						regions + region
					}
				}
				if (next !== wandKept) {
					wandKept = next
					current.automatic(wandBase, union(next), 0f)
					wandAt = current.version
					changed()
				}
			} finally {
				_busy.value = false
			}
		}
	}

	/** Toggles the detected subject under a touch and renders the union of the kept ones. */
	fun pickSubject(at: PointF, current: StickerMask, tolerance: Float) {
		viewModelScope.launch {
			_busy.value = true
			_failed.value = false
			try {
				// Segmentation runs once per loaded picture; later taps reuse the cached masks.
				val instances = subjects ?: findSubjects(current.original).also { subjects = it }
				if (instances.isEmpty()) error("No subject")
				if (current.version != keptAt) {
					kept = emptySet()
					keptBase = if (current.picked) current.mask.copyOf() else ByteArray(current.mask.size)
				}
				val hit = subjectAt(instances, current.width, current.height, at)
				// A miss, or a tap that would drop the last kept subject, leaves the mask
				// untouched; the finally still clears busy.
				if (hit < 0) return@launch
				val next = if (hit in kept) kept - hit else kept + hit
				if (next.isEmpty()) return@launch
				kept = next
				current.automatic(
					keptBase,
					union(instances.filterIndexed { index, _ -> index in next }),
					mask?.let { max(it.width, it.height) * (tolerance * 0.012f) } ?: 0f,
				)
				keptAt = current.version
				changed()
			} catch (_: TimeoutCancellationException) {
				_failed.value = true
			} catch (e: CancellationException) {
				throw e
			} catch (_: Exception) {
				_failed.value = true
			} finally {
				_busy.value = false
			}
		}
	}

	private suspend fun findSubjects(bitmap: Bitmap): List<ByteArray> {
		val segmenter = SubjectSegmentation.getClient(
			SubjectSegmenterOptions.Builder()
				.enableForegroundConfidenceMask()
				.enableForegroundBitmap()
				.build()
		)
		try {
			return withTimeout(30_000) {
				val result = segmenter.process(InputImage.fromBitmap(bitmap, 0)).await()
				// Without a confidence mask the result is empty and pickSubject reports "No
				// subject".
				val confidence = result.foregroundConfidenceMask ?: return@withTimeout emptyList()
				// One combined foreground mask: confidence 0.6 becomes 153, stored as a signed
				// byte and read back with and 0xff.
				listOf(ByteArray(bitmap.width * bitmap.height) { index ->
					(confidence.get(index) * 255).roundToInt().toByte()
				})
			}
		} finally {
			// Closing in finally releases the segmenter even on timeout or failure.
			segmenter.close()
		}
	}

	companion object {
		/** Returns the subject under the touch point, else the nearest one within a small radius, else -1. */
		fun subjectAt(subjects: List<ByteArray>, width: Int, height: Int, point: PointF): Int {
			val x = point.x.toInt().coerceIn(0, width - 1)
			val y = point.y.toInt().coerceIn(0, height - 1)
			// A direct hit needs confidence of at least 128 at the touched pixel; the first such
			// subject wins.
			subjects.indexOfFirst { it[y * width + x].toInt().and(0xff) >= 128 }.takeIf { it >= 0 }?.let { return it }
			// Search radius is 5% of the longer side, at least 1: a 1000x800 picture gives 50.
			val radius = (width.coerceAtLeast(height) * 0.05f).toInt().coerceAtLeast(1)
			var best = Long.MAX_VALUE
			var result = -1
			subjects.forEachIndexed { subjectIndex, subject ->
				for (yy in (y - radius).coerceAtLeast(0)..(y + radius).coerceAtMost(height - 1)) {
					for (xx in (x - radius).coerceAtLeast(0)..(x + radius).coerceAtMost(width - 1)) {
						if (subject[yy * width + xx].toInt().and(0xff) < 128) continue
						val dx = (xx - x).toLong()
						val dy = (yy - y).toLong()
						val distance = dx * dx + dy * dy
						if (distance < best) {
							best = distance
							result = subjectIndex
						}
					}
				}
			}
			// The best pixel is searched in a square but kept only within the circle, so distance
			// squared must be at most 2500 here.
			return result.takeIf { best <= radius.toLong() * radius } ?: -1
		}

		/** Combines detected subject masks. */
		fun union(subjects: List<ByteArray>): ByteArray = ByteArray(subjects.first().size) { index ->
			subjects.maxOf { it[index].toInt().and(0xff) }.toByte()
		}
	}
}
