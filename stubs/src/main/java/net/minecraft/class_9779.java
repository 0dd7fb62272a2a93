// Stand-in for Minecraft's RenderTickCounter (class_9779).
package net.minecraft;

public interface class_9779 {
    /** getLastFrameDuration: ticks elapsed during the last frame. */
    float method_60636();
}
