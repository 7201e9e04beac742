package app.pritanix.data.media;

import java.io.IOException;

/** Thrown when storage rejects a transfer; [status] holds the rejection status. */
public final class StorageRejectedException extends IOException {
    public final int status;

    public StorageRejectedException(final int status) {
        // The message is always the same, so only status tells rejections apart.
        super("Storage rejected the transfer.");
        this.status = status;
    }
}
