// Stand-in for Minecraft's RegistryKey (class_5321).
package net.minecraft;

public record class_5321<T>(class_2960 method_29177) {
    @Override
    public String toString() { return "ResourceKey[" + method_29177 + "]"; }
}
