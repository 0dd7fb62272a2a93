// Stand-in for Minecraft's TextureManager (class_1060): textures by Identifier; unknown ids load from assets/<ns>/<path>.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new ConcurrentHashMap<>();

    /** registerTexture */
    public void method_4616(class_2960 id, class_1044 texture) {
        textures.put(id, texture);
    }

    /** The texture for id: the registered one, else the classpath resource, else the missing-texture checker. */
    public class_1044 getTexture(class_2960 id) {
        return textures.computeIfAbsent(id, class_1060::loadResource);
    }

    private static class_1044 loadResource(class_2960 id) {
        class_1044 tex = new class_1044() {};
        // The path is read from the classpath here, while Minecraft looks it up through its
        // resource manager and the loaded resource packs.
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = class_1060.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in != null) tex.uploaded = ImageIO.read(in);
        } catch (Exception ignored) {
        }
        if (tex.uploaded == null) {
            BufferedImage missing = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    missing.setRGB(x, y, ((x < 8) ^ (y < 8)) ? 0xFFF800F8 : 0xFF000000);
                }
            }
            tex.uploaded = missing;
        }
        return tex;
    }
}
