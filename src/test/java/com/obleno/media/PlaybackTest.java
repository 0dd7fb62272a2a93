/*
 * Plays tracks through the spatial audio engine on one game and checks them against the raw files
 * the audio line writes: the tone heard, the playback clock, the decoder chosen, error reports,
 * pause, resume, seek, volume, stop, autoplay and a late-joining listener. Each test ends with
 * stopAll and direct streaming off, so the next test starts silent. The broadcast test is ordered
 * last because it disconnects Steve.
 */
package com.obleno.media;

import static com.obleno.audio.SpatialAudioEngine.*;
import static com.obleno.client.gui.YouTubeSpotifyJukeboxScreen.persistentSearchResults;
import static org.junit.jupiter.api.Assertions.*;

import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen;
import com.obleno.client.gui.anim.NotificationToast;
import com.obleno.downloader.DependencyManager;
import com.obleno.network.payloads.PacketAdminBroadcast;
import com.obleno.network.payloads.PacketControlAction;
import java.lang.reflect.Field;
import java.nio.file.Files;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Jobs 31 and 33: playback through JLayer or FFmpeg with its clock, report and error toast; pause,
 * resume, seek, stop, volume; a late listener's synced start; autoplay at a natural end.
 */
@TestMethodOrder(OrderAnnotation.class)
class PlaybackTest extends MediaTest {
    @BeforeAll
    static void steve() throws Exception {
        join("Steve", true);
    }

    @AfterEach
    void stop() {
        engine().stopAll();
        useDirectStream = false;
    }

    @Test
    void mp3IsDecodedByJLayerOntoTheLineWhileTheClockRunsAndTheServerHearsOfIt() throws Exception {
        String log = printed(() -> {
            play("1F_4A0v8Y10", "Tu Falta De Querer");
            ticks(0.5);
        });
        assertTrue(log.contains("'Steve' ha cargado y está reproduciendo 'Tu Falta De Querer'"), log);
        long before = clockAtSync(), heard = playedMs();
        ticks(1);
        long after = clockAtSync();
        // Over one second, the clock read just after each decoder sync must advance as much as the
        // line played, within 250 ms.
        assertEquals(playedMs() - heard, after - before, 250);
        short[] line = played(0.5);
        // A 440 Hz tone above 0.05 RMS on both channels, with no FFmpeg child process, shows the
        // MP3 went through JLayer.
        assertEquals(440, hz(line), 10);
        assertTrue(level(line, 0) > 0.05 && level(line, 1) > 0.05);
        assertFalse(ffmpegRuns());
    }

    @Test
    void directStreamingPlaysTheUrlOfYtDlpThroughFFmpeg() throws Exception {
        useDirectStream = true;
        String log = printed(() -> {
            play("mSt4t1cNH8w", "Midnight Static (Official Video)");
            ticks(1.5);
        });
        // The log shows the media URL that yt-dlp gave, and FFmpeg runs as a child process to play
        // it.
        assertTrue(log.contains(":8765/media/mSt4t1cNH8w.webm"), log);
        assertTrue(ffmpegRuns());
        assertEquals(329.6, hz(played(0.5)), 10);
    }

    @Test
    void aTrackThatCannotBeLoadedIsReportedAndToasted() throws Exception {
        String log = printed(() -> {
            engine().playPersonalStream(WATCH + "dELet3dV1d0", "[Deleted video]", 1f);
            // The test waits for loading to end rather than for playback, since a failed load
            // never plays. The short wait after it lets the toast take the error.
            assertTrue(until(20, () -> !isAudioLoading));
            ticks(0.2);
        });
        assertTrue(log.contains("'Steve' reportó error al cargar '[Deleted video]'"), log);
        // The toast keeps its message in a private field, which is read by reflection.
        Field message = NotificationToast.class.getDeclaredField("errorMessage");
        message.setAccessible(true);
        assertEquals("No se pudo descargar el archivo de audio de la red", message.get(NotificationToast.getInstance()));
        assertFalse(isAudioPlaying);
    }
    @Test
    void ffmpegOutputReachesTheLineInWholeFramesHoweverThePipeSplitsIt() throws Exception {
        // a cached m4a under the name a download gives it, and an FFmpeg whose output comes in odd-sized pieces
        Files.createDirectories(cache("audio"));
        // A 60000-byte file, above the 50000 bytes a cached file must exceed, is named with the
        // title plus the absolute hash of the URL, so the engine takes the track from the cache.
        Files.write(cache("audio").resolve("Odd_Pieces_" + Math.abs((WATCH + "0ddP13c3s00").hashCode()) + ".m4a"), new byte[60000]);
        // Neither piece the script prints is a whole number of 4-byte stereo frames (4001 is one
        // byte over, 40003 three), but together they make 11001 frames. Playback must end normally
        // with no error report.
        String log = printed(() -> withTool(DependencyManager.getInstance().getFfmpegExecutable().toPath(),
                "head -c 4001 /dev/zero; sleep 0.3; head -c 40003 /dev/zero\n", () -> {
                    engine().playPersonalStream(WATCH + "0ddP13c3s00", "Odd Pieces", 1f);
                    ticks(3);
                }));
        assertTrue(log.contains("[AUDIO FIN]") && !log.contains("reportó error"), log);
    }

    @Test
    void pauseKeepsThePlaceResumeAndSeekRestartThereVolumeReachesTheLineAndStopEnds() throws Exception {
        play("1F_4A0v8Y10", "Tu Falta De Querer");
        ticks(1.2);
        double full = level(played(0.3), 0);
        engine().setVolume(null, 0.5f);
        ticks(0.8);
        // Half volume must bring the left channel's RMS below 60 % of its full level.
        assertTrue(level(played(0.3), 0) < full * 0.6);
        engine().pause();
        long at = getContinuousPlaybackMs();
        ticks(0.5);
        assertTrue(isAudioPaused);
        assertEquals(at, getContinuousPlaybackMs());
        long resumedAt = System.currentTimeMillis();
        engine().resume();
        assertTrue(until(10, PLAYING));
        assertClockFollowsLine(at, resumedAt, 400); // counted from the resume
        long seekAt = System.currentTimeMillis();
        engine().seekTo(14000);
        ticks(1.5); // the decoder would pull the clock back were it not playing from there
        assertClockFollowsLine(14000, seekAt, 400);
        engine().stopAll();
        assertFalse(isAudioPlaying);
        assertEquals("", currentPlayingTitle);
        // The line's last 0.2 s, read again half a second later, must be unchanged, showing that
        // nothing more was written after stop.
        short[] last = played(0.2);
        ticks(0.5);
        assertArrayEquals(last, played(0.2));
    }

    @Test
    void aSeekAtABlockRestartsItsSourceThere() throws Exception {
        // The block is broken in finally, so later tests don't find a jukebox at 0 64 0.
        run("place Steve 0 64 0");
        try {
            playAtBlock();
            long seekAt = System.currentTimeMillis();
            engine().seekTo(12000); // as the dock's seek bar does, which then tells the block
            // The seek then goes to the block as a control payload carrying the same position.
            ClientPlayNetworking.send(new PacketControlAction(6, 12000f, pos(0, 64, 0)));
            ticks(1.5);
            assertClockFollowsLine(12000, seekAt, 400);
        } finally {
            run("break Steve 0 64 0", "tick");
        }
    }

    @Test
    void aTrackThatEndsByItselfStartsTheNextWhenAutoplayIsOn() throws Exception {
        run("key J"); // the screen sets the track-finished callback and lists the popular tracks
        // The screen's popular list holds five cards here, and the fourth of them is Paper
        // Lanterns.
        assertTrue(until(15, () -> persistentSearchResults.size() == 5));
        run("key ESCAPE");
        YouTubeSpotifyJukeboxScreen.playTrackStatic(persistentSearchResults.get(3), false);
        assertTrue(until(15, PLAYING));
        assertEquals("Paper Lanterns", currentPlayingTitle);
        // A seek near the track's end lets it finish by itself, which with autoplay on starts the
        // next card, Juniper Lane, heard at 349.2 Hz.
        engine().seekTo(8500);
        assertTrue(until(10, () -> currentPlayingTitle.startsWith("Juniper Lane") && isAudioPlaying));
        ticks(1);
        assertEquals(349.2, hz(played(0.4)), 10);
        // With autoplay off, the same ending leaves the title empty and nothing playing.
        isAutoplayEnabled = false;
        engine().seekTo(7500);
        assertTrue(until(5, () -> currentPlayingTitle.isEmpty()));
        ticks(0.5);
        assertFalse(isAudioPlaying);
    }

    @Test
    @Order(Integer.MAX_VALUE) // Steve leaves
    void aBroadcastJoinedLateStartsAtItsElapsedTime() throws Exception {
        long sent = System.currentTimeMillis();
        // The send time travels in the payload. Steve then leaves and Alex joins about three
        // seconds later, so Alex's clock must stand at the time since sending plus what his line
        // has played.
        ClientPlayNetworking.send(new PacketAdminBroadcast(WATCH + "pL4nT3rNs01", "Paper Lanterns", "Lumen Records", "", 10000, false, "Steve", sent));
        run("tick", "disconnect");
        ticks(3);
        run("join Alex"); // Alex's game joins while the broadcast runs
        assertTrue(until(15, PLAYING));
        assertClockFollowsLine(0, sent, 500);
        ticks(1);
        assertEquals(392, hz(played(0.4)), 10);
    }
}
