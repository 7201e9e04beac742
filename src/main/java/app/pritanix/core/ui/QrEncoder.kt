package app.pritanix.core.ui

import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Turns text into the module grid of a QR code, drawn by [QrCode]. */
object QrEncoder {

    /** A square grid of [size] by [size] modules, stored row by row; `true` is a dark module. */
    data class Matrix(val size: Int, val bits: BooleanArray) {
        // Arrays are compared by content; comparing the arrays directly would make equal matrices
        // unequal.
        override fun equals(other: Any?): Boolean =
            other is Matrix && size == other.size && bits.contentEquals(other.bits)

        override fun hashCode(): Int = size * 31 + bits.contentHashCode()
    }

    /** Encodes [text] as UTF-8; the matrix holds the modules only, without the quiet zone. */
    fun encode(text: String): Matrix {
        val modules = Encoder.encode(text, ErrorCorrectionLevel.M, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8")).matrix
        val size = modules.width
        return Matrix(size, BooleanArray(size * size) { modules.get(it % size, it / size).toInt() == 1 })
    }
}

/** Encodes [data] off the main thread. */
suspend fun buildQrMatrix(data: String): QrEncoder.Matrix =
    withContext(Dispatchers.Default) { QrEncoder.encode(data) }
