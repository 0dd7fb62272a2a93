/*
 * An op joins, places the jukebox block at 2,64,0 and uses it, and after one tick the client must
 * have the jukebox screen open with a frame drawn.
 */
package com.obleno;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class StartTest extends GameTest {
    @Test
    void opPlacesAndUsesTheJukeboxAndTheScreenOpens() throws Exception {
        class_3222 steve = join("Steve", true);
        host().place(steve, pos(2, 64, 0));
        host().use(steve, pos(2, 64, 0), net.minecraft.class_1799.field_8037);
        host().tick();
        assertInstanceOf(YouTubeSpotifyJukeboxScreen.class, host().client.field_1755);
        assertNotNull(host().client.lastFrame());
        // The block's item must also appear among the host's redstone group entries.
        assertTrue(host().redstoneGroup.getEntries().stream().anyMatch(s -> s.method_7909() == ObleNoMod.JUKEBOX_BLOCK_ITEM));
    }
}
