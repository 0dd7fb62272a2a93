/*
 * Fetches lyrics through the lyrics manager and empties its disk cache before each test. It reads
 * back the second cue of each result, since only the answering source has that line, or the
 * placeholder when no source answers. The checks cover source order, the duration windows for
 * matches, cache files per name, LRC parsing and name cleaning.
 */
package com.obleno.media;

import static org.junit.jupiter.api.Assertions.*;

import com.obleno.lyrics.LyricsManager;
import com.obleno.lyrics.LyricsManager.LyricCue;
import com.obleno.lyrics.LyricsManager.ParsedSongInfo;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 34: lyrics from the disk cache, LRCLIB, NetEase, Kugou or a placeholder; LRC parsing; name cleaning. */
class LyricsTest extends MediaTest {
    static final LyricsManager LYRICS = LyricsManager.getInstance();

    /** The second line (one only the answering source has), or the placeholder. */
    static String second(String title, String artist, long seconds) throws Exception {
        List<LyricCue> cues = LYRICS.fetchLyrics(title, artist, seconds).get();
        // Index min(1, size - 1) picks the second cue, or the only cue of a placeholder. An empty
        // result would give index -1 and throw.
        return cues.get(Math.min(1, cues.size() - 1)).text();
    }

    @BeforeEach
    void emptyCache() throws Exception {
        for (File f : cache("lyrics").toFile().listFiles()) Files.delete(f.toPath());
    }

    @Test
    void theFirstSourceInTheCodesOrderThatHasLyricsAnswersAndTheDiskCacheAnswersNext() throws Exception {
        assertEquals("Prueba uno: la nota La empieza a sonar", second("Tu Falta De Querer", "Mon Laferte", 18)); // LRCLIB
        assertEquals("Sin acentos me encontraste", second("Canción de Cobre", "Sofía Brisa", 12)); // LRCLIB, accents dropped
        assertEquals("Found by title, not by name", second("Paper Lanterns", "Lumen Records", 10)); // LRCLIB, title alone
        // LRCLIB search: its title-alone match (245 s) and its first hit (300 s) are too long
        assertEquals("Found by the free-text search", second("Midnight Static (Official Video)", "NeonHarborVEVO", 16));
        assertEquals("Tira del hilo, no lo sueltes", second("Hilo Rojo", "Marea Baja", 14)); // NetEase
        assertEquals("Decoded from base64, sent by Kugou", second("Juniper Lane - Static Bloom", "Juniper Lane - Topic", 9)); // Kugou
        // With no source answering, the result is a single cue at 1500 ms holding the title and
        // the artist.
        assertEquals(List.of(new LyricCue(1500, "♫ Quiet Orbit - Echo Fields ♫")), LYRICS.fetchLyrics("Quiet Orbit", "Echo Fields", 8).get());
        // The test relies on the newest file being the one Juniper Lane's lookup wrote.
        // Overwriting it shows that the next lookup reads the disk before any source.
        File newest = Arrays.stream(cache("lyrics").toFile().listFiles()).max(Comparator.comparingLong(File::lastModified)).orElseThrow();
        Files.writeString(newest.toPath(), "[00:02.00]Desde el disco\n");
        assertEquals("Desde el disco", second("Juniper Lane - Static Bloom", "Juniper Lane - Topic", 9));
    }

    @Test
    void aTitleAloneMatchMustLieWithin12SecondsAndASearchHitWithin14() throws Exception {
        // With the 10 s Paper Lanterns matched in the other test, 22 s is 12 s away and still
        // matches, while 23 s is 13 s away and falls to the placeholder. Likewise 30 s is 14 s
        // from the 16 s search hit, and 31 s is 15 s away.
        assertEquals("Found by title, not by name", second("Paper Lanterns", "Someone Else", 22));
        assertEquals("♫ Paper Lanterns - Someone Other ♫", second("Paper Lanterns", "Someone Other", 23));
        assertEquals("Found by the free-text search", second("Midnight Static", "NeonHarbor", 30));
        // Without this, the lyrics cached by the 30 s lookup would answer the 31 s one.
        emptyCache();
        assertEquals("♫ Midnight Static - NeonHarbor ♫", second("Midnight Static", "NeonHarbor", 31));
    }

    @Test
    void namesInAnotherScriptOfEqualLengthKeepTheirOwnCacheFiles() throws Exception {
        // Both titles have 10 characters and both artists 6. If the two songs shared a cache file,
        // the second lookup would return the first song's line instead of its placeholder.
        assertEquals("Only the Cyrillic song has these", second("Белая ночь", "Марина", 10)); // LRCLIB, then cached
        assertEquals("♫ Чёрный дом - Оксана ♫", second("Чёрный дом", "Оксана", 10));
    }

    @Test
    void lrcTextBecomesSortedTimedCues() {
        // All-caps text comes out in sentence case, fractions are read as tenths or milliseconds,
        // a line with two stamps yields two cues, tags, untimed lines and empty lyrics are
        // dropped, and cues are sorted by time.
        assertEquals(List.of(new LyricCue(3123, "Milliseconds, all caps. ¿Sí?"), new LyricCue(10000, "Twice"),
                        new LyricCue(62500, "Tenths"), new LyricCue(80000, "Twice")),
                LYRICS.parseLrcContent("[ti:Title]\n[ar:Artist]\n[length:03:00]\n[01:02.5]Tenths\r\n"
                        + "[00:10.00][01:20.00]Twice\n[00:03.123]MILLISECONDS, ALL CAPS. ¿SÍ?\n[00:04.00]\nno time\n"));
    }

    @Test
    void titlesAndArtistsAreCleanedBeforeTheLookUp() {
        // Cleaning drops a ' - Topic' or 'VEVO' channel suffix, an 'Artist - ' prefix in the
        // title, bracketed tags, any text after '|', 'ft.' and 'feat.' credits, and the ♫ sign.
        assertEquals(new ParsedSongInfo("Static Bloom", "Juniper Lane"), LYRICS.parseSongMetadata("Juniper Lane - Static Bloom", "Juniper Lane - Topic"));
        assertEquals(new ParsedSongInfo("Midnight Static", "NeonHarbor"), LYRICS.parseSongMetadata("Midnight Static (Official Video) | X", "NeonHarborVEVO"));
        assertEquals(new ParsedSongInfo("Song", "Real Artist"), LYRICS.parseSongMetadata("Other - Song ft. Guest [HD] ♫", "Real Artist"));
        assertEquals(new ParsedSongInfo("Song", "Real Artist"), LYRICS.parseSongMetadata("Song (feat. Guest)", "Real Artist"));
    }
}
