/*
 * Stand-in for CameraX's ImageCapture (camera-core 1.6.1), whose capture pipeline needs a real camera that cannot run
 * under Robolectric. The app's calls keep the library's form: ImageCapture.Builder (capture and flash mode), the flash
 * mode, takePicture into a file (OutputFileOptions, OnImageSavedCallback, OutputFileResults) and the library's
 * constants. Bound by the stand-in ProcessCameraProvider to a lens of the stand-in phone
 * (app.pritanix.stubs.camera.LocalCamera), a shot writes that phone's picture into the file as a JPEG, its EXIF
 * orientation telling how the phone is held; unbound, it fails as CameraX does (ERROR_INVALID_CAMERA).
 * ImageCaptureException is CameraX's own.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ImageCaptureConfig;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.UseCaseConfig;
import androidx.camera.core.impl.UseCaseConfigFactory;
import androidx.exifinterface.media.ExifInterface;

import app.pritanix.stubs.camera.LocalCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_CAPTURE_FAILED = 2;
    public static final int ERROR_CAMERA_CLOSED = 3;
    public static final int ERROR_INVALID_CAMERA = 4;
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    public static final int CAPTURE_MODE_ZERO_SHUTTER_LAG = 2;
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int FLASH_MODE_SCREEN = 3;
    public static final int OUTPUT_FORMAT_JPEG = 0;

    private final int captureMode;
    private volatile int flashMode;
    private volatile Camera camera;

    ImageCapture(int captureMode, int flashMode) {
        super(new ImageCaptureConfig(OptionsBundle.emptyBundle()));
        this.captureMode = captureMode;
        this.flashMode = flashMode;
    }

    /** The stand-in ProcessCameraProvider binds this to a lens of the stand-in phone (null: unbound). */
    public void attach(Camera camera) {
        this.camera = camera;
    }

    public int getCaptureMode() {
        return captureMode;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    /** Writes the phone's picture into the options' file; the callback runs on [executor]. */
    public void takePicture(OutputFileOptions outputFileOptions, Executor executor, OnImageSavedCallback callback) {
        if (camera == null) {
            executor.execute(() -> callback.onError(
                    new ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera [" + this + "]", null)));
            return;
        }
        final Bitmap shot = LocalCamera.INSTANCE.shot();
        try {
            try (OutputStream out = new FileOutputStream(outputFileOptions.file)) {
                shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            // As CameraX does, the file says how the phone was held.
            final ExifInterface exif = new ExifInterface(outputFileOptions.file);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(LocalCamera.INSTANCE.getOrientation()));
            exif.saveAttributes();
        } catch (IOException e) {
            executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_FILE_IO, "Failed to write temp file", e)));
            return;
        }
        final OutputFileResults results = new OutputFileResults(Uri.fromFile(outputFileOptions.file));
        executor.execute(() -> callback.onImageSaved(results));
    }

    @Override
    public UseCaseConfig<?> getDefaultConfig(boolean applyDefaultConfig, UseCaseConfigFactory factory) {
        return null;
    }

    @Override
    public UseCaseConfig.Builder<?, ?, ?> getUseCaseConfigBuilder(Config config) {
        throw new UnsupportedOperationException("The camera stand-in builds no CameraX configs");
    }

    @Override
    public String toString() {
        return "ImageCapture:" + getName();
    }

    public static final class Builder {
        private int captureMode = CAPTURE_MODE_MINIMIZE_LATENCY;
        private int flashMode = FLASH_MODE_OFF;

        public Builder setCaptureMode(int captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(captureMode, flashMode);
        }
    }

    public static final class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class OutputFileResults {
        private final Uri savedUri;

        public OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }

        public int getImageFormat() {
            return OUTPUT_FORMAT_JPEG;
        }
    }

    public interface OnImageSavedCallback {
        default void onCaptureStarted() {
        }

        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }
}
