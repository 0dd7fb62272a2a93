/*
 * One generic payload carries every admin setting. configType picks the setting from the CONFIG_
 * constants, and booleanValue, intValue and stringValue carry its value. The encoder writes the
 * fields in declaration order and sends a null stringValue as "", so a decoded stringValue is
 * never null.
 */
package com.obleno.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PacketAdminConfig(
        int configType,
        boolean booleanValue,
        int intValue,
        String stringValue
) implements class_8710 {
    public static final class_8710.class_9154<PacketAdminConfig> ID = new class_8710.class_9154<>(class_2960.method_60655("obleno", "admin_config"));
    
    // Type Constants
    public static final int CONFIG_FORCE_HUD = 1;
    public static final int CONFIG_FORCE_SUBS = 2;
    public static final int CONFIG_STOP_ALL = 3;
    public static final int CONFIG_SET_GLOBAL_VOLUME = 4;
    public static final int CONFIG_LOCK_NON_OP_GUI = 5;
    public static final int CONFIG_SET_SUBTITLE_STYLE = 6;
    public static final int CONFIG_TOGGLE_HUD_DETAILS = 7;
    public static final int CONFIG_SET_HUD_STYLE = 8;

    /**
     * configType and intValue are written as variable-length ints, so small values such as the
     * codes 1 to 8 take one byte each; the decoder reads int, boolean, int, string in that exact
     * order.
     */
    public static final class_9139<class_9129, PacketAdminConfig> CODEC = class_9139.method_56438(
            (value, buf) -> {
                buf.method_10804(value.configType);
                buf.method_52964(value.booleanValue);
                buf.method_10804(value.intValue);
                buf.method_10814(value.stringValue != null ? value.stringValue : "");
            },
            buf -> new PacketAdminConfig(
                    buf.method_10816(),
                    buf.readBoolean(),
                    buf.method_10816(),
                    buf.method_19772()
            )
    );

    /**
     * Returns the shared ID so the registered codec for "obleno:admin_config" is used for this
     * payload.
     */
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
