/*
 * Resolves a track, given as a URL, a video ID or search text, to a local audio file or a direct
 * stream URL, and caches downloads under the game directory. getOrDownloadAudio first checks the
 * cache, using a name built from the title and a hash of the input. If the cache misses, it runs
 * yt-dlp as a child process, then falls back to the Invidious HTTP API, where
 * resolveOrExtractVideoId turns the input into a video ID and downloadFromInvidious writes the
 * first audio format to disk. getDirectAudioStreamUrl follows the same yt-dlp-then-Invidious order
 * but returns a URL instead of a file. Each Invidious call walks the fixed instance list in order
 * and stops at the first instance that gives a usable answer.
 */
package com.obleno.audio;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obleno.downloader.DependencyManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Gestor de caché de audio.
 * Descarga el audio mediante yt-dlp (convirtiendo a MP3 si FFmpeg está disponible) o, como alternativa,
 * directamente desde instancias Invidious, y lo almacena localmente como caché.
 */
public class AudioCacheManager {

    /**
     * Built eagerly when the class loads, so the FabricLoader lookup and directory creation in the
     * constructor happen on first use of the class.
     */
    private static final AudioCacheManager INSTANCE = new AudioCacheManager();

    public static AudioCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Tried strictly in this order by each Invidious lookup; a failing or slow instance costs up
     * to its connect and read timeouts before the next is tried.
     */
    private static final String[] INVIDIOUS_INSTANCES = {
            "https://invidious.nerdvpn.de",
            "https://inv.nadeko.net",
            "https://invidious.jing.rocks",
            "https://yt.artemislena.eu",
            "https://invidious.drgns.space"
    };

    /**
     * Cache root, jukebox_cache/audio under the game directory; every cache lookup and download in
     * this class uses it.
     */
    private final Path audioCacheDir;

    /**
     * A failure to create the directory is only logged and the instance is still built, so later
     * downloads then find no files or fail to write.
     */
    private AudioCacheManager() {
        File gameDir = FabricLoader.getInstance().getGameDir().toFile();
        this.audioCacheDir = gameDir.toPath().resolve("jukebox_cache").resolve("audio");
        try {
            if (!Files.exists(audioCacheDir)) {
                Files.createDirectories(audioCacheDir);
            }
        } catch (IOException e) {
            DependencyManager.printLog("[ObleNo] Error creando directorio de audio caché: " + e.getMessage());
        }
    }

    /**
     * Devuelve el audio desde la caché local o lo descarga.
     * Usa yt-dlp si está disponible y, si falla, descarga directamente desde la API web de Invidious.
     */
    public CompletableFuture<File> getOrDownloadAudio(String trackIdOrUrl, String trackTitle) {
        // Runs on the common ForkJoinPool because no executor is given. The future never completes
        // exceptionally: each failure is logged and yields null, so callers must check for a null
        // file.
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The hash of the raw input keeps two tracks with the same title apart; for
                // example, the title "Take On Me" with hash 12345 gives the base name
                // Take_On_Me_12345. A null trackIdOrUrl throws here, ends in the catch and returns
                // null.
                String safeName = sanitizeFileName(trackTitle + "_" + Math.abs(trackIdOrUrl.hashCode()));
                File targetMp3 = audioCacheDir.resolve(safeName + ".mp3").toFile();
                // This track's files in any format: the base name, then the extension.
                FilenameFilter ownFiles = (dir, name) -> name.startsWith(safeName + ".");

                // 1. Verificar si ya existe localmente
                if (targetMp3.exists() && targetMp3.length() > 50000) {
                    // Only a file over 50000 bytes counts as a cache hit, so an empty or tiny
                    // leftover is downloaded again; the size is logged in whole megabytes, rounded
                    // down.
                    DependencyManager.printLog("[ObleNo] [AUDIO LOCAL] Pista encontrada en disco: " + targetMp3.getName() + " (" + (targetMp3.length() / 1024 / 1024) + " MB)");
                    return targetMp3;
                }

                // Files in other formats left by earlier downloads, such as .m4a or .webm, are
                // served too, in the order listFiles returns them; listFiles gives null if the
                // directory cannot be read.
                File[] existingFiles = audioCacheDir.toFile().listFiles(ownFiles);
                if (existingFiles != null) {
                    for (File f : existingFiles) {
                        if (f.length() > 50000) {
                            DependencyManager.printLog("[ObleNo] [AUDIO LOCAL] Archivo previo detectado: " + f.getName());
                            return f;
                        }
                    }
                }

                // Either lookup may give null or a file that does not exist, and both cases are
                // checked before use.
                File ytDlp = DependencyManager.getInstance().getYtDlpExecutable();
                File ffmpeg = DependencyManager.getInstance().getFfmpegExecutable();

                // 2. Priorizar descarga con yt-dlp si está disponible
                if (ytDlp != null && ytDlp.exists()) {
                    DependencyManager.printLog("[ObleNo] [DESCARGA AUDIO] Descargando '" + trackTitle + "' mediante yt-dlp...");
                    // yt-dlp replaces %(ext)s with the final extension, so the file lands as the
                    // base name plus .mp3 when converted, or plus the source format otherwise,
                    // which the ownFiles filter then finds.
                    String targetTemplate = audioCacheDir.resolve(safeName + ".%(ext)s").toString();
                    // Input not starting with http is treated as a search, and the ytsearch1:
                    // prefix makes yt-dlp take only the first result.
                    String query = trackIdOrUrl.startsWith("http") ? trackIdOrUrl : "ytsearch1:" + trackIdOrUrl;

                    List<String> command = new ArrayList<>();
                    command.add(ytDlp.getAbsolutePath());
                    // With FFmpeg present, the audio is extracted and converted to MP3. Without it
                    // no conversion is possible, so the selector asks for an m4a audio stream,
                    // then any audio-only stream, then the best combined format.
                    if (ffmpeg != null && ffmpeg.exists()) {
                        command.add("--ffmpeg-location");
                        // yt-dlp is given the directory that holds the FFmpeg binary, not the
                        // binary itself.
                        command.add(ffmpeg.getParentFile().getAbsolutePath());
                        command.add("-x");
                        command.add("--audio-format"); command.add("mp3");
                    } else {
                        command.add("-f"); command.add("bestaudio[ext=m4a]/bestaudio/best");
                    }

                    command.add("-o"); command.add(targetTemplate);
                    // Keeps a URL that points into a playlist to the single video.
                    command.add("--no-playlist");
                    command.add("--no-warnings");
                    command.add(query);

                    // Its output is not read, so it is discarded rather than left to fill the pipe.
                    ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
                    Process process = pb.start();
                    // The exit status is not read; success is judged only by which files exist
                    // after waiting up to 35 seconds. A download still running then is stopped
                    // (with the FFmpeg it started) and its partial files dropped.
                    if (!process.waitFor(35, TimeUnit.SECONDS)) {
                        // Children are found through the still-running parent, so they are killed
                        // before it; waitFor then makes sure the parent has exited before its
                        // files are deleted.
                        process.descendants().forEach(ProcessHandle::destroyForcibly);
                        process.destroyForcibly().waitFor();
                        File[] partial = audioCacheDir.toFile().listFiles(ownFiles);
                        if (partial != null) for (File f : partial) Files.deleteIfExists(f.toPath());
                    }

                    // Verificar salida de la descarga
                    if (targetMp3.exists() && targetMp3.length() > 20000) {
                        DependencyManager.printLog("[ObleNo] [DESCARGA ÉXITO] Guardado como MP3: " + targetMp3.getAbsolutePath());
                        return targetMp3;
                    }

                    // Without FFmpeg the file keeps the source extension, for example the base
                    // name plus .m4a, so any format is accepted here.
                    File[] matches = audioCacheDir.toFile().listFiles(ownFiles);
                    if (matches != null && matches.length > 0) {
                        for (File f : matches) {
                            if (f.length() > 20000) {
                                DependencyManager.printLog("[ObleNo] [DESCARGA ÉXITO] Guardado como: " + f.getAbsolutePath());
                                return f;
                            }
                        }
                    }
                }

                // 3. Fallback de descarga directa mediante la API web de Invidious
                DependencyManager.printLog("[ObleNo] [DESCARGA FALLBACK] Probando descarga web directa...");
                // Reached when yt-dlp is missing or produced nothing large enough; for plain text
                // input this step needs a network search.
                String videoId = resolveOrExtractVideoId(trackIdOrUrl);
                if (videoId == null || videoId.isEmpty()) return null;

                // Checked against the same 20000-byte bar, because downloadFromInvidious returns
                // any completed file whatever its size.
                File directFile = downloadFromInvidious(videoId, safeName);
                if (directFile != null && directFile.exists() && directFile.length() > 20000) {
                    DependencyManager.printLog("[ObleNo] [DESCARGA WEB ÉXITO] Guardado vía Web API: " + directFile.getAbsolutePath() + " (" + directFile.length() + " bytes)");
                    return directFile;
                }

                return null;
            } catch (Exception e) {
                DependencyManager.printLog("[ObleNo] [ERROR DESCARGA AUDIO] " + e.getMessage());
                return null;
            }
        });
    }

    /**
     * Ejecuta yt-dlp -g para obtener el enlace directo de streaming de audio sin descargar el archivo completo.
     * Si yt-dlp no está disponible o falla, recurre a la API web de Invidious.
     */
    public String getDirectAudioStreamUrl(String trackIdOrUrl) {
        // Unlike getOrDownloadAudio, this runs on the caller's thread and blocks while yt-dlp
        // searches and while each Invidious instance is tried.
        File ytDlp = DependencyManager.getInstance().getYtDlpExecutable();
        if (ytDlp != null && ytDlp.exists()) {
            try {
                String query = trackIdOrUrl.startsWith("http") ? trackIdOrUrl : "ytsearch1:" + trackIdOrUrl;
                ProcessBuilder pb = new ProcessBuilder(
                        ytDlp.getAbsolutePath(),
                        "-g", "-f", "bestaudio/best",
                        "--no-playlist", "--no-warnings",
                        query
                ).redirectError(ProcessBuilder.Redirect.DISCARD);
                // -g prints the media URL instead of downloading, and standard error is discarded
                // so that only URL lines are read from standard output.
                Process process = pb.start();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    // Only the first output line is used; readLine blocks until yt-dlp prints a
                    // line or exits.
                    String streamUrl = reader.readLine();
                    if (streamUrl != null && streamUrl.startsWith("http")) {
                        DependencyManager.printLog("[ObleNo] [STREAM DIRECTO] Enlace de streaming vía yt-dlp: " + streamUrl.substring(0, Math.min(80, streamUrl.length())) + "...");
                        process.destroy(); // the rest of its output is not needed
                        return streamUrl.trim();
                    }
                }
                // Reached when the first line is missing or is not a URL; the process gets 8
                // seconds to exit and is then killed, and the Invidious fallback runs in either
                // case.
                if (!process.waitFor(8, TimeUnit.SECONDS)) process.destroyForcibly();
            } catch (Exception e) {
                DependencyManager.printLog("[ObleNo] [STREAM DIRECTO AVISO] yt-dlp -g no disponible: " + e.getMessage());
            }
        }

        // Fallback: obtener el stream de audio directamente con la API web de Invidious
        String videoId = resolveOrExtractVideoId(trackIdOrUrl);
        // The fallback needs a video ID, so search text is first resolved through the Invidious
        // search API.
        if (videoId != null && !videoId.isEmpty()) {
            String webStreamUrl = fetchDirectStreamUrlFromWeb(videoId);
            if (webStreamUrl != null && !webStreamUrl.isEmpty()) {
                DependencyManager.printLog("[ObleNo] [STREAM DIRECTO WEB] Enlace obtenido vía Web API: " + webStreamUrl.substring(0, Math.min(80, webStreamUrl.length())) + "...");
                return webStreamUrl;
            }
        }

        // null when neither route produced a URL.
        return null;
    }

    /**
     * Obtiene el enlace directo de streaming HTTP del primer formato adaptativo de audio mediante la API de Invidious.
     */
    private String fetchDirectStreamUrlFromWeb(String videoId) {
        // An exception, a non-200 answer or a response with no audio entry moves on to the next
        // instance; the method returns null only after all of them have failed.
        for (String instance : INVIDIOUS_INSTANCES) {
            try {
                String apiUrl = instance + "/api/v1/videos/" + videoId;
                URL url = new URL(apiUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) ObleNo/1.0");
                // Each instance can cost up to 4 seconds to connect and 4 seconds per read before
                // the next one is tried.
                conn.setConnectTimeout(4000);
                conn.setReadTimeout(4000);

                if (conn.getResponseCode() == 200) {
                    JsonObject json;
                    try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                        json = JsonParser.parseReader(in).getAsJsonObject();
                    }

                    // adaptiveFormats holds separate audio and video streams; the first entry
                    // whose type mentions audio wins, in the order the API lists them.
                    if (json.has("adaptiveFormats")) {
                        JsonArray formats = json.getAsJsonArray("adaptiveFormats");
                        for (JsonElement el : formats) {
                            JsonObject f = el.getAsJsonObject();
                            String type = f.has("type") ? f.get("type").getAsString() : "";
                            if (type.contains("audio")) {
                                return f.get("url").getAsString();
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * Descarga directamente por HTTP el primer formato de audio disponible en alguna instancia Invidious.
     */
    private File downloadFromInvidious(String videoId, String safeName) {
        // Same instance walk as fetchDirectStreamUrlFromWeb, but the chosen stream is also
        // downloaded, and a failed download moves on to the next instance.
        for (String instance : INVIDIOUS_INSTANCES) {
            try {
                String apiUrl = instance + "/api/v1/videos/" + videoId;
                URL url = new URL(apiUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) ObleNo/1.0");
                conn.setConnectTimeout(4000);
                conn.setReadTimeout(4000);

                if (conn.getResponseCode() == 200) {
                    JsonObject json;
                    try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                        json = JsonParser.parseReader(in).getAsJsonObject();
                    }

                    if (json.has("adaptiveFormats")) {
                        JsonArray formats = json.getAsJsonArray("adaptiveFormats");
                        String audioUrl = null;
                        String ext = "m4a";

                        for (JsonElement el : formats) {
                            JsonObject f = el.getAsJsonObject();
                            String type = f.has("type") ? f.get("type").getAsString() : "";
                            if (type.contains("audio")) {
                                audioUrl = f.get("url").getAsString();
                                // The extension comes from the MIME type: audio/webm with
                                // codecs="opus" matches neither mp4 nor m4a, then matches webm,
                                // giving .webm. A type that matches none of them keeps the m4a
                                // default.
                                if (type.contains("mp4") || type.contains("m4a")) ext = "m4a";
                                else if (type.contains("webm") || type.contains("opus")) ext = "webm";
                                else if (type.contains("mp3") || type.contains("mpeg")) ext = "mp3";
                                break;
                            }
                        }

                        if (audioUrl != null) {
                            // Written under the same base name as the yt-dlp output, so the prefix
                            // lookup in getOrDownloadAudio finds it on later calls.
                            File outFile = audioCacheDir.resolve(safeName + "." + ext).toFile();
                            URL mediaUrl = new URL(audioUrl);
                            HttpURLConnection mediaConn = (HttpURLConnection) mediaUrl.openConnection();
                            mediaConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) ObleNo/1.0");
                            mediaConn.setConnectTimeout(6000);
                            // The read timeout applies to each read, not to the whole transfer, so
                            // a long file can take more than 30 seconds as long as data keeps
                            // arriving.
                            mediaConn.setReadTimeout(30000);
                            mediaConn.connect();

                            // -1 when the server sends no length, which turns off the completeness
                            // check below.
                            long expected = mediaConn.getContentLengthLong();
                            long written = 0;
                            try (InputStream in = new BufferedInputStream(mediaConn.getInputStream(), 65536);
                                 FileOutputStream out = new FileOutputStream(outFile)) {
                                byte[] buffer = new byte[32768];
                                int bytesRead;
                                while ((bytesRead = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, bytesRead);
                                    written += bytesRead;
                                }
                                // For example, an expected 4000000 bytes with the stream ending
                                // after 3500000 throws here, and the catch below removes the file.
                                if (expected >= 0 && written != expected) throw new IOException("Descarga incompleta: " + written + " de " + expected + " bytes");
                            } catch (IOException e) {
                                // A cut transfer leaves no partial file for the cache to serve later.
                                Files.deleteIfExists(outFile.toPath());
                                // Rethrown so the loop's catch skips to the next instance instead
                                // of returning the deleted file.
                                throw e;
                            }
                            return outFile;
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
        // null once every instance has failed or listed no audio format.
        return null;
    }

    /**
     * Extrae el ID de video si la entrada es una URL o ID de YouTube; si no, lo busca en Invidious.
     */
    public String resolveOrExtractVideoId(String input) {
        // Blank or null input gives null with no network call.
        if (input == null || input.trim().isEmpty()) return null;
        String raw = input.trim();

        // A v= parameter is checked first: for ...watch?v=abc123&t=30 the text between v= and the
        // next & gives abc123, and with no & the rest of the string is taken.
        if (raw.contains("v=")) {
            int start = raw.indexOf("v=") + 2;
            int end = raw.indexOf("&", start);
            return end == -1 ? raw.substring(start) : raw.substring(start, end);
        } else if (raw.contains("youtu.be/")) {
            int start = raw.indexOf("youtu.be/") + 9;
            int end = raw.indexOf("?", start);
            return end == -1 ? raw.substring(start) : raw.substring(start, end);
        } else if (raw.length() == 11 && !raw.contains(" ")) {
            return raw;
        }

        // Si es un texto de búsqueda, lo buscamos en Invidious
        for (String instance : INVIDIOUS_INSTANCES) {
            try {
                // URLEncoder turns spaces into + and escapes reserved characters, so the whole
                // query stays one parameter.
                String searchApi = instance + "/api/v1/search?q=" + URLEncoder.encode(raw, StandardCharsets.UTF_8);
                URL url = new URL(searchApi);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) ObleNo/1.0");
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);

                if (conn.getResponseCode() == 200) {
                    JsonArray arr;
                    try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                        arr = JsonParser.parseReader(in).getAsJsonArray();
                    }
                    // An empty result list, or a first entry without a videoId, moves on to the
                    // next instance instead of returning.
                    if (!arr.isEmpty()) {
                        JsonObject first = arr.get(0).getAsJsonObject();
                        if (first.has("videoId")) {
                            return first.get("videoId").getAsString();
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
        return null;
    }

    /**
     * Each character outside ASCII letters, digits, dot and hyphen becomes an underscore, so "Rock
     * & Roll/Live_42" becomes "Rock___Roll_Live_42".
     */
    private String sanitizeFileName(String name) {
        return name.replaceAll("[^a-zA-Z0-9.-]", "_");
    }
}
