// Stand-in for Minecraft's Item (class_1792) and Item.Settings.
package net.minecraft;

public class class_1792 implements class_1935 {
    /**
     * The settings are ignored here, while Minecraft's Item reads its properties from them.
     */
    public class_1792(class_1793 settings) {
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "unregistered item" : id.toString();
    }

    public static class class_1793 {
    }
}
