/*
 * Carries one playback control command for the block at pos. actionType holds one of the ACTION_
 * constants and value holds a float argument. The record is encoded by a composite of three field
 * codecs.
 */
package com.obleno.network.payloads;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record PacketControlAction(int actionType, float value, class_2338 pos) implements class_8710 {
    public static final class_8710.class_9154<PacketControlAction> ID = new class_8710.class_9154<>(class_2960.method_60655("obleno", "control_action"));
    
    // ActionType Constants
    public static final int ACTION_PLAY = 0;
    public static final int ACTION_PAUSE = 1;
    public static final int ACTION_STOP = 2;
    public static final int ACTION_SKIP_NEXT = 3;
    public static final int ACTION_SKIP_PREV = 4;
    public static final int ACTION_SET_VOLUME = 5;
    public static final int ACTION_SEEK = 6;

    /**
     * Each field codec is paired with the accessor after it and is applied in the order
     * actionType, value, pos; the constructor reference gets the decoded values in that order, so
     * it must match the record component order.
     */
    public static final class_9139<class_9129, PacketControlAction> CODEC = class_9139.method_56436(
            class_9135.field_48550, PacketControlAction::actionType,
            class_9135.field_48552, PacketControlAction::value,
            class_2338.field_48404, PacketControlAction::pos,
            PacketControlAction::new
    );

    /**
     * Returns the shared ID so the codec registered for "obleno:control_action" handles this
     * payload.
     */
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
