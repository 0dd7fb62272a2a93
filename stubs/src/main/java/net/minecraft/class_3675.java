// Stand-in for Minecraft's InputUtil (class_3675).
package net.minecraft;

public final class class_3675 {
    private class_3675() {}

    /** Stand-in for InputUtil.Type (class_307). */
    public enum class_307 {
        /** KEYSYM */
        field_1668
    }
}
