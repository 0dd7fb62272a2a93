/*
 * Carries a track request: a search query, display metadata, a duration, a Spotify flag, a target
 * block position and a personal-GUI flag. The encoder sends null strings as "" and a null pos as
 * the world origin, so a decoded request never has null fields.
 */
package com.obleno.network.payloads;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PacketSubmitTrack(
        String query,
        String title,
        String artist,
        String albumArtUrl,
        long durationMs,
        boolean isSpotify,
        class_2338 pos,
        boolean isPersonalGui
) implements class_8710 {
    public static final class_8710.class_9154<PacketSubmitTrack> ID = new class_8710.class_9154<>(class_2960.method_60655("obleno", "submit_track"));
    /**
     * The reads below consume four strings, a long, a boolean, a position and a boolean, mirroring
     * the write order exactly.
     */
    public static final class_9139<class_9129, PacketSubmitTrack> CODEC = class_9139.method_56438(
            (value, buf) -> {
                buf.method_10814(value.query() != null ? value.query() : "");
                buf.method_10814(value.title() != null ? value.title() : "");
                buf.method_10814(value.artist() != null ? value.artist() : "");
                buf.method_10814(value.albumArtUrl() != null ? value.albumArtUrl() : "");
                buf.method_10791(value.durationMs());
                buf.method_52964(value.isSpotify());
                // A null pos is sent as the origin, so a request built with a null pos decodes
                // with pos at 0, 0, 0 and looks the same as one aimed at a real block there.
                buf.method_10807(value.pos() != null ? value.pos() : class_2338.field_10980);
                buf.method_52964(value.isPersonalGui());
            },
            buf -> new PacketSubmitTrack(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_10792(),
                    buf.readBoolean(),
                    buf.method_10811(),
                    buf.readBoolean()
            )
    );

    /**
     * Returns the shared ID so the "obleno:submit_track" codec is used.
     */
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
