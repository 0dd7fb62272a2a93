/*
 * Fetches tracks through the audio cache manager into the game's jukebox_cache/audio folder. It
 * checks the file type, cache reuse, the size a cached file must exceed, the stop of a hung yt-dlp
 * and the outcome of a broken web download. Tools are swapped through withTool, which moves the
 * real executable aside and puts a shell script, or nothing, in its place for one step.
 */
package com.obleno.media;

import static org.junit.jupiter.api.Assertions.*;

import com.obleno.audio.AudioCacheManager;
import com.obleno.downloader.DependencyManager;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 30: downloads into jukebox_cache/audio (MP3 through FFmpeg, else the file's own format) and the cache. */
class DownloadTest extends MediaTest {
    static File get(String id, String title) throws Exception {
        return AudioCacheManager.getInstance().getOrDownloadAudio(WATCH + id, title).get();
    }

    @BeforeAll
    static void emptyCache() throws Exception {
        // host() starts the shared game first; every cached track is then deleted, so the first
        // fetch below has to download.
        host();
        for (File f : cache("audio").toFile().listFiles()) Files.delete(f.toPath());
    }

    @Test
    void firstPlayDownloadsAnMp3ThroughFFmpegTheNextReusesItAndWithoutFFmpegTheOwnFormatStays() throws Exception {
        File mp3 = get("l1gHtH0u5eR", "Lighthouse Radio [HD]"); // an m4a on the video site
        assertEquals(cache("audio"), mp3.toPath().getParent());
        assertTrue(mp3.getName().endsWith(".mp3"), mp3.getName());
        // An MP3 written by FFmpeg begins with an ID3 tag, so the first three bytes are checked
        // rather than just the name.
        assertEquals("ID3", new String(Arrays.copyOf(Files.readAllBytes(mp3.toPath()), 3)));
        String log = printed(() -> assertEquals(mp3, get("l1gHtH0u5eR", "Lighthouse Radio [HD]")));
        assertTrue(log.contains("[AUDIO LOCAL]") && !log.contains("mediante yt-dlp"), log);
        // With no FFmpeg in place, the file stays in the format the site gave.
        withTool(DependencyManager.getInstance().getFfmpegExecutable().toPath(), null, // FFmpeg still being fetched
                () -> assertTrue(get("mSt4t1cNH8w", "Midnight Static (Official Video)").getName().endsWith(".webm")));
    }

    @Test
    void onlyAFileOver50000BytesCountsAsCached() throws Exception {
        File f = get("qU1etOrb1t7", "Quiet Orbit");
        byte[] track = Files.readAllBytes(f.toPath());
        // Exactly 50000 bytes is not enough, so the next fetch downloads again; at 50001 bytes the
        // file is served from disk.
        Files.write(f.toPath(), new byte[50000]);
        assertTrue(printed(() -> get("qU1etOrb1t7", "Quiet Orbit")).contains("mediante yt-dlp"));
        Files.write(f.toPath(), new byte[50001]);
        assertTrue(printed(() -> get("qU1etOrb1t7", "Quiet Orbit")).contains("[AUDIO LOCAL]"));
        Files.write(f.toPath(), track); // the game directory is shared: later test classes play this track
    }

    @Test
    void aYtDlpStillRunningAfter35SecondsIsStoppedItsPartialFileDroppedAndTheWebServes() throws Exception {
        Path ytDlp = DependencyManager.getInstance().getYtDlpExecutable().toPath();
        // a partial file, more progress than a pipe holds, then no end
        withTool(ytDlp, "echo $$ > \"$0.pid\"\nwhile [ \"$1\" != -o ]; do shift; done\n"
                + "head -c 30000 /dev/zero > \"$(echo \"$2\" | sed 's/%(ext)s/webm.part/')\"\nhead -c 200000 /dev/zero | tr '\\0' x\nsleep 90\n",
                () -> assertTrue(get("cQ7bR2xK9mA", "Cancion de Cobre").getName().endsWith(".m4a")));
        // The script wrote its own pid beside itself, so the test can tell that the process was
        // ended rather than left running, and that its partial file was removed.
        long pid = Long.parseLong(Files.readString(Path.of(ytDlp + ".pid")).trim());
        assertFalse(ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false));
        assertFalse(Arrays.stream(cache("audio").toFile().list()).anyMatch(n -> n.endsWith(".part")));
    }

    @Test
    void aWebDownloadCutShortLeavesNothingToServeFromTheCache() throws Exception {
        // yt-dlp still being fetched, so the web download runs; its transfer drops after 60000 bytes
        withTool(DependencyManager.getInstance().getYtDlpExecutable().toPath(), null, () -> assertNull(get("fR4y3dC4b1e", "Frayed Cable")));
        // Cached file names start with the title, its spaces turned to underscores, so no file
        // with that prefix means nothing was kept.
        assertArrayEquals(new String[0], cache("audio").toFile().list((dir, name) -> name.startsWith("Frayed_Cable")));
    }
}
