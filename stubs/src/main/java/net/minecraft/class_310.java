// Stand-in for Minecraft's MinecraftClient (class_310): the client singleton with its window, screen, input and game-thread task queue.
package net.minecraft;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import org.lwjgl.glfw.GLFW;

public class class_310 implements Executor {
    /** Scaled GUI size of the window; frames are drawn at FRAME_SCALE times this. */
    public static final int SCALED_WIDTH = 640;
    public static final int SCALED_HEIGHT = 360;
    public static final int FRAME_SCALE = 2;

    private static class_310 instance;

    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** currentScreen */
    public class_437 field_1755;
    /** options */
    public final class_315 field_1690 = new class_315();
    /** textRenderer */
    public final class_327 field_1772 = new class_327();

    /** Host hook: what isInSingleplayer answers. */
    public boolean singleplayer;

    private final class_1060 textureManager = new class_1060();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private double mouseX;
    private double mouseY;
    private BufferedImage lastFrame;

    private class_310() {}

    /** getInstance: the singleton, created on first use. */
    public static synchronized class_310 method_1551() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    /** isInSingleplayer */
    public boolean method_1542() {
        return singleplayer;
    }

    /** getTextureManager */
    public class_1060 method_1531() {
        return textureManager;
    }

    /** Queues the task for the game thread; it runs at the next client tick. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** setScreen: drops queued key presses, sizes and initialises the new screen; null closes the current one. */
    public void method_1507(class_437 screen) {
        this.field_1755 = screen;
        if (screen != null) {
            class_304.unpressAll();
            screen.init(this, SCALED_WIDTH, SCALED_HEIGHT);
        }
    }

    // ---- host hooks ----

    /** Host hook: runs the queued tasks, then the END_CLIENT_TICK listeners. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Host hook: draws the world background, the HUD and the open screen into a new frame, kept as the last frame. */
    public BufferedImage renderFrame(float tickDelta) {
        BufferedImage frame = new BufferedImage(SCALED_WIDTH * FRAME_SCALE, SCALED_HEIGHT * FRAME_SCALE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = frame.createGraphics();
        int w = frame.getWidth(), h = frame.getHeight();
        if (field_1687 != null) {
            g.setPaint(new GradientPaint(0, 0, new Color(0x78A7FF), 0, h * 0.6f, new Color(0xC0D8FF)));
            g.fillRect(0, 0, w, (int) (h * 0.6));
            g.setColor(new Color(0x5D9B3A));
            g.fillRect(0, (int) (h * 0.6), w, h - (int) (h * 0.6));
        } else {
            g.setColor(new Color(0x202020));
            g.fillRect(0, 0, w, h);
        }
        g.dispose();

        class_332 context = new class_332(frame, SCALED_WIDTH, SCALED_HEIGHT);
        try {
            if (field_1687 != null) {
                class_9779 tickCounter = () -> tickDelta;
                HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
            }
            if (field_1755 != null) {
                field_1755.method_25394(context, (int) mouseX, (int) mouseY, tickDelta);
            }
        } finally {
            context.dispose();
        }
        lastFrame = frame;
        return frame;
    }

    /** Host hook: the last frame drawn by renderFrame, or null. */
    public BufferedImage lastFrame() {
        return lastFrame;
    }

    /** Host hook: writes the last frame as a PNG. */
    public void saveFrame(Path png) {
        if (lastFrame == null) throw new IllegalStateException("No frame rendered yet");
        try {
            Path parent = png.toAbsolutePath().getParent();
            if (parent != null) Files.createDirectories(parent);
            ImageIO.write(lastFrame, "png", png.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Host hook: a key press. With a screen open it goes to the screen; else F1 toggles the HUD, other keys reach key bindings. */
    public void pressKey(int glfwKey) {
        if (field_1755 != null) {
            field_1755.method_25404(glfwKey, 0, 0);
        } else if (glfwKey == GLFW.GLFW_KEY_F1) {
            field_1690.field_1842 = !field_1690.field_1842;
        } else {
            class_304.onKeyPressed(glfwKey);
        }
    }

    /** Host hook: a typed character, for the open screen. */
    public void typeChar(char c) {
        if (field_1755 != null) field_1755.method_25400(c, 0);
    }

    /** Host hook: moves the mouse (scaled GUI coordinates). */
    public void mouseMove(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    /** Host hook: a mouse button press at (x, y). */
    public void mouseDown(double x, double y, int button) {
        mouseMove(x, y);
        if (field_1755 != null) field_1755.method_25402(x, y, button);
    }

    /** Host hook: a mouse button release at (x, y). */
    public void mouseUp(double x, double y, int button) {
        mouseMove(x, y);
        if (field_1755 != null) field_1755.method_25406(x, y, button);
    }

    /** Host hook: a drag to (x, y) with the button held, having moved by (dx, dy). */
    public void mouseDrag(double x, double y, int button, double dx, double dy) {
        mouseMove(x, y);
        if (field_1755 != null) field_1755.method_25403(x, y, button, dx, dy);
    }

    /** Host hook: a vertical wheel scroll at (x, y). */
    public void scroll(double x, double y, double amount) {
        mouseMove(x, y);
        if (field_1755 != null) field_1755.method_25401(x, y, 0.0, amount);
    }
}
