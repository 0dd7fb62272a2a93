// Stand-in for Minecraft's DrawContext (class_332): paints GUI fills, gradients, text and textures into a Java2D image.
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class class_332 {
    private final Graphics2D g;
    private final int scaledWidth;
    private final int scaledHeight;
    private final double guiScale;
    private final class_4587 matrices = new class_4587();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    /** Host hook: a context drawing into target, whose width spans scaledWidth GUI units. */
    public class_332(BufferedImage target, int scaledWidth, int scaledHeight) {
        this.g = target.createGraphics();
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
        this.guiScale = (double) target.getWidth() / scaledWidth;
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        return scaledWidth;
    }

    /** getScaledWindowHeight */
    public int method_51443() {
        return scaledHeight;
    }

    /** getMatrices */
    public class_4587 method_51448() {
        return matrices;
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        if (x1 < x2) { int t = x1; x1 = x2; x2 = t; }
        if (y1 < y2) { int t = y1; y1 = y2; y2 = t; }
        prepare();
        g.setPaint(new Color(color, true));
        g.fill(new Rectangle2D.Float(x2, y2, x1 - x2, y1 - y2));
    }

    /** fillGradient: colorStart at the top edge, colorEnd at the bottom. */
    public void method_25296(int startX, int startY, int endX, int endY, int colorStart, int colorEnd) {
        int x1 = Math.min(startX, endX), x2 = Math.max(startX, endX);
        prepare();
        g.setPaint(new GradientPaint(0, startY, new Color(colorStart, true), 0, endY, new Color(colorEnd, true)));
        g.fill(new Rectangle2D.Float(x1, Math.min(startY, endY), x2 - x1, Math.abs(endY - startY)));
    }

    /** drawText: returns the x where the text ends. */
    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        prepare();
        return textRenderer.draw(g, text.getString(), x, y, color, shadow);
    }

    /**
     * drawTexture: the region (u, v, regionWidth, regionHeight) of a texture laid out as
     * textureWidth x textureHeight, stretched over (x, y, width, height).
     */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        BufferedImage img = class_310.method_1551().method_1531().getTexture(texture).uploaded;
        if (img == null) return;
        double sx = (double) img.getWidth() / textureWidth;
        double sy = (double) img.getHeight() / textureHeight;
        int sx1 = (int) Math.round(u * sx), sy1 = (int) Math.round(v * sy);
        int sx2 = (int) Math.round((u + regionWidth) * sx), sy2 = (int) Math.round((v + regionHeight) * sy);
        prepare();
        g.drawImage(img, x, y, x + width, y + height, sx1, sy1, sx2, sy2, null);
    }

    /** enableScissor: clips to the rectangle (as transformed by the matrices), within any enclosing scissor. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Shape s = deviceTransform().createTransformedShape(new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1));
        Rectangle2D b = s.getBounds2D();
        int left = (int) Math.round(b.getMinX()), top = (int) Math.round(b.getMinY());
        Rectangle r = new Rectangle(left, top, Math.max(0, (int) Math.round(b.getMaxX()) - left),
                Math.max(0, (int) Math.round(b.getMaxY()) - top));
        Rectangle outer = scissors.peekLast();
        if (outer != null) {
            r = r.intersection(outer);
            if (r.width < 0 || r.height < 0) r = new Rectangle(r.x, r.y, 0, 0);
        }
        scissors.addLast(r);
    }

    /** disableScissor */
    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.removeLast();
    }

    /** Host hook: releases the Java2D graphics once the frame is done. */
    public void dispose() {
        g.dispose();
    }

    private AffineTransform deviceTransform() {
        Matrix4f m = matrices.top();
        AffineTransform t = AffineTransform.getScaleInstance(guiScale, guiScale);
        t.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        return t;
    }

    /** Sets the clip (device pixels) and the GUI-to-device transform before a draw. */
    private void prepare() {
        g.setTransform(new AffineTransform());
        g.setClip(scissors.peekLast());
        g.setTransform(deviceTransform());
    }
}
