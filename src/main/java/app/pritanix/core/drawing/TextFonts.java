package app.pritanix.core.drawing;

import android.graphics.Typeface;

import app.pritanix.domain.drawing.TextFont;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Result;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;

/**
 * Loads and caches a [Typeface] per [TextFont], bundled as class resources under `fonts/`.
 *
 * <p>A typeface is loaded lazily and memoized; its bytes are written to a temp file and loaded via
 * {@link Typeface#createFromFile}, and the file is deleted afterwards.
 * A failed load falls back to the default typeface rather than throwing out of `paint`.
 */
public abstract class TextFonts {

    /**
     * Guarded by locking on itself. Failed loads are stored as the default typeface, so they are
     * never retried.
     */
    public static final HashMap<TextFont, Typeface> loaded = new HashMap<>();

    /** The resource file behind each [TextFont], by declaration order. */
    public static String file(TextFont font) {
        // Mapping is by ordinal, so reordering or inserting TextFont constants changes the files.
        // A 16th constant throws.
        switch (font.ordinal()) {
            case 0: return "inter_regular.ttf";
            case 1: return "inter_extrabold.ttf";
            case 2: return "montserrat_regular.ttf";
            case 3: return "playfair_display_medium.ttf";
            case 4: return "courier_prime_regular.ttf";
            case 5: return "dancing_script_semibold.ttf";
            case 6: return "caveat_regular.ttf";
            case 7: return "patrick_hand_regular.ttf";
            case 8: return "fredoka_regular.ttf";
            case 9: return "pacifico_regular.ttf";
            case 10: return "bebas_neue_regular.ttf";
            case 11: return "press_start_2p_regular.ttf";
            case 12: return "amatic_sc_bold.ttf";
            case 13: return "bungee_regular.ttf";
            case 14: return "righteous_regular.ttf";
            default: throw new NoWhenBranchMatchedException();
        }
    }

    public static Typeface load(TextFont font) {
        Object result;
        try {
            // The name has no leading slash, so it resolves relative to TextPainter's package.
            InputStream stream = TextPainter.class.getResourceAsStream("fonts/" + file(font));
            if (stream == null) {
                String message = "Missing font " + file(font);
                throw new IllegalArgumentException(message.toString());
            }
            byte[] bytes;
            // Passing the read failure to closeFinally keeps a close failure from masking it.
            Throwable closeableThrown = null;
            try {
                bytes = ByteStreamsKt.readBytes(stream);
            } catch (Throwable t) {
                closeableThrown = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(stream, closeableThrown);
            }
            // createFromFile needs a path. The file is deleted even when loading throws.
            File file = File.createTempFile("font-" + font.name().toLowerCase(Locale.ROOT), ".ttf");
            try {
                FilesKt.writeBytes(file, bytes);
                result = Typeface.createFromFile(file);
            } finally {
                file.delete();
            }
        } catch (Throwable th) {
            // Every failure, including a missing resource, ends here, so load never throws.
            result = new Result.Failure(th);
        }
        boolean failed = result instanceof Result.Failure;

        Typeface typeface = !failed ? (Typeface) result : Typeface.DEFAULT;
        return typeface;
    }

    /** The typeface for [font], loaded and cached on first use (default typeface on failure). */
    public static Typeface typeface(TextFont font) {
        Object value;
        synchronized (loaded) {
            Typeface cached = loaded.get(font);
            if (cached == null) {
                cached = load(font);
                loaded.put(font, cached);
            }
            value = cached;
        }
        return (Typeface) value;
    }
}
