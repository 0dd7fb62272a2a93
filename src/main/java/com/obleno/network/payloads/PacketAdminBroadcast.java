/*
 * Carries a track broadcast: a query, display metadata, a duration, a streaming flag, the admin's
 * name and a start time in epoch milliseconds. The encoder replaces null strings with "" (or
 * "Admin" for adminName), so a decoded instance never has null string fields.
 */
package com.obleno.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PacketAdminBroadcast(
        String query,
        String title,
        String artist,
        String albumArtUrl,
        long durationMs,
        boolean useDirectStreaming,
        String adminName,
        long startEpochMs
) implements class_8710 {
    public static final class_8710.class_9154<PacketAdminBroadcast> ID = new class_8710.class_9154<>(class_2960.method_60655("obleno", "admin_broadcast"));
    /**
     * Decoding is positional, so the writes here and the reads below must stay in the same order;
     * moving one write without its read shifts every later field.
     */
    public static final class_9139<class_9129, PacketAdminBroadcast> CODEC = class_9139.method_56438(
            (value, buf) -> {
                buf.method_10814(value.query != null ? value.query : "");
                buf.method_10814(value.title != null ? value.title : "");
                buf.method_10814(value.artist != null ? value.artist : "");
                buf.method_10814(value.albumArtUrl != null ? value.albumArtUrl : "");
                buf.method_10791(value.durationMs);
                buf.method_52964(value.useDirectStreaming);
                // A null adminName is sent as "Admin" rather than "", so a broadcast built with a
                // null name decodes with adminName equal to "Admin".
                buf.method_10814(value.adminName != null ? value.adminName : "Admin");
                buf.method_10791(value.startEpochMs);
            },
            buf -> new PacketAdminBroadcast(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_10792(),
                    buf.readBoolean(),
                    buf.method_19772(),
                    buf.method_10792()
            )
    );

    /**
     * Returns the shared ID, which is how the networking layer matches this payload to the codec
     * registered under "obleno:admin_broadcast".
     */
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
