package app.pritanix.data.drawing;

/** Carries sticker bytes with the MIME type that best describes them. */
public final class StickerUpload {
    public final byte[] bytes;
    public final String mimeType;

    public StickerUpload(String mimeType, byte[] bytes) {
        this.bytes = bytes;
        this.mimeType = mimeType;
    }
}
