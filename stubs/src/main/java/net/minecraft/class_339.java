// Stand-in for Minecraft's ClickableWidget (class_339): a positioned, focusable widget that reacts to left clicks.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021 {
    protected int width;
    protected int height;
    private int x;
    private int y;
    private class_2561 message;
    public boolean visible = true;
    public boolean active = true;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** render: draws the widget when visible. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Minecraft also updates the hovered state and draws any tooltip here, while this stub
        // only calls renderWidget.
        if (visible) renderWidget(context, mouseX, mouseY, delta);
    }

    protected abstract void renderWidget(class_332 context, int mouseX, int mouseY, float delta);

    /** Called for a left click inside the widget. */
    protected void onClick(double mouseX, double mouseY) {}

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (active && visible && button == 0 && isMouseOver(mouseX, mouseY)) {
            // No click sound plays before onClick, unlike Minecraft's widget, which plays one on a
            // valid click.
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return button == 0;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return button == 0;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return active && visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public int method_46426() {
        return x;
    }

    @Override
    public int method_46427() {
        return y;
    }

    @Override
    public int method_25368() {
        return width;
    }

    @Override
    public int method_25364() {
        return height;
    }

    public class_2561 getMessage() {
        return message;
    }
}
