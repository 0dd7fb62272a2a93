// Stand-in for Minecraft's NativeImageBackedTexture (class_1043): a texture made from a NativeImage.
package net.minecraft;

import java.awt.image.BufferedImage;

public class class_1043 extends class_1044 {
    private final class_1011 image;

    public class_1043(class_1011 image) {
        this.image = image;
        method_4524();
    }

    /** upload: copies the image's current pixels into the texture. */
    public void method_4524() {
        BufferedImage out = new BufferedImage(image.width(), image.height(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.height(); y++) {
            for (int x = 0; x < image.width(); x++) {
                int abgr = image.abgrAt(x, y);
                int argb = (abgr & 0xFF00FF00) | ((abgr & 0xFF) << 16) | ((abgr >> 16) & 0xFF);
                out.setRGB(x, y, argb);
            }
        }
        this.uploaded = out;
    }
}
