package com.obleno.client.gui.anim;

/**
 * TabTransitionManager — Coordina los deslizamientos materiales y el alpha fade de pestañas principales.
 */
public class TabTransitionManager {
    
    private int activeTab = 0;
    private int previousTab = 0;
    
    /**
     * Starting at 1.0 means no transition is running until the first switchTab to a different tab.
     */
    private float transitionTimer = 1.0f; // 1.0 = exhibición completada, 0.0 = transición total
    private float slideDirection = 0.0f;  // Dirección de flujo fluidodinámico lateral
    
    // Indicador de pestaña deslizante (Activa Pill Background slide)
    private final SpringPhysics indicatorXSpring;
    private final SpringPhysics indicatorWidthSpring;
    
    public TabTransitionManager(float initialX, float initialWidth) {
        // En la pestaña principal la píldora fluirá con ondulación elegante (Smooth Pill)
        this.indicatorXSpring = SpringPhysics.createSmoothPill(initialX);
        this.indicatorWidthSpring = SpringPhysics.createSmoothPill(initialWidth);
    }
    
    /**
     * Define la localización y anchura deseada para la píldora iluminada en la barra superior (Top Bar Pill)
     */
    public void setIndicatorTarget(float x, float width) {
        this.indicatorXSpring.setTarget(x);
        this.indicatorWidthSpring.setTarget(width);
    }
    
    /**
     * Dispara la solicitud de cambio de pestaña con direcciones de flujo matemáticas.
     */
    public void switchTab(int newTab, float targetPillX, float targetPillWidth) {
        // Selecting the current tab never restarts the transition; it only moves the pill.
        if (newTab == this.activeTab) {
            // Actualizar objetivos si la dimensión del tab cambió
            setIndicatorTarget(targetPillX, targetPillWidth);
            return;
        }
        
        // Switching during a transition makes the still-entering tab the previous one. The older
        // tab drops out at once, since only active and previous get alpha.
        this.previousTab = this.activeTab;
        this.activeTab = newTab;
        
        // +1 si se avanza a una pestaña posterior, -1 si se retrocede
        this.slideDirection = (newTab > this.previousTab) ? 1.0f : -1.0f;
        this.transitionTimer = 0.0f;
        
        // Deslizar el fondo inteligente de las pestañas
        setIndicatorTarget(targetPillX, targetPillWidth);
    }
    
    /**
     * Tick interno fluido de físicas
     */
    public void update(float dtSeconds) {
        if (transitionTimer < 1.0f) {
            // 4 per second makes a transition last 0.25 s.
            transitionTimer += dtSeconds * 4.0f; // Fluido en 250ms
            if (transitionTimer >= 1.0f) {
                transitionTimer = 1.0f;
            }
        }
        
        // The pill springs step every frame, whether or not a content transition is running.
        this.indicatorXSpring.update(dtSeconds);
        this.indicatorWidthSpring.update(dtSeconds);
    }
    
    public boolean isTransitioning() {
        return transitionTimer < 1.0f;
    }
    
    public float getTransitionProgress() {
        return Easing.easeOutCubic(transitionTimer);
    }
    
    public int getActiveTab() {
        return activeTab;
    }
    
    public int getPreviousTab() {
        return previousTab;
    }
    
    /**
     * Offset traslacional de deslizamiento elegante del contenido en espacio de UI.
     * @param targetTab La pestaña cuya posición queremos rastrear.
     * @param containerWidth Ancho del panel de contenido contenedor.
     * @return Delta lateral (X) relativo en píxeles.
     */
    public float getContentSlideOffset(int targetTab, float containerWidth) {
        if (transitionTimer >= 1.0f) return 0.0f;
        
        float progress = getTransitionProgress();
        // Example: in a 400 px container, moving to a later tab, the incoming tab starts 100 px to
        // the right and the outgoing one ends 100 px to the left.
        float maxSlide = containerWidth * 0.25f; // Se desliza hasta el 25% del panel para suavidad
        
        if (targetTab == activeTab) {
            // Entra deslizándose desde el desplazamiento máximo hasta cero
            return slideDirection * maxSlide * (1.0f - progress);
        } else if (targetTab == previousTab) {
            // Sale deslizándose hacia el lado opuesto
            return -slideDirection * maxSlide * progress;
        }
        
        return 0.0f;
    }
    
    /**
     * Opacidad de transición del contenido en fade-in (0.0 a 1.0)
     */
    public float getContentAlpha(int targetTab) {
        if (transitionTimer >= 1.0f) {
            // Once the transition ends, only the active tab is visible; every other tab gets 0.
            return (targetTab == activeTab) ? 1.0f : 0.0f;
        }
        
        float progress = getTransitionProgress();
        if (targetTab == activeTab) {
            return progress;
        } else if (targetTab == previousTab) {
            return 1.0f - progress;
        }
        return 0.0f;
    }
    
    /**
     * Escalado sutil de zoom de pestaña durante la transición
     */
    public float getContentScale(int targetTab) {
        if (transitionTimer >= 1.0f) return 1.0f;
        float progress = getTransitionProgress();
        
        // La contraparte entrante sube de un 94% de escala a 100%
        if (targetTab == activeTab) {
            return 0.94f + (0.06f * progress);
        } else if (targetTab == previousTab) {
            return 1.0f - (0.06f * progress);
        }
        // Tabs that are neither active nor previous also have alpha 0 here, so this scale is never
        // seen.
        return 0.94f;
    }
    
    public float getIndicatorX() {
        return indicatorXSpring.getValue();
    }
    
    public float getIndicatorWidth() {
        return indicatorWidthSpring.getValue();
    }
}
