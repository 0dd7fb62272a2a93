package com.obleno.client.gui.ui;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * MarqueeHelper — renders scrolling text for long track names.
 *
 * Shows static text if it fits, otherwise scrolls horizontally using a
 * time-based offset uses context.method_44379 for clipping.
 */
public final class MarqueeHelper {

    private MarqueeHelper() {
    }

    /**
     * Renders a text line with automatic marquee scrolling if it exceeds maxWidth.
     *
     * @param context   Minecraft GuiGraphics
     * @param textRenderer font
     * @param text      the text to render
     * @param x         left x of the visible area
     * @param y         top y
     * @param maxWidth  maximum pixel width
     * @param color     ARGB text color
     * @param shadow    whether to draw shadow
     * @param timeSeconds time in seconds driving the scroll animation
     */
    public static void drawMarquee(class_332 context, class_327 textRenderer,
                                    String text, int x, int y, int maxWidth,
                                    int color, boolean shadow, float timeSeconds) {
        // Null or empty text draws nothing.
        if (text == null || text.isEmpty()) return;

        int textWidth = textRenderer.method_1727(text);

        if (textWidth <= maxWidth) {
            // Text fits, render statically
            context.method_51439(textRenderer, class_2561.method_43470(text),
                x, y, color, shadow);
            return;
        }

        // Animated scrolling over a fixed 7s cycle: pause, eased scroll, pause at the end
        int overflow = textWidth - maxWidth + 8; // 8px total padding (left and right)
        float cycleDuration = 7.0f;
        // The cycle splits into three parts. 0 to 0.22 is a hold of about 1.5s, 0.22 to 0.72 is a
        // 3.5s scroll, and the rest is a hold of about 2s. A negative time gives a negative
        // remainder, which falls into the first hold.
        float cycleProgress = timeSeconds % cycleDuration / cycleDuration;
        float scrollOffset;

        if (cycleProgress < 0.22f) {
            scrollOffset = 0; // Pause at the start
        } else if (cycleProgress < 0.72f) {
            // Scroll sine-wave interpolation
            float progress = (cycleProgress - 0.22f) / 0.5f;
            // Slow in, slow out
            float easeProgress = (float) (0.5 - 0.5 * Math.cos(progress * Math.PI));
            scrollOffset = easeProgress * overflow;
        } else {
            scrollOffset = overflow; // Pause at the end
        }

        // Clip region and render scrolling text
        context.method_44379(x, y - 2, x + maxWidth, y + textRenderer.field_2000 + 2);
        context.method_51439(textRenderer, class_2561.method_43470(text),
            (int)(x - scrollOffset), y, color, shadow);
        context.method_44380();
    }
}
