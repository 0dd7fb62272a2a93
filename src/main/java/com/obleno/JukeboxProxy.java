/*
 * Declares one hook that opens the jukebox screen for a block position.
 */
package com.obleno;

import net.minecraft.class_2338;

public interface JukeboxProxy {
    void openJukeboxScreen(class_2338 pos);
}
