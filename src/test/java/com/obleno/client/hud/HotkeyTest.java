/*
 * Drives the numpad and letter hotkeys while a track plays at Steve's block, with Alex connected
 * so that payloads sent to another player show up in captured output. Each press is a typed key
 * line plus two ticks. Its effect is read from the block entity, from the overlay's static flags
 * or from the printed payloads, and its toast is read from the newest active toast and from the
 * drawn frame. The three tests run in order and share the block, the players and the toggled
 * flags.
 */
package com.obleno.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen;
import com.obleno.client.gui.hud.JukeboxHudOverlay;
import com.obleno.client.keybind.JukeboxKeybindings;
import com.obleno.network.payloads.PacketAdminConfig;
import com.obleno.network.payloads.PacketControlAction;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HotkeyTest extends ClientTest {
    /** The block Steve stands in: the hotkeys' control packets go to the player's block position. */
    static final class_2338 POS = pos(0, 64, 0);
    static class_3222 steve, alex;

    @BeforeAll
    static void aTrackPlaysWhereSteveStands() throws Exception {
        steve = join("Steve", true);
        alex = join("Alex", false);
        host().place(steve, POS);
        playAt(POS);
    }

    /** A key pressed with no screen open; its toast (translated title and text) is drawn at the top right. */
    static String press(String key, String toast) throws Exception {
        // The press is captured so that callers can look for the payloads it sent.
        String out = printed(() -> run("key " + key, "tick 2"));
        // Only the newest toast is checked, so toasts from earlier presses that are still on
        // screen do not matter.
        JukeboxKeybindings.JukeboxToast last = JukeboxKeybindings.activeToasts.get(JukeboxKeybindings.activeToasts.size() - 1);
        assertEquals(toast, last.title().getString() + ": " + last.message().getString());
        // Above 0.9 means the toast box fills the strip from GUI 500 to 620 and from 18 to 32.
        assertTrue(covered(frame(), 500, 18, 620, 32) > 0.9, "toast of " + key);
        return out;
    }

    @Test
    @Order(1)
    void eachHotkeyActsWithItsToast() throws Exception {
        press("KP_2", "Jukebox: Volume: 50%");
        assertEquals(0.5f, jukebox(POS).getVolume());
        press("KP_8", "Jukebox: Volume: 100%");
        assertEquals(1.0f, jukebox(POS).getVolume());
        // Control action 1 goes straight to the server before KP_5, and KP_5 is then expected to
        // report Play and leave the block playing.
        ClientPlayNetworking.send(new PacketControlAction(1, 0f, POS));
        run("tick 2");
        press("KP_5", "Jukebox: Play");
        assertTrue(jukebox(POS).isPlaying());
        press("KP_6", "Jukebox: Skipping track");
        press("KP_4", "Jukebox: Skipping track");
        // KP_0 and L are each pressed twice, so the HUD and the subtitles end up visible again for
        // the later tests.
        press("KP_0", "Jukebox Pro: HUD Flotante: DESACTIVADO");
        press("KP_0", "Jukebox Pro: HUD Flotante: ACTIVADO");
        press("L", "Jukebox Pro: Subtítulos In-Game: DESACTIVADOS");
        press("L", "Jukebox Pro: Subtítulos In-Game: ACTIVADOS");
        String radio = press("R", "Jukebox: Radio DJ requested");
        // The radio request must reach Alex, the non-local player, as a radio action of type 2.
        assertTrue(radio.contains("[payload -> Alex] PacketRadioAction[radioAction=2"), radio);
        assertTrue(JukeboxHudOverlay.isDjRadioActive);
    }

    @Test
    @Order(2)
    void jOpensThePersonalScreenOncePerPressThroughTheLock() throws Exception {
        // The local op sends config type 5 with true; after the switch Alex is the local player,
        // and his J press is refused with an action-bar message.
        ClientPlayNetworking.send(new PacketAdminConfig(5, true, 0, ""));
        run("tick 2", "switch Alex");
        String locked = printed(() -> run("key J", "tick 2"));
        assertNull(host().client.field_1755);
        assertTrue(locked.contains("[action bar -> Alex] §c[ObleNo] El acceso al reproductor"), locked);

        // Steve clears the lock as if from his own game, since the local player is now Alex.
        sendAs(steve, new PacketAdminConfig(5, false, 0, ""));
        String opened = printed(() -> run("key J", "tick 2", "key ESCAPE", "tick 5", "key J", "tick 2"));
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // exact number of log lines: one for each J press, two in all.
        assertEquals(2, opened.split("Abierta interfaz en modo: Personal", -1).length - 1, opened);
        assertInstanceOf(YouTubeSpotifyJukeboxScreen.class, host().client.field_1755);
        // Closing the screen and switching back leaves Steve as the local player for the next
        // test.
        run("key ESCAPE", "tick 5", "switch Steve");
    }

    @Test
    @Order(3)
    void onePressIsOneAction() throws Exception {
        boolean hud = JukeboxHudOverlay.visible, subs = JukeboxHudOverlay.showInGameSubtitles;
        // All three keys are typed before any tick, so each must still act exactly once when they
        // are handled together.
        String out = printed(() -> run("key KP_0", "key L", "key R", "tick 2"));
        assertEquals(!hud, JukeboxHudOverlay.visible);
        assertEquals(!subs, JukeboxHudOverlay.showInGameSubtitles);
        assertEquals(1, out.split("\\[payload -> Alex\\] PacketRadioAction", -1).length - 1, out);
    }
}
