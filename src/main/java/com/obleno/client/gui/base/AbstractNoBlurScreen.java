package com.obleno.client.gui.base;

import com.obleno.client.gui.ui.ModernUI;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * No-blur base screen. Uses a clean frost glass panel instead of expensive
 * Minecraft blur.
 */
public abstract class AbstractNoBlurScreen extends class_437 {
    protected AbstractNoBlurScreen(class_2561 title) {
        super(title);
    }

    /** Main background rendering - no blur, nothing drawn */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float partialTicks) {
        // Subclasses draw their own panel.
    }

    /** First background render - leave empty */
    @Override
    public void method_52752(class_332 context) {
        // No full-screen background fill in minimalist mode.
    }

    /** Second background render - leave empty */
    @Override
    public void method_57735(class_332 context) {
        // Intentionally empty.
    }

    /**
     * Blur rendering - do nothing.
     */
    @Override
    public void method_57736(class_332 context, int x, int y, int width, int height) {
        // No blur.
    }

    /**
     * Renders a clean, translucent frost panel with rounded corners and a crisp
     * border.
     */
    protected void renderCleanFrostGlassBackground(class_332 context) {
        // Padding is 3% of each dimension but never below 6px. A 400-wide screen gets 12px per
        // side and a 376px panel; at 150 wide the 4px result is raised to 6.
        int padding = Math.max(6, (int) (field_22789 * 0.03D));
        int paddingY = Math.max(6, (int) (field_22790 * 0.03D));
        float px = padding;
        float py = paddingY;
        float pw = field_22789 - padding * 2;
        float ph = field_22790 - paddingY * 2;
        // The glow is an outline drawn outside the panel bounds, so the gradient body drawn next
        // does not cover it.
        ModernUI.drawGlow(context, px, py, pw, ph, 14.0f, 0x3300E5FF, 6);
        int top = 0xEE0E121D;
        int bottom = 0xF2080A12;
        ModernUI.drawRoundedGradient(context, px, py, pw, ph, 14.0f, top, bottom);
        ModernUI.drawRoundedOutline(context, px, py, pw, ph, 14.0f, 1.2f, 0x7700E5FF);
        // This inner rim is inset 1px with radius 13 so its curve stays concentric with the 14px
        // outer border.
        ModernUI.drawRoundedOutline(context, px + 1, py + 1, pw - 2, ph - 2, 13.0f, 1.0f, 0x22FFFFFF);
    }

    @Override
    public boolean method_25421() {
        return false; 
    }
}
