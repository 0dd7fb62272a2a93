// Stand-in for Minecraft's ServerWorld (class_3218).
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public java.util.List<class_3222> method_18456() {
        // Builds a fresh list on each call, unlike Minecraft, which returns the world's own live
        // player list.
        java.util.List<class_3222> players = new java.util.ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_51469() == this) players.add(p);
        }
        return players;
    }
}
