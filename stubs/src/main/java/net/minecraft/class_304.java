// Stand-in for Minecraft's KeyBinding (class_304): a named key whose presses queue for wasPressed.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_304 {
    /** As Minecraft's KEY_TO_BINDINGS: one binding per key, the last one made for it. */
    private static final Map<Integer, class_304> KEY_TO_BINDINGS = new ConcurrentHashMap<>();

    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        if (type == class_3675.class_307.field_1668) KEY_TO_BINDINGS.put(code, this);
    }

    /** wasPressed: true once per queued press. */
    public boolean method_1436() {
        synchronized (this) {
            if (timesPressed == 0) return false;
            timesPressed--;
            return true;
        }
    }

    /** Host hook (onKeyPressed): queues a press on the key binding bound to this GLFW key, if any. */
    public static void onKeyPressed(int glfwKey) {
        class_304 binding = KEY_TO_BINDINGS.get(glfwKey);
        if (binding != null) {
            synchronized (binding) {
                binding.timesPressed++;
            }
        }
    }

    /** As Minecraft's unpressAll, which setScreen calls before a screen opens: queued presses are dropped. */
    public static void unpressAll() {
        for (class_304 binding : KEY_TO_BINDINGS.values()) {
            synchronized (binding) {
                binding.timesPressed = 0;
            }
        }
    }

    @Override
    public String toString() {
        return translationKey + " (" + category + ", key " + code + ")";
    }
}
