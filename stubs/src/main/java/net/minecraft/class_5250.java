// Stand-in for Minecraft's MutableText (class_5250): a literal or translatable text.
package net.minecraft;

public final class class_5250 implements class_2561 {
    private final String content;
    private final boolean translatable;

    class_5250(String content, boolean translatable) {
        this.content = content;
        this.translatable = translatable;
    }

    /** setStyle: the drawing ignores fonts, so the style is not kept. */
    public class_5250 method_10862(class_2583 style) {
        return this;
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
