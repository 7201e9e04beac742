package app.pritanix.feature.canvas

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.content.ReceiveContentListener
import androidx.compose.foundation.content.TransferableContent
import androidx.compose.foundation.content.consume

/**
 * Takes pictures pasted from the keyboard or the clipboard: when the clip declares images, each of
 * its items with a URI goes to [onUri]; the items without one are pasted as usual, and a clip left
 * with nothing is not pasted at all.
 */
@OptIn(ExperimentalFoundationApi::class)
internal class CanvasClipboardReceiver(private val onUri: (String) -> Unit) : ReceiveContentListener {
    override fun onReceive(transferableContent: TransferableContent): TransferableContent? {
        if (!transferableContent.clipMetadata.clipDescription.hasMimeType("image/*")) return transferableContent
        return transferableContent.consume { item -> item.uri?.also { onUri(it.toString()) } != null }
    }
}
