package com.obleno.audio;

import java.util.Arrays;

import net.minecraft.class_332;

/**
 * Analizador espectral por FFT con un número configurable de bandas.
 * Renderiza barras reactivas en la GUI con rebote dinámico (peak decay).
 */
public class AudioVisualizer {

    /**
     * The shared instance uses 16 bands; other instances can be built with their own band count.
     */
    private static final AudioVisualizer INSTANCE = new AudioVisualizer(16);

    public static AudioVisualizer getInstance() {
        return INSTANCE;
    }
    private final int bandCount;
    private final float[] frequencyBands;
    private final float[] peakBands;
    private final float[] smoothBands;

    /**
     * Must stay a power of two, because fft returns without doing anything otherwise.
     */
    private static final int FFT_SIZE = 512;
    private final double[] window;
    private final double[] realBuffer = new double[FFT_SIZE];
    private final double[] imagBuffer = new double[FFT_SIZE];

    private float animationPhase = 0.0f;
    private long lastPcmUpdateTime = 0;

    public AudioVisualizer(int bandCount) {
        this.bandCount = bandCount;
        this.frequencyBands = new float[bandCount];
        this.peakBands = new float[bandCount];
        this.smoothBands = new float[bandCount];
        this.window = new double[FFT_SIZE];

        // Ventana de Hann precalculada
        for (int i = 0; i < FFT_SIZE; i++) {
            // Hann window: 0 at both ends and 1 in the middle, which reduces spectral leakage from
            // cutting the block.
            window[i] = 0.5 * (1.0 - Math.cos(2.0 * Math.PI * i / (FFT_SIZE - 1)));
        }
    }

    /**
     * Procesa muestras PCM de 16 bits little-endian y actualiza las bandas de frecuencia.
     */
    public synchronized void processPcmSamples(byte[] pcmData, int length) {
        // length is in bytes; fewer than 128 bytes (64 samples) are ignored and also don't refresh
        // the timestamp.
        if (pcmData == null || length < 128) return;
        lastPcmUpdateTime = System.currentTimeMillis();

        // Example: 4096 bytes gives 512 samples; 200 bytes gives 100 samples, and the rest is
        // zero-padded below.
        int samples = Math.min(FFT_SIZE, length / 2);
        for (int i = 0; i < samples; i++) {
            // Conversión little-endian de 16-bit PCM a doble flotante normalizado [-1.0, 1.0]
            short sample = (short) ((pcmData[i * 2 + 1] << 8) | (pcmData[i * 2] & 0xFF));
            // The high byte is sign-extended by the shift and the low byte is masked, so the
            // result spans [-1.0, 1.0).
            realBuffer[i] = (sample / 32768.0) * window[i];
            imagBuffer[i] = 0.0;
        }

        // Rellenar restante con ceros
        for (int i = samples; i < FFT_SIZE; i++) {
            realBuffer[i] = 0.0;
            imagBuffer[i] = 0.0;
        }

        // Ejecutar Transformada Rápida de Fourier (Cooley-Tukey radix 2 implementation)
        fft(realBuffer, imagBuffer);

        // Mapear coeficientes de frecuencias positivas en bandas logarítmicas limpias
        int halfSize = FFT_SIZE / 2; // 256 bins
        for (int b = 0; b < bandCount; b++) {
            // Mapeo logarítmico: las bandas bajas presentan mayor resolución (bajos/medios)
            int startBin = (int) (Math.pow((double) b / bandCount, 1.8) * (halfSize - 1));
            // Exponent 1.8 over bins 0..255. With 16 bands, band 0 gets bin 0 only, band 1 gets
            // bins 1-5, and band 15 gets bins 227-254.
            int endBin = (int) (Math.pow((double) (b + 1) / bandCount, 1.8) * (halfSize - 1));
            // Gives every band at least one bin, even where rounding makes start and end equal.
            if (endBin <= startBin) endBin = startBin + 1;
            endBin = Math.min(endBin, halfSize);

            double sum = 0;
            for (int k = startBin; k < endBin; k++) {
                double mag = Math.sqrt(realBuffer[k] * realBuffer[k] + imagBuffer[k] * imagBuffer[k]);
                sum += mag;
            }

            int binCount = Math.max(1, endBin - startBin);
            float bandMag = (float) (sum / binCount);

            // Transformación de ganancia (amplificación visual según frecuencia)
            float freqBoost = 1.0f + (b / (float) bandCount) * 1.5f;
            // The FFT is not normalized, so the fixed gain sets the scale. The boost grows from
            // 1.0 at band 0 to about 2.41 at band 15. The floor of 0.05 keeps bands visible while
            // PCM arrives.
            frequencyBands[b] = Math.max(0.05f, Math.min(1.0f, bandMag * 2.8f * freqBoost));
        }
    }

    /**
     * Actualización por frame. Aplica decaimiento suave y alimenta datos simulados
     * si hay audio reproduciéndose pero no llegan muestras PCM recientes.
     */
    public synchronized void update(float deltaTime) {
        animationPhase += deltaTime * 5.0f;

        boolean isPlaying = SpatialAudioEngine.isAudioPlaying;
        // After 350 ms without PCM, simulated bars replace the real ones, but only while audio is
        // playing.
        boolean fallbackMode = (System.currentTimeMillis() - lastPcmUpdateTime) > 350;

        if (isPlaying && fallbackMode) {
            // Si la reproducción está en marcha pero no hay lectura PCM activa,
            // simulamos un espectro coherente de barras flotantes al ritmo del tiempo
            feedSimulationData(animationPhase);
        } else if (!isPlaying) {
            for (int i = 0; i < bandCount; i++) {
                frequencyBands[i] = 0.0f;
            }
        }

        // Animación de atenuación de la altura de barras (Smooth Decay / Physics Falloff)
        float decayFactor = (float) Math.pow(0.82, Math.max(0.1f, deltaTime * 60.0f));
        // Rises move 55% of the gap on each call, not scaled by time; falls use the time-based
        // decay.
        float attackLerp = 0.55f;

        // Decay is scaled by frame time: 0.82 per frame at 60 fps and 0.82^2 ≈ 0.67 per frame at
        // 30 fps. Exponents below 0.1 are raised to 0.1.
        for (int i = 0; i < bandCount; i++) {
            float target = frequencyBands[i];
            if (target > smoothBands[i]) {
                smoothBands[i] += (target - smoothBands[i]) * attackLerp;
            } else {
                smoothBands[i] *= decayFactor;
            }

            if (smoothBands[i] > peakBands[i]) {
                peakBands[i] = smoothBands[i];
            } else {
                // Peaks fall slightly faster than the bars and are pushed back up whenever a bar
                // rises above them.
                peakBands[i] *= decayFactor * 0.98f;
            }
        }
    }

    /**
     * Genera ondas espectrales coherentes para visualización cuando no llegan muestras PCM.
     */
    public synchronized void feedSimulationData(float time) {
        for (int i = 0; i < bandCount; i++) {
            float wave1 = (float) Math.sin(time * 2.2f + i * 0.5f);
            float wave2 = (float) Math.cos(time * 3.8f - i * 0.3f);
            float wave3 = (float) Math.sin(time * 5.1f + i * 0.8f);

            // The weights add up to 1, so combined stays within [-0.5, 1.5] before clamping.
            float combined = (wave1 * 0.4f + wave2 * 0.35f + wave3 * 0.25f) + 0.5f;
            // Tapers higher bands. With 16 bands, shape goes from 1.0 at band 0 down to about 0.48
            // at band 15.
            float shape = 1.0f - (i / (bandCount * 1.8f));
            frequencyBands[i] = Math.max(0.08f, Math.min(0.95f, combined * shape));
        }
    }

    /**
     * Renderiza dinámicamente el espectro reactivo en pantalla GUI.
     */
    public synchronized void renderSpectrum(class_332 context, int x, int y, int width, int height, int primaryColor, int secondaryColor) {
        if (bandCount <= 0 || width <= 0 || height <= 0) return;

        // X positions are computed from the float width, so rounding does not pile up. Example:
        // width 100 with 16 bands gives 6.25 per bar and 4-pixel bars.
        float barWidth = (float) width / bandCount;
        int gap = 2;
        int effectiveBarWidth = Math.max(2, (int) (barWidth - gap));

        for (int i = 0; i < bandCount; i++) {
            float val = smoothBands[i];
            // Bars are at least 2 pixels tall, so silent bands still show.
            int barHeight = Math.max(2, (int) (val * height));
            int barX = (int) (x + i * barWidth);
            int barY = y + height - barHeight;

            int topColor = blendColors(primaryColor, secondaryColor, val);
            // The bottom color keeps the primary RGB and forces its alpha to 0x44.
            int bottomColor = (primaryColor & 0x00FFFFFF) | 0x44000000;

            context.method_25296(barX, barY, barX + effectiveBarWidth, barY + barHeight, topColor, bottomColor);

            // Dibujar pico flotante decorativo (White Glow Dot)
            int peakY = y + height - (int) (peakBands[i] * height) - 2;
            // The peak dot is drawn only when its height reaches at least 2 pixels, and it is
            // clamped so it never goes above y.
            if (peakY < y + height - 3) {
                context.method_25294(barX, Math.max(y, peakY), barX + effectiveBarWidth, Math.max(y, peakY) + 2, 0xFFFFFFFF);
            }
        }
    }

    /**
     * Blends each channel, alpha included, in a straight line, with ratio clamped to [0,1].
     * Example: 0xFF000000 to 0xFFFFFFFF at 0.5 gives 0xFF7F7F7F.
     */
    private int blendColors(int c1, int c2, float ratio) {
        float r = Math.max(0, Math.min(1, ratio));
        int a1 = (c1 >> 24) & 0xff;
        int r1 = (c1 >> 16) & 0xff;
        int g1 = (c1 >> 8) & 0xff;
        int b1 = c1 & 0xff;

        int a2 = (c2 >> 24) & 0xff;
        int r2 = (c2 >> 16) & 0xff;
        int g2 = (c2 >> 8) & 0xff;
        int b2 = c2 & 0xff;

        int a = (int) (a1 + (a2 - a1) * r);
        int red = (int) (r1 + (r2 - r1) * r);
        int green = (int) (g1 + (g2 - g1) * r);
        int blue = (int) (b1 + (b2 - b1) * r);

        return (a << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * In-place radix-2 forward transform with no scaling.
     */
    private void fft(double[] re, double[] im) {
        int n = re.length;
        if (Integer.bitCount(n) != 1) return;

        // Bit-reversal reordering, so the butterfly passes below can work in place.
        int j = 0;
        for (int i = 0; i < n; i++) {
            if (j > i) {
                double tempR = re[i]; re[i] = re[j]; re[j] = tempR;
                double tempI = im[i]; im[i] = im[j]; im[j] = tempI;
            }
            int m = n >> 1;
            while (m >= 1 && j >= m) {
                j -= m;
                m >>= 1;
            }
            j += m;
        }

        for (int len = 2; len <= n; len <<= 1) {
            // The negative angle makes this the forward transform.
            double angle = -2.0 * Math.PI / len;
            double wlenR = Math.cos(angle);
            double wlenI = Math.sin(angle);
            for (int i = 0; i < n; i += len) {
                double wR = 1.0;
                double wI = 0.0;
                for (int j1 = 0; j1 < len / 2; j1++) {
                    int u = i + j1;
                    int v = i + j1 + len / 2;
                    double uR = re[u]; double uI = im[u];
                    double vR = re[v] * wR - im[v] * wI;
                    double vI = re[v] * wI + im[v] * wR;
                    re[u] = uR + vR; im[u] = uI + vI;
                    re[v] = uR - vR; im[v] = uI - vI;

                    // Turns the twiddle factor by a recurrence instead of calling cos and sin at
                    // every step.
                    double nextWR = wR * wlenR - wI * wlenI;
                    wI = wR * wlenI + wI * wlenR;
                    wR = nextWR;
                }
            }
        }
    }

    /**
     * Returns a copy, so callers cannot change the internal array.
     */
    public float[] getSmoothBands() {
        return Arrays.copyOf(smoothBands, smoothBands.length);
    }
}
