/*
 * Plays music tracks for the local player in one of two ways: as a private personal source that
 * stays at its own volume with centred pan, or as sources keyed by world position whose gain and
 * stereo pan updateListenerAndSources recomputes from the listener's distance and facing. Each
 * play request stops earlier sources and records its parameters in static fields, so pause, resume
 * and seekTo can restart the same track. It then submits an AudioSourceInstance to a worker
 * thread. The worker either streams a URL through FFmpeg, or fetches a file through
 * AudioCacheManager and decodes it with the bundled MP3 decoder or FFmpeg, scaling the PCM by the
 * current gain and pan before writing it to a sound line. Workers publish position and status
 * through static volatile fields, which getContinuousPlaybackMs turns into a smoothly advancing
 * clock.
 */
package com.obleno.audio;

import com.obleno.client.gui.anim.NotificationToast;
import com.obleno.client.gui.hud.JukeboxHudOverlay;
import com.obleno.downloader.DependencyManager;
import com.obleno.network.payloads.PacketTrackLoaded;
import com.obleno.shadow.javazoom.decoder.Bitstream;
import com.obleno.shadow.javazoom.decoder.Decoder;
import com.obleno.shadow.javazoom.decoder.Header;
import com.obleno.shadow.javazoom.decoder.SampleBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * A single shared instance comes from getInstance, since the constructor is private. Sources live
 * in instance fields, while playback status, the clock and resume parameters are static, so
 * workers and resetPlaybackState reach them without holding the engine.
 */
public class SpatialAudioEngine {
    private static final SpatialAudioEngine INSTANCE = new SpatialAudioEngine();
    
    public static SpatialAudioEngine getInstance() {
        return INSTANCE;
    }

    // --- Sincronización Matemática Global ---
    public static volatile boolean isAudioLoading = false;
    /**
     * Shared status flags. The play methods set loading and clear playing and paused, and a worker
     * sets playing once its audio line is ready. getContinuousPlaybackMs, pause, resume and seekTo
     * branch on them.
     */
    public static volatile boolean isAudioPlaying = false;
    public static volatile boolean isAudioPaused = false;
    /**
     * Last known position in milliseconds. getContinuousPlaybackMs returns it directly while
     * nothing is playing, so after pause it holds the position that resume restarts from.
     */
    public static volatile long currentTrackPlaybackMs = 0;
    public static volatile String currentPlayingTitle = "";
    /**
     * When set, a track that ends by itself runs onTrackFinishedCallback on the client thread
     * instead of resetting playback state.
     */
    public static volatile boolean isAutoplayEnabled = true;
    /**
     * When set, each worker first tries a live URL through FFmpeg. It falls back to the download
     * path if no URL comes back or the stream fails.
     */
    public static volatile boolean useDirectStream = false; // Streaming sin descargar a disco

    /**
     * Holds the last volume passed to a play method or setVolume; setVolume with a null position
     * applies it to every source.
     */
    public static volatile float masterVolume = 0.8f;

    // Variables de control de tiempo continuo
    public static volatile long playbackStartEpoch = 0;
    /**
     * Together these form the running clock: position = now - playbackStartEpoch +
     * playbackOffsetMs. For example, anchored 2000 ms ago with offset 5000, the clock reads 7000
     * ms. A start of 0 means the clock has not been anchored yet.
     */
    public static volatile long playbackOffsetMs = 0;

    /**
     * Gives a position that advances with wall time between worker updates. When not playing it
     * returns the stored position. When playing without an anchor it anchors at now, so the first
     * read equals playbackOffsetMs; the result is floored at 0.
     */
    public static long getContinuousPlaybackMs() {
        if (!isAudioPlaying) return currentTrackPlaybackMs;
        if (playbackStartEpoch == 0) {
            playbackStartEpoch = System.currentTimeMillis();
        }
        long elapsed = System.currentTimeMillis() - playbackStartEpoch + playbackOffsetMs;
        return Math.max(0, elapsed);
    }

    /**
     * Workers call this with the decoded position after each buffer. The clock is re-anchored only
     * when it has drifted more than 350 ms from that position, so buffer-sized steps do not make
     * the reading jump. A clock at 10400 ms against a decoded 10000 ms is reset to 10000, while
     * 10300 ms is left running.
     */
    public static void syncContinuousPlayback(long targetSeekMs) {
        if (!isAudioPlaying) {
            currentTrackPlaybackMs = targetSeekMs;
            return;
        }
        long currentContinuous = getContinuousPlaybackMs();
        if (Math.abs(currentContinuous - targetSeekMs) > 350) {
            // Re-sincronizar el cronómetro local con la posición real decodificada
            playbackStartEpoch = System.currentTimeMillis();
            playbackOffsetMs = targetSeekMs;
        }
        currentTrackPlaybackMs = targetSeekMs;
    }
    
    // Almacenamos los registros de parlantes por posición de coordenada en el mundo
    private final Map<class_2338, AudioSourceInstance> activeSources = new ConcurrentHashMap<>();
    
    // Instancia de audio para auriculares personales
    private volatile AudioSourceInstance personalSource = null;
    
    // Recordamos los últimos parámetros para la reanudación perfecta
    public static volatile String lastTrackQuery = "";
    /**
     * Resume parameters written by both play methods and replayed by resume and seekTo. For
     * personal playback lastPos is null and lastIsPersonal is true. Distance, rolloff and
     * directional are written only for positioned sources, so they keep earlier values after a
     * personal play.
     */
    public static volatile String lastTrackTitle = "";
    public static volatile float lastVolume = 0.8f;
    public static volatile class_2338 lastPos = null;
    public static volatile boolean lastIsPersonal = true;
    public static volatile float lastMaxDist = 64.0f;
    public static volatile float lastRolloff = 1.2f;
    public static volatile boolean lastDirectional = true;

    /**
     * Handed to the client's executor when a source finishes naturally with autoplay on. When it
     * is null the state is reset instead.
     */
    public static volatile Runnable onTrackFinishedCallback = null;

    /**
     * Each submitted source runs on its own pool thread, reusing idle ones. The threads are daemon
     * threads, so they do not keep the JVM alive at exit.
     */
    private final ExecutorService audioExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ObleNo-SpatialAudioWorker");
        t.setDaemon(true);
        return t;
    });

    private SpatialAudioEngine() {}

    /**
     * Calcula el volumen 3D usando la curva logarítmica 1 - ln(1+k*d) / ln(1+k*D)
     */
    public float calculateLogarithmicVolume(double distance, float maxDistance, float rolloffFactor) {
        // The range checks come first: at or beyond maxDistance the gain is 0, and within 0.5 of
        // the source it is 1.
        if (distance >= maxDistance) return 0.0f;
        if (distance <= 0.5) return 1.0f;
        
        // k is floored at 0.01, so a zero or negative rolloff still gives a positive log argument.
        // Worked example: rolloff 1.2, maxDistance 64 and distance 10 give ln(13)/ln(77.8) ≈
        // 2.565/4.354 ≈ 0.589, so the gain is about 0.411. As k approaches 0, the curve tends to
        // the linear 1 - distance/maxDistance.
        double k = Math.max(0.01, rolloffFactor);
        double numerator = Math.log(1.0 + k * distance);
        double denominator = Math.log(1.0 + k * maxDistance);
        
        if (denominator <= 0.0001) return 0.0f;
        
        double factor = 1.0 - (numerator / denominator);
        return (float) Math.max(0.0, Math.min(1.0, factor));
    }

    /**
     * Calcula el paneo direccional estéreo (-1.0 izquierda, 0.0 centro, 1.0 derecha)
     * tomando en cuenta la rotación horizontal (yaw) del jugador en Minecraft.
     */
    public float calculateDirectionalPanning(class_243 playerPos, float playerYaw, class_243 sourcePos) {
        // The pan is the projection of the unit direction to the source onto the listener's
        // horizontal right vector, so a source straight ahead gives 0 and one fully to the side
        // gives ±1. A toSource that is near zero by the method_1027 test returns centre pan.
        class_243 toSource = sourcePos.method_1020(playerPos).method_1029();
        if (toSource.method_1027() < 0.0001) return 0.0f;
        
        float yawRad = (float) Math.toRadians(playerYaw);
        // At yaw 0 (facing +Z) the player's right is (-1, 0, 0), so a source along -X pans to +1.
        double rightX = -Math.sin(yawRad + (Math.PI / 2.0));
        double rightZ = Math.cos(yawRad + (Math.PI / 2.0));
        class_243 rightVector = new class_243(rightX, 0, rightZ).method_1029();
        
        // Only the two horizontal components enter the dot product. A height difference therefore
        // shrinks the pan, because the 3D unit vector has less horizontal length. At yaw 90 the
        // right vector is (0, -1), so a source toward -Z pans fully to +1.
        double dot = toSource.field_1352 * rightVector.field_1352 + toSource.field_1350 * rightVector.field_1350;
        return (float) class_3532.method_15350(dot, -1.0, 1.0);
    }

    /**
     * Actualiza dinámicamente los parámetros de todos los altoparlantes activos
     * en base a la posición y rotación del jugador local.
     */
    public void updateListenerAndSources() {
        // Until the client has both field_1724 and field_1687, this returns without touching any
        // source.
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;

        class_243 playerPos = client.field_1724.method_5836(1.0f);
        float yaw = client.field_1724.method_36454();

        // 1. Actualizar fuente personal (modo auriculares - volumen constante, centro)
        if (personalSource != null) {
            // A stopped personal source is dropped. Otherwise its gain is simply its targetVolume
            // with centred pan, so a setVolume change reaches its samples on this pass.
            if (personalSource.isStopped()) {
                personalSource = null;
            } else {
                personalSource.updateParameters(personalSource.targetVolume, 0.0f);
            }
        }

        // 2. Actualizar fuentes de los altoparlantes del mundo
        for (Map.Entry<class_2338, AudioSourceInstance> entry : activeSources.entrySet()) {
            class_2338 pos = entry.getKey();
            AudioSourceInstance instance = entry.getValue();
            
            if (instance.isStopped()) {
                activeSources.remove(pos);
                continue;
            }
            
            // Distance is measured to the position offset by 0.5 on each axis; for example,
            // position (10, 64, -3) becomes (10.5, 64.5, -2.5).
            class_243 sourcePos = new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
            double dist = playerPos.method_1022(sourcePos);
            
            // Calcular ganancia logarítmica física
            float logGain = calculateLogarithmicVolume(dist, instance.maxDistance, instance.rolloffFactor);
            
            // Aplicar ganancia maestra configurada por el locutor (targetVolume)
            float finalGain = logGain * instance.targetVolume;
            
            // Calcular paneo estéreo (si está habilitado)
            float pan = 0.0f;
            // Non-directional sources keep pan 0, which leaves both channels at the full distance
            // gain.
            if (instance.directionalPanning) {
                pan = calculateDirectionalPanning(playerPos, yaw, sourcePos);
            }
            
            // Actualizar los parámetros en vivo
            instance.updateParameters(finalGain, pan);
        }
    }

    /**
     * Reproduce audio personal en auriculares (volumen pleno, sin cálculos 3D)
     */
    public void playPersonalStream(String trackIdOrUrl, String trackTitle, float volume) {
        // An epoch of 0 means no sync, so the worker starts the track from the beginning.
        playPersonalStreamWithSync(trackIdOrUrl, trackTitle, volume, 0);
    }

    /**
     * Reproduce audio personal en auriculares sincronizando el seek por epoch timestamp.
     */
    public void playPersonalStreamWithSync(String trackIdOrUrl, String trackTitle, float volume, long startEpochMs) {
        // Every existing source, personal and positioned, is stopped first, so only one track
        // plays. The start epoch becomes the clock offset: an epoch 12000 ms in the past gives an
        // offset of 12000, and a future epoch is floored to 0. The worker receives the same epoch
        // and recomputes the offset once audio is ready, so download time is included.
        stopAudioSourcesInternal();
        isAudioLoading = true;
        isAudioPlaying = false;
        isAudioPaused = false;
        currentPlayingTitle = trackTitle;
        
        // Persistir parámetros de reanudación instantánea
        lastTrackQuery = trackIdOrUrl;
        lastTrackTitle = trackTitle;
        lastVolume = volume;
        masterVolume = volume;
        lastIsPersonal = true;
        lastPos = null;

        long initialOffset = 0;
        if (startEpochMs > 0) {
            initialOffset = Math.max(0, System.currentTimeMillis() - startEpochMs);
        }
        currentTrackPlaybackMs = initialOffset;
        playbackStartEpoch = System.currentTimeMillis();
        playbackOffsetMs = initialOffset;

        DependencyManager.printLog("[ObleNo] [AUDIO PERSONAL] Iniciando audio privado en auriculares para '" + trackTitle + "' (Sincronización: " + startEpochMs + ")");

        // A null position is what marks the instance as personal. Distance, rolloff and panning
        // are zero because no 3D math is applied to it.
        personalSource = new AudioSourceInstance(null, trackIdOrUrl, trackTitle, volume, 0.0f, 0.0f, false, startEpochMs);
        audioExecutor.submit(personalSource::startPlaybackLoop);
    }

    /**
     * Reproduce audio espacial 3D en un altoparlante específico del mundo de forma fluida.
     */
    public void playStreamAt(class_2338 pos, String trackIdOrUrl, String trackTitle, float volume, float maxDist, float rolloff, boolean directional) {
        playStreamAtWithSync(pos, trackIdOrUrl, trackTitle, volume, maxDist, rolloff, directional, 0);
    }

    /**
     * Reproduce audio espacial 3D en un altoparlante específico del mundo sincronizando su posición al vuelo.
     */
    public void playStreamAtWithSync(class_2338 pos, String trackIdOrUrl, String trackTitle, float volume, float maxDist, float rolloff, boolean directional, long targetSeekMs) {
        // A null position falls back to unsynced personal playback, so targetSeekMs is not used in
        // that case.
        if (pos == null) {
            playPersonalStream(trackIdOrUrl, trackTitle, volume);
            return;
        }

        // Evitar reiniciar si ya se está reproduciendo la misma pista en esta posición
        AudioSourceInstance existing = activeSources.get(pos);
        // For the same track on a still-running source at this position, only the volume is
        // updated. It is restarted through seekTo only when a seek target is given and the clock
        // is more than 3500 ms away from it: a clock at 60000 against a target of 65000 seeks,
        // while 62000 does not.
        if (existing != null && !existing.isStopped() && existing.trackQuery.equals(trackIdOrUrl)) {
            existing.targetVolume = volume;
            // Verificar si el tiempo local requiere ajuste de uníson
            long continuousMs = getContinuousPlaybackMs();
            if (targetSeekMs > 0 && Math.abs(continuousMs - targetSeekMs) > 3500) {
                seekTo(targetSeekMs);
            }
            return;
        }

        stopAudioSourcesInternal(); // Asegurar limpieza completa de pistas viejas conflictuales
        isAudioLoading = true;
        isAudioPlaying = false;
        isAudioPaused = false;
        // Anchoring the clock here means getContinuousPlaybackMs reports the seek target while the
        // track is still loading, because isAudioPlaying is false until then.
        currentTrackPlaybackMs = targetSeekMs;
        currentPlayingTitle = trackTitle;
        playbackStartEpoch = System.currentTimeMillis();
        playbackOffsetMs = targetSeekMs;

        // Persistir parámetros de reanudación instantánea
        lastTrackQuery = trackIdOrUrl;
        lastTrackTitle = trackTitle;
        lastVolume = volume;
        masterVolume = volume;
        lastPos = pos;
        lastIsPersonal = false;
        lastMaxDist = maxDist;
        lastRolloff = rolloff;
        lastDirectional = directional;

        // Turns the seek target back into a start epoch for the worker. A target of 30000 gives an
        // epoch 30 s in the past, which calculateSyncOffsetMs later turns into 30000 ms plus the
        // load time. A zero target passes 0, meaning play from the beginning.
        long calculatedEpoch = targetSeekMs > 0 ? System.currentTimeMillis() - targetSeekMs : 0;
        DependencyManager.printLog("[ObleNo] [AUDIO BLOQUE 3D] Iniciando reproducción en bloque [" + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260() + "] para '" + trackTitle + "' (Seek: " + targetSeekMs + "ms)");

        AudioSourceInstance instance = new AudioSourceInstance(pos, trackIdOrUrl, trackTitle, volume, maxDist, rolloff, directional, calculatedEpoch);
        activeSources.put(pos, instance);
        audioExecutor.submit(instance::startPlaybackLoop);
    }

    /**
     * Pausa la reproducción actual guardando el contador matemático volátil.
     */
    public void pause() {
        // Acts only while playing or loading. The position is captured from the clock before the
        // flags change, because getContinuousPlaybackMs returns the stored value once
        // isAudioPlaying is false. Sources are stopped rather than held, so resume restarts
        // decoding from that position.
        if (isAudioPlaying || isAudioLoading) {
            currentTrackPlaybackMs = getContinuousPlaybackMs();
            isAudioPaused = true;
            isAudioPlaying = false;
            isAudioLoading = false;
            stopAudioSourcesInternal(); 
            DependencyManager.printLog("[ObleNo] [AUDIO PAUSA] Reproducción pausada en " + (currentTrackPlaybackMs / 1000L) + "s");
        }
    }

    /**
     * Reanuda la reproducción utilizando el parámetro de offset matemático guardado.
     */
    public void resume() {
        // Needs a paused state and a remembered track. Personal playback gets an epoch of now
        // minus the saved position, so its computed offset equals that position; positioned
        // playback gets the position directly. Positions of 500 ms or less play from 0, because
        // calculateSyncOffsetMs ignores them.
        if (isAudioPaused && !lastTrackQuery.isEmpty()) {
            isAudioPaused = false;
            long resumePosMs = currentTrackPlaybackMs;
            DependencyManager.printLog("[ObleNo] [AUDIO REANUDAR] Reanudando pista '" + lastTrackTitle + "' desde " + (resumePosMs / 1000L) + "s");
            
            if (lastIsPersonal) {
                playPersonalStreamWithSync(lastTrackQuery, lastTrackTitle, lastVolume, System.currentTimeMillis() - resumePosMs);
            } else {
                playStreamAtWithSync(lastPos, lastTrackQuery, lastTrackTitle, lastVolume, lastMaxDist, lastRolloff, lastDirectional, resumePosMs);
            }
        }
    }

    /**
     * Adelanta o rebobina la pista actual reiniciando la reproducción en la posición indicada.
     */
    public void seekTo(long targetMs) {
        // Needs a remembered track. The target is floored at 0 and the clock anchored there.
        // Playback restarts whenever the engine is not paused, even if nothing is playing; while
        // paused only the stored position moves, and resume later starts from it.
        if (lastTrackQuery.isEmpty()) return;
        
        currentTrackPlaybackMs = Math.max(0, targetMs);
        playbackStartEpoch = System.currentTimeMillis();
        playbackOffsetMs = currentTrackPlaybackMs;
        
        DependencyManager.printLog("[ObleNo] [AUDIO SEEK] Adelantando/Rebobinando pista a " + (targetMs / 1000L) + "s");
        
        // Reiniciar la reproducción en el nuevo targetMs salvo que esté en pausa
        if (isAudioPlaying || !isAudioPaused) {
            if (lastIsPersonal) {
                // playPersonalStreamWithSync stops the old source itself, so this branch needs no
                // separate stop.
                playPersonalStreamWithSync(lastTrackQuery, lastTrackTitle, lastVolume, System.currentTimeMillis() - targetMs);
            } else {
                stopAudioSourcesInternal(); // else playStreamAtWithSync keeps the block's running source
                playStreamAtWithSync(lastPos, lastTrackQuery, lastTrackTitle, lastVolume, lastMaxDist, lastRolloff, lastDirectional, targetMs);
            }
        }
    }

    /**
     * Detiene un altoparlante específico del mundo o el audio en auriculares.
     */
    public void stopStreamAt(class_2338 pos) {
        // A null position stops the personal source; otherwise the source at that position is
        // removed and stopped. Shared state is reset only when no source of either kind remains,
        // so stopping one of several leaves the clock and the JukeboxHudOverlay fields as they
        // are.
        if (pos == null) {
            if (personalSource != null) {
                personalSource.stop();
                personalSource = null;
            }
        } else {
            AudioSourceInstance existing = activeSources.remove(pos);
            if (existing != null) {
                existing.stop();
            }
        }
        if (activeSources.isEmpty() && personalSource == null) {
            resetPlaybackState();
        }
    }

    /**
     * Establece dinámicamente el volumen maestro de un altoparlante específico (o en auriculares).
     */
    public void setVolume(class_2338 pos, float volume) {
        // The volume passes through class_3532.method_15363 with bounds 0 and 1 and is kept for
        // resume.
        float clamped = class_3532.method_15363(volume, 0.0f, 1.0f);
        lastVolume = clamped;
        masterVolume = clamped;
        
        // A null position changes every source, personal and positioned. Each change sets
        // targetVolume, which the next updateListenerAndSources pass folds into the per-sample
        // gain, and also sets the line's hardware gain at once.
        if (pos == null) {
            if (personalSource != null) {
                personalSource.targetVolume = masterVolume;
                personalSource.applyMasterGainHardware(masterVolume);
            }
            for (AudioSourceInstance instance : activeSources.values()) {
                instance.targetVolume = masterVolume;
                instance.applyMasterGainHardware(masterVolume);
            }
        } else {
            AudioSourceInstance instance = activeSources.get(pos);
            if (instance != null) {
                instance.targetVolume = clamped;
                instance.applyMasterGainHardware(clamped);
            }
        }
    }

    /**
     * Stops and forgets all sources without touching the status flags or the clock; callers set
     * those themselves.
     */
    private void stopAudioSourcesInternal() {
        if (personalSource != null) {
            personalSource.stop();
            personalSource = null;
        }
        for (AudioSourceInstance instance : activeSources.values()) {
            instance.stop();
        }
        activeSources.clear();
    }

    /**
     * Detiene todas las reproducciones de audio y resetea la interfaz.
     */
    public void stopAll() {
        // Unlike stopStreamAt, this resets shared state unconditionally.
        stopAudioSourcesInternal();
        resetPlaybackState();
    }

    /**
     * Clears the status flags, the clock and the title, and restores the JukeboxHudOverlay fields
     * to their placeholders. The last* resume parameters are kept, so seekTo can still restart the
     * last track afterwards.
     */
    public static void resetPlaybackState() {
        isAudioLoading = false;
        isAudioPlaying = false;
        isAudioPaused = false;
        currentTrackPlaybackMs = 0;
        playbackStartEpoch = 0;
        playbackOffsetMs = 0;
        currentPlayingTitle = "";
        // Restablecer los metadatos mostrados en el HUD
        JukeboxHudOverlay.currentTitle = "No Track Playing";
        JukeboxHudOverlay.currentArtist = "Jukebox Pro";
        JukeboxHudOverlay.currentArtworkUrl = "";
        JukeboxHudOverlay.activeLyricLine = "";
        JukeboxHudOverlay.currentLyrics = null;
        JukeboxHudOverlay.currentAdminBroadcaster = "";
    }

    /**
     * Informa al servidor y notifica localmente si la carga de la pista fue exitosa o si falló.
     */
    private static void notifyServerTrackLoaded(String trackTitle, boolean success, String errorMessage) {
        // The packet with the player's name is sent only when a player exists and
        // ClientPlayNetworking.canSend allows PacketTrackLoaded.ID. A failure also shows an error
        // toast with the given message, or a fallback naming the track. Any exception is
        // swallowed, so reporting never breaks the worker's flow.
        try {
            class_310 client = class_310.method_1551();
            if (client.field_1724 != null && ClientPlayNetworking.canSend(PacketTrackLoaded.ID)) {
                String playerName = client.field_1724.method_5477().getString();
                ClientPlayNetworking.send(new PacketTrackLoaded(trackTitle, playerName, success, errorMessage));
            }
            if (!success) {
                NotificationToast.getInstance().showError(
                    "Error al reproducir", 
                    (errorMessage != null && !errorMessage.isEmpty()) ? errorMessage : "No se pudo reproducir: " + trackTitle
                );
            }
        } catch (Exception ignored) {}
    }

    /**
     * One playback attempt for one track. The constructor only stores parameters;
     * startPlaybackLoop then runs once on a worker thread, and stop may be called from another
     * thread. Gain and pan are written from outside and read by the worker for each buffer, which
     * is why they are volatile. A stopped instance is not restarted; the engine builds a new one.
     */
    public static class AudioSourceInstance {
        private final class_2338 pos;
        private final boolean isPersonal;
        private final String trackQuery;
        private final String trackTitle;
        private volatile float targetVolume;
        private final float maxDistance;
        private final float rolloffFactor;
        private final boolean directionalPanning;
        private final long startEpochMs; // Para segmentar el stream manual a tiempo MS
        
        /**
         * running is cleared only by stop(). finishedNaturally is set when a decode loop reaches
         * the end of its data while running is still true. The finally block of startPlaybackLoop
         * uses both to decide whether end-of-track handling runs.
         */
        private volatile boolean running = true;
        private volatile boolean finishedNaturally = false;
        private volatile float currentGain = 1.0f;
        private volatile float currentPan = 0.0f;
        
        /**
         * Opened by whichever play path runs and closed by cleanup. applyMasterGainHardware
         * touches it only while it is open.
         */
        private SourceDataLine audioLine;
        
        // Referencia a la tarea de descarga para cancelarla limpiamente
        private volatile CompletableFuture<File> downloadFuture;
        /**
         * Recorded by the worker so stop() can interrupt it, for instance while it waits on the
         * download.
         */
        private volatile Thread playbackThread;
        private volatile Process ffmpegProcess; // Flujo directo por pipe de FFmpeg sin guardar archivo

        /**
         * Converts linear volume to decibels for the line's master gain: 0.5 gives 20·log10(0.5) ≈
         * -6.0 dB and 1.0 gives 0 dB. Anything at or below 0.001 goes straight to the control's
         * minimum, which keeps log10 away from 0. A closed line, or one without this control, is
         * left unchanged, and errors are ignored.
         */
        public void applyMasterGainHardware(float vol) {
            if (audioLine != null && audioLine.isOpen()) {
                try {
                    if (audioLine.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                        FloatControl gain = (FloatControl) audioLine.getControl(FloatControl.Type.MASTER_GAIN);
                        if (vol <= 0.001f) {
                            gain.setValue(gain.getMinimum());
                        } else {
                            float dB = (float) (20.0 * Math.log10(vol));
                            gain.setValue(class_3532.method_15363(dB, gain.getMinimum(), gain.getMaximum()));
                        }
                    }
                } catch (Exception ignored) {}
            }
        }

        public AudioSourceInstance(class_2338 pos, String query, String title, float vol, float maxD, float rolloff, boolean dirPan, long startEpoch) {
            this.pos = pos;
            this.isPersonal = (pos == null);
            this.trackQuery = query;
            this.trackTitle = title;
            this.targetVolume = vol;
            this.maxDistance = maxD;
            this.rolloffFactor = rolloff;
            this.directionalPanning = dirPan;
            this.startEpochMs = startEpoch;
        }

        /**
         * Hilo principal de reproducción y decodificación. Opera en ejecutor asíncrono.
         */
        public void startPlaybackLoop() {
            // Order of attempts: the direct stream if enabled, otherwise or after it fails the
            // cached file. The finally block always cleans up and, on a natural end, hands over to
            // autoplay or resets state.
            this.playbackThread = Thread.currentThread();
            try {
                // Modo Streaming Directo (Stream directo sin guardar en caché de disco)
                if (SpatialAudioEngine.useDirectStream) {
                    DependencyManager.printLog("[ObleNo] [STREAM DIRECTO] Extrayendo URL de transmisión en vivo...");
                    String liveUrl = AudioCacheManager.getInstance().getDirectAudioStreamUrl(trackQuery);
                    if (liveUrl != null && !liveUrl.isEmpty()) {
                        if (running && !Thread.currentThread().isInterrupted()) {
                            long initialSeekMs = calculateSyncOffsetMs();
                            boolean streamSuccess = playDirectUrlStream(liveUrl, initialSeekMs);
                            if (streamSuccess) {
                                // The return still runs the finally block, so cleanup and
                                // end-of-track handling apply to direct streams too.
                                return; // Terminó de reproducirse por stream directo
                            }
                        }
                    }
                }

                // Modo Predeterminado (descarga y reproducción desde caché)
                // Iniciar descarga de audio asíncrona
                DependencyManager.printLog("[ObleNo] [DECODIFICADOR LOCAL] Obteniendo audio para decodificación nativa...");
                // Kept in a field so stop() can cancel the download.
                downloadFuture = AudioCacheManager.getInstance().getOrDownloadAudio(trackQuery, trackTitle);
                
                // Esperar el archivo descargado con timeout
                File localAudioFile = downloadFuture.get(45, TimeUnit.SECONDS);
                // A stop during the download leaves without playing or reporting anything.
                if (!running || Thread.currentThread().isInterrupted()) return;
                
                if (localAudioFile != null && localAudioFile.exists()) {
                    // Calcular el offset de sincronización temporal
                    long initialSeekMs = calculateSyncOffsetMs();
                    
                    // Detener indicador de carga, activar estado de reproducción activa
                    isAudioLoading = false;
                    // The flags and clock are set before either decoder starts, using an offset
                    // computed after the download so download time counts toward the sync.
                    isAudioPlaying = true;
                    currentPlayingTitle = trackTitle;
                    syncContinuousPlayback(initialSeekMs);
                    
                    // Determinar si es MP3 para usar el decodificador nativo ligero o FFmpeg para otros formatos (WebM, M4A, etc)
                    if (localAudioFile.getName().endsWith(".mp3")) {
                        notifyServerTrackLoaded(trackTitle, true, null); // MP3 listo para decodificación nativa
                        // Reproducir usando el decodificador nativo Javazoom
                        playMp3File(localAudioFile, initialSeekMs);
                    } else {
                        // Decodificar con FFmpeg si está disponible
                        boolean success = playOtherAudioFile(localAudioFile, initialSeekMs);
                        if (!success) {
                            notifyServerTrackLoaded(trackTitle, false, "Fallo al decodificar formato " + localAudioFile.getName());
                        }
                    }
                } else {
                    DependencyManager.printLog("[ObleNo] [AUDIO ERROR] No se pudo obtener archivo de audio para: " + trackTitle);
                    isAudioLoading = false;
                    notifyServerTrackLoaded(trackTitle, false, "No se pudo descargar el archivo de audio de la red");
                }
            } catch (InterruptedException | CancellationException e) {
                // Carga interrumpida, no hacer nada
            } catch (Exception e) {
                // Any other error, including an MP3 decoding error or a download timeout, is
                // logged and reported to the server as a failure.
                DependencyManager.printLog("[ObleNo] [AUDIO EXCEPCIÓN] " + e.getMessage());
                notifyServerTrackLoaded(trackTitle, false, e.getMessage());
            } finally {
                // cleanup runs on every exit, even after stop() has already called it.
                // End-of-track handling needs both finishedNaturally and running, so a stopped
                // source never triggers autoplay or a reset.
                cleanup();
                if (finishedNaturally && running) {
                    DependencyManager.printLog("[ObleNo] [AUDIO FIN] Pista terminada. Autoplay: " + isAutoplayEnabled);
                    if (isAutoplayEnabled && onTrackFinishedCallback != null) {
                        class_310 client = class_310.method_1551();
                        if (client != null) {
                            // The callback runs through the client's executor rather than on this
                            // worker thread.
                            client.execute(onTrackFinishedCallback);
                        }
                    } else {
                        SpatialAudioEngine.resetPlaybackState();
                    }
                }
            }
        }

        /**
         * The offset is how long ago the start epoch was: an epoch 3200 ms ago gives 3200. An
         * epoch of 0, a future epoch, or a gap of 500 ms or less gives 0, so short lags start from
         * the beginning.
         */
        private long calculateSyncOffsetMs() {
            if (startEpochMs > 0) {
                long elapsed = System.currentTimeMillis() - startEpochMs;
                if (elapsed > 500) {
                    DependencyManager.printLog("[ObleNo] [SINCRONIZACIÓN TIEMPO] Sincronizando inicio con otros jugadores en +" + (elapsed / 1000.0) + "s");
                    return elapsed;
                }
            }
            return 0;
        }

        /**
         * Realiza streaming de una URL directa enviando el PCM puro a través de un pipe de FFmpeg
         */
        private boolean playDirectUrlStream(String streamUrl, long initialSeekMs) {
            // Without an FFmpeg executable this returns false, so the caller falls back to the
            // download path.
            File ffmpeg = DependencyManager.getInstance().getFfmpegExecutable();
            if (ffmpeg == null || !ffmpeg.exists()) {
                DependencyManager.printLog("[ObleNo] [STREAM AVISO] FFmpeg local no encontrado aún para streaming directo.");
                return false;
            }
            
            try {
                List<String> command = new ArrayList<>();
                command.add(ffmpeg.getAbsolutePath());
                // Placing -ss before -i seeks within the input. Locale.ROOT keeps the decimal
                // point a dot, so 12340 ms becomes "12.34".
                if (initialSeekMs > 500) {
                    command.add("-ss");
                    command.add(String.format(Locale.ROOT, "%.2f", initialSeekMs / 1000.0));
                }
                command.add("-re"); // Leer a velocidad nativa del audio
                command.add("-i");
                command.add(streamUrl);
                // The requested output matches the AudioFormat below: signed 16-bit little-endian
                // samples at 44100 Hz in 2 channels, which is 4 bytes per frame.
                command.add("-f");
                command.add("s16le"); // s16 pcm crudo little-endian
                command.add("-acodec");
                command.add("pcm_s16le");
                command.add("-ar");
                command.add("44100");
                command.add("-ac");
                command.add("2");
                command.add("pipe:1"); // Enviar a salida estándar en lugar de archivo
                
                // FFmpeg's log is not read, so it is discarded rather than left to fill its pipe
                // and stall a long track.
                ProcessBuilder pb = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD);
                this.ffmpegProcess = pb.start();
                
                AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
                DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
                audioLine = (SourceDataLine) AudioSystem.getLine(info);
                // A 16384-byte line buffer holds about 93 ms at 176400 bytes per second. Writes
                // block once it is full, which together with -re paces the read loop.
                audioLine.open(format, 16384);
                audioLine.start();
                
                // Status is set and success reported only after FFmpeg has started and the line
                // has opened. An earlier failure returns false without telling the server, and the
                // download path is tried next.
                isAudioLoading = false;
                isAudioPlaying = true;
                currentPlayingTitle = trackTitle;
                notifyServerTrackLoaded(trackTitle, true, null); // Enlace remoto abierto con éxito
                syncContinuousPlayback(initialSeekMs);
                
                try (InputStream streamIn = new BufferedInputStream(ffmpegProcess.getInputStream(), 16384)) {
                    byte[] buffer = new byte[4096];
                    int read;
                    long totalBytesRead = 0;
                    // stop() destroys the FFmpeg process in cleanup, and that is what ends a
                    // blocked read. Whole buffers are read, so the line only gets whole 4-byte
                    // frames (a pipe read may end mid-frame).
                    while (running && !Thread.currentThread().isInterrupted() && (read = streamIn.readNBytes(buffer, 0, buffer.length)) > 0) {
                        totalBytesRead += read;
                        // Estimar milisegundos decodificados según RAW PCM s16le stereo @ 44.1kHz (44100 * 2 bytes * 2 canales = 176400 bytes/s)
                        long posMs = initialSeekMs + (totalBytesRead * 1000L) / 176400L;
                        syncContinuousPlayback(posMs);
                        
                        // Gain and pan are applied in place before the bytes reach the line, so
                        // the visualizer sees the scaled samples.
                        applyVolumeAndPan(buffer, read);
                        if (audioLine != null && audioLine.isOpen()) {
                            audioLine.write(buffer, 0, read);
                        }
                        AudioVisualizer.getInstance().processPcmSamples(buffer, read);
                    }
                    // The loop ends at the end of the data or on a stop, and only the first of
                    // these marks a natural finish. Any exception, even in mid-track, returns
                    // false, and the caller then starts the download path.
                    if (running) {
                        finishedNaturally = true;
                    }
                }
                return true;
            } catch (Exception e) {
                DependencyManager.printLog("[ObleNo] [STREAM DIRECTO FALLO] " + e.getMessage());
                return false;
            } finally {
                if (ffmpegProcess != null) {
                    try {
                        // The process is destroyed here on every exit, and cleanup destroys it
                        // again later.
                        ffmpegProcess.destroyForcibly();
                    } catch (Exception ignored) {}
                }
            }
        }

        /**
         * Reproduce archivos MP3 usando el decodificador Javazoom integrado.
         */
        private void playMp3File(File mp3File, long initialSeekMs) throws Exception {
            // The first frame header fixes the sample rate and channel count for the whole line. A
            // file with no readable frame returns without playing and without setting
            // finishedNaturally.
            try (FileInputStream fis = new FileInputStream(mp3File);
                 BufferedInputStream bis = new BufferedInputStream(fis, 65536)) {
                
                Bitstream bitstream = new Bitstream(bis);
                Decoder decoder = new Decoder();
                Header header = bitstream.readFrame();
                if (header == null) return;
                
                int sampleRate = header.frequency();
                int channels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
                
                AudioFormat format = new AudioFormat(sampleRate, 16, channels, true, false);
                DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
                audioLine = (SourceDataLine) AudioSystem.getLine(info);
                audioLine.open(format, 16384);
                audioLine.start();
                
                // Seeking skips whole frames without decoding them, counting 1152 samples per
                // frame. A 30000 ms target at 44100 Hz skips 30000·44100/(1000·1152) = 1148
                // frames, which lands at 1148·1152 = 1,322,496 samples ≈ 29988 ms. Targets of 500
                // ms or less skip nothing.
                long samplesPerFrame = 1152; // Muestras por cuadro en MPEG-1 Layer 3
                long framesToSkip = 0;
                if (initialSeekMs > 500) {
                    framesToSkip = (initialSeekMs * sampleRate) / (1000L * samplesPerFrame);
                }
                
                // Saltar cuadros hasta alcanzar el milisegundo calculado
                for (long i = 0; i < framesToSkip && running; i++) {
                    bitstream.closeFrame();
                    header = bitstream.readFrame();
                    if (header == null) break;
                }
                
                long totalSamplesDecoded = framesToSkip * samplesPerFrame;
                
                while (running && !Thread.currentThread().isInterrupted() && header != null) {
                    SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                    if (output != null) {
                        short[] pcmSamples = output.getBuffer();
                        int sampleCount = output.getBufferLength();
                        
                        // The buffer length counts interleaved values, so dividing by channels
                        // gives sample frames: 2304 stereo values add 1152 frames, about 26 ms at
                        // 44100 Hz.
                        totalSamplesDecoded += (sampleCount / channels);
                        long currentDecodedMs = (totalSamplesDecoded * 1000L) / sampleRate;
                        syncContinuousPlayback(currentDecodedMs);
                        
                        byte[] pcmBytes = convertAndApplyVolume(pcmSamples, sampleCount, channels);
                        if (audioLine != null && audioLine.isOpen()) {
                            audioLine.write(pcmBytes, 0, pcmBytes.length);
                        }
                        AudioVisualizer.getInstance().processPcmSamples(pcmBytes, pcmBytes.length);
                    }
                    // Each frame is closed before the next header is read, in the same order as in
                    // the skip loop.
                    bitstream.closeFrame();
                    header = bitstream.readFrame();
                }
                if (running) {
                    finishedNaturally = true;
                }
            }
        }

        /**
         * Reproduce cualquier otro formato de audio soportado por s16le PCM usando FFmpeg en streaming.
         */
        private boolean playOtherAudioFile(File audioFile, long initialSeekMs) {
            // Runs the same FFmpeg pipeline as playDirectUrlStream, but on the cached file and
            // without -re, so pacing comes only from blocking line writes. It leaves the status
            // flags to startPlaybackLoop and the process teardown to cleanup in the caller's
            // finally block. Any exception returns false.
            File ffmpeg = DependencyManager.getInstance().getFfmpegExecutable();
            if (ffmpeg == null || !ffmpeg.exists()) return false;
            
            try {
                List<String> command = new ArrayList<>();
                command.add(ffmpeg.getAbsolutePath());
                if (initialSeekMs > 500) {
                    command.add("-ss");
                    command.add(String.format(Locale.ROOT, "%.2f", initialSeekMs / 1000.0));
                }
                command.add("-i");
                command.add(audioFile.getAbsolutePath());
                command.add("-f");
                command.add("s16le");
                command.add("-acodec");
                command.add("pcm_s16le");
                command.add("-ar");
                command.add("44100");
                command.add("-ac");
                command.add("2");
                command.add("pipe:1");
                
                // FFmpeg's log is not read, so it is discarded rather than left to fill its pipe
                // and stall a long track.
                ProcessBuilder pb = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD);
                this.ffmpegProcess = pb.start();
                
                AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
                DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
                audioLine = (SourceDataLine) AudioSystem.getLine(info);
                audioLine.open(format, 16384);
                audioLine.start();
                // Success is reported as soon as the line is open, before any audio has been read.
                notifyServerTrackLoaded(trackTitle, true, null);
                syncContinuousPlayback(initialSeekMs);
                
                try (InputStream streamIn = new BufferedInputStream(ffmpegProcess.getInputStream(), 16384)) {
                    byte[] buffer = new byte[4096];
                    int read;
                    long totalBytesRead = 0;
                    while (running && !Thread.currentThread().isInterrupted() && (read = streamIn.readNBytes(buffer, 0, buffer.length)) > 0) {
                        totalBytesRead += read;
                        long posMs = initialSeekMs + (totalBytesRead * 1000L) / 176400L;
                        syncContinuousPlayback(posMs);
                        
                        applyVolumeAndPan(buffer, read);
                        if (audioLine != null && audioLine.isOpen()) {
                            audioLine.write(buffer, 0, read);
                        }
                        AudioVisualizer.getInstance().processPcmSamples(buffer, read);
                    }
                    if (running) {
                        finishedNaturally = true;
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Convierte un arreglo corto de PCM (s16) al formato de Java sourceDataLine, 
         * aplicando la ganancia logarítmica y panning estéreo.
         */
        private byte[] convertAndApplyVolume(short[] samples, int length, int channels) {
            // In stereo the samples interleave left and right, so odd indices take the right gain;
            // mono uses the left gain for every sample. Pan only attenuates: pan 0.5 gives left =
            // gain·0.5 and right = gain·1. A sample of 20000 at gain 0.5 becomes 10000 = 0x2710,
            // stored as 0x10 then 0x27.
            byte[] out = new byte[length * 2]; // 2 bytes per sample (16-bit little endian)
            float leftVol = currentGain * Math.max(0, Math.min(1, 1.0f - currentPan));
            float rightVol = currentGain * Math.max(0, Math.min(1, 1.0f + currentPan));
            
            for (int i = 0; i < length; i++) {
                float vol = leftVol;
                if (channels == 2 && i % 2 == 1) {
                    vol = rightVol;
                }
                
                int scaled = Math.round(samples[i] * vol);
                // Limitar valor al rango de 16 bits con signo
                scaled = class_3532.method_15340(scaled, Short.MIN_VALUE, Short.MAX_VALUE);
                
                // Little-endian byte packing
                out[i * 2] = (byte) (scaled & 0xFF);
                out[i * 2 + 1] = (byte) ((scaled >> 8) & 0xFF);
            }
            return out;
        }

        /**
         * Aplica el volumen escalar y el paneo estéreo directamente al buffer byte raw INT16L.
         */
        private void applyVolumeAndPan(byte[] buffer, int length) {
            // Works in place on 4-byte stereo frames. The bound length - 3 stops at the last
            // complete frame, so any trailing bytes stay as they are. Each sample is rebuilt from
            // its masked low byte and sign-carrying high byte, scaled with the same pan rule as
            // convertAndApplyVolume, and written back.
            float leftVol = currentGain * Math.max(0, Math.min(1, 1.0f - currentPan));
            float rightVol = currentGain * Math.max(0, Math.min(1, 1.0f + currentPan));
            
            for (int i = 0; i < length - 3; i += 4) {
                short left = (short) ((buffer[i + 1] << 8) | (buffer[i] & 0xFF));
                short right = (short) ((buffer[i + 3] << 8) | (buffer[i + 2] & 0xFF));
                
                int sLeft = class_3532.method_15340(Math.round(left * leftVol), Short.MIN_VALUE, Short.MAX_VALUE);
                int sRight = class_3532.method_15340(Math.round(right * rightVol), Short.MIN_VALUE, Short.MAX_VALUE);
                
                buffer[i] = (byte) (sLeft & 0xFF);
                buffer[i + 1] = (byte) ((sLeft >> 8) & 0xFF);
                buffer[i + 2] = (byte) (sRight & 0xFF);
                buffer[i + 3] = (byte) ((sRight >> 8) & 0xFF);
            }
        }

        /**
         * Called from updateListenerAndSources, with results bounded by class_3532.method_15363.
         * The worker picks up new values at its next buffer, about 23 ms for 4096 bytes of 44.1
         * kHz stereo.
         */
        public void updateParameters(float gain, float pan) {
            // Campos volátiles leídos desde el hilo de audio
            this.currentGain = class_3532.method_15363(gain, 0.0f, 1.0f);
            this.currentPan = class_3532.method_15363(pan, -1.0f, 1.0f);
        }

        /**
         * The order matters. running is cleared first so the loops and the finally block see the
         * stop. The download is then cancelled and the worker interrupted, to wake a blocked wait.
         * Last, cleanup destroys FFmpeg and closes the line, which ends a blocked read or write.
         */
        public void stop() {
            running = false;
            if (downloadFuture != null && !downloadFuture.isDone()) {
                downloadFuture.cancel(true);
            }
            if (playbackThread != null) {
                playbackThread.interrupt();
            }
            cleanup();
        }

        public boolean isStopped() {
            return !running;
        }

        /**
         * Runs from stop() on the caller's thread and from the worker's finally block, so it can
         * run twice for one instance; errors are ignored.
         */
        private void cleanup() {
            try {
                if (ffmpegProcess != null) {
                    ffmpegProcess.destroyForcibly();
                }
                if (audioLine != null) {
                    audioLine.stop();
                    audioLine.close();
                }
            } catch (Exception ignored) {}
        }
    }
}
