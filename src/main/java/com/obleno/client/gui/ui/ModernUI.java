package com.obleno.client.gui.ui;

import com.obleno.client.gui.anim.Easing;
import com.obleno.client.gui.anim.MechanicalButtonState;
import com.obleno.client.gui.hud.JukeboxHudOverlay;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * ModernUI — the core rendering toolkit for Jukebox Pro's premium UI.
 *
 * <p>Provides rounded rectangles, gradients, outlines, glow effects, 3D parallax,
 * mechanical buttons, pill switches, specular sheen, circles, LED indicators
 * and tooltips.
 *
 * <p>All rendering uses {@code class_332} (GuiGraphics) with
 * pixel-perfect coordinates. No external libraries required.
 */
public final class ModernUI {

    private ModernUI() {
    }

    // ROUNDED RECTANGLE (pixel-by-pixel scanline fill)

    /**
     * Draw a fully-filled rounded rectangle using scanline rendering.
     * Achieves zero gap/seam artifacts by filling row-by-row with 1px fillRects
     * and inline half-pixel AA on curved edges only.
     */
    public static void drawRoundedRect(class_332 context, float x, float y,
                                        float w, float h, float radius, int color) {
        if (w <= 0 || h <= 0)
            return;
        // The radius is clamped to half the shorter side, so a 40x10 rect asked for radius 14 uses
        // 5. Below 1px the shape is a plain square fill.
        radius = Math.max(0, Math.min(radius, Math.min(w, h) / 2.0f));
        if (radius < 1.0f) {
            context.method_25294((int) x, (int) y, (int) (x + w), (int) (y + h), color);
            return;
        }

        // Coordinates and sizes are truncated, so fractional positions snap left and up.
        int ix  = (int) x;
        int iy  = (int) y;
        int iw  = (int) w;
        int ih  = (int) h;

        // For very small radii (≤ 2.5px): fill the main body only and
        // leave the corner squares empty as a simple rounded cutout.
        if (radius <= 2.5f) {
            // Example: radius 2.4 rounds to r = 2, leaving a 2x2 empty notch at each corner.
            int r = Math.round(radius);
            // Main body (everything except the corner squares): opaque
            context.method_25294(ix + r,      iy,      ix + iw - r, iy + ih,     color);
            context.method_25294(ix,           iy + r,  ix + r,      iy + ih - r, color);
            context.method_25294(ix + iw - r,  iy + r,  ix + iw,     iy + ih - r, color);
            // Corner squares — intentionally transparent (rounded corner cutout)
            return;
        }

        // The body fills leave r-by-r corner squares, which the scanline loop fills one row at a
        // time.
        int r   = (int) Math.ceil(radius); 
        float r2 = radius * radius;

        // body fill (no arcs needed)
        context.method_25294(ix + r,     iy,          ix + iw - r, iy + ih,     color);
        context.method_25294(ix,         iy + r,      ix + r,      iy + ih - r, color);
        context.method_25294(ix + iw-r,  iy + r,      ix + iw,     iy + ih - r, color);

        // corner scanlines: 1 fillRect per row, cap half-pixel alpha only if needed
        for (int dy = 0; dy < r; dy++) {
            // Distance is measured at the row's pixel centre. Example: radius 4 at dy 0 gives
            // distY 3.5 and distX2 3.75. rawDx is then about 1.94, so fullDx is 1 and frac is
            // about 0.94.
            float distY  = radius - dy - 0.5f;
            float distX2 = r2 - distY * distY;
            float rawDx  = distX2 > 0 ? (float) Math.sqrt(distX2) : 0f;
            int   fullDx = (int) rawDx;
            float frac   = rawDx - fullDx;   // blend for this row's right/left edge

            int topY = iy + dy;
            // Bottom rows mirror the top rows, counting up from the last pixel row.
            int botY = iy + ih - 1 - dy;

            // solid fill: center portion of the corner row
            context.method_25294(ix + r - fullDx,    topY, ix + r,          topY + 1, color);
            context.method_25294(ix + iw - r,         topY, ix + iw - r + fullDx, topY + 1, color);
            context.method_25294(ix + r - fullDx,    botY, ix + r,          botY + 1, color);
            context.method_25294(ix + iw - r,         botY, ix + iw - r + fullDx, botY + 1, color);

            // AA edge pixel (1px on the outer boundary only when frac > 0.08)
            if (frac > 0.08f) {
                // The edge pixel weight is frac times 0.75. Rows with frac at or below 0.08 get no
                // edge pixel.
                int aaColor = Easing.withAlpha(color, frac * 0.75f);
                context.method_25294(ix + r - fullDx - 1, topY, ix + r - fullDx, topY + 1, aaColor);
                context.method_25294(ix + iw - r + fullDx, topY, ix + iw - r + fullDx + 1, topY + 1, aaColor);
                context.method_25294(ix + r - fullDx - 1, botY, ix + r - fullDx, botY + 1, aaColor);
                context.method_25294(ix + iw - r + fullDx, botY, ix + iw - r + fullDx + 1, botY + 1, aaColor);
            }
        }
    }

    /**
     * Rounded rectangle with vertical gradient (smooth, no gap).
     */
    public static void drawRoundedGradient(class_332 context, float x, float y,
                                            float w, float h, float radius,
                                            int colorTop, int colorBottom) {
        if (w <= 0 || h <= 0) return;
        // Same clamp as the solid version; below 1px this becomes a plain square gradient.
        radius = Math.max(0, Math.min(radius, Math.min(w, h) / 2.0f));
        if (radius < 1.0f) {
            context.method_25296((int) x, (int) y, (int) (x + w), (int) (y + h),
                    colorTop, colorBottom);
            return;
        }

        int r    = (int) Math.ceil(radius);
        int ix   = (int) x;              int iy  = (int) y;
        int iw   = (int) w;              int ih  = (int) h;

        // center vertical band (full height, not affected by corners)
        context.method_25296(ix + r,      iy,           ix + iw - r,  iy + ih,
                colorTop, colorBottom);

        // left/right side bands minus corners
        int cLeftTop  = Easing.lerpColor(colorTop, colorBottom, (float) r / ih);
        int cLeftBot  = Easing.lerpColor(colorTop, colorBottom, (float)(ih - r) / ih);
        context.method_25296(ix,         iy + r,  ix + r,      iy + ih - r,
                cLeftTop, cLeftBot);
        context.method_25296(ix + iw-r,  iy + r,  ix + iw,     iy + ih - r,
                cLeftTop, cLeftBot);

        // corner scanlines: 1 fillRect per row with per-row gradient color
        float r2 = radius * radius;
        for (int dy = 0; dy < r; dy++) {
            float distY  = radius - dy - 0.5f;
            float rawDx  = (float) Math.sqrt(Math.max(0, r2 - distY * distY));
            int   fullDx = (int) rawDx;

            int topY = iy + dy;
            int botY = iy + ih - 1 - dy;

            // Per-row gradient: interpolate color based on row position
            int curTopColor = Easing.lerpColor(colorTop, colorBottom, (float) dy / ih);
            int curBotColor = Easing.lerpColor(colorTop, colorBottom, (float)(ih-1-dy) / ih);

            context.method_25294(ix + r  - fullDx, topY, ix + r,           topY + 1, curTopColor);
            context.method_25294(ix + iw - r,       topY, ix + iw - r + fullDx, topY + 1, curTopColor);
            context.method_25294(ix + r  - fullDx, botY, ix + r,           botY + 1, curBotColor);
            context.method_25294(ix + iw - r,       botY, ix + iw - r + fullDx, botY + 1, curBotColor);
        }
    }

    /**
     * Rounded rectangle outline (stroke).
     */
    public static void drawRoundedOutline(class_332 context, float x, float y,
                                           float w, float h, float radius,
                                           float thickness, int color) {
        if (w <= 0 || h <= 0) return;
        // The stroke is rounded to whole pixels and is at least 1, so 1.2 becomes 1 and 0.4 also
        // becomes 1.
        int th = Math.max(1, Math.round(thickness));
        int r  = (int) Math.ceil(radius);
        int ix = (int) x; int iy = (int) y;
        int iw = (int) w; int ih = (int) h;

        // straight edges (4 sides minus corner zones)
        context.method_25294(ix + r,           iy,            ix + iw - r,  iy + th,       color); 
        context.method_25294(ix + r,           iy + ih - th,  ix + iw - r,  iy + ih,       color); 
        context.method_25294(ix,               iy + r,        ix + th,      iy + ih - r,   color); 
        context.method_25294(ix + iw  - th,    iy + r,        ix + iw,      iy + ih - r,   color); 

        // corner scanlines between the outer and inner radius
        float rOut2 = radius * radius;
        // Where distY is at or beyond the inner radius, the inner arc does not reach that row.
        // inDx is then 0 and the band runs to the corner's inner edge.
        float rIn   = Math.max(0, radius - thickness);
        float rIn2  = rIn * rIn;

        for (int dy = 0; dy < r; dy++) {
            float distY  = radius - dy - 0.5f;
            float outDx  = (float) Math.sqrt(Math.max(0, rOut2 - distY * distY));
            float inDx   = distY >= rIn ? 0f :
                           (float) Math.sqrt(Math.max(0, rIn2  - distY * distY));

            int topY = iy + dy;
            int botY = iy + ih - 1 - dy;

            // Pixel spans between inner/outer edge: 1px wide min to fill subpixel gaps
            int outW = (int) Math.ceil(outDx);
            int inW  = (int)  Math.floor(inDx);
            int span = Math.max(1, outW - inW);

            // Stroke band for this corner row
            context.method_25294(ix + r  - outW,          topY, ix + r  - outW     + span, topY + 1, color);
            // The right corner uses inW to outW directly. This gives the same width as the left
            // span except when the minimum of 1 applies.
            context.method_25294(ix + iw - r + inW,        topY, ix + iw - r + outW        , topY + 1, color);
            context.method_25294(ix + r  - outW,          botY, ix + r  - outW     + span, botY + 1, color);
            context.method_25294(ix + iw - r + inW,        botY, ix + iw - r + outW        , botY + 1, color);
        }
    }

    /**
     * Render a soft outer glow (halo outline around the rectangle).
     * Skipped in performance mode.
     */
    public static void drawGlow(class_332 context, float x, float y,
                                 float w, float h, float radius,
                                 int glowColor, int spread) {
        // Nothing is drawn in performance mode, with no spread, or for an empty rect.
        if (JukeboxHudOverlay.performanceMode || spread <= 0 || w <= 0 || h <= 0) return;
        int baseAlpha = (glowColor >>> 24) & 0xFF;
        if (baseAlpha <= 0) return;
        // The halo uses 45% of the input alpha. For example 0x33 (51) becomes 22.
        int glowAlpha = Math.min(255, (int)(baseAlpha * 0.45f));
        int curColor  = (glowAlpha << 24) | (glowColor & 0x00FFFFFF);
        // The halo sits spread pixels outside the rect with radius grown by the same amount, so it
        // stays concentric. The thickness is 0.8 of spread: 6 gives 4.8, which rounds to 5.
        drawRoundedOutline(context, x - spread, y - spread,
                w + spread * 2, h + spread * 2,
                radius + spread, Math.max(1, spread * 0.8f), curColor);
    }


    // MECHANICAL BUTTON (full physical interaction model)

    /**
     * Draw a mechanical button with pressed, hover and ripple states.
     * Includes a drop shadow, side wall, face, sheen outline, hover glow and ripple.
     */
    public static void drawMechanicalButton(class_332 context, float x, float y,
                                             float w, float h, float radius,
                                             MechanicalButtonState state,
                                             int baseColor, int topHighlightColor,
                                             int shadowColor) {
        // drop shadow offset 2px downward for depth
        drawRoundedRect(context, x, y + 2, w, h, radius, shadowColor);

        // displacement & compression from state
        float depression  = state.getDepressionY(2.6f);
        // The drop shadow above stays at the rest position. Only the wall, face and effects move
        // down with the press.
        float curY        = y + depression;
        float scale       = state.getScaleCompression(0.025f);

        class_4587 matrices = context.method_51448();
        // Scales within 0.001 of 1 skip the matrix push entirely.
        boolean needsScale = Math.abs(scale - 1.0f) > 0.001f;

        // The push here is paired with the pop at the end, and both are gated on the same flag.
        // Translate, scale, translate back scales around the button centre.
        if (needsScale) {
            matrices.method_22903();
            float cx = x + w / 2f, cy = y + h / 2f;
            matrices.method_46416(cx, cy, 0);
            matrices.method_22905(scale, scale, 1);
            matrices.method_46416(-cx, -cy, 0);
        }

        // side wall shrinks as the button is pressed down
        float remainingShadow = Math.max(0.5f, 2.8f - depression);

        // SIDE body FILL (the depth wall, gives the button thickness)
        // The side fill spans from curY+h-remainingShadow down to curY+h+1
        int sideColor = Easing.lerpColor(baseColor, 0xFF000000, 0.45f);
        // At rest the wall starts 2.8px above the face bottom and is 3.8px tall. From a depression
        // of 2.3 it stays at a 0.5px minimum.
        drawRoundedRect(context, x, curY + h - remainingShadow, w, remainingShadow + 1, radius, sideColor);

        // main switch FILL: lerp with hover highlight for interactive feel
        int faceColor = baseColor;
        float hoverInt = state.getHoverIntensity();
        if (hoverInt > 0.01f) {
            faceColor = Easing.lerpColor(baseColor, topHighlightColor, hoverInt * 0.35f);
        }
        // Shorten the face by 1px so the side fill shows below it
        drawRoundedRect(context, x, curY, w, h - 1, radius, faceColor);

        // glass sheen: thin white inner outline that fades when pressed
        int sheenAlpha = (int)(110 * (1.0f - state.getPressDepth() * 0.7f));
        // A full press leaves alpha 33. At 5 or below the sheen is skipped.
        if (sheenAlpha > 5) {
            int sheenColor = (sheenAlpha << 24) | 0x00FFFFFF;
            drawRoundedOutline(context, x + 0.5f, curY + 0.5f, w - 1.0f, h - 2.0f,
                    radius - 0.5f, 1.0f, sheenColor);
        }

        // hover AMBIENT GLOW (soft outer halo)
        if (hoverInt > 0.05f) {
            int glowAlpha = (int)(90 * hoverInt);
            int glowColor = (glowAlpha << 24) | (topHighlightColor & 0x00FFFFFF);
            drawGlow(context, x, curY, w, h, radius, glowColor, 4);
        }

        // EXPANDING RIPPLE
        if (state.isRippleActive()) {
            float longerSide = Math.max(w, h);
            // The ripple grows to 80% of the button's longer side.
            float rRad   = state.getRippleRadius(longerSide * 0.80f);
            float rAlpha = state.getRippleAlpha();
            if (rAlpha > 0.01f && rRad > 1f) {
                int rippleColor = ((int)(rAlpha * 255) << 24) | 0x00FFFFFF;
                // Ripple Y is rebased from the rest position onto the pressed face. X is used
                // unchanged.
                drawCircleWave(context, state.getRippleX(), curY + (state.getRippleY() - y), rRad, rippleColor);
            }
        }

        if (needsScale) {
            matrices.method_22909();
        }
    }

    /** 16-segment circular wave ripple */
    private static void drawCircleWave(class_332 context, float cx, float cy,
                                        float radius, int color) {
        // The radius is truncated, so rings under 1px draw nothing. Each of the 16 segments fills
        // its chord's bounding box. The plus 1 keeps horizontal and vertical chords 1px thick.
        int r = (int) radius;
        if (r <= 0) return;
        int icx = (int) cx, icy = (int) cy;
        // Approximate a hollow ring with 16 thin rectangles
        for (int i = 0; i < 16; i++) {
            double a1 = (double) i       / 16 * Math.PI * 2;
            double a2 = (double)(i + 1)  / 16 * Math.PI * 2;
            int x1 = icx + (int)(Math.cos(a1) * radius);
            int y1 = icy + (int)(Math.sin(a1) * radius);
            int x2 = icx + (int)(Math.cos(a2) * radius);
            int y2 = icy + (int)(Math.sin(a2) * radius);
            context.method_25294(Math.min(x1, x2), Math.min(y1, y2),
                    Math.max(x1, x2) + 1, Math.max(y1, y2) + 1, color);
        }
    }


    // PILL SWITCH (animated on/off toggle)

    /**
     * Draw a premium pill switch with animated knob, rim light,
     * and dynamic track colors. Width/height should be explicitly
     * provided; the knob size is derived from height.
     */
    public static void drawPillSwitch(class_332 context, float x, float y,
                                       float w, float h, boolean enabled,
                                       float progress, boolean hovered) {
        // Radius h/2 gives fully round ends. drawRoundedRect clamps it to half the shorter side
        // anyway.
        float radius = h / 2f;

        // Dark inactive track, green active track
        int inactiveTrack = 0xDD2A2D3A;
        int activeTrack   = 0xFF00C853; 
        int trackColor    = Easing.lerpColor(inactiveTrack, activeTrack, progress);

        // track
        drawRoundedRect(context, x, y, w, h, radius, trackColor);
        
        // thin border ring for the track
        int borderTrack = enabled ? 0xFF69F0AE : 0x55FFFFFF;
        // The border follows enabled directly, so it switches at once while the track colour
        // animates with progress.
        drawRoundedOutline(context, x, y, w, h, radius, 1.0f, borderTrack);

        // animated knob inset by 2px padding, diameter = h - 4
        float knobPadding = 2.0f;
        // The knob is inset 2px on every side. h 12 gives an 8px knob.
        float knobDiameter = h - knobPadding * 2;
        float knobRadius = knobDiameter / 2f;
        
        float minKnobX = x + knobPadding;
        float maxKnobX = x + w - knobPadding - knobDiameter;
        // Progress 0 puts the knob at the left stop and 1 at the right stop.
        float curKnobX = Easing.lerp(minKnobX, maxKnobX, progress);
        float curKnobY = y + knobPadding;

        // knob shadow (1px wider on each side and 1px taller, semi-transparent)
        drawRoundedRect(context, curKnobX - 1, curKnobY, knobDiameter + 2, knobDiameter + 1, knobRadius, 0x44000000);

        // light knob surface
        int knobColor = hovered ? 0xFFFFFFFF : 0xFFF0F4F8;
        drawRoundedRect(context, curKnobX, curKnobY, knobDiameter, knobDiameter, knobRadius, knobColor);
        drawRoundedOutline(context, curKnobX, curKnobY, knobDiameter, knobDiameter, knobRadius, 1.0f, 0x66FFFFFF);

        // glow when on
        if (progress > 0.05f) {
            // Glow alpha grows with progress, up to 80 when fully on.
            int glowColor = ((int)(80 * progress) << 24) | 0x00FF88;
            drawGlow(context, x, y, w, h, radius, glowColor, 4);
        }
    }


    // 3D PARALLAX (pseudo-3D tilt via rotation)

    /**
     * Apply a subtle 3D parallax tilt to the current transform matrix.
     * maxTiltDegrees controls the maximum rotation.
     */
    public static void apply3DParallax(class_4587 matrices,
                                        float centerX, float centerY,
                                        float mouseDeltaX, float mouseDeltaY,
                                        float maxTiltDegrees, float panelScale) {
        // Translate, rotate, scale, translate back makes the tilt and scale pivot on the given
        // centre. This method does no push or pop, so the caller must wrap it.
        matrices.method_46416(centerX, centerY, 0);

        // tilt based on mouse deltas clamp to maxTilt
        float tiltY = Easing.clamp(mouseDeltaX * maxTiltDegrees, -maxTiltDegrees, maxTiltDegrees);
        // Horizontal mouse movement drives tiltY and vertical movement drives tiltX with the sign
        // flipped. Example: a delta of 0.5 with max 6 tilts 3 degrees. Each tilt is clamped to
        // plus or minus max.
        float tiltX = Easing.clamp(-mouseDeltaY * maxTiltDegrees, -maxTiltDegrees, maxTiltDegrees);

        matrices.method_22907(class_7833.field_40716.rotationDegrees(tiltY));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(tiltX));

        if (Math.abs(panelScale - 1.0f) > 0.001f) {
            matrices.method_22905(panelScale, panelScale, 1);
        }

        matrices.method_46416(-centerX, -centerY, 0);
    }


    // SPECULAR SHEEN (light band on panels)

    /**
     * Draw a subtle specular highlight band across the panel surface.
     * Its horizontal position shifts with the mouse delta, giving the panel
     * a reflective glass look.
     */
    public static void drawSpecularSheen(class_332 context, float x, float y,
                                          float w, float h, float radius,
                                          float mouseDeltaX, float mouseDeltaY) {
        // Horizontal offset of the highlight based on mouse delta X (-1 to 1)
        float sheenCenterNorm = (mouseDeltaX + 1.0f) * 0.5f;
        // A delta of -1 places the band at x and +1 ends it at the right edge, x + w. Example: w 200
        // gives a 45px band starting anywhere from x to x + 155.
        float sheenX = x + sheenCenterNorm * (w - Math.min(45.0f, w * 0.4f));
        
        float sheenW = Math.min(45.0f, w * 0.4f);
        int sheenColor = 0x18FFFFFF; // Semi-transparent glass highlight
        
        // Draw top-down overlay beam
        drawRoundedRect(context, sheenX, y + 2, sheenW, h - 4, radius, sheenColor);
    }


    // CIRCLE / DOT RENDERING

    public static void drawCircle(class_332 context, float cx, float cy,
                                   float radius, int color) {
        if (radius <= 0) return;
        int r = (int) Math.ceil(radius);
        int icx = (int) cx, icy = (int) cy;
        float r2 = radius * radius;
        // Rows whose half-width truncates to 0 are skipped. Example: radius 1.8 draws three rows,
        // each 2px wide.
        for (int dy = -r; dy <= r; dy++) {
            float distX2 = r2 - dy * dy;
            if (distX2 <= 0) continue;
            float rawDx = (float) Math.sqrt(distX2);
            int dx = (int) rawDx;
            if (dx > 0) {
                context.method_25294(icx - dx, icy + dy, icx + dx, icy + dy + 1, color);
            }
        }
    }

    /** Draw a soft glowing circle, fading radial outward. */
    public static void drawGlowCircle(class_332 context, float cx, float cy,
                                       float radius, int color, int blurSteps) {
        if (radius <= 0) return;
        float baseAlpha = ((color >> 24) & 0xFF) / 255f;
        int rgb = color & 0x00FFFFFF;

        // draw concentric softer circles from outside in
        for (int step = blurSteps; step >= 1; step--) {
            float r = radius + step * 1.5f;
            // The outermost step is the faintest. Example: with blurSteps 2 and full alpha, step 2
            // (radius + 3) gets alpha 38 and step 1 (radius + 1.5) gets 76. blurSteps of 0 or less
            // draws only the core.
            float factor = (1f - (float)step / (blurSteps + 1)) * 0.45f * baseAlpha;
            int stepColor = ((int)(factor * 255) << 24) | rgb;
            drawCircle(context, cx, cy, r, stepColor);
        }
        // Core circle
        drawCircle(context, cx, cy, radius, color);
    }


    // LED INDICATOR (small glowing dot for on/off state)

    /** Draw a small LED dot indicator (outer glow + core). */
    public static void drawLedIndicator(class_332 context, float cx, float cy,
                                         boolean active, int activeColor) {
        if (active) {
            // The active state draws the tinted glow first, then a white core on top of it.
            drawGlowCircle(context, cx, cy, 2.5f, activeColor, 2);
            drawCircle(context, cx, cy, 1.8f, 0xFFFFFFFF);   // Core highlight
        } else {
            int off = 0xFF44475A;
            drawCircle(context, cx, cy, 1.8f, off);
        }
    }

    // GLASS TOOLTIP

    /**
     * Draw a premium glass-style tooltip with glow + background + text.
     */
    public static void drawGlassTooltip(class_332 ctx, class_327 renderer,
                                         String title, String subtitle,
                                         int mouseX, int mouseY,
                                         int screenWidth, int screenHeight) {
        // Without a title nothing is drawn, even when a subtitle is given.
        if (title == null || title.isEmpty()) return;

        int tw1  = renderer.method_1727(title);
        int tw2  = (subtitle != null && !subtitle.isEmpty())
                ? renderer.method_1727(subtitle) : 0;
        // The box is the widest line plus 8px padding per side. It is 26 tall with a subtitle at
        // y+14, otherwise 16.
        int boxW = Math.max(tw1, tw2) + 16;
        int boxH = (subtitle != null && !subtitle.isEmpty()) ? 26 : 16;
        int tx   = mouseX + 12;
        int ty   = mouseY - 6;

        // Clamp to screen
        if (tx + boxW > screenWidth - 6) tx = mouseX - boxW - 8;
        if (ty + boxH > screenHeight - 6) ty = screenHeight - boxH - 6;
        if (ty < 6) ty = 6;

        // Glow + background + border
        drawGlow(ctx, tx, ty, boxW, boxH, 6f, 0x4400E5FF, 3);
        drawRoundedRect(ctx, tx, ty, boxW, boxH, 6f, 0xF20F121A);
        drawRoundedOutline(ctx, tx, ty, boxW, boxH, 6f, 1f, 0x8800E5FF);

        // Title text
        ctx.method_51439(renderer, class_2561.method_43470(title),
                tx + 8, ty + 4, 0xFFFFFFFF, false);
        if (subtitle != null && !subtitle.isEmpty()) {
            ctx.method_51439(renderer, class_2561.method_43470(subtitle),
                    tx + 8, ty + 14, 0xFFAAAAAA, false);
        }
    }

}
