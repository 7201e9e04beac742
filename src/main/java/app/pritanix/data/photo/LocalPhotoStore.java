/*
 * Imports images from content URIs into a private photos directory and rewrites them when cropped.
 * An import reads the source three times: once for its bounds, once for sampled pixels and once
 * for EXIF orientation. It then limits the longer edge to 2048 px and saves a JPEG under a new
 * random key. A crop finds the file through fileOf, rotates and cuts it, saves the result under
 * another new key and deletes the old file, so callers must switch to the returned key. The static
 * helpers only transform bitmaps.
 */
package app.pritanix.data.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;

import kotlin.collections.CollectionsKt;
import androidx.exifinterface.media.ExifInterface;

import app.pritanix.core.drawing.FramedImagePainter;
import app.pritanix.domain.drawing.CanvasAspectRatio;
import app.pritanix.domain.drawing.ImageFrame;
import app.pritanix.domain.photo.CanvasPhoto;
import app.pritanix.domain.photo.PhotoCrop;
import app.pritanix.domain.photo.PhotoFrameKt;
import app.pritanix.domain.photo.PictureBox;
import app.pritanix.renderer.FrameBake;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.hilt.android.qualifiers.ApplicationContext;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;


/**
 * Downscales and re-encodes imported photos to JPEG in app storage ([import_]).
 */
@Singleton
public final class LocalPhotoStore {
    /**
     * The application-scoped context supplies the files directory and the content resolver.
     */
    public final Context context;

    @Inject
    public LocalPhotoStore(@ApplicationContext final Context context) {
        this.context = context;
    }

    /** Returns [bitmap] turned and mirrored as its EXIF orientation says, or as is when it is normal. */
    public static Bitmap applyOrientation(final Bitmap bitmap, final ExifInterface exif) {
        final Matrix matrix = new Matrix();
        // A missing tag reads as 1, and like any value outside 2 to 8 it returns the input bitmap
        // unchanged.
        switch (exif.getAttributeInt("Orientation", 1)) {
            case 2:
                matrix.postScale(-1.0f, 1.0f);
                break;
            case 3:
                matrix.postRotate(180.0f);
                break;
            case 4:
                matrix.postScale(1.0f, -1.0f);
                break;
            case 5:
                // postScale after postRotate mirrors the image that is already rotated; swapping
                // the two calls would change the result for tags 5 and 7.
                matrix.postRotate(90.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case 6:
                matrix.postRotate(90.0f);
                break;
            case 7:
                matrix.postRotate(270.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case 8:
                matrix.postRotate(270.0f);
                break;
            default:
                return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Draws [bitmap] center-cropped into the picture box of [frame] on a same-sized canvas, with the frame around it. */
    public static Bitmap framed(final Bitmap bitmap, final ImageFrame frame) {
        // The picture box is computed for a canvas the size of the bitmap, and the output keeps
        // that size.
        final PictureBox box = PhotoFrameKt.pictureWithin(frame, bitmap.getWidth(), bitmap.getHeight());
        final float width = bitmap.getWidth();
        final float height = bitmap.getHeight();
        final float boxAspect = box.getWidth() / box.getHeight();
        // The source is the largest centered region with the box's aspect ratio. For a 1000x500
        // bitmap and a square box, srcWidth and srcHeight are 500, srcLeft is 250 and srcTop is 0.
        final float srcWidth = Math.min(width, height * boxAspect);
        final float srcHeight = srcWidth / boxAspect;
        final float srcLeft = (width - srcWidth) / 2.0f + 0.0f;
        final float srcTop = (height - srcHeight) / 2.0f + 0.0f;
        final Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Rect source = new Rect(MathKt.roundToInt(srcLeft), MathKt.roundToInt(srcTop),
                MathKt.roundToInt(srcWidth + srcLeft), MathKt.roundToInt(srcHeight + srcTop));
        final RectF target = new RectF(box.left, box.top, box.right, box.bottom);
        final Integer argb = frame.getArgb();
        Bitmap ring = null;
        if (argb != null) {
            // The stroke scales with the shorter side of the box: a 600 px side times a frame
            // width of 0.05 gives 30 px.
            final float strokeWidth = Math.min(target.width(), target.height()) * frame.getWidth();
            // With no colour or a non-positive stroke, no ring is baked and drawing falls through
            // to FramedImagePainter below.
            if (!(strokeWidth <= 0.0f)) {
                ring = FrameBake.INSTANCE.ring(frame.getStyle(), argb, bitmap.getWidth(), bitmap.getHeight(),
                        target.left, target.top, target.right, target.bottom, strokeWidth);
            }
        }
        if (ring != null) {
            final Canvas canvas = new Canvas(result);
            // The photo is drawn first and the ring second, so the ring, baked at full size and
            // drawn at the origin, lies over the photo's edges.
            canvas.drawBitmap(bitmap, source, target, new Paint(Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(ring, 0.0f, 0.0f, null);
            return result;
        }
        FramedImagePainter.INSTANCE.paint(new Canvas(result), bitmap, target, frame, source);
        return result;
    }

    public final File getDirectory() {
        // The directory is resolved and created on every call; mkdirs does nothing when it already
        // exists.
        final File file = new File(this.context.getFilesDir(), "photos");
        file.mkdirs();
        return file;
    }

    public final InputStream open(final Uri uri) throws FileNotFoundException {
        // The resolver can return null instead of throwing, and that case becomes an
        // IllegalArgumentException.
        final InputStream stream = this.context.getContentResolver().openInputStream(uri);
        if (stream != null) {
            return stream;
        }
        throw new IllegalArgumentException("Image source is not readable.");
    }

    /** The file behind [key], whether stored as `.jpg` or `.webp`; the `.jpg` path when neither exists. */
    public final File fileOf(final String key) {
        // Because of this lookup order, the .jpg file wins when both files exist for one key.
        final Iterable<String> extensions = (Iterable<String>) CollectionsKt.listOf(new String[] { "jpg", "webp" });
        final ArrayList<File> candidates = new ArrayList<>(((java.util.Collection<String>) extensions).size());
        for (final String extension : extensions) {
            candidates.add(new File(this.getDirectory(), key + "." + extension));
        }
        File file = null;
        for (final File candidate : candidates) {
            if (candidate.isFile()) {
                file = candidate;
                break;
            }
        }
        // When neither file exists, the returned .jpg path is missing too, so decoding it later
        // gives null and crop reports an unreadable image.
        return (file == null) ? new File(this.getDirectory(), key + ".jpg") : file;
    }

    /**
     * Imports the image at [uri] as a new photo: applies its EXIF orientation, downscales it so the
     * longer edge is at most 2048 px and writes JPEG.
     */
    public final CanvasPhoto import_(final String uri) throws IOException {
        final Uri parsed = Uri.parse(uri);
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This bounds-only pass reads the size without allocating pixels. A stream cannot be
        // rewound, so each pass opens the URI again and closes it.
        bounds.inJustDecodeBounds = true;
        try (InputStream stream = this.open(parsed)) {
            BitmapFactory.decodeStream(stream, null, bounds);
        }
        // When the data cannot be decoded, these sizes are not positive, so non-images fail before
        // any pixels are decoded.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IllegalArgumentException("Unreadable image.");
        }
        final int w = bounds.outWidth;
        final int h = bounds.outHeight;
        // Largest power-of-two sample that keeps the longer edge at 2048 px or more
        int sample = 1;
        // Integer division is used here. For 5000x3000, 5000/2 is 2500, so sample becomes 2; then
        // 5000/4 is 1250 and the loop stops, giving a decode of about 2500x1500.
        while (Math.max(w, h) / (sample * 2) >= 2048) {
            sample *= 2;
        }
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        final Bitmap decoded;
        try (InputStream stream = this.open(parsed)) {
            decoded = BitmapFactory.decodeStream(stream, null, opts);
        }
        if (decoded == null) {
            throw new IllegalArgumentException("Unreadable image.");
        }
        Bitmap oriented;
        try (InputStream stream = this.open(parsed)) {
            oriented = applyOrientation(decoded, new ExifInterface(stream));
        }
        final int longest = Math.max(oriented.getWidth(), oriented.getHeight());
        // Sampling alone can leave the edge above 2048. In the example, 2500x1500 scales by 0.8192
        // to 2048x1229. Math.max keeps each side at least 1 px for extreme aspect ratios.
        if (longest > 2048) {
            final float scale = 2048.0f / longest;
            oriented = Bitmap.createScaledBitmap(oriented, Math.max(1, Math.round(oriented.getWidth() * scale)),
                    Math.max(1, Math.round(oriented.getHeight() * scale)), true);
        }
        // Each import gets a new random key, so importing the same image twice gives two separate
        // files.
        final String key = UUID.randomUUID().toString();
        try (FileOutputStream out = new FileOutputStream(new File(this.getDirectory(), key.concat(".jpg")))) {
            oriented.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new CanvasPhoto(key, oriented.getWidth(), oriented.getHeight(), false);
    }

    /**
     * Turns and crops photo [key] to the crop's aspect ratio, stores the result under a new key
     * (WebP with the frame baked in when the crop has a visible frame, JPEG otherwise) and deletes
     * the original file.
     */
    public final CanvasPhoto crop(final String key, final PhotoCrop crop) throws IOException {
        final int turns = crop.getQuarterTurns();
        final File file = this.fileOf(key);
        Bitmap rotated = BitmapFactory.decodeFile(file.getPath());
        if (rotated == null) {
            throw new IllegalArgumentException("Unreadable image.");
        }
        if (turns != 0) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(turns * 90.0f);
            rotated = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), matrix, true);
        }
        // These sizes are read after rotation, so the crop edges, given as fractions of width and
        // height, refer to the rotated image.
        final int cw = rotated.getWidth();
        final int ch = rotated.getHeight();
        final float cropWidth = (crop.getRight() - crop.getLeft()) * cw;
        final float cropHeight = (crop.getBottom() - crop.getTop()) * ch;
        final CanvasAspectRatio aspect = crop.getAspect();
        // Largest whole multiple of the aspect ratio that fits the crop box
        final int factor = Math.max(1, (int) (float) Math.floor(Math.min(cropWidth / aspect.width, cropHeight / aspect.height)));
        // The size is clamped to the bitmap so the region passed to createBitmap fits inside it.
        final int w = Math.min(cw, aspect.width * factor);
        final int h = Math.min(ch, factor * aspect.height);
        // The region is centered in the crop box, then pushed back inside the bitmap. Continuing
        // the example with cw 2000 and left 0.1, x is 34 plus 200, which is 234.
        final Bitmap sub = Bitmap.createBitmap(rotated,
                RangesKt.coerceIn(MathKt.roundToInt((cropWidth - w) / 2.0f + crop.getLeft() * cw), 0, cw - w),
                RangesKt.coerceIn(MathKt.roundToInt((cropHeight - h) / 2.0f + crop.getTop() * ch), 0, ch - h), w, h);
        final String uuid = UUID.randomUUID().toString();
        // A frame is baked in only when it is present and visible; otherwise a plain JPEG is
        // written.
        final ImageFrame frame = (crop.getFrame() != null && crop.getFrame().isVisible()) ? crop.getFrame() : null;
        if (frame == null) {
            try (FileOutputStream out = new FileOutputStream(new File(this.getDirectory(), uuid.concat(".jpg")))) {
                sub.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } else {
            try (FileOutputStream out = new FileOutputStream(new File(this.getDirectory(), uuid.concat(".webp")))) {
                // WEBP_LOSSY exists from API 30, where the older WEBP constant is deprecated;
                // lower levels use the older constant.
                framed(sub, frame).compress(Build.VERSION.SDK_INT >= 30 ? Bitmap.CompressFormat.WEBP_LOSSY
                        : Bitmap.CompressFormat.WEBP, 90, out);
            }
        }
        // The delete runs only after the new file is written, because a thrown write error skips
        // it and keeps the original file.
        file.delete();
        return new CanvasPhoto(uuid, sub.getWidth(), sub.getHeight(), false);
    }
}
