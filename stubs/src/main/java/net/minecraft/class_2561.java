// Stand-in for Minecraft's Text (class_2561): a literal or translatable chat/GUI text.
package net.minecraft;

public interface class_2561 extends class_5348 {
    /** literal */
    static class_5250 method_43470(String string) {
        return new class_5250(string, false);
    }

    /** translatable: resolved through the language (class_2477), falling back to the key. */
    static class_5250 method_43471(String key) {
        return new class_5250(key, true);
    }

    @Override
    String getString();
}
