/*
 * Runs as an ordered sequence in a fresh game directory that has FFmpeg but lacks yt-dlp. The
 * static setup builds that directory and points the game at it before the YouTubeProcessor
 * singleton is first read. The first test waits for yt-dlp to be fetched. The second test searches
 * through yt-dlp, and the third deletes it again. The order annotations therefore matter: later
 * tests depend on the tool the first one fetched and on the file the third one removes.
 */
package com.obleno.media;

import static org.junit.jupiter.api.Assertions.*;

import com.obleno.audio.AudioCacheManager;
import com.obleno.downloader.DependencyManager;
import com.obleno.music.YouTubeProcessor;
import com.obleno.music.YouTubeProcessor.TrackMetadata;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 28 and 29 in a game directory that lacks yt-dlp: the fetch, search through it, then without it. */
@TestMethodOrder(OrderAnnotation.class)
class ToolsTest extends MediaTest {
    /**
     * Takes the first executable ffmpeg found by splitting PATH on ':'. If none exists,
     * orElseThrow fails class initialisation, so no test in the class runs.
     */
    static final Path FFMPEG = Arrays.stream(System.getenv("PATH").split(":")).map(d -> Path.of(d, "ffmpeg"))
            .filter(Files::isExecutable).findFirst().orElseThrow();
    static final Path GAME;

    static {
        // GAME is final and must be assigned here. A static block cannot throw checked exceptions,
        // so failures are rethrown as ExceptionInInitializerError.
        try { // a new game directory where FFmpeg is and yt-dlp is not
            // Creates the new directory beside the current game directory, as a sibling under the
            // same parent.
            GAME = Files.createTempDirectory(Path.of(System.getProperty("fabric.gameDir")).getParent(), "game-fetch");
            Files.createDirectories(GAME.resolve("jukebox_cache/bin"));
            Files.createSymbolicLink(GAME.resolve("jukebox_cache/bin/ffmpeg"), FFMPEG);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        // Static fields initialise in textual order, so this property is already set when YT below
        // first calls getInstance.
        System.setProperty("fabric.gameDir", GAME.toString());
    }

    static final YouTubeProcessor YT = YouTubeProcessor.getInstance();

    static List<String> titles(List<TrackMetadata> tracks) {
        return tracks.stream().map(TrackMetadata::title).toList();
    }

    /**
     * Shared wait used by all three tests. It returns once the file DependencyManager reports can
     * be executed, and fails the calling test if until gives up first.
     */
    static File ytDlp() throws Exception {
        File ytDlp = DependencyManager.getInstance().getYtDlpExecutable();
        assertTrue(until(15, ytDlp::canExecute));
        return ytDlp;
    }

    @Test
    @Order(1)
    void aMissingToolIsFetchedAndMadeExecutableWhileAPresentOneIsLeftAlone() throws Exception {
        // Starts the host so the mod's startup work can fetch the missing tool.
        host();
        assertEquals(GAME.resolve("jukebox_cache/bin/yt-dlp").toFile(), ytDlp());
        assertEquals(0, new ProcessBuilder(ytDlp().getPath(), "--version").start().waitFor());
        // The symlink created in the static block still points at the PATH binary, showing that an
        // ffmpeg already present is not replaced.
        assertEquals(FFMPEG, Files.readSymbolicLink(DependencyManager.getInstance().getFfmpegExecutable().toPath()));
    }

    @Test
    @Order(2)
    void ytDlpFindsMatchingTracksAndListsAPlaylistAndAnEmptyQueryGivesTheFixedList() throws Exception {
        ytDlp();
        String log = printed(() -> {
            List<TrackMetadata> found = YT.searchTracks("latin", 2).get();
            assertEquals(List.of("Tu Falta De Querer", "Canción de Cobre"), titles(found));
            assertEquals(new TrackMetadata("cQ7bR2xK9mA", "Canción de Cobre", "Sofía Brisa",
                    "https://i.ytimg.com/vi/cQ7bR2xK9mA/hqdefault.jpg", 12000, WATCH + "cQ7bR2xK9mA"), found.get(1));
            List<TrackMetadata> list = YT.searchTracks("https://www.youtube.com/playlist?list=PLsH0rTs3tK1t3Th30ryAbCdEfGhIj2kLm", 50).get();
            assertEquals(List.of("Lighthouse Radio [HD]", "Quiet Orbit", "Paper Lanterns"), titles(list));
        });
        assertTrue(log.contains("Encontradas 2 pistas vía yt-dlp") && log.contains("Cargadas 3 pistas de playlist vía yt-dlp"), log);
        // A blank query skips both tools and returns the fixed recommendation list.
        assertEquals(YouTubeProcessor.getMonLaferteRecommendations(), YT.searchTracks(" ", 6).get());
    }

    @Test
    @Order(3)
    void withoutYtDlpInvidiousSearchesListsAndDownloadsAndFFmpegPlaysTheFile() throws Exception {
        join("Steve", true);
        // Removing yt-dlp sends the searches below to the web API instead, as the two log lines
        // checked afterwards show.
        Files.delete(ytDlp().toPath());
        String log = printed(() -> {
            assertEquals(List.of("Hilo Rojo"), titles(YT.searchTracks("hilo rojo", 6).get()));
            assertEquals(7, YT.searchTracks("https://www.youtube.com/playlist?list=PLoBL3n0DeM0m1xQ7rT2vW9yZ4aC6eH1s5", 50).get().size());
        });
        assertTrue(log.contains("Encontradas 1 pistas vía Web API") && log.contains("Cargadas 7 pistas vía Web API"), log);
        File m4a = AudioCacheManager.getInstance().getOrDownloadAudio(WATCH + "cQ7bR2xK9mA", "Canción de Cobre").get();
        assertTrue(m4a.getName().endsWith(".m4a"), m4a.getName());
        play("cQ7bR2xK9mA", "Canción de Cobre");
        ticks(1.2);
        assertTrue(ffmpegRuns());
        assertEquals(523.3, hz(played(0.4)), 10);
        // Stops playback so no audio carries into other tests.
        engine().stopAll();
    }
}
