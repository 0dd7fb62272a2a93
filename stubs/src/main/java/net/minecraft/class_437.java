// Stand-in for Minecraft's Screen (class_437): a full-window GUI that routes input to its children like a ParentElement.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 implements class_364, class_4068 {
    /** client */
    protected class_310 field_22787;
    /** textRenderer */
    protected class_327 field_22793;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;

    private final class_2561 title;
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;
    private boolean initialized;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 getTitle() {
        return title;
    }

    /** Host hook (called by setScreen): sets the client, text renderer and scaled size, then init on first use. */
    public final void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        if (!initialized) {
            children.clear();
            focused = null;
            method_25426();
        }
        initialized = true;
    }

    /** init */
    protected void method_25426() {}

    /** addSelectableChild: the child then receives clicks, keys and characters. */
    protected <T extends class_364> T method_25429(T child) {
        children.add(child);
        return child;
    }

    /** render */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
    }

    /** renderBackground: darkens the window over the world, or fills it with no world. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // With no world this stub fills a flat dark colour where Minecraft draws the title
        // panorama, and it draws no blur before darkening.
        if (field_22787 == null || field_22787.field_1687 == null) {
            context.method_25294(0, 0, field_22789, field_22790, 0xFF1A1A1A);
        }
        method_57735(context);
    }

    /** renderInGameBackground */
    public void method_52752(class_332 context) {
        context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
    }

    /** renderDarkening */
    protected void method_57735(class_332 context) {
        method_57736(context, 0, 0, field_22789, field_22790);
    }

    /** renderDarkening */
    protected void method_57736(class_332 context, int x, int y, int width, int height) {
        context.method_25294(x, y, x + width, y + height, 0x80000000);
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** shouldCloseOnEsc */
    public boolean method_25422() {
        return true;
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    private void setFocusedChild(class_364 child) {
        if (focused != null && focused != child) focused.method_25365(false);
        if (child != null) child.method_25365(true);
        focused = child;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : children) {
            if (child.method_25402(mouseX, mouseY, button)) {
                setFocusedChild(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.method_25406(mouseX, mouseY, button);
        }
        for (class_364 child : children) {
            if (child.isMouseOver(mouseX, mouseY)) return child.method_25406(mouseX, mouseY, button);
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && dragging && button == 0 && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : children) {
            if (child.isMouseOver(mouseX, mouseY)) return child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        return false;
    }

    /** keyPressed: Escape closes when shouldCloseOnEsc; other keys go to the focused child. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Keys the focused child does not take go nowhere here, whereas Minecraft's Screen goes on
        // to move focus with Tab and the arrow keys.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return true;
    }

    @Override
    public void method_25365(boolean focused) {}

    @Override
    public boolean method_25370() {
        return false;
    }
}
