package com.obleno.client.gui.anim;

/**
 * SpringPhysics — Sistema de masa (m), rigidez (k) y amortiguamiento (c).
 * Resuelve la segunda ley de Newton: m*accel = -k*displacement - c*velocity
 * Optimizado para ser independiente de la tasa de refresco mediante sub-pasos fijos.
 */
public class SpringPhysics {
    private float stiffness;  // k: rigidez del resorte
    private float damping;    // c: fricción/amortiguamiento
    private float mass;       // m: masa virtual
    
    private float value;      // Valor actual visual
    private float velocity;   // Velocidad actual
    private float target;     // Valor objetivo
    
    // Umbral de inmovilidad para ahorrar recursos cuando la solución asintótica converge
    private static final float REST_THRESHOLD = 0.0005f;
    private static final float VELOCITY_THRESHOLD = 0.0005f;
    
    public SpringPhysics(float stiffness, float damping, float mass, float initialValue) {
        this.stiffness = stiffness;
        this.damping = damping;
        // Mass is floored at 0.001 so update and applyImpulse never divide by zero.
        this.mass = Math.max(0.001f, mass);
        this.value = initialValue;
        // Target starts equal to the value, so a new spring is at rest.
        this.target = initialValue;
        this.velocity = 0.0f;
    }
    
    /**
     * Preset: Teclado Mecánico con pulsaciones secas y amortiguadas
     */
    public static SpringPhysics createMechanicalKey(float initialValue) {
        // Rigidez 340, Damping 24 -> Resorte firme con amortiguamiento alto
        return new SpringPhysics(340.0f, 24.0f, 1.0f, initialValue);
    }
    
    /**
     * Preset: Tarjetas ligeras de botones con pequeña elasticidad controlada y brillante
     */
    public static SpringPhysics createBouncyCard(float initialValue) {
        return new SpringPhysics(220.0f, 18.0f, 1.0f, initialValue);
    }
    
    /**
     * Preset: Deslizamiento fluido de cápsulas de pestaña sobre el fondo móvil
     */
    public static SpringPhysics createSmoothPill(float initialValue) {
        return new SpringPhysics(190.0f, 22.0f, 1.0f, initialValue);
    }
    
    /**
     * Preset: Ventana principal migrando con leve rebote ondulatorio de apertura
     */
    public static SpringPhysics createPopupWindow(float initialValue) {
        return new SpringPhysics(200.0f, 17.0f, 1.0f, initialValue);
    }
    
    /**
     * Resuelve las ecuaciones de física con sub-pasos de paso fijo interno para evitar inestabilidad numérica.
     * @param dtSeconds Tiempo delta del frame en segundos.
     */
    public void update(float dtSeconds) {
        // A spring at rest does nothing until setTarget, setValue or applyImpulse moves it out of
        // the threshold.
        if (isAtRest()) {
            this.value = this.target;
            this.velocity = 0.0f;
            return;
        }
        
        // Limitar dtSeconds (protección por caídas extremas de FPS)
        float dt = Math.min(0.08f, Math.max(0.0001f, dtSeconds));
        
        // Sub-pasos de integración Euler semi-implícito
        // Utilizamos un timeStep de 1/240th de segundo interno
        final float fixedSubStep = 1.0f / 240.0f;
        // Example: a 60 fps frame of 1/60 s needs about 4 substeps of 1/240 s. At the 0.08 s cap,
        // 20 substeps of 0.004 s run.
        int steps = Math.max(1, (int) Math.ceil(dt / fixedSubStep));
        float subDt = dt / steps;
        
        for (int i = 0; i < steps; i++) {
            float displacement = this.value - this.target;
            float fSpring = -this.stiffness * displacement;
            float fDamping = -this.damping * this.velocity;
            
            // Aceleración Newtoniana: a = (F_spring + F_damping) / m
            float acceleration = (fSpring + fDamping) / this.mass;
            
            // Integración de Velocidad y Posición
            this.velocity += acceleration * subDt;
            this.value += this.velocity * subDt;
        }
        
        // Supresión de oscilaciones insignificantes (jitter elimination)
        if (Math.abs(value - target) < REST_THRESHOLD && Math.abs(velocity) < VELOCITY_THRESHOLD) {
            this.value = this.target;
            this.velocity = 0.0f;
        }
    }
    
    /**
     * Configura una nueva meta asintótica.
     */
    public void setTarget(float target) {
        this.target = target;
    }
    
    public float getTarget() {
        return target;
    }
    
    /**
     * Teletransporta el resorte forzosamente a un nuevo valor sin ninguna simulación física de masa.
     */
    public void snapTo(float value) {
        this.value = value;
        this.target = value;
        this.velocity = 0.0f;
    }
    
    /**
     * Impulso táctil brusco o trigger de clic instantáneo
     */
    public void applyImpulse(float velocityImpulse) {
        this.velocity += velocityImpulse / this.mass;
    }
    
    public float getValue() {
        return value;
    }
    
    /**
     * Only the value changes, and velocity and target are kept, so the spring pulls back toward
     * its target from here.
     */
    public void setValue(float val) {
        this.value = val;
    }
    
    public float getVelocity() {
        return velocity;
    }
    
    public boolean isAtRest() {
        return Math.abs(value - target) < REST_THRESHOLD && Math.abs(velocity) < VELOCITY_THRESHOLD;
    }
    
    public void setStiffness(float stiffness) {
        this.stiffness = stiffness;
    }
    
    public void setDamping(float damping) {
        this.damping = damping;
    }
}
