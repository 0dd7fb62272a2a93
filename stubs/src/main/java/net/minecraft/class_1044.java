// Stand-in for Minecraft's AbstractTexture (class_1044): holds the uploaded ("GPU") copy that drawTexture reads.
package net.minecraft;

import java.awt.image.BufferedImage;

public abstract class class_1044 {
    /** The uploaded pixels (ARGB), or null before the first upload. */
    BufferedImage uploaded;
}
