/*
 * Sends one block's settings: its position, a float range and five boolean flags. The encoder
 * writes the position through the block position codec, then the float, then the flags in
 * declaration order, and the decoder reads them back in that same order.
 */
package com.obleno.network.payloads;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PacketBlockConfig(
        class_2338 pos,
        float range,
        boolean showHud,
        boolean showSubtitles,
        boolean particles,
        boolean autoplay,
        boolean publicAccess
) implements class_8710 {
    public static final class_8710.class_9154<PacketBlockConfig> ID = new class_8710.class_9154<>(class_2960.method_60655("obleno", "block_config"));
    /**
     * The five boolean reads map to constructor arguments purely by position, so swapping two
     * writes (say showHud and particles) would silently swap those settings on the receiving side
     * without any decode error.
     */
    public static final class_9139<class_9129, PacketBlockConfig> CODEC = class_9139.method_56438(
            (value, buf) -> {
                class_2338.field_48404.encode(buf, value.pos());
                buf.method_52941(value.range());
                buf.method_52964(value.showHud());
                buf.method_52964(value.showSubtitles());
                buf.method_52964(value.particles());
                buf.method_52964(value.autoplay());
                buf.method_52964(value.publicAccess());
            },
            buf -> new PacketBlockConfig(
                    class_2338.field_48404.decode(buf),
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean()
            )
    );

    /**
     * Returns the shared ID so this payload is matched to the codec registered for
     * "obleno:block_config".
     */
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
