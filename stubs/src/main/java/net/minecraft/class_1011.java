// Stand-in for Minecraft's NativeImage (class_1011): a pixel buffer whose colours are ABGR ints.
package net.minecraft;

public final class class_1011 implements AutoCloseable {
    private final class_1012 format;
    private final int width;
    private final int height;
    private final int[] pixels;

    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** setColor: color is ABGR (alpha, blue, green, red from high byte to low). */
    public void method_4305(int x, int y, int color) {
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
        pixels[x + y * width] = color;
    }

    int width() { return width; }

    int height() { return height; }

    int abgrAt(int x, int y) { return pixels[x + y * width]; }

    @Override
    public void close() {}

    /** Stand-in for NativeImage.Format (class_1012). */
    public enum class_1012 {
        /** RGBA */
        field_4997
    }
}
