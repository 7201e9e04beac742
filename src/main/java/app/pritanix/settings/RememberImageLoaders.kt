package app.pritanix.settings

import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import app.pritanix.core.ui.QrEncoder
import app.pritanix.core.ui.nibi.DecodedLocalImages

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The bitmap at [path], decoded on the IO dispatcher; null while loading or when there is no path. */
@Composable
private fun rememberImage(path: String?): ImageBitmap? =
    produceState<ImageBitmap?>(null, path) {
        // A null path writes null explicitly because produceState keeps the previous value across
        // key changes, so a cleared path would otherwise keep showing the old bitmap.
        value = path?.let {
            // decodeFile returns null for a missing or undecodable file, which leaves the value
            // null as in the no-path case.
            withContext(Dispatchers.IO) { BitmapFactory.decodeFile(it)?.asImageBitmap() }
        }
    }.value

/** The QR image for [text], computed on the IO dispatcher. */
@Composable
private fun rememberQrImage(text: String): Any? =
    produceState<Any?>(null, text) {
        // A change of text cancels this coroutine, so a stale result is never assigned.
        val result = withContext(Dispatchers.IO) {
            installationIdQr(text)
        }
        value = result
    }.value

/** The barcode image for [text], computed on the IO dispatcher. */
@Composable
private fun rememberBarcodeImage(text: String): Any? =
    produceState<Any?>(null, text) {
        val result = withContext(Dispatchers.IO) {
            installationIdBarcode(text)
        }
        value = result
    }.value

/** A QR matrix for [path], encoded on the default dispatcher; null while loading or when there is no path. */
@Composable
private fun rememberDecoded(path: String?): QrEncoder.Matrix? =
    produceState<QrEncoder.Matrix?>(null, path) {
        value = path?.let { withContext(Dispatchers.Default) { QrEncoder.encode(it) } }
    }.value

/** A user-picked local bitmap loaded through [DecodedLocalImages]; null while loading or when there is no path. */
@Composable
private fun rememberLocalBitmap(path: String?): ImageBitmap? =
    produceState<ImageBitmap?>(null, path) {
        value = path?.let { DecodedLocalImages.load(it) }
    }.value
