// Stand-in for Minecraft's TextFieldWidget (class_342): a one-line editable text box.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_342 extends class_339 {
    private static final int EDITABLE_COLOR = 0xE0E0E0;

    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private int firstCharacterIndex;
    private class_2561 placeholder;
    private long lastSwitchFocusTime = System.currentTimeMillis();

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    /** setText: cut to the max length, cursor at the end. */
    public void method_1852(String text) {
        // No text predicate or change listener is consulted, unlike Minecraft's setText, which
        // skips text its predicate rejects and notifies the listener.
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        setCursor(this.text.length());
    }

    /** getText */
    public String method_1882() {
        return text;
    }

    /** setMaxLength */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            setCursor(Math.min(cursor, text.length()));
        }
    }

    /** setPlaceholder: shown while the field is empty and not focused. */
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void method_25365(boolean focused) {
        if (focused && !method_25370()) lastSwitchFocusTime = System.currentTimeMillis();
        super.method_25365(focused);
    }

    private boolean isActive() {
        return visible && method_25370();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!isActive()) return false;
        // Only these six keys act, with modifiers ignored. Minecraft's field also handles shift
        // selection, word-wise moves and deletes, select-all and clipboard shortcuts.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> erase(-1);
            case GLFW.GLFW_KEY_DELETE -> erase(1);
            case GLFW.GLFW_KEY_LEFT -> setCursor(cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> setCursor(cursor + 1);
            case GLFW.GLFW_KEY_HOME -> setCursor(0);
            case GLFW.GLFW_KEY_END -> setCursor(text.length());
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!isActive()) return false;
        if (chr == '§' || chr < ' ' || chr == 127) return false;
        write(String.valueOf(chr));
        return true;
    }

    private void write(String s) {
        int room = maxLength - text.length();
        if (room <= 0) return;
        if (s.length() > room) s = s.substring(0, room);
        text = text.substring(0, cursor) + s + text.substring(cursor);
        setCursor(cursor + s.length());
    }

    private void erase(int offset) {
        int target = Math.max(0, Math.min(text.length(), cursor + offset));
        int from = Math.min(cursor, target), to = Math.max(cursor, target);
        if (from == to) return;
        text = text.substring(0, from) + text.substring(to);
        setCursor(from);
    }

    private void setCursor(int position) {
        cursor = Math.max(0, Math.min(text.length(), position));
        if (firstCharacterIndex > text.length()) firstCharacterIndex = text.length();
        if (cursor < firstCharacterIndex) firstCharacterIndex = cursor;
        while (firstCharacterIndex < cursor
                && textRenderer.method_1727(text.substring(firstCharacterIndex, cursor)) > innerWidth()) {
            firstCharacterIndex++;
        }
    }

    private int innerWidth() {
        return width - 8;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        int dx = (int) Math.floor(mouseX) - method_46426() - 4;
        String visible = textRenderer.method_27523(text.substring(firstCharacterIndex), innerWidth());
        setCursor(firstCharacterIndex + textRenderer.method_27523(visible, dx).length());
    }

    @Override
    protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        context.method_25294(x, y, x + width, y + height, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);

        int textX = x + 4;
        int textY = y + (height - 8) / 2;
        String visible = textRenderer.method_27523(text.substring(firstCharacterIndex), innerWidth());
        int inView = Math.max(0, Math.min(visible.length(), cursor - firstCharacterIndex));
        int cursorX = textX + textRenderer.method_1727(visible.substring(0, inView));
        if (!visible.isEmpty()) {
            context.method_51439(textRenderer, class_2561.method_43470(visible), textX, textY, EDITABLE_COLOR, true);
        }
        if (placeholder != null && text.isEmpty() && !method_25370()) {
            context.method_51439(textRenderer, placeholder, textX, textY, EDITABLE_COLOR, true);
        }
        // The cursor blinks every 300 ms: a bar inside the text, an underscore after it.
        if (method_25370() && (System.currentTimeMillis() - lastSwitchFocusTime) / 300L % 2L == 0) {
            if (cursor < text.length() || text.length() >= maxLength) {
                context.method_25294(cursorX, textY - 1, cursorX + 1, textY + 10, 0xFFD0D0D0);
            } else {
                context.method_51439(textRenderer, class_2561.method_43470("_"), cursorX, textY, EDITABLE_COLOR, true);
            }
        }
    }
}
