// Stand-in for Minecraft's Entity (class_1297): world, UUID, position and yaw.
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    protected class_1937 world;
    private final UUID uuid;
    private double x;
    private double y;
    private double z;
    private float yaw;

    protected class_1297(class_1937 world, UUID uuid) {
        this.world = world;
        this.uuid = uuid;
    }

    public UUID method_5667() { return uuid; }

    public abstract class_2561 method_5477();

    public MinecraftServer method_5682() {
        return world instanceof class_3218 serverWorld ? serverWorld.method_8503() : null;
    }

    protected int method_5691() { return 0; }

    public boolean method_5687(int level) { return method_5691() >= level; }

    /**
     * This is a fixed 1.62 for every entity, while Minecraft takes eye height from each entity's
     * own dimensions.
     */
    public float method_5751() { return 1.62f; }

    /**
     * tickDelta is ignored here, while Minecraft interpolates between the last tick's position and
     * the current one.
     */
    public class_243 method_5836(float tickDelta) { return new class_243(x, y + method_5751(), z); }

    public class_243 method_19538() { return new class_243(x, y, z); }

    public class_2338 method_24515() { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public float method_36454() { return yaw; }

    public void method_36456(float yaw) { this.yaw = yaw; }

    public class_2350 method_5735() { return class_2350.method_10150(yaw); }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
