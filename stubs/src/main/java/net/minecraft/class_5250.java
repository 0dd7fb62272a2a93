// Stand-in for Minecraft's MutableText (class_5250): a text with content and a style.
package net.minecraft;

public final class class_5250 implements class_2561 {
    private final String content;
    private final boolean translatable;
    private class_2583 style = class_2583.field_24360;

    class_5250(String content, boolean translatable) {
        this.content = content;
        this.translatable = translatable;
    }

    /** setStyle */
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    /** The style set on this text. */
    public class_2583 getStyle() {
        return style;
    }

    @Override
    public String getString() {
        return translatable ? class_2477.translate(content) : content;
    }

    @Override
    public String toString() {
        return getString();
    }
}
