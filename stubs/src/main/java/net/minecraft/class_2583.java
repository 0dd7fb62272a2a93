// Stand-in for Minecraft's Style (class_2583): the drawing ignores fonts, so nothing is kept.
package net.minecraft;

public final class class_2583 {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583();

    private class_2583() {}

    /** withFont */
    public class_2583 method_27704(class_2960 font) {
        return this;
    }
}
