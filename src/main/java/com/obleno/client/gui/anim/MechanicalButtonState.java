package com.obleno.client.gui.anim;

/**
 * MechanicalButtonState — Físicas de pulsación de un botón mecánico.
 * Incorpora hundimiento por resorte, intensidad de hover y animación de ripple.
 */
public class MechanicalButtonState {
    
    // Resorte de presión (controla el desplazamiento en el eje Y de hundimiento y el scale compression)
    private final SpringPhysics pressSpring;
    
    // Resorte de resaltado (hover interpolation de brillo y escala)
    private final SpringPhysics hoverSpring;
    
    // Estado de interacción física y lógica
    private boolean hovered = false;
    private boolean pressed = false;
    
    // Parámetros del ripple expansivo al hacer clic
    private float rippleX = 0.0f;
    private float rippleY = 0.0f;
    private float rippleProgress = 1.0f; // 1.0 = inactivo
    private boolean rippleActive = false;

    public MechanicalButtonState() {
        // Rigidez 340, Damping 24 para un tacto mecánico firme y seco
        this.pressSpring = SpringPhysics.createMechanicalKey(0.0f);
        // Mass 1 with damping 18 against a critical value of 2*sqrt(160), about 25.3, gives
        // damping ratio 0.71. Hover settles with only a slight overshoot.
        this.hoverSpring = new SpringPhysics(160.0f, 18.0f, 1.0f, 0.0f);
    }
    
    /**
     * Calcula en cada cuadro el impulso de presión/liberación
     */
    public void update(boolean isHovered, boolean isPressed, double mouseX, double mouseY, float dtSeconds) {
        // Targets are set before the springs step, so input changes take effect in the same frame.
        this.hovered = isHovered;
        this.pressed = isPressed;
        
        // Target del hover spring (1.0 hovered, 0.0 rest)
        this.hoverSpring.setTarget(isHovered ? 1.0f : 0.0f);
        
        // Target del press spring (1.0 pressed, 0.0 rest)
        this.pressSpring.setTarget(isPressed ? 1.0f : 0.0f);
        
        this.hoverSpring.update(dtSeconds);
        this.pressSpring.update(dtSeconds);
        
        // Actualizar progreso de ondas de clic (ripple)
        if (rippleActive) {
            // At 3.2 per second, a ripple runs from 0 to 1 in about 0.31 s.
            rippleProgress += dtSeconds * 3.2f; // Velocidad de expansión
            if (rippleProgress >= 1.0f) {
                rippleProgress = 1.0f;
                rippleActive = false;
            }
        }
    }
    
    /**
     * Ejecuta un destello ondulatorio y un sobrepasado inicial del resorte al hacer clic
     */
    public void triggerClick(double clickX, double clickY) {
        this.rippleX = (float) clickX;
        this.rippleY = (float) clickY;
        this.rippleProgress = 0.0f;
        this.rippleActive = true;
        // Un impulso seco de baja presión en cada pulsación
        this.pressSpring.applyImpulse(0.5f);
    }
    
    /**
     * Devuelve la profundidad de presión actual [0.0 rest, 1.0 totalmente hundido]
     */
    public float getPressDepth() {
        // Only negative values are clamped here. getDepressionY and getScaleCompression use the
        // raw spring value, so overshoot past 0 or 1 shows as a slight lift or extra sink.
        return Math.max(0.0f, pressSpring.getValue());
    }
    
    /**
     * Desplazamiento Y físico hacia abajo al oprimir el botón (en píxeles)
     */
    public float getDepressionY(float maxDepressionPixels) {
        return pressSpring.getValue() * maxDepressionPixels;
    }
    
    /**
     * Factor de multiplicación de escala física [1.0 rest, 1.0 - maxScaleReduction presionado]
     */
    public float getScaleCompression(float maxScaleReduction) {
        return 1.0f - (pressSpring.getValue() * maxScaleReduction);
    }
    
    /**
     * Intensidad de hover para interpolar color y resplandor [0.0 - 1.0]
     */
    public float getHoverIntensity() {
        return Easing.clamp(hoverSpring.getValue(), 0.0f, 1.0f);
    }
    
    public boolean isHovered() {
        return hovered;
    }
    
    public boolean isPressed() {
        return pressed;
    }
    
    // Getters de animación de ondular (ripple)
    public boolean isRippleActive() { return rippleActive; }
    public float getRippleX() { return rippleX; }
    public float getRippleY() { return rippleY; }
    public float getRippleProgress() { return rippleProgress; }
    
    /**
     * Opacidad de la onda, que se desvanece a medida que se expande
     */
    public float getRippleAlpha() {
        if (!rippleActive) return 0.0f;
        // Opacity starts at 0.45 and reaches 0 when progress hits 1.
        return 0.45f * (1.0f - Easing.easeOutQuad(rippleProgress));
    }
    
    /**
     * Radio de propagación de la onda
     */
    public float getRippleRadius(float maxRadius) {
        if (!rippleActive) return 0.0f;
        return maxRadius * Easing.easeOutCubic(rippleProgress);
    }
}
