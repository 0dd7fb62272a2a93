/*
 * Checks the client's start-up registrations, opening the personal screen with J, the GUI lock an
 * op sets from the OP tab, the number of tabs per op level, and the screen's close animation and
 * reopening. Both players join once for the whole class, so the tests share one game. A screen, an
 * op level or a lock left by one test is what the next one finds, which is why tests close open
 * screens, reset Steve's op level and unlock before they end.
 */
package com.obleno.client.screen;

import static com.obleno.client.gui.YouTubeSpotifyJukeboxScreen.persistentPlaylistUrl;
import static com.obleno.client.gui.YouTubeSpotifyJukeboxScreen.persistentSearchResults;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obleno.ObleNoMod;
import com.obleno.client.ObleNoClient;
import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen;
import com.obleno.client.gui.hud.JukeboxHudOverlay;
import com.obleno.network.payloads.PacketAdminConfig;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1921;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 14 to 16 (client start, J, the screen), the GUI lock and the tabs per op level. */
class JukeboxScreenTest extends ScreenTest {
    @BeforeAll
    static void players() throws Exception {
        join("Steve", true);
        join("Alex", false);
    }

    @Test
    void clientStartJoinsLayerKeyHudAndReceivers() throws Exception {
        assertSame(class_1921.method_23581(), BlockRenderLayerMap.INSTANCE.getBlockLayer(ObleNoMod.JUKEBOX_BLOCK));
        assertTrue(KeyBindingHelper.registered().contains(ObleNoClient.openPersonalGuiKey));
        assertNotNull(JukeboxHudOverlay.INSTANCE);
        // The int 3 of this config payload reaches the client's overlay as its HUD style after one
        // tick, which shows the client-side receiver is registered.
        ServerPlayNetworking.send(host().player("Steve"), new PacketAdminConfig(8, false, 3, ""));
        run("tick");
        assertEquals(3, JukeboxHudOverlay.hudStyle);
    }

    @Test
    void jOpensThePersonalScreen() throws Exception {
        // J only opens the screen when none is open, so a screen left by an earlier test is closed
        // first.
        if (screen() != null) run("key ESCAPE", "tick 5");
        String log = printed(() -> run("key J", "tick"));
        assertInstanceOf(YouTubeSpotifyJukeboxScreen.class, screen());
        assertTrue(log.contains("modo: Personal"), log);
    }

    @Test
    void lockedGuiAnswersANonOpWithAMessageAndStillOpensForAnOp() throws Exception {
        openWithJ();
        // 598 30 is the fifth tab for an op (415 + 41 * 4 + 19), the OP tab.
        run("click 598 30", "tick 3");
        String sent = printed(() -> run("click 100 114", "tick")); // OP tab: "GUI: Abierta"
        assertTrue(sent.contains("[payload -> Alex] PacketAdminConfig[configType=5, booleanValue=true"), sent);
        run("place Steve 4 64 0", "switch Alex");
        String told = printed(() -> run("key J", "tick 2", "use Alex 4 64 0", "tick 2"));
        assertNull(screen());
        // Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one
        // counts the messages: one for the J key and one for using the block.
        assertEquals(2, told.split("\\[action bar -> Alex] §c\\[ObleNo] El acceso", -1).length - 1, told);
        run("switch Steve", "key J", "tick 5");
        assertInstanceOf(YouTubeSpotifyJukeboxScreen.class, screen());
        // Unlocking here keeps the lock from reaching the class's other tests.
        run("click 100 114", "tick"); // the screen reopened on the OP tab: unlock
        assertFalse(JukeboxHudOverlay.isGuiLockedForNonOps);
    }

    @Test
    void opsGetFiveTabsAndOthersFour() throws Exception {
        for (boolean op : new boolean[] {true, false}) {
            run((op ? "op" : "deop") + " Steve");
            openWithJ();
            // Tabs are 41 pixels apart and end at 621, so an op's five tabs start at 415 and a
            // non-op's four at 457, and each click lands 19 pixels into a tab. For a non-op the
            // fifth click lands at 640, past the last tab, so persistentTab stays at 3.
            int tabX = 621 - (op ? 206 : 164);
            for (int i = 0; i < 5; i++) {
                run("click " + (tabX + 41 * i + 19) + " 30");
                assertEquals(Math.min(i, op ? 4 : 3), YouTubeSpotifyJukeboxScreen.persistentTab);
            }
        }
        run("op Steve");
    }

    @Test
    void screenOpensWithPopularTracksClosesAnimatedAndReopensAsLeft() throws Exception {
        run("op Steve");
        openWithJ();
        run("wait");
        assertTrue(persistentSearchResults.size() <= 6);
        assertTrue(persistentSearchResults.stream().anyMatch(c -> c.title.equals("Tu Falta De Querer")));
        // Esc starts the exit animation, so the screen is still set after one tick and gone after
        // three more.
        run("click 475 30", "key ESCAPE", "tick"); // Lista tab, then Esc: the exit animation runs
        assertNotNull(screen());
        run("tick 3");
        assertNull(screen());
        String url = "https://www.youtube.com/playlist?list=PLsH0rTs3tK1t3Th30ryAbCdEfGhIj2kLm";
        String log = printed(() -> {
            run("key J", "tick 5");
            type(url);
            run("key ENTER");
        });
        // The screen reopened on the Lista tab it was closed on, so the URL typed straight after J
        // lands in that tab's field.
        assertEquals(1, YouTubeSpotifyJukeboxScreen.persistentTab);
        assertEquals(url, persistentPlaylistUrl); // typed into the Lista tab's field
        assertFalse(log.contains("Top Global Music Hits"), log);
        run("wait");
    }
}
