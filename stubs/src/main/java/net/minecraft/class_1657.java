// Stand-in for Minecraft's PlayerEntity (class_1657): a named player with an op level. What it is
// told in chat or on the action bar is printed for the host's reader.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    private final String name;
    private int permissionLevel;

    protected class_1657(class_1937 world, String name) {
        super(world, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(name); }

    @Override
    protected int method_5691() { return permissionLevel; }

    /** Host hook: the op level the server gives this player (4 for an op, 0 otherwise). */
    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println((overlay ? "[action bar -> " : "[chat -> ") + name + "] " + message.getString());
    }
}
