/*
 * Checks the HUD and the karaoke line that the local op sees while his jukebox at 0,64,2 plays the
 * catalog track. The tests cover every style, the line picked from the playback clock, hiding by
 * distance and by F1, album art colours, and the reset on disconnect. Visibility is measured with
 * covered over fixed GUI rectangles. Art is checked by comparing one pixel with a colour derived
 * from the video id. The tests run in order, and each starts the track again with playAt.
 */
package com.obleno.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obleno.audio.SpatialAudioEngine;
import com.obleno.client.gui.ArtworkManager;
import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen;
import com.obleno.client.gui.hud.JukeboxHudOverlay;
import com.obleno.lyrics.LyricsManager;
import com.obleno.network.payloads.PacketAdminConfig;
import com.obleno.network.payloads.PacketBlockConfig;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The HUD of Steve (op) beside his jukebox; it is drawn at 15,15 and the karaoke line at the bottom centre. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HudTest extends ClientTest {
    static final class_2338 POS = pos(0, 64, 2);

    @BeforeAll
    static void steveAndHisJukebox() throws Exception {
        host().place(join("Steve", true), POS);
    }

    static boolean hudShown() throws Exception {
        // This rectangle lies inside the HUD box, which is drawn from 15,15.
        return covered(frame(), 20, 20, 200, 35) > 0.9;
    }

    /**
     * Sends the payload with booleanValue false; one tick lets the client apply it before the next
     * frame.
     */
    static void admin(int type, int value) throws Exception {
        ClientPlayNetworking.send(new PacketAdminConfig(type, false, value, ""));
        run("tick 1");
    }

    /** The thumbnail's colour (the media stand-in paints each from its video id) where art shows at that GUI point. */
    static void assertArt(String videoId, BufferedImage frame, int x, int y) throws Exception {
        // The first three MD5 bytes are compared with the pixel's red, green and blue.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(videoId.getBytes(StandardCharsets.UTF_8));
        int got = frame.getRGB(x * 2, y * 2);
        for (int i = 0; i < 3; i++) {
            // Shift binds looser than subtraction and & looser than shift, so for i = 0, 1 and 2
            // the shifts are 16, 8 and 0, which pick red, green and blue; each channel must be
            // within 39 of its byte.
            assertTrue(Math.abs((md5[i] & 255) - (got >> 16 - 8 * i & 255)) < 40, videoId + " at " + x + "," + y);
        }
    }

    /** The text of the last cue reached (the test track's cues are under 9.5 s apart), else the intro banner. */
    static String lineAt(long ms) {
        // Returned while no cue timestamp is at or before ms.
        String line = "♪ [Intro Instrumental] ♪";
        for (LyricsManager.LyricCue cue : JukeboxHudOverlay.currentLyrics) {
            if (cue.timestampMs() <= ms) line = cue.text();
        }
        return line;
    }

    @Test
    @Order(1)
    void nowPlayingAndItsKaraokeLineInEveryStyle() throws Exception {
        playAt(POS);
        // Waits for the first sung line so that the subtitle area has text in every style.
        until(() -> JukeboxHudOverlay.activeLyricLine.startsWith("Prueba"));
        for (int style = 0; style <= 13; style++) {
            admin(6, style);
            // Type 6 sets the subtitle style over 0-13 and type 8 sets the HUD style, capped here
            // at 10, so subtitle styles 11-13 are drawn with HUD style 10.
            admin(8, Math.min(style, 10));
            BufferedImage frame = frame();
            assertEquals(style, JukeboxHudOverlay.subtitleStyle);
            assertTrue(covered(frame, 20, 20, 200, 35) > 0.9, "HUD style " + Math.min(style, 10));
            assertTrue(covered(frame, 290, 312, 350, 320) > 0.9, "subtitle style " + style);
        }
        // Both styles go back to 0 for the later tests.
        admin(6, 0);
        admin(8, 0);
    }

    @Test
    @Order(2)
    void theKaraokeLineIsTheLastCueThePlaybackClockReached() throws Exception {
        playAt(POS);
        until(() -> JukeboxHudOverlay.currentLyrics != null);
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            boolean playing = SpatialAudioEngine.isAudioPlaying; // not reloading after a sync's seek
            // The epoch and the clock are read before the frame and compared again after it.
            long epoch = SpatialAudioEngine.playbackStartEpoch, before = SpatialAudioEngine.getContinuousPlaybackMs();
            frame();
            String line = lineAt(before);
            // unless the decoder rebased the clock meanwhile
            if (playing && SpatialAudioEngine.isAudioPlaying && epoch == SpatialAudioEngine.playbackStartEpoch && line.equals(lineAt(SpatialAudioEngine.getContinuousPlaybackMs()))) {
                // Asserted only when playback, the epoch and the line at both clock readings
                // agree, so a cue boundary crossed while drawing is skipped instead of failing.
                assertEquals(line, JukeboxHudOverlay.activeLyricLine, "at " + before + " ms");
                seen.add(line);
            }
            host().waitForBackground(0.05, false);
        }
        // About 100 samples taken 50 ms apart span some five seconds, and at least two different
        // lines must have been checked.
        assertTrue(seen.size() >= 2, "lines seen: " + seen);
    }

    @Test
    @Order(3)
    void theHudHidesBeyondTheBlocksRangeAndWithF1() throws Exception {
        playAt(POS);
        assertTrue(hudShown());
        // At z 22.5 the player is 20 blocks from the block's centre at 2.5, beyond its current
        // range, so the HUD hides.
        run("move 0.5 64 22.5", "tick 1");
        assertFalse(hudShown());
        // Raising the block's range to 32 brings the HUD back at the same spot.
        ClientPlayNetworking.send(new PacketBlockConfig(POS, 32f, true, true, true, true, true));
        run("tick 2");
        assertTrue(hudShown());
        run("key F1", "tick 1");
        assertFalse(hudShown());
        // The second F1 shows the HUD again, and the player walks back for the later tests.
        run("key F1", "tick 1", "move 0.5 64 0.5");
        assertTrue(hudShown());
    }

    @Test
    @Order(4)
    void albumArtIsDrawnOnTheHudAndOnTheCards() throws Exception {
        playAt(POS);
        until(() -> ArtworkManager.getInstance().getOrLoadArtwork(ART) != null);
        // GUI 25,39 lies on the HUD's thumbnail.
        assertArt("1F_4A0v8Y10", frame(), 25, 39);

        run("mouse 0 0", "key J", "wait 10");
        String firstCard = YouTubeSpotifyJukeboxScreen.persistentSearchResults.get(0).albumArt;
        until(() -> ArtworkManager.getInstance().getOrLoadArtwork(firstCard) != null);
        // The regex keeps the path segment after /vi/, which is the video id the colour comes
        // from; GUI 40,92 lies on the first card's art.
        assertArt(firstCard.replaceAll(".*/vi/([^/]+)/.*", "$1"), frame(), 40, 92);
    }

    @Test
    @Order(5)
    void disconnectResetsTheHudAndClosesTheScreen() throws Exception {
        playAt(POS);
        run("key J", "tick 2", "disconnect");
        // Disconnecting closes the open screen and resets the title, the emitter and both audio
        // flags.
        assertNull(host().client.field_1755);
        assertEquals("No Track Playing", JukeboxHudOverlay.currentTitle);
        assertNull(JukeboxHudOverlay.currentEmitterPos);
        assertFalse(SpatialAudioEngine.isAudioPlaying || SpatialAudioEngine.isAudioLoading);
    }
}
