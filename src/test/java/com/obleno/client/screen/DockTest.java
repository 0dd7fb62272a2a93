/*
 * Drives the dock at the foot of the jukebox screen by clicking fixed GUI points, first for
 * Steve's personal playback and then for a jukebox block he places. It checks the results in the
 * engine's and the screen's static state. The click points are shared by both parts: 324 316
 * toggles pause, 299 and 349 step back and forward, 371 315 toggles autoplay, 381 334 seeks, and
 * the volume bar lies on row 323.
 */
package com.obleno.client.screen;

import static com.obleno.client.gui.YouTubeSpotifyJukeboxScreen.persistentTitle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obleno.audio.SpatialAudioEngine;
import com.obleno.block.entity.CustomJukeboxBlockEntity;
import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen;
import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen.SearchCard;
import com.obleno.client.gui.hud.JukeboxHudOverlay;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Job 20: the player dock, for the player's own playback and at a block. */
class DockTest extends ScreenTest {
    @Test
    void dockPlaysPausesStepsLoopsSeeksAndSetsVolumeAlsoAtTheBlock() throws Exception {
        join("Steve", true);
        openWithJ();
        run("wait");
        // A snapshot taken before playback, so the titles expected after next and previous don't
        // follow later changes to the results list.
        List<SearchCard> cards = List.copyOf(YouTubeSpotifyJukeboxScreen.persistentSearchResults);
        run("click 123 92", "wait"); // the first card (18 s)
        assertTrue(SpatialAudioEngine.isAudioPlaying);
        run("click 324 316");
        assertTrue(SpatialAudioEngine.isAudioPaused);
        run("click 324 316", "wait");
        assertTrue(SpatialAudioEngine.isAudioPlaying);
        run("click 349 316", "tick"); // next
        assertEquals(cards.get(1).title, persistentTitle);
        // Lyrics arrive after the step to the next track, so this polls for up to 10 seconds. The
        // screen's field is then compared by equality with the overlay's list.
        assertTrue(until(10, () -> JukeboxHudOverlay.currentLyrics != null));
        assertEquals(JukeboxHudOverlay.currentLyrics, shown("lyricsCues")); // the Letras tab's lines
        run("click 299 316", "tick"); // previous
        assertEquals(cards.get(0).title, persistentTitle);
        boolean autoplay = SpatialAudioEngine.isAutoplayEnabled;
        run("click 371 315");
        assertEquals(!autoplay, SpatialAudioEngine.isAutoplayEnabled);
        run("wait", "click 381 334"); // 75 % along the seek bar
        assertEquals(13537, SpatialAudioEngine.currentTrackPlaybackMs, 100);
        // Half the bar gives 0.5 on both the screen and the engine. The later click 10 pixels to
        // the left gives 0.25, so each pixel there is worth 0.025 of volume.
        run("click 583 323"); // half the volume bar
        assertEquals(0.5f, YouTubeSpotifyJukeboxScreen.persistentVolume, 0.01f);
        assertEquals(0.5f, SpatialAudioEngine.masterVolume, 0.01f);

        run("place Steve 2 64 0", "use Steve 2 64 0", "tick 5", "click 123 92", "wait");
        CustomJukeboxBlockEntity jukebox = (CustomJukeboxBlockEntity) host().server.method_30002().method_8321(pos(2, 64, 0));
        assertTrue(jukebox.isPlaying());
        // The same seek point now moves the block's playback, checked with 300 ms of slack instead
        // of the personal clock's 100 ms.
        run("click 381 334", "tick");
        assertEquals(13537, jukebox.getCurrentPositionMs(), 300);
        run("click 573 323", "tick");
        assertEquals(0.25f, jukebox.getVolume(), 0.01f);
        run("wait", "click 324 316", "tick");
        assertFalse(jukebox.isPlaying());
    }
}
