package com.obleno.client.screen;

import com.obleno.GameTest;
import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import net.minecraft.class_437;

/** The player's hands on the host (typed lines), the open screen, and what was printed or drawn. */
abstract class ScreenTest extends GameTest {
    static class_437 screen() throws Exception {
        return host().client.field_1755;
    }

    /** Characters typed into the open screen (spaces included). */
    static void type(String text) throws Exception {
        for (char c : text.toCharArray()) host().client.typeChar(c);
    }

    /** The focused field emptied with End and Backspace, then text typed. */
    static void retype(String text) throws Exception {
        run("key END");
        for (int i = 0; i < 80; i++) run("key BACKSPACE");
        type(text);
    }

    /** J pressed with no screen open (an open one is closed with Esc first), then a few ticks. */
    static void openWithJ() throws Exception {
        if (screen() != null) run("key ESCAPE", "tick 5");
        run("key J", "tick 5");
    }

    /** What the open screen holds in that field, and so draws. */
    static Object shown(String name) throws Exception {
        Field field = YouTubeSpotifyJukeboxScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen());
    }

    /** The pixels of a new frame inside a GUI rectangle (the frame is drawn at twice the GUI size). */
    static int[] pixels(int x1, int y1, int x2, int y2) throws Exception {
        BufferedImage frame = host().client.renderFrame(1.0f);
        return frame.getRGB(x1 * 2, y1 * 2, (x2 - x1) * 2, (y2 - y1) * 2, null, 0, (x2 - x1) * 2);
    }
}
