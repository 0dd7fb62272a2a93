// Stand-in for Minecraft's ServerPlayerEntity (class_3222).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final class_3244 field_13987 = new class_3244(this);

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        // The server argument goes unused here, though Minecraft's player keeps it.
        super(world, name);
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }
}
