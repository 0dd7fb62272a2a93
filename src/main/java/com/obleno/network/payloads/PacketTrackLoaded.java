/*
 * Reports whether a track loaded: its title, the player's name, a success flag and an error
 * message. The encoder sends a null title or errorMessage as "" and a null playerName as "Player",
 * so a decoded report never has null strings.
 */
package com.obleno.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PacketTrackLoaded(String title, String playerName, boolean success, String errorMessage) implements class_8710 {
    public static final class_8710.class_9154<PacketTrackLoaded> ID = new class_8710.class_9154<>(class_2960.method_60655("obleno", "track_loaded"));
    /**
     * Wire order equals component order: a string, a string, a boolean and a string, read back
     * positionally by the decoder.
     */
    public static final class_9139<class_9129, PacketTrackLoaded> CODEC = class_9139.method_56438(
            (value, buf) -> {
                buf.method_10814(value.title != null ? value.title : "");
                buf.method_10814(value.playerName != null ? value.playerName : "Player");
                buf.method_52964(value.success);
                buf.method_10814(value.errorMessage != null ? value.errorMessage : "");
            },
            buf -> new PacketTrackLoaded(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.readBoolean(),
                    buf.method_19772()
            )
    );

    /**
     * Returns the shared ID so the "obleno:track_loaded" codec is used.
     */
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
