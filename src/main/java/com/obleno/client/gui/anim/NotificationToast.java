package com.obleno.client.gui.anim;

import com.obleno.client.gui.ui.ModernUI;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * NotificationToast — Renderizador central Singleton de avisos modernos en esquina.
 */
public class NotificationToast {
    /**
     * There is one shared instance holding two independent channels: info in the top right and
     * error in the bottom right. Both can be visible at once.
     */
    private static final NotificationToast INSTANCE = new NotificationToast();
    
    public static NotificationToast getInstance() {
        return INSTANCE;
    }
    
    // Notificación informativa/éxito estándar
    private String title = "";
    private String subtitle = "";
    private int accentColor = 0xFF00E5FF;
    private float timer = 0.0f;
    private final float duration = 3.5f; // Segundos de exhibición
    private float animProgress = 0.0f; // 0.0 = oculto, 1.0 = exhibición total
    
    // Notificación de error persistente/grave
    private String errorTitle = "";
    private String errorMessage = "";
    private float errorTimer = 0.0f;
    private final float errorDuration = 5.0f;
    private float errorAnimProgress = 0.0f;
    
    /**
     * Lanza el aviso informativo con un color de acento Premium
     */
    public void show(String title, String subtitle, int accentColor) {
        this.title = title;
        this.subtitle = subtitle;
        this.accentColor = accentColor;
        // Only the timer is reset, not animProgress. Calling again while visible replaces the text
        // and restarts the 3.5 s without replaying the entrance.
        this.timer = duration;
    }
    
    /**
     * Lanza un aviso de error riguroso y llamativo en color carmesí/rojo
     */
    public void showError(String title, String message) {
        this.errorTitle = title;
        this.errorMessage = message;
        this.errorTimer = errorDuration;
    }
    
    /**
     * Cierra forzadamente todas las notificaciones activas
     */
    public void clear() {
        // Progress is zeroed as well as the timers, so both boxes vanish immediately with no
        // fade-out.
        this.timer = 0.0f;
        this.animProgress = 0.0f;
        this.errorTimer = 0.0f;
        this.errorAnimProgress = 0.0f;
    }
    
    /**
     * Motor fluido y lógico de actualización
     */
    public void update(float dtSeconds) {
        // Notificación normal
        if (timer > 0.0f) {
            timer -= dtSeconds;
            // The entrance takes about 0.17 s at 6 per second and the exit 0.25 s at 4 per second.
            // The timer may go slightly below zero; only its sign is checked.
            animProgress = Math.min(1.0f, animProgress + dtSeconds * 6.0f);
        } else {
            animProgress = Math.max(0.0f, animProgress - dtSeconds * 4.0f);
        }
        
        // Notificación de error
        if (errorTimer > 0.0f) {
            errorTimer -= dtSeconds;
            errorAnimProgress = Math.min(1.0f, errorAnimProgress + dtSeconds * 6.0f);
        } else {
            errorAnimProgress = Math.max(0.0f, errorAnimProgress - dtSeconds * 4.0f);
        }
    }
    
    /**
     * Despliega los recuadros flotantes encima de todo el HUD
     */
    public void render(class_332 context, int screenWidth, int screenHeight) {
        class_310 client = class_310.method_1551();
        class_327 tr = client.field_1772;
        
        // --- A. DIBUJAR NOTIFICACIÓN ESTÁNDAR ---
        if (animProgress > 0.001f) {
            // Ease out suave con micro rebote
            float easedSlide = Easing.easeOutBack(animProgress, 1.15f);
            float scaleFactor = 0.88f + (easedSlide * 0.12f); // Escala entre 88% y 100%
            // Text and box reach full opacity at animProgress 0.67, before the slide finishes.
            float alphaFactor = Math.min(1.0f, animProgress * 1.5f);
            
            // Tamaño elástico en función de la longitud del texto (máx 230px)
            int tWidth = tr.method_1727(title);
            int sWidth = tr.method_1727(subtitle);
            // Example: text 150 px wide gives a 188 px box. Text 50 px wide is raised to 140. Text
            // 300 px wide is capped at 230 and cut when drawn.
            int boxWidth = Math.max(140, Math.min(230, Math.max(tWidth, sWidth) + 38));
            int boxHeight = 22;
            
            // Posición en pantalla (esquina top-right)
            int startX = screenWidth - boxWidth - 14;
            // At easedSlide 0 the box sits at y = -21, above the top edge. At 1 it sits at y = 14.
            int startY = (int) (14 + (1.0f - easedSlide) * -35); // Desliza desde el borde superior
            
            // Aplicar transformaciones de escala con matrices de Minecraft
            class_4587 matrices = context.method_51448();
            // Translate to the box centre, scale, then translate back, so the box shrinks around
            // its own centre. This push must stay paired with the pop after the text.
            matrices.method_22903();
            matrices.method_46416(startX + boxWidth / 2.0f, startY + boxHeight / 2.0f, 0.0f);
            matrices.method_22905(scaleFactor, scaleFactor, 1.0f);
            matrices.method_46416(-(startX + boxWidth / 2.0f), -(startY + boxHeight / 2.0f), 0.0f);
            
            // 1. Resplandor exterior suave
            int alphaBg = (int) (alphaFactor * 240.0f);
            int alphaBorder = (int) (alphaFactor * 170.0f);
            int alphaGlow = (int) (alphaFactor * 64.0f);
            
            // A radius of half the height turns the box into a full pill.
            float cRadius = boxHeight / 2.0f; // píldora totalmente redondeada
            ModernUI.drawGlow(context, startX, startY, boxWidth, boxHeight, cRadius, alphaGlow << 24 | (accentColor & 0x00FFFFFF), 3);
            
            // 2. Fondo principal oscuro
            ModernUI.drawRoundedRect(context, startX, startY, boxWidth, boxHeight, cRadius, alphaBg << 24 | 0x000C0E14);
            
            // 3. Border Outline de color dinámico futurista
            ModernUI.drawRoundedOutline(context, startX, startY, boxWidth, boxHeight, cRadius, 1.0f, alphaBorder << 24 | (accentColor & 0x00FFFFFF));
            
            // 4. LED indicador a la izquierda
            ModernUI.drawLedIndicator(context, startX + 11, startY + 11, true, accentColor);
            
            // 5. Texto Dual (Título y subtítulo)
            int textX = startX + 20;
            // Text starts 20 px in, and the width limit leaves 6 px of right padding.
            int maxContentWidth = boxWidth - 26;
            String visibleTitle = tr.method_27523(title, maxContentWidth);
            String visibleSub = tr.method_27523(subtitle, maxContentWidth);
            
            context.method_51439(tr, class_2561.method_43470(visibleTitle), textX, startY + 3, Easing.withAlpha(accentColor, alphaFactor), false);
            context.method_51439(tr, class_2561.method_43470(visibleSub), textX, startY + 12, Easing.withAlpha(0xFFFFFFFF, alphaFactor * 0.9f), false);
            
            matrices.method_22909();
        }
        
        // --- B. DIBUJAR NOTIFICACIÓN DE ERROR CRÍTICO ---
        if (errorAnimProgress > 0.001f) {
            // Entrance animación suave hacia arriba con overshoot amortiguado
            float easedSlide = Easing.easeOutBack(errorAnimProgress, 1.15f);
            float scaleFactor = 0.88f + (easedSlide * 0.12f);
            float alphaFactor = Math.min(1.0f, errorAnimProgress * 1.5f);
            
            // Dimensiones de la píldora/tarjeta de perturbación
            int fullTitleWidth = tr.method_1727(errorTitle);
            int fullMessageWidth = tr.method_1727(errorMessage);
            int errorBoxWidth = Math.max(180, Math.min(260, Math.max(fullTitleWidth, fullMessageWidth) + 42));
            int errorBoxHeight = 34;
            
            // Posición (Abajo a la derecha)
            int startX = screenWidth - errorBoxWidth - 14;
            // The error box rises from 45 px below its resting spot, which is 14 px above the
            // bottom edge.
            int startY = (int) (screenHeight - errorBoxHeight - 14 + (1.0f - easedSlide) * 45.0f);
            
            class_4587 matrices = context.method_51448();
            matrices.method_22903();
            matrices.method_46416(startX + errorBoxWidth / 2.0f, startY + errorBoxHeight / 2.0f, 0.0f);
            matrices.method_22905(scaleFactor, scaleFactor, 1.0f);
            matrices.method_46416(-(startX + errorBoxWidth / 2.0f), -(startY + errorBoxHeight / 2.0f), 0.0f);
            
            int alphaBg = (int) (alphaFactor * 245.0f);
            int alphaRedBorder = (int) (alphaFactor * 238.0f);
            int alphaGlow = (int) (alphaFactor * 85.0f);
            
            float cRadius = 8.0f; // Esquinas redondeadas premium
            
            // 1. Resplandor rojo de mayor intensidad para errores críticos
            ModernUI.drawGlow(context, startX, startY, errorBoxWidth, errorBoxHeight, cRadius, alphaGlow << 24 | 0x00FF2222, 4);
            
            // 2. Fondo Gradiente Carmesí Muy Oscuro (Deep Red Abyss)
            ModernUI.drawRoundedGradient(context, startX, startY, errorBoxWidth, errorBoxHeight, cRadius,
                alphaBg << 24 | 0x002A0808,
                alphaBg << 24 | 0x001A0404);
                
            // 3. Bordes Extremos Rojos Inyectados
            ModernUI.drawRoundedOutline(context, startX, startY, errorBoxWidth, errorBoxHeight, cRadius, 1.2f, alphaRedBorder << 24 | 0x00FF3333);
            // The inner highlight is inset 1 px with a radius 1 px smaller, so both curves stay
            // concentric. Its alpha is 51 at full opacity.
            ModernUI.drawRoundedOutline(context, startX + 1, startY + 1, errorBoxWidth - 2, errorBoxHeight - 2, cRadius - 1.0f, 1.0f, ((int) (alphaFactor * 51.0f)) << 24 | 0x00FFFFFF);
            
            // 4. LED indicador carmesí
            ModernUI.drawLedIndicator(context, startX + 14, startY + 17, true, 0xFFFF2222);
            
            // 5. Textos de Error Fractura Roja y Motivo Crítico
            int textX = startX + 24;
            int maxRenderWidth = errorBoxWidth - 30;
            // The "✖ " prefix is included before measuring, so it counts toward the width limit.
            String trimmedErrorTitle = tr.method_27523("✖ " + errorTitle, maxRenderWidth);
            String trimmedErrorMsg = tr.method_27523(errorMessage, maxRenderWidth);
            
            // The § formatting codes (red, bold; white) are added after trimming, so they never
            // take up any of the width budget.
            context.method_51439(tr, class_2561.method_43470("§c§l" + trimmedErrorTitle), textX, startY + 6, Easing.withAlpha(0xFFFF4444, alphaFactor), true);
            context.method_51439(tr, class_2561.method_43470("§f" + trimmedErrorMsg), textX, startY + 18, Easing.withAlpha(0xFFE2E8F0, alphaFactor * 0.95f), false);
            
            matrices.method_22909();
        }
    }
}
