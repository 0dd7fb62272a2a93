/*
 * Finds time-synced lyrics for a song title and artist, and turns LRC text into a sorted list of
 * timed lines that callers match against a playback position. fetchLyrics runs asynchronously. It
 * cleans the metadata with parseSongMetadata, then tries a disk cache followed by a fixed chain of
 * online sources, and returns the first one that yields at least one cue. Each source's exceptions
 * are caught and ignored, so a failure falls through to the next source and finally to a single
 * placeholder line. parseLrcContent builds the cue list in ascending time, and
 * findActiveLyricIndex depends on that order.
 */
package com.obleno.lyrics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obleno.downloader.DependencyManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

public class LyricsManager {
    /**
     * The instance is created eagerly when the class loads, so the constructor's FabricLoader
     * lookup and directory creation happen on first use of the class.
     */
    private static final LyricsManager INSTANCE = new LyricsManager();

    public static LyricsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Matches [m:ss] or [mm:ss], optionally followed by a 1–3 digit fraction after '.' or ':'.
     * Header tags such as [ar:Name] don't match because a digit must follow the bracket.
     */
    private static final Pattern TIME_TAG_PATTERN = Pattern.compile("\\[(\\d{1,2}):(\\d{2})(?:[.:](\\d{1,3}))?\\]");

    /**
     * timestampMs counts milliseconds from the start of the track. A source line with several time
     * tags produces one cue per tag, all with the same text.
     */
    public record LyricCue(long timestampMs, String text) {}

    private final Path cacheDir;

    private LyricsManager() {
        File gameDir = FabricLoader.getInstance().getGameDir().toFile();
        // Cache files live in jukebox_cache/lyrics under the game directory. If creating the
        // directory fails, the error is ignored: later reads find no file, and saveCache swallows
        // the write errors.
        this.cacheDir = gameDir.toPath().resolve("jukebox_cache").resolve("lyrics");
        try {
            if (!Files.exists(cacheDir)) {
                Files.createDirectories(cacheDir);
            }
        } catch (IOException ignored) {}
    }

    /**
     * Busca letras sincronizadas limpiando intelligentemente metadatos de la pista y del artista.
     */
    public CompletableFuture<List<LyricCue>> fetchLyrics(String rawTitle, String rawArtist, long durationSec) {
        // supplyAsync without an executor runs on ForkJoinPool.commonPool. Each HTTP call can
        // block that thread for up to 4 s to connect and 4 s to read, so a complete miss can take
        // a long time before the placeholder arrives.
        return CompletableFuture.supplyAsync(() -> {
            ParsedSongInfo parsedInfo = parseSongMetadata(rawTitle, rawArtist);
            String trackName = parsedInfo.track();
            String artistName = parsedInfo.artist();

            DependencyManager.printLog("[ObleNo] [LETRAS] Buscando subtítulos sincronizados para: '" + trackName + "' de '" + artistName + "'");

            // 1. Verificamos LRC Caché Local
            String cacheKey = sanitizeFileName(artistName + "_" + trackName) + ".lrc";
            // Example: artist "Café Tacvba" and track "Eres" give "Caf__Tacvba_Eres_" and the hex
            // hash of "Café Tacvba_Eres", then ".lrc". The hash keeps apart names that differ only
            // in characters outside [a-zA-Z0-9_.-], such as two titles in another script.
            Path cacheFile = cacheDir.resolve(cacheKey);
            // A cached file is used only if it parses to at least one cue. An empty or unreadable
            // file falls through to the network, and the next source that returns text overwrites
            // it.
            if (Files.exists(cacheFile)) {
                try {
                    String cachedLrc = Files.readString(cacheFile, StandardCharsets.UTF_8);
                    List<LyricCue> parsed = parseLrcContent(cachedLrc);
                    if (!parsed.isEmpty()) {
                        DependencyManager.printLog("[ObleNo] [LETRAS CACHÉ] Letras sincronizadas cargadas desde disco (" + parsed.size() + " líneas)");
                        return parsed;
                    }
                } catch (IOException ignored) {}
            }

            // 2. Búsqueda de coincidencia estricta en LRCLIB API
            try {
                // The strict lookup sends both artist and track. URLEncoder turns spaces into '+',
                // and characters such as é into percent-encoded UTF-8 bytes.
                String queryUrl = String.format("https://lrclib.net/api/get?artist_name=%s&track_name=%s",
                        URLEncoder.encode(artistName, StandardCharsets.UTF_8),
                        URLEncoder.encode(trackName, StandardCharsets.UTF_8));
                
                JsonObject json = queryJson(queryUrl);
                if (json == null || !json.has("syncedLyrics") || json.get("syncedLyrics").isJsonNull()) {
                    // Reintento sin acentos si el texto cambia al quitarlos
                    String unaccArtist = stripAccents(artistName);
                    String unaccTrack = stripAccents(trackName);
                    // The retry is made only when stripping accents changes one of the names. For
                    // example, 'Canción' becomes 'Cancion' and triggers a second request; a plain
                    // ASCII name makes no second request.
                    if (!unaccArtist.equalsIgnoreCase(artistName) || !unaccTrack.equalsIgnoreCase(trackName)) {
                        String unaccUrl = String.format("https://lrclib.net/api/get?artist_name=%s&track_name=%s",
                                URLEncoder.encode(unaccArtist, StandardCharsets.UTF_8),
                                URLEncoder.encode(unaccTrack, StandardCharsets.UTF_8));
                        json = queryJson(unaccUrl);
                    }
                }

                if (json != null && json.has("syncedLyrics") && !json.get("syncedLyrics").isJsonNull()) {
                    String syncedLrc = json.get("syncedLyrics").getAsString();
                    // The raw text is cached before it is parsed, so text that yields no cues is
                    // still written, and a later source's result replaces it.
                    saveCache(cacheFile, syncedLrc);
                    List<LyricCue> parsed = parseLrcContent(syncedLrc);
                    if (!parsed.isEmpty()) {
                        DependencyManager.printLog("[ObleNo] [LETRAS ÉXITO] Sincronización LRCLIB obtenida (" + parsed.size() + " líneas)");
                        return parsed;
                    }
                }
            } catch (Exception ignored) {}

            // 3. Fallback de coincidencia relajada por nombre (más flexible) en LRCLIB
            try {
                // This lookup drops the artist, so it can return a different song with the same
                // title; the duration check below is the only guard against that.
                String queryUrl = String.format("https://lrclib.net/api/get?track_name=%s",
                        URLEncoder.encode(trackName, StandardCharsets.UTF_8));
                
                JsonObject json = queryJson(queryUrl);
                if (json != null && json.has("syncedLyrics") && !json.get("syncedLyrics").isJsonNull()) {
                    // Verificamos diferencial de duración (si existe duración enviada por el cliente)
                    boolean durationMatches = true;
                    if (durationSec > 0 && json.has("duration")) {
                        double lrcDur = json.get("duration").getAsDouble();
                        // Example: a 200 s request accepts any result from 188 to 212 s and
                        // rejects 213 s. When durationSec is 0 or the response has no duration,
                        // the result is accepted.
                        if (Math.abs(lrcDur - durationSec) > 12) {
                            durationMatches = false; // Discrepancia de duración excesiva
                        }
                    }

                    if (durationMatches) {
                        String syncedLrc = json.get("syncedLyrics").getAsString();
                        saveCache(cacheFile, syncedLrc);
                        List<LyricCue> parsed = parseLrcContent(syncedLrc);
                        if (!parsed.isEmpty()) {
                            DependencyManager.printLog("[ObleNo] [LETRAS ÉXITO] Sincronización obtenida por título (" + parsed.size() + " líneas)");
                            return parsed;
                        }
                    }
                }
            } catch (Exception ignored) {}

            // 4. Búsqueda de contingencia por API de búsqueda de texto libre LRCLIB
            try {
                // The query is the track name, plus a space and the artist when the artist is not
                // empty.
                String searchQuery = trackName + (artistName.isEmpty() ? "" : " " + artistName);
                String searchUrl = "https://lrclib.net/api/search?q=" + URLEncoder.encode(searchQuery, StandardCharsets.UTF_8);
                JsonElement searchElement = queryJsonElement(searchUrl);

                if (searchElement != null && searchElement.isJsonArray()) {
                    JsonArray array = searchElement.getAsJsonArray();
                    // Results are tried in the order returned. The first entry that has synced
                    // text, is within 14 s of the requested duration and parses to at least one
                    // cue wins. An entry that parses to nothing is cached and then passed over.
                    for (JsonElement el : array) {
                        JsonObject obj = el.getAsJsonObject();
                        if (obj.has("syncedLyrics") && !obj.get("syncedLyrics").isJsonNull()) {
                            // Filtrar por duración si está disponible
                            if (durationSec > 0 && obj.has("duration")) {
                                double lrcDur = obj.get("duration").getAsDouble();
                                if (Math.abs(lrcDur - durationSec) > 14) continue;
                            }

                            String syncedLrc = obj.get("syncedLyrics").getAsString();
                            saveCache(cacheFile, syncedLrc);
                            List<LyricCue> parsed = parseLrcContent(syncedLrc);
                            if (!parsed.isEmpty()) {
                                DependencyManager.printLog("[ObleNo] [LETRAS BÚSQUEDA ÉXITO] Letras encontradas (" + parsed.size() + " líneas)");
                                return parsed;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}

            // 5. Fallback: NetEase Cloud Music API
            try {
                // This fallback is a search limited to one result, followed by a lyric request
                // using that song's numeric id. No duration filter is applied here.
                String neteaseSearchUrl = "https://music.lyrics-proxy.example/neteaseapiv2/search?keywords=" + URLEncoder.encode(trackName + " " + artistName, StandardCharsets.UTF_8) + "&limit=1";
                JsonObject neteaseJson = queryJson(neteaseSearchUrl);
                if (neteaseJson != null && neteaseJson.has("result") && neteaseJson.getAsJsonObject("result").has("songs")) {
                    JsonArray songs = neteaseJson.getAsJsonObject("result").getAsJsonArray("songs");
                    if (!songs.isEmpty()) {
                        // Only the first hit is used. If it has no id, the call throws and the
                        // catch skips this source.
                        long songId = songs.get(0).getAsJsonObject().get("id").getAsLong();
                        String lyricUrl = "https://music.lyrics-proxy.example/neteaseapiv2/lyric?id=" + songId;
                        JsonObject lyricJson = queryJson(lyricUrl);
                        if (lyricJson != null && lyricJson.has("lrc") && lyricJson.getAsJsonObject("lrc").has("lyric")) {
                            String neteaseLrc = lyricJson.getAsJsonObject("lrc").get("lyric").getAsString();
                            saveCache(cacheFile, neteaseLrc);
                            List<LyricCue> parsed = parseLrcContent(neteaseLrc);
                            if (!parsed.isEmpty()) {
                                DependencyManager.printLog("[ObleNo] [LETRAS NETEASE ÉXITO] Letras obtenidas vía NetEase (" + parsed.size() + " líneas)");
                                return parsed;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}

            // 6. Fallback: Kugou Music API
            try {
                // The duration is sent in milliseconds, so 200 s becomes 200000, and an unknown
                // length of 0 sends duration=0.
                String kugouUrl = "https://krcs.kugou.com/search?ver=1&man=yes&client=mobi&keyword=" + URLEncoder.encode(trackName + " " + artistName, StandardCharsets.UTF_8) + "&duration=" + (durationSec * 1000L);
                JsonObject kugouJson = queryJson(kugouUrl);
                if (kugouJson != null && kugouJson.has("candidates")) {
                    JsonArray candidates = kugouJson.getAsJsonArray("candidates");
                    if (!candidates.isEmpty()) {
                        JsonObject first = candidates.get(0).getAsJsonObject();
                        // The id and accesskey of the first candidate are both required to build
                        // the download request. If either is missing, the call throws and this
                        // source is skipped.
                        String id = first.get("id").getAsString();
                        String accessKey = first.get("accesskey").getAsString();
                        String downloadUrl = "https://krcs.kugou.com/download?ver=1&client=mobi&id=" + id + "&accesskey=" + accessKey + "&fmt=lrc&charset=utf8";
                        JsonObject dlJson = queryJson(downloadUrl);
                        if (dlJson != null && dlJson.has("content")) {
                            String base64Content = dlJson.get("content").getAsString();
                            // The download response holds the LRC text Base64-encoded, and it is
                            // read as UTF-8 to match charset=utf8 in the request. Invalid Base64
                            // throws IllegalArgumentException, which the catch absorbs.
                            byte[] decoded = Base64.getDecoder().decode(base64Content);
                            String decodedLrc = new String(decoded, StandardCharsets.UTF_8);
                            saveCache(cacheFile, decodedLrc);
                            List<LyricCue> parsed = parseLrcContent(decodedLrc);
                            if (!parsed.isEmpty()) {
                                DependencyManager.printLog("[ObleNo] [LETRAS KUGOU ÉXITO] Sincronización Kugou obtenida (" + parsed.size() + " líneas)");
                                return parsed;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}

            DependencyManager.printLog("[ObleNo] [LETRAS] No se encontraron letras sincronizadas para: " + trackName);
            // Devolver una única línea con título y artista si ninguna fuente tiene letras
            return placeholderLyrics(trackName, artistName, durationSec > 0 ? durationSec : 210);
        });
    }

    /**
     * Any existing file is overwritten. Write errors are ignored, so a failed write only means the
     * lyrics are fetched again next time.
     */
    private void saveCache(Path path, String content) {
        try {
            Files.writeString(path, content, StandardCharsets.UTF_8);
        } catch (IOException ignored) {}
    }

    /**
     * Analiza un texto de formato .lrc extrayendo tiempos sincronizados estrictos
     */
    public List<LyricCue> parseLrcContent(String lrcText) {
        List<LyricCue> cues = new ArrayList<>();
        // null or empty input returns an empty list.
        if (lrcText == null || lrcText.isEmpty()) return cues;

        // Lines are split on LF or CRLF.
        String[] lines = lrcText.split("\\r?\\n");
        for (String line : lines) {
            String trimmed = line.trim();
            // Listed header tags are skipped by prefix. Other non-time tags fail TIME_TAG_PATTERN,
            // leave timestamps empty and are dropped further down.
            if (trimmed.isEmpty() || trimmed.startsWith("[ti:") || trimmed.startsWith("[ar:") || trimmed.startsWith("[al:") || trimmed.startsWith("[by:") || trimmed.startsWith("[offset:") || trimmed.startsWith("[re:")) {
                continue;
            }

            Matcher matcher = TIME_TAG_PATTERN.matcher(trimmed);
            List<Long> timestamps = new ArrayList<>();
            int lastEnd = 0;

            // find scans for time tags anywhere in the line, and the lyric text is whatever
            // follows the last match. Example: '[00:12.5][01:40.25] Hello' yields 12,500 and
            // 100,250 ms, both with the text 'Hello'.
            while (matcher.find()) {
                long min = Long.parseLong(matcher.group(1));
                long sec = Long.parseLong(matcher.group(2));
                String fracStr = matcher.group(3);
                long ms = 0;
                if (fracStr != null) {
                    // The fraction is scaled by its length: one digit means tenths (5 → 500 ms),
                    // two digits mean hundredths (25 → 250 ms), and three digits are taken as
                    // milliseconds.
                    if (fracStr.length() == 1) {
                        ms = Long.parseLong(fracStr) * 100;
                    } else if (fracStr.length() == 2) {
                        ms = Long.parseLong(fracStr) * 10;
                    } else {
                        ms = Long.parseLong(fracStr.substring(0, 3));
                    }
                }
                long totalMs = (min * 60 * 1000) + (sec * 1000) + ms;
                timestamps.add(totalMs);
                lastEnd = matcher.end();
            }

            String lyricText = trimmed.substring(lastEnd).trim();
            lyricText = normalizeLyricCase(lyricText);
            // A tagged line with no text adds no cue. Untagged text is dropped because timestamps
            // stays empty.
            if (!lyricText.isEmpty() && !timestamps.isEmpty()) {
                for (Long ts : timestamps) {
                    cues.add(new LyricCue(ts, lyricText));
                }
            }
        }

        // Ordenar por timestamp cronológico estricto
        cues.sort(Comparator.comparingLong(LyricCue::timestampMs));
        // The list is in ascending time, as findActiveLyricIndex needs. List.sort is stable, so
        // cues with equal times keep their file order.
        return cues;
    }

    /**
     * Devuelve el índice de la última línea cuyo tiempo ya se alcanzó, o -1 si no hay ninguna
     */
    public int findActiveLyricIndex(List<LyricCue> cues, long currentPositionMs) {
        // The scan stops at the first cue later than the position, which works because the list is
        // sorted. Example: cues at 0, 1000 and 5000 ms with position 3000 give index 1; a position
        // before the first cue gives -1.
        if (cues == null || cues.isEmpty()) return -1;
        int active = -1;
        for (int i = 0; i < cues.size(); i++) {
            if (cues.get(i).timestampMs() <= currentPositionMs) {
                active = i;
            } else {
                break;
            }
        }
        return active;
    }

    /**
     * Parsea e identifica metadatos de pista y artista mediante expresiones avanzadas por capas
     */
    public ParsedSongInfo parseSongMetadata(String rawTitle, String rawArtist) {
        // A null title or artist is treated as an empty string, so the record below holds non-null
        // values.
        String title = rawTitle != null ? rawTitle : "";
        String artist = rawArtist != null ? rawArtist : "";

        // Only the first " - " splits, so 'A - B - C' gives artist 'A' and track 'B - C'. The
        // artist from the title replaces the given one only when that is empty, "Jukebox Pro" or
        // "YouTube" (ignoring case), or contains "Topic" (case-sensitive). The track part is taken
        // in every case.
        if (title.contains(" - ")) {
            String[] split = title.split(" - ", 2);
            String candidateArtist = split[0].trim();
            String candidateTrack = split[1].trim();
            
            // Si el artista por defecto es genérico o el nuestro, usamos el artista del nombre
            if (artist.isEmpty() || artist.equalsIgnoreCase("Jukebox Pro") || artist.equalsIgnoreCase("YouTube") || artist.contains("Topic")) {
                artist = candidateArtist;
            }
            title = candidateTrack;
        }

        String cleanTrack = cleanNoise(title);
        String cleanArtist = cleanArtistNoise(artist);

        return new ParsedSongInfo(cleanTrack, cleanArtist);
    }

    private String cleanNoise(String text) {
        if (text == null) return "";
        // Removes a bracketed or parenthesised tag that opens with a listed word, up to its first
        // closing bracket. It also cuts everything from the first "|", and from "feat." or "ft."
        // together with an opening bracket right before it. "Song (Official Video) | Label" and
        // "Song (feat. Guest)" become "Song".
        return text.replaceAll("(?i)\\((official lyric video|official video|official music video|video oficial|audio oficial|official audio|audio|visualizer|letra|lyrics|lyric video|hd|4k|hq|remastered|explicit|en vivo|live).*?\\)", "")
                   .replaceAll("(?i)\\[(official lyric video|official video|official music video|video oficial|audio oficial|official audio|audio|visualizer|letra|lyrics|lyric video|hd|4k|hq|remastered|explicit|en vivo|live).*?\\]", "")
                   .replaceAll("(?i)\\|.*", "")
                   .replaceAll("(?i)[★☆✦✧♫♪]", "")
                   .replaceAll("(?i)[(\\[]?(feat\\.|ft\\.).*", "")
                   .trim();
    }

    private String cleanArtistNoise(String text) {
        if (text == null) return "";
        // The three removals are case-insensitive and apply anywhere in the name, so 'ArtistVEVO'
        // becomes 'Artist' and 'Name - Topic' becomes 'Name'.
        return text.replaceAll("(?i) - Topic", "")
                   .replaceAll("(?i)VEVO", "")
                   .replaceAll("(?i)Official", "")
                   .trim();
    }

    private String sanitizeFileName(String input) {
        return input.replaceAll("[^a-zA-Z0-9_.-]", "_") + "_" + Integer.toHexString(input.hashCode());
    }

    private JsonObject queryJson(String urlStr) throws IOException {
        JsonElement el = queryJsonElement(urlStr);
        // Any body that is not a JSON object, such as an array, comes back as null; this is why
        // the free-text search calls queryJsonElement directly.
        return (el != null && el.isJsonObject()) ? el.getAsJsonObject() : null;
    }

    private JsonElement queryJsonElement(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) ObleNo/1.0");
        conn.setConnectTimeout(4000);
        conn.setReadTimeout(4000);

        // Non-200 responses return null without reading the body. Timeouts and malformed JSON
        // throw, and the catch in each fetchLyrics step absorbs them.
        if (conn.getResponseCode() == 200) {
            try (InputStreamReader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader);
            }
        }
        return null;
    }

    /**
     * Genera una única línea de marcador con título y artista cuando no hay letras sincronizadas
     */
    private List<LyricCue> placeholderLyrics(String title, String artist, long durationSec) {
        List<LyricCue> list = new ArrayList<>();
        // The single cue sits at 1,500 ms, so findActiveLyricIndex returns -1 for the first 1.5 s.
        // Example: 'Eres' by 'Café Tacvba' gives '♫ Eres - Café Tacvba ♫'.
        list.add(new LyricCue(1500, "♫ " + title + (artist.isEmpty() ? "" : " - " + artist) + " ♫"));
        return list;
    }

    public static String stripAccents(String s) {
        if (s == null) return "";
        // NFD splits each accented letter into a base letter and a combining mark, and removing
        // \p{M} leaves only the base, so 'Canción' becomes 'Cancion'.
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    public static String normalizeLyricCase(String text) {
        // null and strings of at most two characters are returned unchanged.
        if (text == null || text.length() <= 2) return text;
        boolean hasLower = false;
        boolean hasUpper = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLowerCase(c)) hasLower = true;
            if (Character.isUpperCase(c)) hasUpper = true;
        }
        // Only all-caps text, meaning some uppercase and no lowercase, is rewritten into sentence
        // case. A letter is capitalised at the start and after . ! ? ¡ ¿ or a newline. Example:
        // 'HOLA. ¿QUÉ TAL?' becomes 'Hola. ¿Qué tal?'.
        if (hasUpper && !hasLower) {
            StringBuilder sb = new StringBuilder();
            boolean capitalizeNext = true;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isLetter(c)) {
                    if (capitalizeNext) {
                        sb.append(Character.toUpperCase(c));
                        capitalizeNext = false;
                    } else {
                        sb.append(Character.toLowerCase(c));
                    }
                } else {
                    sb.append(c);
                    if (c == '.' || c == '!' || c == '?' || c == '¡' || c == '¿' || c == '\n') {
                        capitalizeNext = true;
                    }
                }
            }
            return sb.toString();
        }
        return text;
    }

    /**
     * Both fields are non-null after cleaning but may be empty; fetchLyrics builds its queries and
     * its cache key from them.
     */
    public record ParsedSongInfo(String track, String artist) {}
}
