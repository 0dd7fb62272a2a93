package com.obleno.server;

import com.obleno.GameTest;
import com.obleno.block.entity.CustomJukeboxBlockEntity;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/** Typed lines, payloads sent from a player's screen, and what the host printed meanwhile. */
abstract class ServerTest extends GameTest {
    interface Step { void run() throws Exception; }

    static void run(String... lines) throws Exception {
        for (String line : lines) host().run(line);
    }

    /** The payload as the player's screen sends it, then one tick for the server to handle it. */
    static void send(class_3222 player, class_8710 payload) throws Exception {
        host().switchTo(player);
        ClientPlayNetworking.send(payload);
        host().tick();
    }

    /** Chat, action bar, payloads to non-local players and log lines printed during the step. */
    static String printed(Step step) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(buf, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        System.setErr(capture);
        try {
            step.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        out.print(buf.toString(StandardCharsets.UTF_8));
        return buf.toString(StandardCharsets.UTF_8);
    }

    static int count(String out, String part) {
        return out.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    static CustomJukeboxBlockEntity jukebox(class_2338 pos) throws Exception {
        return (CustomJukeboxBlockEntity) host().server.method_30002().method_8321(pos);
    }

    static class_2680 state(class_2338 pos) throws Exception {
        return host().server.method_30002().method_8320(pos);
    }
}
