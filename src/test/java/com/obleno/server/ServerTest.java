package com.obleno.server;

import com.obleno.GameTest;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/** Typed lines, payloads sent from a player's screen, and what the host printed meanwhile. */
abstract class ServerTest extends GameTest {
    /** The payload as the player's screen sends it, then one tick for the server to handle it. */
    static void send(class_3222 player, class_8710 payload) throws Exception {
        host().switchTo(player);
        ClientPlayNetworking.send(payload);
        host().tick();
    }

    static int count(String out, String part) {
        return out.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    static class_2680 state(class_2338 pos) throws Exception {
        return host().server.method_30002().method_8320(pos);
    }
}
