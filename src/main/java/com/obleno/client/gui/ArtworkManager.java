/*
 * Gives each artwork URL a texture id to draw, loading each URL only once in the background.
 * getOrLoadArtwork returns null until a pool of four daemon threads has downloaded the image,
 * scaled it to 128x128 and converted it, and the client thread has registered the texture. Three
 * concurrent collections keyed by the trimmed URL track each URL as ready, loading or failed. A
 * failed URL is never tried again.
 */
package com.obleno.client.gui;

import com.obleno.downloader.DependencyManager;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public class ArtworkManager {

    private static final ArtworkManager INSTANCE = new ArtworkManager();

    public static ArtworkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Written only on the client thread after registration, so an entry here always names a
     * texture that exists.
     */
    private final Map<String, class_2960> readyTextures = new ConcurrentHashMap<>();
    /**
     * Entries are never removed, so add succeeds just once per key; this starts a single download
     * per URL.
     */
    private final Set<String> loadingUrls = ConcurrentHashMap.newKeySet();
    private final Set<String> failedUrls = ConcurrentHashMap.newKeySet();

    /**
     * Daemon threads keep pending downloads from holding the JVM open at exit.
     */
    private final ExecutorService imageExecutor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "ObleNo-ArtworkDownloader");
        t.setDaemon(true);
        return t;
    });

    private ArtworkManager() {}

    /**
     * Meant to be polled, for example each frame. Returns null for a null or blank URL, a failed
     * URL, or one still loading.
     */
    public class_2960 getOrLoadArtwork(String imageUrl) {
        if (imageUrl == null || imageUrl.trim().isEmpty()) {
            return null;
        }

        // Trimming makes " x " and "x" share one cache entry.
        String key = imageUrl.trim();

        if (readyTextures.containsKey(key)) {
            return readyTextures.get(key);
        }

        if (failedUrls.contains(key)) {
            return null;
        }

        // Only the first caller gets true, so even concurrent calls submit one task.
        if (loadingUrls.add(key)) {
            // The id is built from the hash code, so a hash of -42 gives "artwork_42".
            String sanitizedId = "artwork_" + Math.abs(key.hashCode());
            class_2960 textureId = class_2960.method_60655("obleno", sanitizedId);

            imageExecutor.submit(() -> {
                try {
                    BufferedImage sourceImg = downloadImageWithRedirects(key);
                    if (sourceImg != null) {
                        // 1. Scale to 128x128
                        int targetDim = 128;
                        // The draw stretches to the square without keeping the aspect ratio, so a
                        // 300x200 cover is squeezed to 128x128.
                        BufferedImage squareImg = new BufferedImage(targetDim, targetDim, BufferedImage.TYPE_INT_ARGB);
                        Graphics2D g2d = squareImg.createGraphics();
                        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        g2d.drawImage(sourceImg, 0, 0, targetDim, targetDim, null);
                        g2d.dispose();

                        // 2. Convert to NativeImage
                        class_1011 nativeImage = new class_1011(class_1011.class_1012.field_4997, targetDim, targetDim, false);
                        for (int y = 0; y < targetDim; y++) {
                            for (int x = 0; x < targetDim; x++) {
                                int argb = squareImg.getRGB(x, y);

                                // NativeImage takes pixels in ABGR order
                                int alpha = (argb >> 24) & 0xFF;
                                int red = (argb >> 16) & 0xFF;
                                int green = (argb >> 8) & 0xFF;
                                int blue = argb & 0xFF;
                                // Swaps red and blue, so ARGB 0xFF112233 becomes ABGR 0xFF332211.
                                int abgr = (alpha << 24) | (blue << 16) | (green << 8) | red;

                                nativeImage.method_4305(x, y, abgr);
                            }
                        }

                        // Register the texture on the main client thread
                        class_310.method_1551().execute(() -> {
                            try {
                                class_1043 dynamicTexture = new class_1043(nativeImage);
                                dynamicTexture.method_4524();
                                class_310.method_1551().method_1531().method_4616(textureId, dynamicTexture);
                                // Stored only after the texture is registered, so a lookup never
                                // returns an id without a texture.
                                readyTextures.put(key, textureId);
                                DependencyManager.printLog("[ObleNo] [CARÁTULA CARGADA] Carátula lista para: " + key);
                            } catch (Exception e) {
                                // The key also stays in loadingUrls, so the URL is never loaded
                                // again.
                                failedUrls.add(key);
                            }
                        });
                    } else {
                        // A null image covers a response other than OK, an unreadable format and
                        // running out of attempts.
                        failedUrls.add(key);
                    }
                } catch (Exception e) {
                    failedUrls.add(key);
                }
            });
        }

        // For a key just submitted this is null, because the task puts its result in the map later
        // on the client thread.
        return readyTextures.get(key);
    }

    /**
     * Makes up to four attempts and returns the decoded image or null. Automatic redirect
     * following is on, but HttpURLConnection does not follow a redirect to another protocol, so
     * 301, 302, 307 and 308 are also handled here through the Location header.
     */
    private BufferedImage downloadImageWithRedirects(String imageUrl) {
        String currentUrl = imageUrl;
        // Each attempt (redirect, non-OK response or error) counts against the limit
        for (int redirects = 0; redirects < 4; redirects++) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(currentUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36");
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                conn.setInstanceFollowRedirects(true);
                conn.connect();

                int code = conn.getResponseCode();
                // A 302 without a Location header falls through the OK check, and the loop then
                // retries the same URL.
                if (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM || code == 307 || code == 308) {
                    String newLocation = conn.getHeaderField("Location");
                    if (newLocation != null && !newLocation.isEmpty()) {
                        currentUrl = newLocation;
                        continue;
                    }
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = conn.getInputStream()) {
                        // ImageIO.read returns null when no reader accepts the data.
                        return ImageIO.read(in);
                    }
                }
            } catch (Exception ignored) {
            } finally {
                // Every attempt, the last one included, closes its connection.
                if (conn != null) conn.disconnect();
            }
        }
        return null;
    }
}
