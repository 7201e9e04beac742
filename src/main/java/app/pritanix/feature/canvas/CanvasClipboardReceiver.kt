package app.pritanix.feature.canvas

import android.content.ClipData
import android.content.ClipDescription
import androidx.compose.foundation.content.PlatformTransferableContent
import androidx.compose.foundation.content.ReceiveContentListener
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.ClipMetadata
import com.android.billingclient.api.zzcs

/**
 * Перехват вставки из клавиатуры и буфера, если клип заявляет картинки.
 * Элементы с URI передаются в onUri, остаток (элементы без URI) остаётся
 * обычной вставкой. Если остатка нет, вставка гасится.
 */
private class CanvasClipboardReceiver(
    private val onUri: (String) -> Unit,
) : ReceiveContentListener {
    override fun onReceive(content: zzcs): zzcs? {
        val meta = content.zzb as ClipMetadata
        // A clip that declares no image MIME type is returned untouched and is pasted normally.
        if (!meta.clipDescription.hasMimeType("image/*")) return content
        val entry = content.zza as ClipEntry
        val clip = entry.clipData
        // Fast path для клипа из одного элемента.
        if (clip.itemCount == 1) {
            // With a single item, a URI is consumed and null ends the paste. An item without a URI
            // is pasted as is.
            val uri = clip.getItemAt(0).uri
            if (uri != null) onUri(uri.toString())
            return if (uri != null) null else content
        }
        // Смешанный клип: элементы с URI уходят в onUri,
        // остальные остаются обычной вставкой как есть.
        val keep = mutableListOf<ClipData.Item>()
        for (i in 0 until clip.itemCount) {
            val item = clip.getItemAt(i)
            val uri = item.uri
            if (uri != null) {
                onUri(uri.toString())
            } else {
                keep += item
            }
        }
        // Every item had a URI, so there is nothing left to paste.
        if (keep.isEmpty()) return null
        // No item had a URI, so the original content is still valid unchanged.
        if (keep.size == clip.itemCount) return content
        // ClipData needs its first item in the constructor, so addItem starts at index 1. For
        // example, items [uri, text, uri, text] call onUri twice, and the new clip holds the two
        // text items.
        val description = ClipDescription(meta.clipDescription)
        val remaining =
            ClipData(description, keep.first())
        for (i in 1 until keep.size) {
            remaining.addItem(keep[i])
        }
        // The new clip is passed on with the other two fields of content left as they were.
        return zzcs(
            ClipEntry(remaining),
            ClipMetadata(description),
            content.zzd,
            content.zzc as PlatformTransferableContent?,
        )
    }
}
