/*
 * Carries the full state of a player block: its position, track metadata and stream URL, duration
 * and current position, play state, volume, a DJ-radio flag, the block settings, and the owner's
 * name and UUID as text. The encoder writes all 18 fields in component order, mixing shared field
 * codecs with direct buffer calls. Both kinds of call write to the same buffer in sequence, so the
 * decoder has to read each field the same way and in the same order.
 */
package com.obleno.network.payloads;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record PacketSyncState(
        class_2338 pos,
        String title,
        String artist,
        String albumArtUrl,
        String streamUrl,
        long durationMs,
        long currentPositionMs,
        boolean isPlaying,
        float volume,
        boolean isDjRadio,
        float range,
        boolean showHud,
        boolean showSubtitles,
        boolean particles,
        boolean autoplay,
        boolean publicAccess,
        String ownerName,
        String ownerUuid
) implements class_8710 {
    public static final class_8710.class_9154<PacketSyncState> ID = new class_8710.class_9154<>(class_2960.method_60655("obleno", "sync_state"));
    public static final class_9139<class_9129, PacketSyncState> CODEC = class_9139.method_56438(
            (value, buf) -> {
                // The first ten fields go through the shared field codecs, one call per component,
                // and each is read back below with the codec of the matching type.
                class_2338.field_48404.encode(buf, value.pos());
                class_9135.field_48554.encode(buf, value.title());
                class_9135.field_48554.encode(buf, value.artist());
                class_9135.field_48554.encode(buf, value.albumArtUrl());
                class_9135.field_48554.encode(buf, value.streamUrl());
                class_9135.field_48551.encode(buf, value.durationMs());
                class_9135.field_48551.encode(buf, value.currentPositionMs());
                class_9135.field_48547.encode(buf, value.isPlaying());
                class_9135.field_48552.encode(buf, value.volume());
                class_9135.field_48547.encode(buf, value.isDjRadio());
                // From range onward the layout matches the block config payload: a float range
                // followed by showHud, showSubtitles, particles, autoplay and publicAccess in the
                // same order.
                buf.method_52941(value.range());
                buf.method_52964(value.showHud());
                buf.method_52964(value.showSubtitles());
                buf.method_52964(value.particles());
                buf.method_52964(value.autoplay());
                buf.method_52964(value.publicAccess());
                // A missing owner is sent as two empty strings; the UUID travels as plain text and
                // is not parsed here.
                buf.method_10814(value.ownerName() != null ? value.ownerName() : "");
                buf.method_10814(value.ownerUuid() != null ? value.ownerUuid() : "");
            },
            buf -> new PacketSyncState(
                    class_2338.field_48404.decode(buf),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48554.decode(buf),
                    class_9135.field_48551.decode(buf),
                    class_9135.field_48551.decode(buf),
                    class_9135.field_48547.decode(buf),
                    class_9135.field_48552.decode(buf),
                    class_9135.field_48547.decode(buf),
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.method_19772(),
                    buf.method_19772()
            )
    );

    /**
     * Returns the shared ID so the "obleno:sync_state" codec handles this payload.
     */
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
