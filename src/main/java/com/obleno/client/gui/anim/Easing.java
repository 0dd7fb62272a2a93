package com.obleno.client.gui.anim;

/**
 * Easing — Curvas de interpolación y utilidades de color ARGB para las animaciones de la GUI.
 * Every curve takes a progress t that is clamped to 0..1, and maps 0 to 0 and 1 to 1.
 */
public final class Easing {

    private Easing() {}

    /**
     * Interpolación lineal. t is not clamped, so callers that chase a target with a per-frame
     * factor (for example deltaSeconds * 12) get a plain step towards b.
     */
    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    public static float clamp(float v, float min, float max) {
        return v < min ? min : (v > max ? max : v);
    }

    /**
     * Mezcla dos colores ARGB canal por canal (alpha incluido). t is clamped to 0..1; for example
     * 0xFF000000 and 0xFFFFFFFF at 0.5 give 0xFF808080.
     */
    public static int lerpColor(int argbA, int argbB, float t) {
        float k = clamp(t, 0.0f, 1.0f);
        int a = lerpChannel(argbA >>> 24, argbB >>> 24, k);
        int r = lerpChannel((argbA >> 16) & 0xFF, (argbB >> 16) & 0xFF, k);
        int g = lerpChannel((argbA >> 8) & 0xFF, (argbB >> 8) & 0xFF, k);
        int b = lerpChannel(argbA & 0xFF, argbB & 0xFF, k);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Escala el alpha del color por un factor 0..1 y conserva el RGB. The colour's own alpha is
     * multiplied, not replaced, so a translucent panel colour keeps its translucency at its
     * anti-aliased edge; a fully opaque colour simply gets alpha * 255.
     */
    public static int withAlpha(int argb, float alpha) {
        int baseAlpha = argb >>> 24;
        int a = Math.round(baseAlpha * clamp(alpha, 0.0f, 1.0f));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    // Desaceleración cúbica: rápido al principio, suave al final
    public static float easeOutCubic(float t) {
        float u = 1.0f - clamp(t, 0.0f, 1.0f);
        return 1.0f - u * u * u;
    }

    // Aceleración cúbica: arranque lento (animación de cierre)
    public static float easeInCubic(float t) {
        float k = clamp(t, 0.0f, 1.0f);
        return k * k * k;
    }

    public static float easeOutQuad(float t) {
        float u = 1.0f - clamp(t, 0.0f, 1.0f);
        return 1.0f - u * u;
    }

    /**
     * Desaceleración con rebote: passes 1 before settling back on it. A larger overshoot swings
     * further; with 1.70158 the peak is about 1.10.
     */
    public static float easeOutBack(float t, float overshoot) {
        float u = clamp(t, 0.0f, 1.0f) - 1.0f;
        return 1.0f + (overshoot + 1.0f) * u * u * u + overshoot * u * u;
    }

    private static int lerpChannel(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }
}
