package com.obleno.client.hud;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obleno.GameTest;
import com.obleno.audio.SpatialAudioEngine;
import com.obleno.client.gui.hud.JukeboxHudOverlay;
import com.obleno.network.payloads.PacketSubmitTrack;
import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/** Typed lines, payloads sent by players, and what the client drew or the host printed meanwhile. */
abstract class ClientTest extends GameTest {
    static final String QUERY = "https://www.youtube.com/watch?v=1F_4A0v8Y10";
    static final String ART = "https://i.ytimg.com/vi/1F_4A0v8Y10/hqdefault.jpg";

    /** The payload as that player's own game sends it (the local client stays), handled at the next tick. */
    static void sendAs(class_3222 player, class_8710 payload) throws Exception {
        ServerPlayNetworking.receive(player, PayloadTypeRegistry.playC2S().roundTrip(payload));
        host().tick();
    }

    /** The local player submits the catalog's 18 s track to the jukebox at pos, as a card does, and it plays. */
    static void playAt(class_2338 pos) throws Exception {
        ClientPlayNetworking.send(new PacketSubmitTrack(QUERY, "Tu Falta De Querer", "Mon Laferte", ART, 18000, false, pos, false));
        until(() -> SpatialAudioEngine.isAudioPlaying && pos.equals(JukeboxHudOverlay.currentEmitterPos));
    }

    /** Ticks in real time until the condition holds (20 s at most). */
    static void until(BooleanSupplier condition) throws Exception {
        assertTrue(until(20, condition), "timed out");
    }

    static BufferedImage frame() throws Exception {
        return host().client.renderFrame(1.0f);
    }

    /** Share of a GUI rectangle's pixels not showing the bare world (GUI x 630, where nothing is drawn without a screen). */
    static double covered(BufferedImage frame, int x1, int y1, int x2, int y2) {
        int all = 0, drawn = 0;
        for (int y = y1 * 2; y < y2 * 2; y += 2) {
            for (int x = x1 * 2; x < x2 * 2; x += 2) {
                all++;
                if (frame.getRGB(x, y) != frame.getRGB(1260, y)) drawn++;
            }
        }
        return (double) drawn / all;
    }
}
