// Stand-in for Minecraft's NbtCompound (class_2487), with its read rules: a missing or mistyped
// string reads "", a number 0 and a boolean false.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    public void method_10582(String key, String value) { entries.put(key, value); }
    public void method_10544(String key, long value) { entries.put(key, value); }
    public void method_10548(String key, float value) { entries.put(key, value); }
    public void method_10556(String key, boolean value) { entries.put(key, (byte) (value ? 1 : 0)); }

    public boolean method_10545(String key) { return entries.containsKey(key); }

    public String method_10558(String key) {
        return entries.get(key) instanceof String s ? s : "";
    }

    public long method_10537(String key) {
        return entries.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    public float method_10583(String key) {
        return entries.get(key) instanceof Number n ? n.floatValue() : 0.0f;
    }

    public boolean method_10577(String key) {
        return entries.get(key) instanceof Number n && n.byteValue() != 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            Object v = e.getValue();
            sb.append(e.getKey()).append(':');
            // Always quotes with double quotes and escapes only those; Minecraft's writer also
            // escapes backslashes and may switch to single quotes when the string holds double
            // quotes.
            if (v instanceof String s) sb.append('"').append(s.replace("\"", "\\\"")).append('"');
            else if (v instanceof Long) sb.append(v).append('L');
            else if (v instanceof Float) sb.append(v).append('f');
            else sb.append(v).append('b');
        }
        return sb.append('}').toString();
    }
}
