/*
 * Turns a text query or a playlist link into a list of TrackMetadata, working on a background
 * task. searchTracks trims the query and returns a fixed list for empty input. Text containing
 * "list=" goes first to fetchPlaylistTracks. Otherwise, or when that yields nothing, it runs
 * yt-dlp as a child process and then tries each Invidious mirror in turn, returning the first
 * non-empty result. fetchPlaylistTracks uses the same yt-dlp-then-mirrors order, with
 * extractPlaylistId supplying the id for the mirror requests. JSON is parsed with Gson, and
 * thumbnail and watch URLs are always built from the video id rather than read from the response.
 */
package com.obleno.music;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obleno.downloader.DependencyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Procesador para recuperar recomendaciones y búsquedas de YouTube.
 * Fuentes usadas por orden:
 * 1. yt-dlp standalone con flat playlist
 * 2. Mirrors de la Web API de Invidious
 * Con una consulta vacía devuelve una lista pre-curada de canciones de Mon Laferte.
 */
public class YouTubeProcessor {
    /**
     * Created eagerly; the class holds no mutable fields, so concurrent async tasks share nothing
     * but the constant mirror array.
     */
    private static final YouTubeProcessor INSTANCE = new YouTubeProcessor();
    public static YouTubeProcessor getInstance() { return INSTANCE; }

    /**
     * Mirrors are tried in array order; the first that answers 200 with at least one usable item
     * wins, and later ones are not contacted.
     */
    private static final String[] INVIDIOUS_INSTANCES = {
        "https://invidious.nerdvpn.de",
        "https://inv.nadeko.net",
        "https://invidious.jing.rocks",
        "https://yt.artemislena.eu"
    };

    /**
     * Private so getInstance is the only way to reach the object.
     */
    private YouTubeProcessor() {}

    /**
     * Representa los metadatos de una pista de audio de YouTube.
     */
    public record TrackMetadata(String id, String title, String uploader, String thumbnailUrl, long durationMs, String streamUrl) {}

    /**
     * Devuelve la lista de reprodujo de fallback instantánea con canciones de Mon Laferte.
     */
    public static List<TrackMetadata> getMonLaferteRecommendations() {
        // A new list is built on every call, so a caller that edits it does not change later
        // results. Durations are milliseconds, e.g. 278000 is 4 min 38 s.
        List<TrackMetadata> list = new ArrayList<>();
        list.add(new TrackMetadata("1F_4A0v8Y10", "Tu Falta De Querer", "Mon Laferte", "https://i.ytimg.com/vi/1F_4A0v8Y10/hqdefault.jpg", 278000, "https://www.youtube.com/watch?v=1F_4A0v8Y10"));
        list.add(new TrackMetadata("l_tQ_UpxLz0", "Amárrame (feat. Juanes)", "Mon Laferte", "https://i.ytimg.com/vi/l_tQ_UpxLz0/hqdefault.jpg", 207000, "https://www.youtube.com/watch?v=l_tQ_UpxLz0"));
        list.add(new TrackMetadata("wXWp_HauV7k", "Mi Buen Amor (feat. Bunbury)", "Mon Laferte", "https://i.ytimg.com/vi/wXWp_HauV7k/hqdefault.jpg", 227000, "https://www.youtube.com/watch?v=wXWp_HauV7k"));
        list.add(new TrackMetadata("B7b3xQ6Yv9w", "Antes De Ti", "Mon Laferte", "https://i.ytimg.com/vi/B7b3xQ6Yv9w/hqdefault.jpg", 243000, "https://www.youtube.com/watch?v=B7b3xQ6Yv9w"));
        list.add(new TrackMetadata("8UfC8m5e608", "Tormento", "Mon Laferte", "https://i.ytimg.com/vi/8UfC8m5e608/hqdefault.jpg", 276000, "https://www.youtube.com/watch?v=8UfC8m5e608"));
        list.add(new TrackMetadata("yP5_0zY-N8k", "Amor Completo", "Mon Laferte", "https://i.ytimg.com/vi/yP5_0zY-N8k/hqdefault.jpg", 241000, "https://www.youtube.com/watch?v=yP5_0zY-N8k"));
        return list;
    }

    /**
     * Realiza una búsqueda asíncrona en YouTube con respaldo por la Web API de Invidious.
     */
    public CompletableFuture<List<TrackMetadata>> searchTracks(String query, int maxResults) {
        // supplyAsync without an executor runs on the common ForkJoinPool. Each source's failures
        // are caught inside, so the future normally completes with a list, empty when no source
        // produced tracks.
        return CompletableFuture.supplyAsync(() -> {
            // Null and blank queries both end up as "" and so get the fixed list below.
            final String trimmed = query != null ? query.trim() : "";
            DependencyManager.printLog("[ObleNo] [BÚSQUEDA] Iniciando consulta para: '" + trimmed + "' (Max: " + maxResults + ")");

            if (trimmed.isEmpty()) {
                return getMonLaferteRecommendations();
            }

            // Soporte para listas de reproducción acopladas en la búsqueda
            if (trimmed.contains("playlist?list=") || trimmed.contains("&list=") || trimmed.contains("list=")) {
                // A query carrying a list parameter is tried as a playlist first; if that yields
                // nothing, the same text continues to the ordinary search.
                List<TrackMetadata> plTracks = fetchPlaylistTracks(trimmed);
                if (!plTracks.isEmpty()) {
                    return plTracks;
                }
            }

            // Filled by whichever source succeeds first and returned as it stands, possibly empty,
            // at the end.
            List<TrackMetadata> results = new ArrayList<>();

            // 1. Intentar búsqueda vía extracción directa yt-dlp sin descargar video/audio
            File ytDlp = DependencyManager.getInstance().getYtDlpExecutable();
            // yt-dlp is used only when DependencyManager reports an existing executable; otherwise
            // the search goes straight to the mirrors.
            if (ytDlp != null && ytDlp.exists()) {
                try {
                    // Text starting with "http" is passed through as a URL; anything else becomes
                    // a search expression, e.g. maxResults 5 and "lofi" give "ytsearch5:lofi",
                    // asking yt-dlp for at most five hits.
                    String searchParam = trimmed.startsWith("http") ? trimmed : "ytsearch" + maxResults + ":" + trimmed;
                    // --dump-json with --flat-playlist makes yt-dlp print one JSON object per line
                    // for each entry without resolving each video, which is the shape the line
                    // loop below reads.
                    ProcessBuilder pb = new ProcessBuilder(
                            ytDlp.getAbsolutePath(),
                            "--dump-json",
                            "--flat-playlist",
                            "--no-playlist",
                            "--no-warnings",
                            searchParam
                    );
                    Process p = pb.start();

                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                        String line;
                        // Each stdout line is parsed on its own; a line that is not a JSON object,
                        // or has a field of the wrong type, is dropped by the inner catch and
                        // reading goes on.
                        while ((line = reader.readLine()) != null) {
                            try {
                                JsonObject obj = JsonParser.parseString(line).getAsJsonObject();
                                String id = obj.has("id") ? obj.get("id").getAsString() : "";
                                String title = obj.has("title") ? obj.get("title").getAsString() : "Unknown Title";
                                String uploader = obj.has("uploader") ? obj.get("uploader").getAsString() : "YouTube";
                                String thumb = "https://i.ytimg.com/vi/" + id + "/hqdefault.jpg";
                                // yt-dlp reports seconds, so 243 becomes 243000 ms; a missing or
                                // JSON-null duration falls back to 210000 ms (3 min 30 s).
                                long duration = obj.has("duration") && !obj.get("duration").isJsonNull() ? obj.get("duration").getAsLong() * 1000L : 210000L;
                                String url = "https://www.youtube.com/watch?v=" + id;

                                results.add(new TrackMetadata(id, title, uploader, thumb, duration, url));
                            } catch (Exception ignore) {}
                        }
                    }
                    // Reading ends when stdout closes; the wait is capped at 8 seconds and its
                    // outcome is not checked, so tracks already read are kept either way.
                    p.waitFor(8, TimeUnit.SECONDS);

                    // No lines, or only unparsable ones, leave the list empty and hand over to the
                    // mirrors.
                    if (!results.isEmpty()) {
                        DependencyManager.printLog("[ObleNo] [BÚSQUEDA ÉXITO] Encontradas " + results.size() + " pistas vía yt-dlp");
                        return results;
                    }
                } catch (Exception e) {
                    // Failures to start the process or read its output are logged and the mirrors
                    // are tried next.
                    DependencyManager.printLog("[ObleNo] [BÚSQUEDA AVISO] yt-dlp falló, probando web search: " + e.getMessage());
                }
            }

            // 2. Intentar búsqueda vía mirrors web de la API de Invidious
            for (String instance : INVIDIOUS_INSTANCES) {
                try {
                    // The query is URL-encoded as UTF-8 so spaces and non-ASCII characters
                    // survive, e.g. "a b" becomes "a+b".
                    String searchApi = instance + "/api/v1/search?q=" + URLEncoder.encode(trimmed, StandardCharsets.UTF_8);
                    URL url = new URL(searchApi);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) ObleNo/1.0");
                    // Short timeouts keep an unreachable mirror from holding up the loop before
                    // the next one is tried.
                    conn.setConnectTimeout(4000);
                    conn.setReadTimeout(4000);

                    // A non-200 status moves on to the next mirror; a network failure thrown here
                    // is swallowed by the outer catch with the same effect.
                    if (conn.getResponseCode() == 200) {
                        JsonArray arr;
                        try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                            // Expects a top-level JSON array; an object or malformed body throws
                            // and this mirror is skipped.
                            arr = JsonParser.parseReader(in).getAsJsonArray();
                        }
                        // Caps the count at maxResults, e.g. 10 with 25 items keeps the first 10;
                        // zero or negative adds nothing, so the next mirror is tried.
                        for (int i = 0; i < Math.min(maxResults, arr.size()); i++) {
                            JsonObject item = arr.get(i).getAsJsonObject();
                            String videoId = item.has("videoId") ? item.get("videoId").getAsString() : "";
                            String title = item.has("title") ? item.get("title").getAsString() : "Unknown Title";
                            String author = item.has("author") ? item.get("author").getAsString() : "YouTube";
                            // A missing length gives 200 s, turned into 200000 ms when the record
                            // is built below.
                            long durationSec = item.has("lengthSeconds") ? item.get("lengthSeconds").getAsLong() : 200L;
                            String thumb = "https://i.ytimg.com/vi/" + videoId + "/hqdefault.jpg";
                            String streamUrl = "https://www.youtube.com/watch?v=" + videoId;

                            results.add(new TrackMetadata(videoId, title, author, thumb, durationSec * 1000L, streamUrl));
                        }
                        if (!results.isEmpty()) {
                            DependencyManager.printLog("[ObleNo] [BÚSQUEDA ÉXITO] Encontradas " + results.size() + " pistas vía Web API");
                            return results;
                        }
                    }
                } catch (Exception ignore) {}
            }

            // Reached only when every source failed or produced nothing.
            return results; // Si todo falla devolvemos la lista vacía
        });
    }

    /**
     * Obtiene las pistas (hasta 50 vía yt-dlp) de una dirección URL de playlist de YouTube.
     * Utiliza yt-dlp de forma prioritaria, y como respaldo la API pública de los mirrors de Invidious.
     * @param playlistUrl URL completa de la playlist de YouTube
     * @return Lista de pistas pobladas, o vacía si no se pudo obtener.
     */
    public List<TrackMetadata> fetchPlaylistTracks(String playlistUrl) {
        // Shared by both stages; the mirror stage only runs when yt-dlp left it empty.
        List<TrackMetadata> tracks = new ArrayList<>();

        // 1. yt-dlp para extraer las pistas de la playlist
        File ytDlp = DependencyManager.getInstance().getYtDlpExecutable();
        if (ytDlp != null && ytDlp.exists()) {
            try {
                // --playlist-end 50 limits yt-dlp to the first fifty entries and --ignore-errors
                // lets it go past unavailable ones; the mirror path has no such limit.
                ProcessBuilder pb = new ProcessBuilder(
                        ytDlp.getAbsolutePath(),
                        "--dump-json",
                        "--flat-playlist",
                        "--playlist-end", "50",
                        "--ignore-errors",
                        "--no-warnings",
                        playlistUrl
                );
                Process p = pb.start();

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        try {
                            JsonObject obj = JsonParser.parseString(line).getAsJsonObject();
                            String id = obj.has("id") ? obj.get("id").getAsString() : "";
                            String title = obj.has("title") ? obj.get("title").getAsString() : "Unknown Title";
                            // Unlike the search path, a missing uploader is labelled "Playlist
                            // Track".
                            String uploader = obj.has("uploader") ? obj.get("uploader").getAsString() : "Playlist Track";
                            String thumb = "https://i.ytimg.com/vi/" + id + "/hqdefault.jpg";
                            long duration = obj.has("duration") && !obj.get("duration").isJsonNull() ? obj.get("duration").getAsLong() * 1000L : 210000L;
                            String url = "https://www.youtube.com/watch?v=" + id;

                            tracks.add(new TrackMetadata(id, title, uploader, thumb, duration, url));
                        } catch (Exception ignore) {}
                    }
                }
                // Allows 12 seconds rather than the search's 8, since up to fifty entries may be
                // listed; again tracks already read are kept whatever the wait returns.
                p.waitFor(12, TimeUnit.SECONDS);

                if (!tracks.isEmpty()) {
                    DependencyManager.printLog("[ObleNo] [PLAYLIST ÉXITO] Cargadas " + tracks.size() + " pistas de playlist vía yt-dlp");
                    return tracks;
                }
            } catch (Exception ignore) {}
        }

        // 2. Modo de respaldo con la API REST de Invidious
        String listId = extractPlaylistId(playlistUrl);
        if (listId != null && !listId.isEmpty()) {
            for (String instance : INVIDIOUS_INSTANCES) {
                try {
                    String apiUrl = instance + "/api/v1/playlists/" + listId;
                    URL url = new URL(apiUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) ObleNo/1.0");
                    conn.setConnectTimeout(4000);
                    // Longer read timeout than search, as a playlist response can hold many
                    // videos.
                    conn.setReadTimeout(6000);

                    if (conn.getResponseCode() == 200) {
                        JsonObject json;
                        try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                            json = JsonParser.parseReader(in).getAsJsonObject();
                        }
                        // A 200 reply without a "videos" array is treated like a failure and the
                        // next mirror is tried.
                        if (json.has("videos")) {
                            JsonArray videos = json.getAsJsonArray("videos");
                            for (JsonElement el : videos) {
                                JsonObject v = el.getAsJsonObject();
                                String id = v.has("videoId") ? v.get("videoId").getAsString() : "";
                                String title = v.has("title") ? v.get("title").getAsString() : "Track";
                                String author = v.has("author") ? v.get("author").getAsString() : "Artist";
                                // Seconds to milliseconds, e.g. 241 becomes 241000; missing length
                                // falls back to 200000 ms.
                                long duration = v.has("lengthSeconds") ? v.get("lengthSeconds").getAsLong() * 1000L : 200000L;
                                String thumb = "https://i.ytimg.com/vi/" + id + "/hqdefault.jpg";
                                String streamUrl = "https://www.youtube.com/watch?v=" + id;

                                tracks.add(new TrackMetadata(id, title, author, thumb, duration, streamUrl));
                            }
                            if (!tracks.isEmpty()) {
                                DependencyManager.printLog("[ObleNo] [PLAYLIST WEB ÉXITO] Cargadas " + tracks.size() + " pistas vía Web API");
                                return tracks;
                            }
                        }
                    }
                } catch (Exception ignore) {}
            }
        }

        // Empty when neither yt-dlp nor any mirror returned tracks.
        return tracks;
    }

    /**
     * Takes the text after the first "list=" up to the next "&" or the end, e.g.
     * "…/playlist?list=PLabc&index=2" gives "PLabc"; returns null when "list=" is absent and ""
     * when it ends the string.
     */
    private String extractPlaylistId(String url) {
        if (url == null) return null;
        if (url.contains("list=")) {
            int start = url.indexOf("list=") + 5;
            int end = url.indexOf("&", start);
            return end == -1 ? url.substring(start) : url.substring(start, end);
        }
        return null;
    }
}
