package com.obleno.downloader;

import com.obleno.ObleNoMod;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Gestor de dependencias externas (yt-dlp y FFmpeg).
 * Both tools live in <gameDir>/jukebox_cache/bin, beside the audio and lyrics caches. A missing
 * tool is downloaded in the background; a present one is never touched.
 */
public class DependencyManager {

    private static final DependencyManager INSTANCE = new DependencyManager();

    public static DependencyManager getInstance() {
        return INSTANCE;
    }

    private static final boolean IS_WINDOWS = System.getProperty("os.name", "").toLowerCase().contains("win");

    private static final String YT_DLP_URL = IS_WINDOWS
            ? "https://github.com/yt-dlp/yt-dlp/releases/latest/download/yt-dlp.exe"
            : "https://github.com/yt-dlp/yt-dlp/releases/latest/download/yt-dlp";
    private static final String FFMPEG_URL = IS_WINDOWS
            ? "https://github.com/eugeneware/ffmpeg-static/releases/latest/download/ffmpeg-win32-x64"
            : "https://github.com/eugeneware/ffmpeg-static/releases/latest/download/ffmpeg-linux-x64";

    private final Path binDir;
    private final File ytDlpExecutable;
    private final File ffmpegExecutable;

    // Only the first initializeDependencies call starts the download thread.
    private final AtomicBoolean started = new AtomicBoolean(false);

    private DependencyManager() {
        this.binDir = FabricLoader.getInstance().getGameDir().resolve("jukebox_cache").resolve("bin");
        String exe = IS_WINDOWS ? ".exe" : "";
        this.ytDlpExecutable = binDir.resolve("yt-dlp" + exe).toFile();
        this.ffmpegExecutable = binDir.resolve("ffmpeg" + exe).toFile();
    }

    /**
     * Never blocks: the missing tools are fetched one after the other on a daemon thread. Until a
     * download has finished the file does not exist, so callers' exists() checks simply fail.
     */
    public void initializeDependencies() {
        if (!started.compareAndSet(false, true)) return;

        Thread t = new Thread(() -> {
            ensureTool("yt-dlp", YT_DLP_URL, ytDlpExecutable);
            ensureTool("FFmpeg", FFMPEG_URL, ffmpegExecutable);
        }, "ObleNo-DependencyDownloader");
        t.setDaemon(true);
        t.start();
    }

    public File getYtDlpExecutable() {
        return ytDlpExecutable;
    }

    public File getFfmpegExecutable() {
        return ffmpegExecutable;
    }

    public static void printLog(String message) {
        ObleNoMod.LOGGER.info(message);
    }

    /**
     * Descarga la herramienta si falta. The body goes to a temp file in the same folder and is
     * moved into place only after a complete 200 answer, so a partial download is never seen as
     * the tool.
     */
    private void ensureTool(String name, String url, File target) {
        if (target.exists()) {
            target.setExecutable(true);
            printLog("[ObleNo] [DEPENDENCIAS] " + name + " ya presente: " + target.getAbsolutePath());
            return;
        }

        Path tmp = null;
        try {
            Files.createDirectories(binDir);
            printLog("[ObleNo] [DEPENDENCIAS] Descargando " + name + " desde " + url);

            HttpClient client = HttpClient.newBuilder()
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .connectTimeout(Duration.ofSeconds(15))
                    .build();
            HttpRequest request = HttpRequest.newBuilder(URI.create(url)).GET().build();

            tmp = Files.createTempFile(binDir, target.getName(), ".part");
            HttpResponse<Path> response = client.send(request, HttpResponse.BodyHandlers.ofFile(tmp));
            if (response.statusCode() != 200) {
                throw new IOException("HTTP " + response.statusCode());
            }

            Files.move(tmp, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            tmp = null;
            // The temp file was created owner-only; the tool ends up 755.
            target.setReadable(true, false);
            target.setExecutable(true, false);
            printLog("[ObleNo] [DEPENDENCIAS] " + name + " listo: " + target.getAbsolutePath() + " (" + target.length() + " bytes)");
        } catch (Exception e) {
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            printLog("[ObleNo] [DEPENDENCIAS ERROR] No se pudo descargar " + name + ": " + e);
        } finally {
            if (tmp != null) {
                try {
                    Files.deleteIfExists(tmp);
                } catch (Exception ignored) {}
            }
        }
    }
}
