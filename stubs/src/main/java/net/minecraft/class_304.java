// Stand-in for Minecraft's KeyBinding (class_304): a named key whose presses queue for wasPressed.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();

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
        ALL.add(this);
    }

    /** wasPressed: true once per queued press. */
    public boolean method_1436() {
        synchronized (this) {
            if (timesPressed == 0) return false;
            timesPressed--;
            return true;
        }
    }

    /** Host hook: queues a press on every key binding bound to this GLFW key. */
    public static void onKeyPressed(int glfwKey) {
        for (class_304 binding : ALL) {
            if (binding.type == class_3675.class_307.field_1668 && binding.code == glfwKey) {
                synchronized (binding) {
                    binding.timesPressed++;
                }
            }
        }
    }

    @Override
    public String toString() {
        return translationKey + " (" + category + ", key " + code + ")";
    }
}
