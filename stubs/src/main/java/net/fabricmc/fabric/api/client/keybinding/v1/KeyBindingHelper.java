// Stand-in for Fabric API's KeyBindingHelper: keeps the mod's key bindings.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        if (REGISTERED.contains(keyBinding)) throw new IllegalArgumentException("Key binding registered twice: " + keyBinding);
        REGISTERED.add(keyBinding);
        return keyBinding;
    }

    /** Host hook: the bindings registered so far. */
    public static List<class_304> registered() {
        return List.copyOf(REGISTERED);
    }
}
