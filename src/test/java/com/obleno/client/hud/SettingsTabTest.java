/*
 * Drives the Settings tab of the jukebox screen with three players: Steve as a non-op owner, Alex
 * as an op and Bob as a non-op stranger. Block switches are checked on the block entity once the
 * server has applied them. Style pickers are checked on the overlay's static style fields and on
 * the payloads printed for Bob. The tests run in order and share the open screens, the block
 * settings and the local player.
 */
package com.obleno.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obleno.client.gui.hud.JukeboxHudOverlay;
import com.obleno.network.payloads.PacketBlockConfig;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Settings tab at 640x360: tab x 599 (non-op) or 557 (op), y 30. Block: range slider y 85-99, x 37-397;
 * presets x 70 + 73i, y 107; switch rows y 150/172/194/216 at x 125 and 309. Personal: style buttons
 * 125/309, 99. Picker rows: 26 px from y 72.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsTabTest extends ClientTest {
    static final class_2338 POS = pos(2, 64, 0);
    static class_3222 steve, alex;

    @BeforeAll
    static void stevesTrackPlaysOnHisJukebox() throws Exception {
        steve = join("Steve", false);
        alex = join("Alex", true);
        join("Bob", false);
        host().place(steve, POS);
        // Steve uses his own block to open its screen before the track starts, and then the
        // Settings tab opens at the non-op x 599.
        run("use Steve 2 64 0", "tick 2");
        playAt(POS);
        run("click 599 30", "tick 1");
    }

    static int row(int i) {
        // Gives the middle of picker row i: row 0 spans 72-98 and is clicked at 84, row 3 at 162
        // and row 7 at 266.
        return 72 + 26 * i + 12;
    }

    @Test
    @Order(1)
    void theOwnersSwitchesReachTheBlockAndComeBackFromIt() throws Exception {
        // x 362 is preset 4 (70 + 73 × 4), which sets range 32; the right switch of row 216 turns
        // public access off.
        run("click 309 216", "tick 2", "click 362 107", "tick 2");
        assertFalse(jukebox(POS).isPublicAccess());
        assertEquals(32f, jukebox(POS).getRange());
        // Pressing and releasing at x 217, the slider's midpoint, sets range 17; the left switch
        // of row 194 turns particles off.
        run("down 217 90", "up 217 90", "click 125 194", "tick 2");
        assertEquals(17f, jukebox(POS).getRange());
        assertFalse(jukebox(POS).isParticlesEnabled());

        // Alex, an op on his own game, turns particles back on and autoplay off; the sync brings it here
        sendAs(alex, new PacketBlockConfig(POS, 17f, true, true, true, false, false));
        // The screen is reopened so that it shows the synced values; the left switch of row 172
        // then turns off subtitles for listeners without undoing Alex's changes.
        run("key ESCAPE", "tick 5", "use Steve 2 64 0", "tick 2", "click 125 172", "tick 2");
        assertFalse(jukebox(POS).isShowSubtitlesToListeners());
        assertTrue(jukebox(POS).isParticlesEnabled());
        assertFalse(jukebox(POS).isAutoplayEnabled());
        // Public access stays off, so the block is private for the next test.
        assertFalse(jukebox(POS).isPublicAccess());
    }

    @Test
    @Order(2)
    void onlyTheOwnerOrAnOpChangesAPrivateBlock() throws Exception {
        run("switch Bob", "use Bob 2 64 0", "tick 2");
        String out = printed(() -> run("click 70 107", "click 309 216", "click 125 150", "tick 2"));
        assertEquals(17f, jukebox(POS).getRange());
        assertFalse(jukebox(POS).isPublicAccess());
        // Bob is neither owner nor op, so his preset and switch clicks change nothing and no state
        // sync is printed.
        assertFalse(out.contains("PacketSyncState"), out);

        // Alex, as an op, gets the Settings tab at x 557 and can turn off the HUD for listeners.
        run("switch Alex", "use Alex 2 64 0", "tick 2", "click 557 30", "click 125 150", "tick 2");
        assertFalse(jukebox(POS).isShowHudToListeners());
    }

    @Test
    @Order(3)
    void thePickersRowsChooseTheStyleAndAnOpSendsIt() throws Exception {
        run("switch Bob", "key J", "tick 2", "click 599 30");
        // The button at 125,99 opens the subtitle style picker, and row 3 chooses style 3.
        String mine = printed(() -> run("click 125 99", "tick 1", "click 150 " + row(3), "tick 2"));
        assertEquals(3, JukeboxHudOverlay.subtitleStyle);
        // A non-op's choice stays local, so no subtitle style config of type 6 is sent.
        assertFalse(mine.contains("configType=6"), mine);

        run("key ESCAPE", "key ESCAPE", "tick 5", "switch Alex", "key J", "tick 2", "click 557 30");
        // The op's button at 309,99 opens the HUD style picker; row 7 picks style 7, which is sent
        // to Bob as config type 8.
        String sent = printed(() -> run("click 309 99", "tick 1", "click 150 " + row(7), "tick 2"));
        assertEquals(7, JukeboxHudOverlay.hudStyle);
        assertTrue(sent.contains("[payload -> Bob] PacketAdminConfig[configType=8, booleanValue=false, intValue=7,"), sent);

        // scrolled to the end of the 14 subtitle styles, a row still gives the style drawn on it
        run("key ESCAPE", "click 125 99", "scroll 150 200 -1", "scroll 150 200 -1", "scroll 150 200 -1",
                "scroll 150 200 -1", "scroll 150 200 -1", "scroll 150 200 -1", "tick 1");
        // After six scroll steps the list is at its end; y 286 falls in visible row 8, since (286
        // - 72) / 26 = 8.2, and with five rows scrolled off that row is style 13.
        String scrolled = printed(() -> run("click 150 286", "tick 2"));
        assertEquals(13, JukeboxHudOverlay.subtitleStyle);
        assertTrue(scrolled.contains("[payload -> Bob] PacketAdminConfig[configType=6, booleanValue=false, intValue=13,"), scrolled);
        // y 100 falls in visible row 1, which with the same five rows scrolled off is style 6.
        run("click 150 100", "tick 1");
        assertEquals(6, JukeboxHudOverlay.subtitleStyle);
    }
}
