// Stand-in for Minecraft's TextRenderer (class_327): a Java2D font scaled so a line is 9 GUI units tall.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_327 {
    /** fontHeight */
    public final int field_2000 = 9;

    private static final int[] FORMAT_COLORS = {
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
        0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    private final FontRenderContext frc = new FontRenderContext(null, true, true);
    private final Font font;
    private final float ascent;
    private final Map<Integer, Float> advances = new ConcurrentHashMap<>();

    public class_327() {
        // Glyphs come from a Java2D sans-serif font scaled to a 9-unit line, not Minecraft's own
        // glyph font. So widths from getWidth and trimToWidth, and where text wraps or cuts, can
        // differ from the game's.
        Font base = new Font(Font.SANS_SERIF, Font.PLAIN, 100);
        LineMetrics lm = base.getLineMetrics("Ag", frc);
        float size = 100f * field_2000 / (lm.getAscent() + lm.getDescent());
        this.font = base.deriveFont(size);
        this.ascent = lm.getAscent() * size / 100f;
    }

    /** getWidth */
    public int method_1727(String text) {
        return (int) Math.ceil(advance(text, text.length()));
    }

    /** getWidth */
    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    /** trimToWidth: the longest start of text whose width is at most maxWidth. */
    public String method_27523(String text, int maxWidth) {
        float x = 0;
        boolean bold = false;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            int len = Character.charCount(cp);
            if (cp == '§' && i + 1 < text.length()) {
                bold = applyFormatBold(text.charAt(i + 1), bold);
                i += 2;
                continue;
            }
            float next = x + glyphAdvance(cp) + (bold ? 1 : 0);
            if (next > maxWidth) break;
            x = next;
            i += len;
        }
        return text.substring(0, i);
    }

    /** Width in GUI units of the first end chars of text, § codes skipped. */
    private float advance(String text, int end) {
        float x = 0;
        boolean bold = false;
        int i = 0;
        while (i < end) {
            int cp = text.codePointAt(i);
            if (cp == '§' && i + 1 < text.length()) {
                bold = applyFormatBold(text.charAt(i + 1), bold);
                i += 2;
                continue;
            }
            x += glyphAdvance(cp) + (bold ? 1 : 0);
            i += Character.charCount(cp);
        }
        return x;
    }

    private static boolean applyFormatBold(char code, boolean bold) {
        char c = Character.toLowerCase(code);
        if (c == 'l') return true;
        if (c == 'r' || Character.digit(c, 16) >= 0) return false;
        return bold;
    }

    private float glyphAdvance(int cp) {
        return advances.computeIfAbsent(cp, k -> (float) font.getStringBounds(new String(Character.toChars(k)), frc).getWidth());
    }

    /**
     * Draws text with its top-left at (x, y) in the graphics' current (GUI unit) transform and
     * returns the end x, plus 1 with a shadow. A colour with almost no alpha is drawn opaque.
     */
    int draw(Graphics2D g, String text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        g.setFont(font);
        if (shadow) {
            drawLayer(g, text, x + 1, y + 1, color, true);
        }
        float end = drawLayer(g, text, x, y, color, false);
        return (int) end + (shadow ? 1 : 0);
    }

    private float drawLayer(Graphics2D g, String text, float x, float y, int baseColor, boolean shadow) {
        int color = baseColor;
        boolean bold = false;
        float baseline = y + ascent;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            // Only colour codes, §r and §l take effect here. Minecraft also applies §k, §m, §n and
            // §o, which this stub skips over without drawing them.
            if (cp == '§' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(i + 1));
                int idx = Character.digit(code, 16);
                if (idx >= 0) {
                    color = (baseColor & 0xFF000000) | FORMAT_COLORS[idx];
                    bold = false;
                } else if (code == 'r') {
                    color = baseColor;
                    bold = false;
                } else if (code == 'l') {
                    bold = true;
                }
                i += 2;
                continue;
            }
            int len = Character.charCount(cp);
            int drawn = shadow ? ((color & 0xFCFCFC) >> 2) | (color & 0xFF000000) : color;
            g.setColor(new Color(drawn, true));
            String s = text.substring(i, i + len);
            if (!Character.isWhitespace(cp)) {
                g.drawString(s, x, baseline);
                if (bold) g.drawString(s, x + 1, baseline);
            }
            x += glyphAdvance(cp) + (bold ? 1 : 0);
            i += len;
        }
        return x;
    }
}
