package com.obleno.client.gui.anim;

import com.obleno.audio.AudioVisualizer;
import com.obleno.audio.SpatialAudioEngine;
import com.obleno.client.gui.ui.ModernUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_332;

/**
 * GuiParticleEngine — partículas con frecuencias de audio sincronizadas.
 * Movimiento estilo humo/viento difuso de abajo hacia arriba.
 */
public class GuiParticleEngine {
    
    /**
     * Each particle is recycled in place by resetParticle and never removed. currentRadius and
     * alpha are recomputed on every update from baseRadius, life and the audio band.
     */
    public static class Particle {
        float x, y;
        float vx, vy;
        float baseRadius;
        float currentRadius;
        int baseColor;
        float phase;
        float life;
        float maxLife;
        float alpha;
        int audioBand; // Cada partícula reacciona a un rango de frecuencia específico [0-15]
    }
    
    private final List<Particle> particles = new ArrayList<>();
    private final Random random = new Random();
    private final int maxParticles;
    private float globalTime = 0.0f;
    
    public GuiParticleEngine(int count) {
        this.maxParticles = count;
    }
    
    /**
     * Actualiza la física y simulación con fps-independencia (dtSeconds)
     */
    public void update(float width, float height, float dtSeconds) {
        globalTime += dtSeconds;
        
        boolean isPlaying = SpatialAudioEngine.isAudioPlaying;
        float[] bands = AudioVisualizer.getInstance().getSmoothBands();
        
        // 1. Asegurar que tenemos exactamente la cantidad precisa de partículas
        while (particles.size() < maxParticles) {
            Particle p = new Particle();
            resetParticle(p, width, height, true);
            particles.add(p);
        }
        
        // 2. Actualizar coordenadas y parámetros
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            
            p.life += dtSeconds;
            
            // Si la partícula alcanzó su vida máxima o salió fuera de los bordes, reiniciarla
            if (p.life >= p.maxLife || p.x < -20 || p.x > width + 20 || p.y < -20 || p.y > height + 20) {
                resetParticle(p, width, height, false);
                continue;
            }
            
            // Movimiento de viento difuso / humo
            float drift = (float) Math.sin(globalTime * 1.5f + p.phase) * 4.0f;
            p.x += (p.vx + drift) * dtSeconds;
            p.y += p.vy * dtSeconds; // vy será negativo, ascendiendo
            
            // Reacción de audio en función de su banda asignada
            float audioEnergy = 0.0f;
            // bands may be null or shorter than 16. A particle whose band is past the end gets no
            // audio energy rather than an index error.
            if (isPlaying && bands != null && p.audioBand < bands.length) {
                audioEnergy = bands[p.audioBand]; // energía suavizada por AudioVisualizer
            }
            
            // El tamaño de la partícula se expande con un factor muy fino controlado por 'audioEnergy'
            float boost = 1.0f + audioEnergy * 1.6f;
            p.currentRadius = p.baseRadius * boost;
            
            // Cálculo de alpha con fade-in (vida joven) y fade-out (vida longeva)
            float lifeRatio = p.life / p.maxLife;
            float fadeIn = Math.min(1.0f, lifeRatio * 4.0f);
            float fadeOut = Math.min(1.0f, (1.0f - lifeRatio) * 3.0f);
            p.alpha = fadeIn * fadeOut * (0.35f + audioEnergy * 0.65f);
        }
    }
    
    /**
     * Reinicia una partícula; fuera de la carga inicial parte desde la parte inferior
     */
    private void resetParticle(Particle p, float width, float height, boolean initial) {
        p.x = random.nextFloat() * width;
        // A respawn starts 10 px below the bottom, inside the 20 px margin, so it is not reset
        // again at once.
        p.y = initial ? random.nextFloat() * height : height + 10f;
        
        // Velocidades de viento / ascenso
        p.vx = (random.nextFloat() - 0.5f) * 12.0f; // Deriva lateral suave
        // vy is always between -8 and -26 px/s, so particles only ever rise.
        p.vy = -8.0f - random.nextFloat() * 18.0f;  // Sube hacia la parte superior
        
        p.baseRadius = 1.5f + random.nextFloat() * 3.0f;
        p.currentRadius = p.baseRadius;
        p.phase = random.nextFloat() * 6.28f;
        
        p.maxLife = 6.0f + random.nextFloat() * 8.0f; // Viven entre 6 a 14 segundos
        p.life = initial ? random.nextFloat() * p.maxLife : 0;
        
        // Cada partícula escucha una de las 16 frecuencias completas
        p.audioBand = random.nextInt(16);
        
        // Colores de tema: Cian / Rosa / Violeta / Verde Neón / Dorado / Gris claro
        int[] themes = {
            0x0000E5FF, // Cian Celeste
            0x00FF007F, // Rosa neón
            0x007C4DFF, // Violeta
            0x0000FF88, // Verde neón
            0xFFFFD700, // Dorado
            0x00E0E0E0  // Gris claro
        };
        // render ORs in 0xFF000000, so the top byte written here has no effect on the drawn color.
        p.baseColor = themes[random.nextInt(themes.length)];
    }
    
    /**
     * Rasteriza las partículas al framebuffer SIN utilizar filtros gaussianos pesados
     */
    public void render(class_332 context) {
        for (Particle p : particles) {
            if (p.alpha <= 0.01f || p.currentRadius <= 0.5f) continue;
            
            // Mezclar color base con alpha
            int drawColor = Easing.withAlpha(p.baseColor | 0xFF000000, p.alpha);
            
            // Glow programático de 2 anillos que imita un gradiente radial de luz suave
            ModernUI.drawGlowCircle(context, p.x, p.y, p.currentRadius, drawColor, 2);
        }
    }
}
