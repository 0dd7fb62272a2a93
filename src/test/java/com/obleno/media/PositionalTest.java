package com.obleno.media;

import static org.junit.jupiter.api.Assertions.*;

import com.obleno.audio.SpatialAudioEngine;
import net.minecraft.class_243;
import org.junit.jupiter.api.Test;

/** Job 32: a block source's gain and pan follow the listener each tick; personal playback is centred. */
class PositionalTest extends MediaTest {
    /** Left and right levels a moment after the typed lines (the player moves or turns). */
    static double[] after(String... lines) throws Exception {
        run(lines);
        ticks(1.2);
        short[] s = played(0.3);
        return new double[] {level(s, 0), level(s, 1)};
    }

    static float gainHere() throws Exception {
        double d = host().client.field_1724.method_5836(1f).method_1022(new class_243(0.5, 64.5, 0.5));
        return engine().calculateLogarithmicVolume(d, 16f, 1.2f);
    }

    @Test
    void blockGainFollowsDistanceAndPanFollowsYawEachTickWhilePersonalStaysCentred() throws Exception {
        join("Steve", true);
        run("place Steve 0 64 0", "move 0.5 64 2.5");
        playAtBlock(); // range 16
        double near = after()[0];
        float nearGain = gainHere();
        double far = after("move 0.5 64 10.5")[0];
        assertEquals(gainHere() / nearGain, far / near, 0.2 * gainHere() / nearGain);
        assertArrayEquals(new double[] {0, 0}, after("move 0.5 64 20.5"), 0.001);
        // the block is north of the player: on the right when facing west (yaw 90), on the left facing east
        double[] west = after("move 0.5 64 4.5", "turn 90");
        assertTrue(west[1] > 0.02 && west[0] < west[1] / 10, west[0] + " " + west[1]);
        double[] east = after("turn -90");
        assertTrue(east[0] > 0.02 && east[1] < east[0] / 10, east[0] + " " + east[1]);
        run("break Steve 0 64 0", "tick");
        play("1F_4A0v8Y10", "Tu Falta De Querer");
        double[] personal = after();
        assertTrue(personal[0] > 0.05);
        assertEquals(personal[0], personal[1], 0.01);
    }

    @Test
    void gainFallsLogarithmicallyToTheRangeAndPanTakesTheListenersRightAsPositive() {
        SpatialAudioEngine e = engine();
        assertEquals(1f, e.calculateLogarithmicVolume(0.5, 64, 1.2f));
        assertEquals(0.458f, e.calculateLogarithmicVolume(8, 64, 1.2f), 0.001f);
        assertEquals(0f, e.calculateLogarithmicVolume(64, 64, 1.2f));
        assertTrue(e.calculateLogarithmicVolume(8, 64, 3f) < e.calculateLogarithmicVolume(8, 64, 0.5f));
        assertEquals(e.calculateLogarithmicVolume(8, 64, 0.01f), e.calculateLogarithmicVolume(8, 64, -2f));
        class_243 at = new class_243(0, 64, 0);
        // yaw 0 faces south (+Z): west (-X) is on the right; facing west (yaw 90), south is on the left
        assertEquals(1f, e.calculateDirectionalPanning(at, 0f, new class_243(-5, 64, 0)), 1e-4f);
        assertEquals(-1f, e.calculateDirectionalPanning(at, 90f, new class_243(0, 64, 5)), 1e-4f);
        assertEquals(0f, e.calculateDirectionalPanning(at, 0f, new class_243(0, 64, 5)), 1e-4f);
    }
}
