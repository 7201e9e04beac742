package app.pritanix.core.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.pritanix.domain.drawing.Sticker;
import app.pritanix.domain.drawing.TextFont;
import app.pritanix.domain.drawing.WrittenText;

import java.util.Iterator;

import kotlin.Pair;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/** Renders a [WrittenText] sticker: measuring its laid-out size and painting it, rotated and
 * scaled, inside a [Sticker]'s box. */
public final class TextPainter {

    /** Laid-out blocks cached by (text, font), least recently used first evicted past 64 entries.
     * The typeface is derived from the font, so it needn't be part of the key. */
    public static final BlockCache blocks = new BlockCache(16, 0.75f, true, (byte) 0);

    /**
     * Lays text out at a fixed 96px and 880px maximum line width. Only text and font change the
     * result, so it can be cached by those two.
     */
    public static TextBlock layOut(String text, TextFont font) {
        float fontSize = 96f;    // laid out at 96px; scaled to the sticker's width when painted
        float paddingX = 40f;
        float paddingY = 24f;
        float maxBox = 880f;

        TextPaint paint = new TextPaint(
                Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setTextSize(fontSize);
        paint.setTypeface(TextFonts.typeface(font));

        // Size the layout to the longest line so short text hugs its content.
        Iterator<String> it = StringsKt.lines(text).iterator();
        float maxLine = 0;
        if (it.hasNext()) {
            // Rounded up to whole pixels so the int layout width below never falls short of a line
            // that fits, e.g. 312.4 becomes 313.
            maxLine = (int) Math.ceil(paint.measureText(it.next()));
            while (it.hasNext()) {
                int next = (int) Math.ceil(paint.measureText(it.next()));
                if (maxLine < next) maxLine = next;
            }
        }
        // Empty text measures 0 and is raised to 1. Lines wider than 880 wrap.
        float contentWidth = RangesKt.coerceIn(maxLine, 1, maxBox);

        // Lay out, then size the box to the widest laid-out line plus padding.
        StaticLayout layout = StaticLayout.Builder
                .obtain(text, 0, text.length(), paint, (int) contentWidth)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setIncludePad(false)
                .setLineSpacing(0f, 1f)
                .setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
                .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
                .build();
        float widest = 0f;
        int n = layout.getLineCount();
        for (int i = 0; i < n; i++) {
            widest = Math.max(widest, layout.getLineWidth(i));
        }
        // A 6px minimum keeps empty text boxed (6 + 80 = 86 wide), matching the caret width drawn
        // in paint.
        float boxWidth = Math.max(widest, 6) + 2 * paddingX;
        float boxHeight = layout.getHeight() + 2 * paddingY;
        return new TextBlock(layout, boxWidth, boxHeight, paddingY);
    }

    /** The laid-out, box-sized block for a text, with its padding scaled by the text's box
     * padding factor (unchanged when the factor is 1 or unset). */
    public static TextBlock measure(WrittenText text) {
        String content = text.getText();
        TextFont font = text.getFont();
        float padding = text.getBoxPadding() != null ? text.getBoxPadding() : 1f;
        TextBlock base;
        // The cache is access-ordered, so even get reorders it. Lookup and insert must both hold
        // this lock.
        synchronized (blocks) {
            Pair<String, TextFont> key = new Pair<>(content, font);
            TextBlock cached = (TextBlock) blocks.get(key);
            if (cached == null) {
                cached = layOut(content, font);
                blocks.put(key, cached);
            }
            base = cached;
        }
        // With factor 1 the shared cached block is returned itself.
        if (padding == 1f) return base;
        float paddingX = 40f;
        float paddingY = 24f;
        // Strips the default padding and re-adds it scaled. With factor 1.5 and width 300: 220 +
        // 120 = 340, and paddingY becomes 36.
        float contentWidth = base.width - 2 * paddingX;
        float contentHeight = base.height - 2 * paddingY;
        return new TextBlock(base.layout,
                contentWidth + 2 * paddingX * padding,
                contentHeight + 2 * paddingY * padding,
                paddingY * padding);
    }

    /** Paints [sticker]'s text, rotated and scaled into its box, optionally with a caret after
     * the last character. */
    public static void paint(Canvas canvas, Sticker sticker, float scaleX, float scaleY, boolean caret) {
        WrittenText text = sticker.getText();
        if (text == null) return;

        TextBlock block = measure(text);
        // One factor for both axes keeps the aspect ratio. A 0.5 sticker width at scaleX 1000 on a
        // 250-wide block gives 2.
        float scale = (sticker.getWidth() * scaleX) / block.width;
        // A zero or negative sticker width paints nothing.
        if (scale <= 0) return;

        int save = canvas.save();
        // Transforms apply last-first: the block is centred on the origin, scaled, rotated, then
        // moved to the sticker centre.
        canvas.translate(sticker.getCenter().getX() * scaleX, sticker.getCenter().getY() * scaleY);
        canvas.rotate(sticker.getRotationDegrees());
        canvas.scale(scale, scale);
        canvas.translate(-block.width / 2f, -block.height / 2f);

        Number background = text.getBackgroundArgb();
        if (background != null) {
            final float defaultRadius = 36f;
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setColor(background.intValue());
            Number roundness = text.getBoxRoundness();
            // Roundness is a fraction of half the shorter side, so 0.5 on 300x150 gives 37.5.
            // Radii are in block units, before scaling.
            float radius = roundness != null
                    ? roundness.floatValue() * Math.min(block.width, block.height) / 2f
                    : defaultRadius;
            canvas.drawRoundRect(new RectF(0, 0, block.width, block.height), radius, radius, fill);
        }

        // The layout is only as wide as its content width, so it is centred in the wider box and
        // pushed down by the top padding.
        canvas.translate((block.width - block.layout.getWidth()) / 2f, block.paddingY);
        // The layout's paint is shared through the cache. Colour and draw happen together for
        // callers holding this layout.
        synchronized (block.layout) {
            block.layout.getPaint().setColor(text.getTextArgb());
            block.layout.draw(canvas);
        }

        if (caret) {
            // Forced opaque so the caret shows even when the text is translucent.
            int caretAlpha = text.getTextArgb() | 0xFF000000;
            StaticLayout l = block.layout;
            int line = l.getLineCount() - 1;
            CharSequence lineText = l.getText();
            float x;
            // Empty text has no glyph to follow, so the caret sits mid-layout.
            if (lineText.length() == 0) {
                x = l.getWidth() / 2f;
            } else {
                x = l.getPrimaryHorizontal(l.getText().length());
            }
            float w = 6f;
            Paint caretPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            caretPaint.setColor(caretAlpha);
            // Spans the last line's top to bottom, 6 block units wide.
            canvas.drawRect(x, l.getLineTop(line), x + w, l.getLineBottom(line), caretPaint);
        }

        canvas.restoreToCount(save);
    }
}
