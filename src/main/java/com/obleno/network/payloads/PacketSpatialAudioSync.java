/*
 * Carries spatial audio settings for the block at pos: a maximum distance, a rolloff factor and a
 * directional panning flag. They are encoded by a four-field composite codec in component order.
 */
package com.obleno.network.payloads;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record PacketSpatialAudioSync(
        class_2338 pos,
        float maxDistance,
        float rolloffFactor,
        boolean directionalPanning
) implements class_8710 {
    public static final class_8710.class_9154<PacketSpatialAudioSync> ID = new class_8710.class_9154<>(class_2960.method_60655("obleno", "spatial_audio_sync"));
    /**
     * The four-field variant feeds the decoded position, two floats and a boolean to the
     * constructor in this order, so the pairs must follow the record components.
     */
    public static final class_9139<class_9129, PacketSpatialAudioSync> CODEC = class_9139.method_56905(
            class_2338.field_48404, PacketSpatialAudioSync::pos,
            class_9135.field_48552, PacketSpatialAudioSync::maxDistance,
            class_9135.field_48552, PacketSpatialAudioSync::rolloffFactor,
            class_9135.field_48547, PacketSpatialAudioSync::directionalPanning,
            PacketSpatialAudioSync::new
    );

    /**
     * Returns the shared ID for "obleno:spatial_audio_sync".
     */
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
