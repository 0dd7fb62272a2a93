/*
 * Searches from the header field of one personal screen opened for the whole class, then plays a
 * found card for Steve and at a jukebox block. It checks the results, the status text, the printed
 * log, the drawn toast and the overlay's mode. The tests share the screen and its last results, so
 * each one starts by retyping the field.
 */
package com.obleno.client.screen;

import static com.obleno.client.gui.YouTubeSpotifyJukeboxScreen.persistentSearchResults;
import static com.obleno.client.gui.YouTubeSpotifyJukeboxScreen.persistentSearchStatusText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obleno.block.entity.CustomJukeboxBlockEntity;
import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen.SearchCard;
import com.obleno.client.gui.hud.JukeboxHudOverlay;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 17 and 18: search from the header field, and a card played for the player or at a block. */
class SearchTest extends ScreenTest {
    @BeforeAll
    static void open() throws Exception {
        join("Steve", true);
        openWithJ();
        run("wait");
    }

    static List<String> titles() {
        return persistentSearchResults.stream().map(c -> c.title).toList();
    }

    @Test
    void typedSearchGivesUpToSixCardsAndSaysWhenNothingIsFound() throws Exception {
        // retype clears up to 80 characters with End and Backspace, which is enough for every
        // query typed here.
        retype("Lumen");
        run("key ENTER", "wait");
        assertEquals(List.of("Paper Lanterns"), titles());
        assertEquals("Resultados para: \"Lumen\"", persistentSearchStatusText);
        retype("music indie latin ambient");
        // The search button triggers the same search as Enter.
        run("click 394 30", "wait"); // the search button
        assertEquals(6, titles().size());
        retype("zzqx");
        run("key ENTER", "wait");
        assertEquals(List.of(), titles());
        assertTrue(persistentSearchStatusText.startsWith("No se encontraron resultados"), persistentSearchStatusText);
    }

    @Test
    void blankSearchDoesNothing() throws Exception {
        // Copies of the list and the status as the earlier test left them. A blank query must
        // leave both unchanged and print no query start.
        List<SearchCard> cards = List.copyOf(persistentSearchResults);
        String status = persistentSearchStatusText;
        retype("   ");
        String log = printed(() -> run("key ENTER", "click 394 30", "wait"));
        assertFalse(log.contains("Iniciando consulta"), log);
        assertEquals(cards, persistentSearchResults);
        assertEquals(status, persistentSearchStatusText);
    }

    @Test
    void aCardPlaysForThePlayerOrAtTheBlockWithAToastAndLyrics() throws Exception {
        retype("Lumen");
        run("key ENTER", "wait");
        // The toast area is read before the click, so the check after two ticks shows that a toast
        // was drawn over it.
        int[] toastArea = pixels(410, 14, 626, 36);
        String log = printed(() -> run("click 123 92", "tick 2"));
        assertFalse(Arrays.equals(toastArea, pixels(410, 14, 626, 36)), "no toast drawn");
        // The load message may be printed only once the track has loaded, so the log of the wait
        // is added to that of the click.
        log += printed(() -> run("wait"));
        assertTrue(log.contains("'Steve' ha cargado y está reproduciendo 'Paper Lanterns'"), log);
        assertTrue(JukeboxHudOverlay.isPersonalMode);
        assertNull(JukeboxHudOverlay.currentEmitterPos);
        assertFalse(JukeboxHudOverlay.currentLyrics.isEmpty());

        // Using the placed block opens the screen for that block, so the same first card now plays
        // there and the overlay leaves personal mode.
        run("place Steve 2 64 0", "use Steve 2 64 0", "tick 5", "click 123 92", "tick");
        CustomJukeboxBlockEntity jukebox = (CustomJukeboxBlockEntity) host().server.method_30002().method_8321(pos(2, 64, 0));
        assertEquals("Paper Lanterns", jukebox.getTitle());
        assertTrue(jukebox.isPlaying());
        assertEquals(pos(2, 64, 0), JukeboxHudOverlay.currentEmitterPos);
        assertFalse(JukeboxHudOverlay.isPersonalMode);
    }
}
