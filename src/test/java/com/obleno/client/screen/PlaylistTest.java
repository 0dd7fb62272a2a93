package com.obleno.client.screen;

import static com.obleno.client.gui.YouTubeSpotifyJukeboxScreen.persistentPlaylistTracks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obleno.audio.SpatialAudioEngine;
import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen;
import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen.SearchCard;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** Job 19: the Lista tab. */
class PlaylistTest extends ScreenTest {
    @Test
    void playlistUrlLoadsRowsTheWheelScrollsARowPlaysAndShuffleMixes() throws Exception {
        join("Steve", true);
        openWithJ();
        run("wait", "click 475 30", "click 200 88");
        type("https://www.youtube.com/playlist?list=PLl0ngR0t4t10nS1xtyTr4cksAbCdEfGh");
        run("key ENTER", "wait");
        int tracks = persistentPlaylistTracks.size();
        assertEquals(50, tracks); // of the playlist's 60

        // The list shows 8 rows; the wheel stops where the last track fills the bottom row.
        for (int i = 0; i < 60; i++) run("scroll 300 200 -1");
        run("tick");
        assertEquals(Math.max(0, tracks - 8), YouTubeSpotifyJukeboxScreen.playlistScrollOffset);
        for (int i = 0; i < 60; i++) run("scroll 300 200 1");
        assertEquals(0, YouTubeSpotifyJukeboxScreen.playlistScrollOffset);

        run("click 300 172", "wait"); // the third row
        assertEquals(2, YouTubeSpotifyJukeboxScreen.currentPlaylistIndex);
        assertEquals(persistentPlaylistTracks.get(2).title, YouTubeSpotifyJukeboxScreen.persistentTitle);
        assertTrue(SpatialAudioEngine.isAudioPlaying);

        run("click 324 316"); // pause, so the rows hold still
        int[] rows = pixels(37, 122, 593, 282);
        run("click 277 315");
        assertFalse(Arrays.equals(rows, pixels(37, 122, 593, 282)), "rows not mixed");

        run("click 300 192"); // the fourth row of the mixed list
        SearchCard fourth = YouTubeSpotifyJukeboxScreen.persistentSelectedCard;
        run("click 300 172", "wait", "click 440 334"); // the third row, sought to its end: autoplay
        assertTrue(until(10, () -> YouTubeSpotifyJukeboxScreen.persistentSelectedCard == fourth), "autoplay left the mixed order");
        assertSame(fourth, shown("selectedTrackCard")); // and the open screen shows it
        // An op's broadcast on the OP tab sends the list's next tracks to every player
        String log = printed(() -> run("click 598 30", "click 200 89", "click 475 30", "click 349 316", "tick"));
        assertTrue(log.contains("[AUTOPLAY GLOBAL]"), log);
    }
}
