// Stand-in for Minecraft's ParticleTypes (class_2398).
package net.minecraft;

public final class class_2398 {
    private class_2398() {}

    public static final class_2400 field_11224 = new class_2400("minecraft:note");
}
