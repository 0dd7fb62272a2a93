// Stand-in for Minecraft's Registries (class_7923).
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    /**
     * These are fresh instances, not Minecraft's registries filled with vanilla entries.
     */
    public static final class_7922<class_2248> field_41175 = new class_7922<>();
    public static final class_7922<class_1792> field_41178 = new class_7922<>();
    public static final class_2378<class_2591<?>> field_41181 = new class_2378<>();
}
