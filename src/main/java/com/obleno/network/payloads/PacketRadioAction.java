/*
 * Carries a DJ radio command: radioAction holds one of the ACTION_ constants, with a track URL and
 * a millisecond timestamp. It is encoded by a three-field composite codec in component order and
 * can be sent in either direction.
 */
package com.obleno.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record PacketRadioAction(int radioAction, String trackUrl, long timestampMs) implements class_8710 {
    public static final class_8710.class_9154<PacketRadioAction> ID = new class_8710.class_9154<>(class_2960.method_60655("obleno", "radio_action"));
    
    // RadioAction Constants
    public static final int ACTION_CLAIM_DJ = 0;
    public static final int ACTION_RELEASE_DJ = 1;
    public static final int ACTION_BROADCAST_TRACK = 2;
    public static final int ACTION_SYNC_TIMESTAMP = 3;

    /**
     * The decoded int, string and long are passed to the canonical constructor positionally, so
     * reordering the record components requires reordering these pairs.
     */
    public static final class_9139<class_9129, PacketRadioAction> CODEC = class_9139.method_56436(
            class_9135.field_48550, PacketRadioAction::radioAction,
            class_9135.field_48554, PacketRadioAction::trackUrl,
            class_9135.field_48551, PacketRadioAction::timestampMs,
            PacketRadioAction::new
    );

    /**
     * Returns the shared ID used to look up the "obleno:radio_action" codec.
     */
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
