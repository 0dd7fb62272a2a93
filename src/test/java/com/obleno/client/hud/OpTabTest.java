/*
 * Checks what the local op's client does with block, admin and radio payloads, and what the OP tab
 * of the jukebox screen sends. Alex is a second, non-local player. Payloads sent to him appear in
 * captured output as lines beginning "[payload -> Alex]", and his own actions are injected with
 * sendAs. The tests run in order and share the playing track and the admin state.
 */
package com.obleno.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obleno.audio.SpatialAudioEngine;
import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen;
import com.obleno.client.gui.hud.JukeboxHudOverlay;
import com.obleno.network.payloads.PacketAdminBroadcast;
import com.obleno.network.payloads.PacketAdminConfig;
import com.obleno.network.payloads.PacketRadioAction;
import com.obleno.network.payloads.PacketSubmitTrack;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Steve (op) plays on this client; Alex's game is elsewhere, so what reaches him is printed. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OpTabTest extends ClientTest {
    static final class_2338 POS = pos(3, 64, 0);
    static class_3222 steve, alex;

    @BeforeAll
    static void players() throws Exception {
        steve = join("Steve", true);
        alex = join("Alex", false);
    }

    @Test
    @Order(1)
    void receiversApplyBlockStateAdminSettingsAndRadio() throws Exception {
        // Alex owns the block and submits the track as if from his own game, and the local client
        // receives it as a listener.
        host().place(alex, POS);
        sendAs(alex, new PacketSubmitTrack(QUERY, "Tu Falta De Querer", "Mon Laferte", ART, 18000, false, POS, false));
        until(() -> SpatialAudioEngine.isAudioPlaying && JukeboxHudOverlay.currentLyrics != null);
        assertEquals(POS, JukeboxHudOverlay.currentEmitterPos);
        assertEquals("Alex", JukeboxHudOverlay.currentEmitterOwner);
        assertEquals(POS, SpatialAudioEngine.lastPos);
        // The catalog track's lyrics hold 7 cues.
        assertEquals(7, JukeboxHudOverlay.currentLyrics.size());

        // Config types 8, 6 and 4 set the HUD style, the subtitle style and the global volume; the
        // single tick below applies them together with Alex's radio action.
        ClientPlayNetworking.send(new PacketAdminConfig(8, false, 4, ""));
        ClientPlayNetworking.send(new PacketAdminConfig(6, false, 9, ""));
        ClientPlayNetworking.send(new PacketAdminConfig(4, false, 30, ""));
        sendAs(alex, new PacketRadioAction(0, "", 0L));
        run("tick 1");
        assertEquals(4, JukeboxHudOverlay.hudStyle);
        assertEquals(9, JukeboxHudOverlay.subtitleStyle);
        assertEquals(30, YouTubeSpotifyJukeboxScreen.adminGlobalVolume);
        assertTrue(JukeboxHudOverlay.isDjRadioActive);
    }

    /** OP tab (x 598, y 30) at 640x360: rows at y 89, 114, 210, 234, 258, slider 288 (x 37-397), presets 307. */
    @Test
    @Order(2)
    void opTabActionsReachEveryPlayer() throws Exception {
        // J opens the screen, and after the results load the card at 123,92 is clicked before the
        // OP tab at 598,30 opens; the broadcast checked below carries that track's query and
        // title.
        run("key J", "wait 10", "click 123 92", "tick 2", "click 598 30", "tick 1");
        // All the clicks are captured as one batch, and each must send its own payload to Alex.
        String out = printed(() -> run("click 200 234", "click 200 89", "click 120 114", "click 300 114",
                "click 120 210", "click 300 210", "click 200 258", "click 217 288", "click 80 307", "click 350 307", "tick 2"));
        assertTrue(SpatialAudioEngine.useDirectStream);
        // The direct-stream switch sets the local engine flag and is announced to others along
        // with the admin's name.
        assertTrue(out.contains("useDirectStreaming=true, adminName=Steve"), out);
        // The slider click at x 217, midway along 37-397, is expected to give volume 50, and the
        // presets at x 80 and 350 give 40 and 100.
        for (String payload : new String[] {"PacketAdminBroadcast[query=" + QUERY + ", title=Tu Falta De Querer",
                "PacketAdminConfig[configType=5, booleanValue=true,", "PacketAdminConfig[configType=2, booleanValue=false,",
                "PacketAdminConfig[configType=7, booleanValue=false,", "PacketAdminConfig[configType=1, booleanValue=false,",
                "PacketAdminConfig[configType=3,", "PacketAdminConfig[configType=4, booleanValue=false, intValue=50,",
                "PacketAdminConfig[configType=4, booleanValue=false, intValue=40,", "PacketAdminConfig[configType=4, booleanValue=false, intValue=100,"}) {
            assertTrue(out.contains("[payload -> Alex] " + payload), payload);
        }
        // Closes the screen before the next test.
        run("key ESCAPE", "tick 5");
    }

    @Test
    @Order(3)
    void aBroadcastPlaysPersonallyFromItsStartForALateJoiner() throws Exception {
        // A broadcast from Steve with start epoch 0 plays in personal mode rather than from a
        // block.
        ClientPlayNetworking.send(new PacketAdminBroadcast(QUERY, "Tu Falta De Querer", "Mon Laferte", ART, 18000, false, "Steve", 0L));
        run("tick 1");
        assertTrue(JukeboxHudOverlay.isPersonalMode);
        assertEquals("Steve", JukeboxHudOverlay.currentAdminBroadcaster);
        assertTrue(SpatialAudioEngine.lastIsPersonal);
        // Three seconds pass before the client leaves and rejoins as Bob.
        host().waitForBackground(3, false);
        run("disconnect", "join Bob", "tick 1");
        assertTrue(JukeboxHudOverlay.isPersonalMode);
        // After the rejoin the position is counted from the broadcast's start rather than from the
        // rejoin, so it is at least 2500 ms, which leaves half a second of slack under the wait.
        assertTrue(SpatialAudioEngine.getContinuousPlaybackMs() >= 2500, "at " + SpatialAudioEngine.getContinuousPlaybackMs());
    }
}
