/*
 * Draws a now-playing overlay from a HUD render callback. register() adds a new instance to
 * HudRenderCallback.EVENT, and the constructor stores it in INSTANCE. Each onHudRender call first
 * checks client state, SpatialAudioEngine flags and distance to currentEmitterPos. It then picks
 * the karaoke line from currentLyrics and the playback position, and draws, in order, the subtitle
 * box, the floating panel in the layout chosen by hudStyle, and the song-change toast. All
 * settings and track state are public static fields read on every frame. renderHudPreview briefly
 * swaps posX, posY and hudStyle to draw a sample panel, and normalizeLyricCase turns all-caps cue
 * text into sentence case before it is shown.
 */
package com.obleno.client.gui.hud;

import com.obleno.audio.AudioVisualizer;
import com.obleno.audio.SpatialAudioEngine;
import com.obleno.client.gui.ArtworkManager;
import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen;
import com.obleno.client.gui.anim.Easing;
import com.obleno.client.gui.anim.NotificationToast;
import com.obleno.client.gui.ui.ModernUI;
import com.obleno.lyrics.LyricsManager;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Every field is static, so all instances share one set of settings and track state, and any
 * instance renders the same overlay.
 */
public class JukeboxHudOverlay implements HudRenderCallback {

    /**
     * Gates only the floating panel; subtitles and the toast are controlled by their own flags.
     */
    public static boolean visible = true;
    /**
     * When false, activeLyricLine is still recomputed every frame but renderCustomSubtitles is not
     * called.
     */
    public static boolean showInGameSubtitles = true;
    /**
     * Selects the taller panel layouts that add a progress bar and a badge line;
     * renderHudMinimalCompact ignores it and is always 22 pixels tall.
     */
    public static boolean showHudDetails = true;
    /**
     * Only controls the vertical slide offset; lyricPopProgress still advances and resets when
     * this is false.
     */
    public static boolean subtitleAnimationsEnabled = true;
    /**
     * When false the toast is neither updated nor rendered, so its animation does not advance in
     * the background.
     */
    public static boolean songChangeAnimationEnabled = true;
    /**
     * Read only by subtitle style 11 and the default style; the glows on the floating panels are
     * drawn regardless.
     */
    public static boolean performanceMode = true; // Omite los glows de los subtítulos
    /**
     * Any value outside 1..13 takes the default branch of renderSubtitleStyle.
     */
    public static int subtitleStyle = 0; // 0-13, ver renderSubtitleStyle

    /**
     * Any value outside 1..10 falls to renderHudModernGlass in renderFloatingHud's switch.
     */
    public static int hudStyle = 0; // 0=Moderno Vidrio, 1=Bloque Vanilla, 2=Cyberpunk, 3=Pill Minimalista, 4=Cassette, 5=Disco Vinilo, 6=Spotify Pill, 7=Golden Royal, 8=Holographic HUD, 9=Pop Art Block, 10=Studio Monitor
    public static boolean isGuiLockedForNonOps = false;
    /**
     * Top-left corner of the floating panel in GUI coordinates; renderHudPreview overwrites it
     * during a preview and restores it afterwards.
     */
    public static int posX = 15;
    public static int posY = 15;

    // Estado contextual activo del bloque al que clickeamos
    public static float currentEmitterRange = 16.0f;
    /**
     * Ignored in personal mode; otherwise false hides the floating panel even when visible is
     * true.
     */
    public static boolean emitterShowHud = true;
    /**
     * Ignored in personal mode; otherwise false suppresses subtitles while the panel may still
     * show.
     */
    public static boolean emitterShowSubtitles = true;
    public static String currentEmitterOwner = "";

    /**
     * The literal "No Track Playing" acts as a sentinel and is compared by string equality in
     * onHudRender and renderFloatingHud, so changing it here means changing both comparisons.
     */
    public static String currentTitle = "No Track Playing";
    public static String currentArtist = "Jukebox Pro";
    /**
     * Passed to ArtworkManager.getOrLoadArtwork on every panel draw, including previews.
     */
    public static String currentArtworkUrl = "";
    /**
     * When null, or in personal mode, no range check is made and distToEmitter stays 0.0.
     */
    public static class_2338 currentEmitterPos = null;
    public static boolean isDjRadioActive = false;
    /**
     * Skips the emitter range check, forces both the panel and the subtitles to be allowed, and
     * switches the badge to the private label unless an admin broadcaster is set.
     */
    public static boolean isPersonalMode = false;

    /**
     * A non-empty value takes precedence over both other badge labels in renderBadges.
     */
    public static String currentAdminBroadcaster = "";

    // --- Estado de Letras Karaoke Sincronizado ---
    public static String activeLyricLine = "";
    /**
     * Null or empty yields the instrumental banner; otherwise the line logic treats the cue at
     * index + 1 as the next one in time, so the list is expected in timestamp order.
     */
    public static List<LyricsManager.LyricCue> currentLyrics = null;
    public static long currentPositionMs = 0;
    /**
     * Zero or negative means unknown: progress then divides by 240000 ms, and the last lyric cue
     * is given a 10000 ms span.
     */
    public static long trackDurationMs = 0;

    // Estado para animación de pop-in de subtítulos
    private static String lastRenderedLyric = "";
    /**
     * Runs from 0 to 1; reset to 0 whenever the subtitle text changes and advanced in
     * renderCustomSubtitles.
     */
    private static float lyricPopProgress = 1.0f;
    private static float lyricWaveTimer = 0.0f;

    // Fuentes del cliente
    private static final class_2960 ALT_FONT = class_2960.method_60655("minecraft", "alt");
    private static final class_2960 ILLAGER_FONT = class_2960.method_60655("minecraft", "illageralt");

    /**
     * Set by every constructor call, so it holds the last instance created; renderHudPreview
     * creates one lazily without registering it.
     */
    public static JukeboxHudOverlay INSTANCE = null;

    public JukeboxHudOverlay() {
        INSTANCE = this;
    }

    /**
     * Each call registers another instance, so calling it twice would draw the overlay twice per
     * frame.
     */
    public static void register() {
        HudRenderCallback.EVENT.register(new JukeboxHudOverlay());
    }

    /**
     * The order is fixed: early exits, then lyric selection, then subtitles, the panel and the
     * toast; later draws appear over earlier ones.
     */
    @Override
    public void onHudRender(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // Both fields must be non-null before anything else runs; field_1724 is also read below
        // for the position used in the range check.
        if (client.field_1724 == null || client.field_1687 == null) return;

        // Ocultar si el HUD está oculto (F1) o si la pantalla del jukebox está abierta
        if (client.field_1690.field_1842) return;
        // These exits come before the AudioVisualizer update, so the visualizer is not advanced
        // while the overlay is hidden.
        if (client.field_1755 instanceof YouTubeSpotifyJukeboxScreen) return;

        // Actualizar sistema de visualizador espectral reactivo
        AudioVisualizer.getInstance().update(tickCounter.method_60636());

        // Verificamos si existe audio reproduciéndose o cargando actualmente
        boolean hasActiveSong = SpatialAudioEngine.isAudioPlaying || SpatialAudioEngine.isAudioLoading || SpatialAudioEngine.isAudioPaused ||
                (!currentTitle.equals("No Track Playing") && !currentTitle.isEmpty());

        // With no playing, loading or paused audio and only the sentinel or an empty title, the
        // method returns before the toast update, so a pending toast is not advanced either.
        if (!hasActiveSong) {
            return;
        }

        // --- Evaluación de Distancia al Emisor (Aislamiento Ambiental) ---
        class_243 playerPos = client.field_1724.method_19538();
        // Stays 0.0 unless a range check runs, so a non-personal session without an emitter shows
        // "Radio (0.0m)" in the badge.
        double distToEmitter = 0.0;
        if (!isPersonalMode && currentEmitterPos != null) {
            // The square root of method_19770's result is compared with currentEmitterRange; a
            // result of 400 gives 20.0, which is beyond the default 16.0.
            distToEmitter = Math.sqrt(currentEmitterPos.method_19770(playerPos));
            // Returning here skips subtitles, the panel and the toast alike, not only the panel.
            if (distToEmitter > currentEmitterRange) {
                // El jugador se alejó del emisor -> no renderizamos nada
                return;
            }
        }

        int screenW = context.method_51421();
        int screenH = context.method_51443();

        // --- Generación del Subtítulo Karaoke Sincronizado ---
        long currentSyncMs = SpatialAudioEngine.getContinuousPlaybackMs();
        // Pause is checked before the playing flag, so a paused track always shows the pause
        // banner instead of its lyric.
        if (SpatialAudioEngine.isAudioPaused) {
            activeLyricLine = "♪ [En Pausa] ♪";
        } else if (!SpatialAudioEngine.isAudioPlaying) {
            // Mientras carga o está parando, quedarse en silencio para evitar pisar letras con estática
            activeLyricLine = "♪ [Silencio] ♪";
        } else if (currentLyrics == null || currentLyrics.isEmpty()) {
            // Sin letras disponibles: mostramos un banner instrumental
            activeLyricLine = SpatialAudioEngine.isAudioPlaying ? "♪ [Música Instrumental] ♪" : "♪ [Silencio] ♪";
        } else {
            // A result of -1 means the position is before the first cue; any other out-of-range
            // index is handled as the outro.
            int activeIndex = LyricsManager.getInstance().findActiveLyricIndex(currentLyrics, currentSyncMs);
            if (activeIndex >= 0 && activeIndex < currentLyrics.size()) {
                LyricsManager.LyricCue currentCue = currentLyrics.get(activeIndex);
                long cueTime = currentCue.timestampMs();
                // For the last cue, the end of the track stands in as the next cue time; without a
                // known duration, the cue time plus 10000 ms is used.
                long nextCueTime = (activeIndex + 1 < currentLyrics.size())
                        ? currentLyrics.get(activeIndex + 1).timestampMs()
                        : (trackDurationMs > 0 ? trackDurationMs : cueTime + 10000);

                // A negative gap from out-of-order cues is below 9500, so the current text is
                // simply shown.
                long gapMs = nextCueTime - cueTime;
                // Cue text goes through normalizeLyricCase so that all-caps lines appear in
                // sentence case.
                String currentText = normalizeLyricCase(currentCue.text());

                // Gaps shorter than 9500 ms keep the line on screen until the next cue, with no
                // instrumental filler.
                if (gapMs < 9500) {
                    activeLyricLine = currentText;
                } else {
                    // For a long gap the line stays up for at most 8500 ms and always ends at
                    // least 2000 ms before the next cue. Example: cue at 60000 and next at 75000
                    // give a gap of 15000 and min(13000, 8500) = 8500, so the text shows until
                    // 68500, "Solo Instrumental" shows until 74500, and the next line appears 500
                    // ms early.
                    long vocalDuration = Math.min(gapMs - 2000, 8500);
                    if (currentSyncMs <= cueTime + vocalDuration) {
                        activeLyricLine = currentText;
                    } else {
                        // The final 500 ms before the next cue is used to show that cue's text
                        // ahead of time.
                        if (currentSyncMs < nextCueTime - 500) {
                            activeLyricLine = "♪ [Solo Instrumental] ♪";
                        } else {
                            // On the last cue this point is reached only after the end time minus
                            // 500; with no duration that is cueTime + 9500, since the gap of 10000
                            // gives a vocal span of 8000.
                            if (activeIndex + 1 < currentLyrics.size()) {
                                activeLyricLine = normalizeLyricCase(currentLyrics.get(activeIndex + 1).text());
                            } else {
                                activeLyricLine = "♪ [Outro Instrumental] ♪";
                            }
                        }
                    }
                }
            } else if (activeIndex == -1) {
                // Before the first cue, for example during a song's opening bars, the intro banner
                // is shown.
                activeLyricLine = "♪ [Intro Instrumental] ♪";
            } else {
                activeLyricLine = "♪ [Outro Instrumental] ♪";
            }
        }

        // Renderizar Subtítulos In-Game (Modo Karaoke) con aislamiento contextual
        boolean allowSubsForBlock = isPersonalMode || emitterShowSubtitles;
        // This needs playing or paused audio, so while audio is loading the silence banner is
        // stored in activeLyricLine but not drawn.
        if (showInGameSubtitles && allowSubsForBlock && (SpatialAudioEngine.isAudioPlaying || SpatialAudioEngine.isAudioPaused) &&
                !activeLyricLine.isEmpty()) {
            // The raw tick delta is passed in, and renderCustomSubtitles scales and clamps it
            // itself.
            renderCustomSubtitles(context, client, screenW, screenH, activeLyricLine, tickCounter.method_60636());
        }

        // Renderizar HUD flotante contextual aislada si está activada globalmente y en el bloque activo
        boolean allowHudForBlock = isPersonalMode || emitterShowHud;
        if (visible && allowHudForBlock) {
            // distToEmitter is passed down only so the badge line can print it.
            renderFloatingHud(context, client, currentSyncMs, distToEmitter);
        }

        // Renderizar Notificación Emergente de cambio de canción
        if (client.field_1755 == null && songChangeAnimationEnabled) {
            // The delta is scaled by 0.05, the same factor renderCustomSubtitles uses, and the
            // toast is drawn only while field_1755 is null.
            NotificationToast.getInstance().update(tickCounter.method_60636() * 0.05f);
            NotificationToast.getInstance().render(context, screenW, screenH);
        }
    }

    /**
     * Shared by the live overlay and renderHudPreview; it builds the display strings, artwork and
     * progress once, then dispatches on hudStyle.
     */
    private void renderFloatingHud(class_332 context, class_310 client, long currentSyncMs, double distToEmitter) {
        // Falls back to SpatialAudioEngine.currentPlayingTitle when currentTitle is the sentinel
        // or empty, and to the sentinel if that is empty too.
        String effectiveTitle = (!currentTitle.equals("No Track Playing") && !currentTitle.isEmpty())
                ? currentTitle
                : (!SpatialAudioEngine.currentPlayingTitle.isEmpty() ? SpatialAudioEngine.currentPlayingTitle : "No Track Playing");

        // The title is passed through method_27523 with 118, the same value used for the artist,
        // before any layout receives it.
        String displayTitle = client.field_1772.method_27523(effectiveTitle, 118);
        // Loading takes priority over paused: both flags set shows "Cargando...", and only the
        // normal case uses currentArtist.
        String displayArtist = SpatialAudioEngine.isAudioLoading ? "⏳ Cargando..." : (SpatialAudioEngine.isAudioPaused ? "⏸ En Pausa" : client.field_1772.method_27523(currentArtist, 118));

        // May be null; every layout that shows art goes through drawArtwork, which then draws a
        // placeholder.
        class_2960 artwork = ArtworkManager.getInstance().getOrLoadArtwork(currentArtworkUrl);

        // Without a known duration, 240000 ms is assumed; a position of 65000 ms then gives a
        // progress of about 0.27.
        long effectiveDuration = trackDurationMs > 0 ? trackDurationMs : 240000;
        // Clamped to 0..1, so a position past the duration shows a full bar and never overflows
        // it.
        float progress = Math.max(0, Math.min(1, (float) currentSyncMs / effectiveDuration));

        // Only the compact style is called without the distance, because it draws no badge line.
        switch (hudStyle) {
            case 1 -> renderHudVanilla(context, client, displayTitle, displayArtist, artwork, progress, distToEmitter);
            case 2 -> renderHudCyberpunk(context, client, displayTitle, displayArtist, artwork, progress, distToEmitter);
            case 3 -> renderHudMinimalCompact(context, client, displayTitle, displayArtist, artwork, progress);
            case 4 -> renderHudCassette(context, client, displayTitle, displayArtist, artwork, progress, distToEmitter);
            case 5 -> renderHudVinyl(context, client, displayTitle, displayArtist, artwork, progress, distToEmitter);
            case 6 -> renderHudSpotify(context, client, displayTitle, displayArtist, artwork, progress, distToEmitter);
            case 7 -> renderHudGoldenRoyal(context, client, displayTitle, displayArtist, artwork, progress, distToEmitter);
            case 8 -> renderHudHologram(context, client, displayTitle, displayArtist, artwork, progress, distToEmitter);
            case 9 -> renderHudPopArt(context, client, displayTitle, displayArtist, artwork, progress, distToEmitter);
            case 10 -> renderHudStudioMonitor(context, client, displayTitle, displayArtist, artwork, progress, distToEmitter);
            default -> renderHudModernGlass(context, client, displayTitle, displayArtist, artwork, progress, distToEmitter);
        }
    }

    // --- ESTILOS VISUALES DEL HUD FLOTANTE ---

    private void renderHudModernGlass(class_332 context, class_310 client, String title, String artist, class_2960 artwork, float progress, double dist) {
        // Width is fixed; height grows by 12 pixels when the detail row (progress bar and badge)
        // is shown.
        int w = 230;
        int h = showHudDetails ? 48 : 36;

        // Glow, fill and outlines are drawn in this order so that each later layer lies over the
        // earlier ones.
        ModernUI.drawGlow(context, posX, posY, w, h, 8, 0x3300E5FF, 4);
        ModernUI.drawRoundedGradient(context, posX, posY, w, h, 8, 0xEE11141D, 0xF50A0C13);
        ModernUI.drawRoundedOutline(context, posX, posY, w, h, 8, 1.2f, 0x7700E5FF);
        // A second outline inset by 1 pixel with radius 7 gives a faint inner rim inside the main
        // border.
        ModernUI.drawRoundedOutline(context, posX + 1, posY + 1, w - 2, h - 2, 7, 1.0f, 0x22FFFFFF);

        // Art shrinks to 26 pixels in the short layout so it fits inside the 36-pixel height with
        // a 5-pixel top margin.
        int artSize = showHudDetails ? 36 : 26;
        int artX = posX + 6;
        int artY = posY + (showHudDetails ? 6 : 5);

        drawArtwork(context, client, artwork, artX, artY, artSize);

        // Text starts 4 pixels to the right of the art, since art begins at posX + 6 and text at
        // posX + artSize + 10.
        int textLeft = posX + artSize + 10;
        context.method_51439(client.field_1772, class_2561.method_43470(title), textLeft, posY + (showHudDetails ? 8 : 6), 0xFFFFFFFF, true);
        context.method_51439(client.field_1772, class_2561.method_43470(artist), textLeft, posY + (showHudDetails ? 20 : 18), 0xFFAAAAAA, false);

        if (showHudDetails) {
            // The bar is 118 wide, matching the 118 passed to method_27523 for the title and
            // artist.
            renderProgressBar(context, textLeft, posY + 32, 118, 3, progress, 0xFF00FF88);
            renderBadges(context, client, textLeft, posY + 38, dist);
        }

        // The spectrum is anchored to the right edge: it starts 54 pixels in and is 46 wide,
        // leaving an 8-pixel margin.
        AudioVisualizer.getInstance().renderSpectrum(context, posX + w - 54, posY + (showHudDetails ? 8 : 6), 46, showHudDetails ? 28 : 24, 0xFF00E5FF, 0xFF00FF88);
    }

    /**
     * Every fill is a plain method_25294 call; later fills cover earlier ones, which is how the
     * bevel is built.
     */
    private void renderHudVanilla(class_332 context, class_310 client, String title, String artist, class_2960 artwork, float progress, double dist) {
        int w = 234;
        int h = showHudDetails ? 50 : 38;

        context.method_25294(posX, posY, posX + w, posY + h, 0xFFC6C6C6); // Gris base MC
        context.method_25294(posX, posY, posX + w, posY + 2, 0xFFFFFFFF); // Borde alto claro
        context.method_25294(posX, posY, posX + 2, posY + h, 0xFFFFFFFF); // Borde izq claro
        context.method_25294(posX + w - 2, posY, posX + w, posY + h, 0xFF555555); // Borde der oscuro
        context.method_25294(posX, posY + h - 2, posX + w, posY + h, 0xFF555555); // Borde abajo oscuro
        // The inner fill starts 3 pixels in, so it covers the middle and leaves the 2-pixel light
        // and dark edges plus a 1-pixel strip of the base grey.
        context.method_25294(posX + 3, posY + 3, posX + w - 3, posY + h - 3, 0xFF8B8B8B); // Fondo inferior

        int artSize = showHudDetails ? 34 : 26;
        int artX = posX + 6;
        int artY = posY + 6;

        // A dark square 1 pixel larger on each side is drawn first, so it shows as a frame around
        // the art.
        context.method_25294(artX - 1, artY - 1, artX + artSize + 1, artY + artSize + 1, 0xFF373737);
        drawArtwork(context, client, artwork, artX, artY, artSize);

        int textLeft = posX + artSize + 12;
        // The § colour codes at the start of the string set the text colour along with the colour
        // argument.
        context.method_51439(client.field_1772, class_2561.method_43470("§0" + title), textLeft, posY + 7, 0xFF000000, false);
        context.method_51439(client.field_1772, class_2561.method_43470("§8" + artist), textLeft, posY + 19, 0xFF444444, false);

        if (showHudDetails) {
            renderProgressBar(context, textLeft, posY + 32, 114, 4, progress, 0xFF55FF55);
            renderBadges(context, client, textLeft, posY + 38, dist);
        }

        AudioVisualizer.getInstance().renderSpectrum(context, posX + w - 50, posY + 8, 42, showHudDetails ? 26 : 20, 0xFF55FF55, 0xFFFFFF55);
    }

    /**
     * Same structure as the glass layout with magenta and cyan colours; the lightning prefix is
     * added to the title.
     */
    private void renderHudCyberpunk(class_332 context, class_310 client, String title, String artist, class_2960 artwork, float progress, double dist) {
        int w = 240;
        int h = showHudDetails ? 48 : 36;

        ModernUI.drawGlow(context, posX, posY, w, h, 8, 0x33FF007F, 4);
        ModernUI.drawRoundedGradient(context, posX, posY, w, h, 8, 0xF0140522, 0xF8080212);
        ModernUI.drawRoundedOutline(context, posX, posY, w, h, 8, 1.2f, 0xAAFF007F);

        int artSize = showHudDetails ? 34 : 26;
        int artX = posX + 6;
        int artY = posY + 6;

        drawArtwork(context, client, artwork, artX, artY, artSize);

        int textLeft = posX + artSize + 10;
        context.method_51439(client.field_1772, class_2561.method_43470("§d⚡ " + title), textLeft, posY + 7, 0xFFFF007F, true);
        context.method_51439(client.field_1772, class_2561.method_43470("§b" + artist), textLeft, posY + 19, 0xFF00F0FF, false);

        if (showHudDetails) {
            renderProgressBar(context, textLeft, posY + 31, 118, 3, progress, 0xFFFF007F);
            renderBadges(context, client, textLeft, posY + 37, dist);
        }

        AudioVisualizer.getInstance().renderSpectrum(context, posX + w - 52, posY + 7, 44, showHudDetails ? 28 : 22, 0xFFFF007F, 0xFF00F0FF);
    }

    /**
     * Fixed 22-pixel height, no detail row and no badge, so showHudDetails and the distance are
     * not used.
     */
    private void renderHudMinimalCompact(class_332 context, class_310 client, String title, String artist, class_2960 artwork, float progress) {
        int w = 210;
        int h = 22;

        ModernUI.drawGlow(context, posX, posY, w, h, 11, 0x33000000, 3);
        ModernUI.drawRoundedRect(context, posX, posY, w, h, 11, 0xEE141418);
        ModernUI.drawRoundedOutline(context, posX, posY, w, h, 11, 1.0f, 0x33FFFFFF);

        // Progress is shown as a 2-pixel strip along the bottom edge; at progress 0.5 it is 105 of
        // the 210 pixels.
        int fillW = (int)(w * progress);
        if (fillW > 0) {
            ModernUI.drawRoundedRect(context, posX, posY + h - 2, fillW, 2, 1, 0xFF00E5FF);
        }

        int artSize = 16;
        drawArtwork(context, client, artwork, posX + 3, posY + 3, artSize);

        String compact = "♪ " + title + " - " + artist;
        // The combined string is passed through method_27523 again with 140, on top of the earlier
        // limit on the title.
        context.method_51439(client.field_1772, class_2561.method_43470(client.field_1772.method_27523(compact, 140)), posX + 24, posY + 7, 0xFFFFFFFF, false);

        AudioVisualizer.getInstance().renderSpectrum(context, posX + w - 38, posY + 4, 32, 14, 0xFF00E5FF, 0xFF00FF88);
    }

    /**
     * Draws no artwork and no spectrum; dark blocks at both ends stand in for tape reels.
     */
    private void renderHudCassette(class_332 context, class_310 client, String title, String artist, class_2960 artwork, float progress, double dist) {
        int w = 236;
        int h = showHudDetails ? 50 : 38;

        context.method_25294(posX, posY, posX + w, posY + h, 0xFF2A1C12); // Tono oscuro
        context.method_25294(posX + 4, posY + 4, posX + w - 4, posY + h - 4, 0xFFD8C7A5); // Etiqueta estilo cassette
        context.method_25294(posX + 6, posY + 6, posX + 38, posY + h - 6, 0xFF3D271D); // Carrete izq
        context.method_25294(posX + w - 38, posY + 6, posX + w - 6, posY + h - 6, 0xFF3D271D); // Carrete der

        // The gear glyphs are vertically centred from the height: h = 50 puts them at posY + 21, h
        // = 38 at posY + 15.
        context.method_51439(client.field_1772, class_2561.method_43470("⚙"), posX + 16, posY + (h/2 - 4), 0xFFFFFFFF, false);
        context.method_51439(client.field_1772, class_2561.method_43470("⚙"), posX + w - 24, posY + (h/2 - 4), 0xFFFFFFFF, false);

        int textLeft = posX + 44;
        // Title and artist go through method_27523 again with 130, matching the 130-wide progress
        // bar below.
        context.method_51439(client.field_1772, class_2561.method_43470("§4[A] §0" + client.field_1772.method_27523(title, 130)), textLeft, posY + 8, 0xFF000000, false);
        context.method_51439(client.field_1772, class_2561.method_43470("§8" + client.field_1772.method_27523(artist, 130)), textLeft, posY + 20, 0xFF333333, false);

        if (showHudDetails) {
            renderProgressBar(context, textLeft, posY + 32, 130, 3, progress, 0xFFD97706);
            renderBadges(context, client, textLeft, posY + 38, dist);
        }
    }

    /**
     * Draws nested squares as a disc in place of the artwork, so the artwork argument is not
     * drawn.
     */
    private void renderHudVinyl(class_332 context, class_310 client, String title, String artist, class_2960 artwork, float progress, double dist) {
        int w = 240;
        int h = showHudDetails ? 50 : 38;

        context.method_25294(posX, posY, posX + w, posY + h, 0xEE1E1510);
        context.method_25294(posX, posY, posX + w, posY + 1, 0xFFC68A4C);

        // Dibujo circular simulado del vinilo
        int vinylSize = 36;
        int vx = posX + 6;
        int vy = posY + 7;
        // Each square is inset further: 4 pixels gives a 28-pixel groove, 12 a 12-pixel label, and
        // 16 a 4-pixel centre hole.
        context.method_25294(vx, vy, vx + vinylSize, vy + vinylSize, 0xFF111111); // Circulo base vinilo
        context.method_25294(vx + 4, vy + 4, vx + vinylSize - 4, vy + vinylSize - 4, 0xFF222222); // Ranura disco
        context.method_25294(vx + 12, vy + 12, vx + vinylSize - 12, vy + vinylSize - 12, 0xFFC68A4C); // Etiqueta central
        context.method_25294(vx + 16, vy + 16, vx + vinylSize - 16, vy + vinylSize - 16, 0xFF111111); // Orificio aguja

        // Text starts at a fixed offset of 48, because the disc size does not depend on
        // showHudDetails.
        int textLeft = posX + 48;
        context.method_51439(client.field_1772, class_2561.method_43470("§6◎ " + title), textLeft, posY + 8, 0xFFE0A96D, true);
        context.method_51439(client.field_1772, class_2561.method_43470("§7" + artist), textLeft, posY + 20, 0xFFAAAAAA, false);

        if (showHudDetails) {
            renderProgressBar(context, textLeft, posY + 32, 120, 3, progress, 0xFFE0A96D);
            renderBadges(context, client, textLeft, posY + 38, dist);
        }

        AudioVisualizer.getInstance().renderSpectrum(context, posX + w - 50, posY + 8, 42, showHudDetails ? 28 : 20, 0xFFE0A96D, 0xFFC68A4C);
    }

    /**
     * Same placement as the glass layout with green tones; the artist line is coloured with §a.
     */
    private void renderHudSpotify(class_332 context, class_310 client, String title, String artist, class_2960 artwork, float progress, double dist) {
        int w = 230;
        int h = showHudDetails ? 48 : 36;

        ModernUI.drawGlow(context, posX, posY, w, h, 8, 0x221DB954, 4);
        ModernUI.drawRoundedRect(context, posX, posY, w, h, 8, 0xF2121212);
        ModernUI.drawRoundedOutline(context, posX, posY, w, h, 8, 1.2f, 0x771DB954);

        int artSize = showHudDetails ? 36 : 26;
        int artX = posX + 6;
        int artY = posY + 6;

        drawArtwork(context, client, artwork, artX, artY, artSize);

        int textLeft = posX + artSize + 10;
        context.method_51439(client.field_1772, class_2561.method_43470(title), textLeft, posY + 8, 0xFFFFFFFF, true);
        context.method_51439(client.field_1772, class_2561.method_43470("§a" + artist), textLeft, posY + 20, 0xFF1DB954, false);

        if (showHudDetails) {
            renderProgressBar(context, textLeft, posY + 32, 118, 3, progress, 0xFF1DB954);
            renderBadges(context, client, textLeft, posY + 38, dist);
        }

        AudioVisualizer.getInstance().renderSpectrum(context, posX + w - 52, posY + 8, 44, showHudDetails ? 26 : 20, 0xFF1DB954, 0xFF1ED760);
    }

    /**
     * The frame is four 2-pixel bars over a dark fill, drawn after the fill so they stay visible.
     */
    private void renderHudGoldenRoyal(class_332 context, class_310 client, String title, String artist, class_2960 artwork, float progress, double dist) {
        int w = 240;
        int h = showHudDetails ? 50 : 38;

        context.method_25294(posX, posY, posX + w, posY + h, 0xEE2A0815); // Fondo oscuro
        context.method_25294(posX, posY, posX + w, posY + 2, 0xFFFFD700); // Borde dorado superior
        context.method_25294(posX, posY + h - 2, posX + w, posY + h, 0xFFFFD700); // Borde dorado inferior
        context.method_25294(posX, posY, posX + 2, posY + h, 0xFFFFD700);
        context.method_25294(posX + w - 2, posY, posX + w, posY + h, 0xFFFFD700);

        int artSize = showHudDetails ? 34 : 26;
        drawArtwork(context, client, artwork, posX + 6, posY + 6, artSize);

        int textLeft = posX + artSize + 12;
        context.method_51439(client.field_1772, class_2561.method_43470("👑 §6§l" + title), textLeft, posY + 7, 0xFFFFD700, true);
        context.method_51439(client.field_1772, class_2561.method_43470("§e" + artist), textLeft, posY + 20, 0xFFFFE066, false);

        if (showHudDetails) {
            renderProgressBar(context, textLeft, posY + 32, 116, 3, progress, 0xFFFFD700);
            renderBadges(context, client, textLeft, posY + 38, dist);
        }

        AudioVisualizer.getInstance().renderSpectrum(context, posX + w - 50, posY + 8, 42, showHudDetails ? 28 : 22, 0xFFFFD700, 0xFFFFAA00);
    }

    /**
     * The background is semi-transparent and has no full border, only corner brackets.
     */
    private void renderHudHologram(class_332 context, class_310 client, String title, String artist, class_2960 artwork, float progress, double dist) {
        int w = 240;
        int h = showHudDetails ? 48 : 36;

        context.method_25294(posX, posY, posX + w, posY + h, 0xAA021B29); // Fondo oscuro semitransparente
        // Each corner gets one horizontal and one vertical 10-pixel bar, 1 pixel thick, eight
        // fills in all.
        context.method_25294(posX, posY, posX + 10, posY + 1, 0xFF00F0FF); // Corchetes esquineros
        context.method_25294(posX, posY, posX + 1, posY + 10, 0xFF00F0FF);
        context.method_25294(posX + w - 10, posY, posX + w, posY + 1, 0xFF00F0FF);
        context.method_25294(posX + w - 1, posY, posX + w, posY + 10, 0xFF00F0FF);
        context.method_25294(posX, posY + h - 1, posX + 10, posY + h, 0xFF00F0FF);
        context.method_25294(posX, posY + h - 10, posX + 1, posY + h, 0xFF00F0FF);
        context.method_25294(posX + w - 10, posY + h - 1, posX + w, posY + h, 0xFF00F0FF);
        context.method_25294(posX + w - 1, posY + h - 10, posX + w, posY + h, 0xFF00F0FF);

        int artSize = showHudDetails ? 34 : 26;
        drawArtwork(context, client, artwork, posX + 6, posY + 6, artSize);

        int textLeft = posX + artSize + 10;
        context.method_51439(client.field_1772, class_2561.method_43470("§b◈ " + title), textLeft, posY + 7, 0xFF00F0FF, true);
        context.method_51439(client.field_1772, class_2561.method_43470("§3SYS: " + artist), textLeft, posY + 19, 0xFF00A3FF, false);

        if (showHudDetails) {
            renderProgressBar(context, textLeft, posY + 31, 118, 2, progress, 0xFF00F0FF);
            renderBadges(context, client, textLeft, posY + 37, dist);
        }

        AudioVisualizer.getInstance().renderSpectrum(context, posX + w - 52, posY + 7, 44, showHudDetails ? 26 : 20, 0xFF00F0FF, 0xFF0077FF);
    }

    /**
     * No spectrum is drawn in this layout.
     */
    private void renderHudPopArt(class_332 context, class_310 client, String title, String artist, class_2960 artwork, float progress, double dist) {
        int w = 236;
        int h = showHudDetails ? 48 : 36;

        // The shadow is offset 3 pixels and drawn first, so the yellow panel covers all of it
        // except strips on the right and bottom.
        context.method_25294(posX + 3, posY + 3, posX + w + 3, posY + h + 3, 0xFF000000); // Sombra dura pop-art
        context.method_25294(posX, posY, posX + w, posY + h, 0xFFFACC15); // Fondo un amarillo muy fuerte

        context.method_25294(posX, posY, posX + w, posY + 2, 0xFF000000); // Borde grueso negro
        context.method_25294(posX, posY + h - 2, posX + w, posY + h, 0xFF000000);
        context.method_25294(posX, posY, posX + 2, posY + h, 0xFF000000);
        context.method_25294(posX + w - 2, posY, posX + w, posY + h, 0xFF000000);

        int artSize = showHudDetails ? 34 : 26;
        // A black square 1 pixel larger on each side frames the artwork drawn next.
        context.method_25294(posX + 5, posY + 5, posX + 7 + artSize, posY + 7 + artSize, 0xFF000000);
        drawArtwork(context, client, artwork, posX + 6, posY + 6, artSize);

        int textLeft = posX + artSize + 12;
        context.method_51439(client.field_1772, class_2561.method_43470("§0★ " + title), textLeft, posY + 7, 0xFF000000, true);
        context.method_51439(client.field_1772, class_2561.method_43470("§c" + artist), textLeft, posY + 19, 0xFFDC2626, false);

        if (showHudDetails) {
            renderProgressBar(context, textLeft, posY + 31, 114, 4, progress, 0xFFEF4444);
            renderBadges(context, client, textLeft, posY + 37, dist);
        }
    }

    /**
     * The widest layout at 246 pixels; its spectrum starts 56 in and is 48 wide.
     */
    private void renderHudStudioMonitor(class_332 context, class_310 client, String title, String artist, class_2960 artwork, float progress, double dist) {
        int w = 246;
        int h = showHudDetails ? 50 : 38;

        context.method_25294(posX, posY, posX + w, posY + h, 0xFF181B20); // Fondo metalico técnico
        context.method_25294(posX, posY, posX + w, posY + 1, 0xFF3B82F6); // Borde superior azul
        context.method_25294(posX, posY + h - 1, posX + w, posY + h, 0xFF3B82F6); // Borde inferior azul

        // Each screw is a 2×2 square inset 2 pixels from its corner.
        context.method_25294(posX + 2, posY + 2, posX + 4, posY + 4, 0xFF9CA3AF); // Tornillo izq arriba
        context.method_25294(posX + w - 4, posY + 2, posX + w - 2, posY + 4, 0xFF9CA3AF); // Tornillo der arriba
        context.method_25294(posX + 2, posY + h - 4, posX + 4, posY + h - 2, 0xFF9CA3AF); // Tornillo izq abajo
        context.method_25294(posX + w - 4, posY + h - 4, posX + w - 2, posY + h - 2, 0xFF9CA3AF); // Tornillo der abajo

        int artSize = showHudDetails ? 34 : 26;
        drawArtwork(context, client, artwork, posX + 8, posY + 7, artSize);

        int textLeft = posX + artSize + 14;
        context.method_51439(client.field_1772, class_2561.method_43470("§f" + title), textLeft, posY + 8, 0xFFFFFFFF, true);
        context.method_51439(client.field_1772, class_2561.method_43470("§9[MONITOR] §7" + artist), textLeft, posY + 20, 0xFF94A3B8, false);

        if (showHudDetails) {
            renderProgressBar(context, textLeft, posY + 32, 110, 3, progress, 0xFF3B82F6);
            renderBadges(context, client, textLeft, posY + 38, dist);
        }

        AudioVisualizer.getInstance().renderSpectrum(context, posX + w - 56, posY + 8, 48, showHudDetails ? 28 : 22, 0xFF3B82F6, 0xFF10B981);
    }

    /**
     * With artwork, the texture is drawn through method_25293 at artSize, with 128 passed for its
     * four size arguments. Without it, a rounded dark square with a note glyph is drawn.
     */
    private void drawArtwork(class_332 context, class_310 client, class_2960 artwork, int artX, int artY, int artSize) {
        if (artwork != null) {
            context.method_25293(artwork, artX, artY, artSize, artSize, 0.0f, 0.0f, 128, 128, 128, 128);
            ModernUI.drawRoundedOutline(context, artX, artY, artSize, artSize, 4, 1.0f, 0x44FFFFFF);
        } else {
            ModernUI.drawRoundedRect(context, artX, artY, artSize, artSize, 4, 0xFF1C1E26);
            ModernUI.drawRoundedOutline(context, artX, artY, artSize, artSize, 4, 1.0f, 0x22FFFFFF);
            // The glyph is placed near the centre: for artSize 36 it is at artX + 15, artY + 14.
            context.method_51439(client.field_1772, class_2561.method_43470("♪"), artX + (artSize/2 - 3), artY + (artSize/2 - 4), 0xFF00FF88, false);
        }
    }

    /**
     * The track is drawn across the full width first, then the fill on top; its width is progress
     * times barWidth, truncated.
     */
    private void renderProgressBar(class_332 context, int barX, int barY, int barWidth, int barHeight, float progress, int activeColor) {
        ModernUI.drawRoundedRect(context, barX, barY, barWidth, barHeight, 2, 0xFF2A2D3A);
        // Example: progress 0.27 on a 118-pixel bar gives 31.86, truncated to 31 pixels.
        int fillW = (int) (progress * barWidth);
        // At zero width nothing is drawn, so an empty bar shows only the track.
        if (fillW > 0) {
            // The fill fades from activeColor toward white, blended 30% of the way.
            int endColor = Easing.lerpColor(activeColor, 0xFFFFFFFF, 0.3f);
            ModernUI.drawRoundedGradient(context, barX, barY, fillW, barHeight, 2, activeColor, endColor);
        }
    }

    /**
     * Exactly one label is drawn, chosen in this order: admin broadcaster, then personal mode,
     * then radio with distance.
     */
    private void renderBadges(class_332 context, class_310 client, int x, int y, double dist) {
        if (currentAdminBroadcaster != null && !currentAdminBroadcaster.isEmpty()) {
            context.method_51439(client.field_1772, class_2561.method_43470("👑 Admin: " + currentAdminBroadcaster), x, y, 0xFFFFD700, false);
        } else if (isPersonalMode) {
            context.method_51439(client.field_1772, class_2561.method_43470("🎧 Personal (Privado)"), x, y, 0xFF00E5FF, false);
        } else {
            // One decimal place, so 4.2 prints as "4.2m". String.format uses the default locale,
            // so the separator can be a comma.
            String distStr = String.format("%.1fm", dist);
            context.method_51439(client.field_1772, class_2561.method_43470("📻 Radio (" + distStr + ")"), x, y, 0xFFFFD700, false);
        }
    }

    /**
     * Each new line of text restarts the animation; the box is drawn inside a pushed matrix so the
     * offset affects nothing drawn later.
     */
    private void renderCustomSubtitles(class_332 context, class_310 client, int screenW, int screenH, String text, float delta) {
        // Reinicia la animación de pop-in al cambiar de línea
        if (!text.equals(lastRenderedLyric)) {
            lastRenderedLyric = text;
            lyricPopProgress = 0.0f;
        }

        // Calcular el delta de tiempo
        float dt = Math.max(0.001f, Math.min(0.08f, delta * 0.05f));

        // Progress grows by six times dt per frame. At a delta of 1.0, dt is 0.05, so progress
        // rises 0.3 per frame and is full in about four frames; dt is capped at 0.08, or 0.48 per
        // frame.
        if (lyricPopProgress < 1.0f) {
            lyricPopProgress = Math.min(1.0f, lyricPopProgress + dt * 6.0f);
        }

        float totalOffsetY = 0.0f;
        if (subtitleAnimationsEnabled) {
            // Pop-in: deslizamiento vertical desde abajo
            float popSlideY = (1.0f - Easing.easeOutCubic(lyricPopProgress)) * 4.0f;
            // At progress 0 the drawing is shifted by -4 on Y, easing out to 0 as progress reaches
            // 1.
            totalOffsetY = -popSlideY;
        }

        // Creación de matriz de transformación limpia segura
        float anchorX = screenW / 2.0f;
        // The subtitle anchor sits 52 pixels above the bottom of the screen, centred horizontally.
        float anchorY = screenH - 52.0f;
        // This push must be matched by the pop below, or every later HUD draw inherits the
        // translation.
        context.method_51448().method_22903();
        context.method_51448().method_46416(anchorX, anchorY, 0.0f);
        // The two translations cancel the anchor, so the net effect is only totalOffsetY.
        context.method_51448().method_46416(-anchorX, -anchorY + totalOffsetY, 0.0f);

        // The bass energy argument is passed as 0 here.
        renderSubtitleStyle(context, client, screenW / 2, screenH - 52, subtitleStyle, text, 0, subtitleAnimationsEnabled);

        context.method_51448().method_22909();
    }

    /**
     * Public and static, so it can draw a subtitle without an instance. centerY is the reference
     * top edge; most styles move the box up 2 to 4 pixels and centre it horizontally on centerX.
     */
    public static void renderSubtitleStyle(class_332 context, class_310 client, int centerX, int centerY, int style, String text, float bassEnergy, boolean animated) {
        switch (style) {
            case 1 -> {
                // Estilo 1: Minecraft Clean (Subtítulo clásico limpio)
                int textW = client.field_1772.method_1727(text);
                // This style has no minimum width, so a short line gets a box only 24 pixels wider
                // than the text.
                int boxW = textW + 24;
                int boxH = 18;
                int subX = centerX - boxW / 2;
                int subY = centerY;

                ModernUI.drawRoundedRect(context, subX, subY, boxW, boxH, boxH / 2f, 0xAA000000);
                ModernUI.drawRoundedOutline(context, subX, subY, boxW, boxH, boxH / 2f, 1.0f, 0x44FFFFFF);
                context.method_51439(client.field_1772, class_2561.method_43470(text), centerX - textW / 2, subY + 5, 0xFFFFFF55, true);
            }
            case 2 -> {
                // Estilo 2: Minimalista Ultra Elegante
                int textW = client.field_1772.method_1727(text);
                int boxH = 22;
                int subY = centerY;
                // A 180-pixel minimum keeps short lines from giving a tiny box; a 100-pixel line
                // gets max(180, 140) = 180.
                int boxW = Math.max(180, textW + 40);
                int boxX = centerX - boxW / 2;

                ModernUI.drawRoundedRect(context, boxX, subY, boxW, boxH, boxH / 2f, 0xDD0A0C12);
                ModernUI.drawRoundedOutline(context, boxX, subY, boxW, boxH, boxH / 2f, 1.0f, 0x66FFFFFF);
                context.method_51439(client.field_1772, class_2561.method_43470(text), centerX - textW / 2, subY + 7, 0xFFFFFFFF, false);
            }
            case 3 -> {
                // Estilo 3: Neon Flux (Neon de alto contraste)
                String formatted = "♪ " + text + " ♪";
                // The width is measured on the string with its note symbols, so the decorated text
                // is what gets centred.
                int textW = client.field_1772.method_1727(formatted);
                int boxW = textW + 28;
                int boxH = 20;
                int subX = centerX - boxW / 2;
                int subY = centerY;

                ModernUI.drawRoundedRect(context, subX, subY, boxW, boxH, boxH / 2f, 0xAA080E18);
                ModernUI.drawRoundedOutline(context, subX, subY, boxW, boxH, boxH / 2f, 1.0f, 0x5500E5FF);
                context.method_51439(client.field_1772, class_2561.method_43470(formatted), centerX - textW / 2, subY + 6, 0xFF00E5FF, true);
            }
            case 4 -> {
                // Estilo 4: Enchanted Arcane (Runas/fuente alt) con paleta morada
                int purpleBorder = 0xFFA855F7; // Morado intenso mágico
                int textColorPrimary = 0xFF00F0FF; // Cian
                int textColorSecondary = 0xFFE9D5FF; // Púrpura suave

                // The same text is drawn in the alt font on the first line, and the plain version
                // goes on the second line below it.
                class_2561 runeText = class_2561.method_43470(text).method_10862(class_2583.field_24360.method_27704(ALT_FONT));
                int runeW = client.field_1772.method_27525(runeText);
                int plainW = client.field_1772.method_1727(text);

                // The box width comes from the wider of the two renderings; for example, rune 130
                // and plain 100 give max(180, 166) = 180.
                int boxW = Math.max(180, Math.max(runeW, plainW) + 36);
                int boxH = 30;
                int subX = centerX - boxW / 2;
                // This box is 30 pixels tall, so it is raised 10 pixels to hold both lines.
                int subY = centerY - 10;

                ModernUI.drawRoundedRect(context, subX, subY, boxW, boxH, boxH / 2f, 0xEE1E0B36);
                ModernUI.drawRoundedOutline(context, subX, subY, boxW, boxH, boxH / 2f, 1.2f, purpleBorder);

                // Primera línea con fuente alt (Runas)
                context.method_51439(client.field_1772, runeText, centerX - runeW / 2, subY + 5, textColorPrimary, false);
                // Segunda línea con texto transcrito
                context.method_51439(client.field_1772, class_2561.method_43470("§d" + text), centerX - plainW / 2, subY + 16, textColorSecondary, true);
            }
            case 5 -> {
                // Estilo 5: Calaveras dark/blood red
                int textW = client.field_1772.method_1727(text);
                // The width is measured on the plain text; the skull prefix is not part of textW.
                int boxW = Math.max(170, textW + 36);
                int boxH = 24;
                int subX = centerX - boxW / 2;
                int subY = centerY - 2;

                ModernUI.drawRoundedRect(context, subX, subY, boxW, boxH, boxH / 2f, 0xEE1C1917);
                ModernUI.drawRoundedOutline(context, subX, subY, boxW, boxH, boxH / 2f, 1.2f, 0xFF991B1B);
                context.method_51439(client.field_1772, class_2561.method_43470("§4☠ §f" + text), centerX - textW / 2, subY + 8, 0xFFFEE2E2, true);
            }
            case 6 -> {
                // Estilo 6: Cuban Beats
                int textW = client.field_1772.method_1727(text);
                int boxW = Math.max(180, textW + 36);
                int boxH = 22;
                int subX = centerX - boxW / 2;
                int subY = centerY - 2;

                ModernUI.drawRoundedRect(context, subX, subY, boxW, boxH, boxH / 2f, 0xEE2A1809);
                ModernUI.drawRoundedOutline(context, subX, subY, boxW, boxH, boxH / 2f, 1.2f, 0xFFDEB887);
                context.method_51439(client.field_1772, class_2561.method_43470("§e♫ §f" + text), centerX - textW / 2, subY + 7, 0xFFFFFFFF, false);
            }
            case 7 -> {
                // Estilo 7: Arcade Neon
                int textW = client.field_1772.method_1727(text);
                int boxW = Math.max(160, textW + 30);
                int boxH = 22;
                int subX = centerX - boxW / 2;
                int subY = centerY - 2;

                ModernUI.drawRoundedRect(context, subX, subY, boxW, boxH, boxH / 2f, 0xEE1E293B);
                ModernUI.drawRoundedOutline(context, subX, subY, boxW, boxH, boxH / 2f, 1.0f, 0xFF38BDF8);
                context.method_51439(client.field_1772, class_2561.method_43470("§b" + text), centerX - textW / 2, subY + 7, 0xFFBAE6FD, true);
            }
            case 8 -> {
                // Estilo 8: Terminal Hacker
                String msg = "[LYRICS]> " + text;
                // The prefix is included in the measured string, so the whole message is centred.
                int textW = client.field_1772.method_1727(msg);
                int boxW = Math.max(180, textW + 28);
                int boxH = 22;
                int subX = centerX - boxW / 2;
                int subY = centerY - 2;

                ModernUI.drawRoundedRect(context, subX, subY, boxW, boxH, boxH / 2f, 0xEE051A05);
                ModernUI.drawRoundedOutline(context, subX, subY, boxW, boxH, boxH / 2f, 1.2f, 0xFF22C55E);
                context.method_51439(client.field_1772, class_2561.method_43470("§a" + msg), centerX - textW / 2, subY + 7, 0xFF4ADE80, true);
            }
            case 9 -> {
                // Estilo 9: Corona dorada
                int textW = client.field_1772.method_1727(text);
                int boxW = Math.max(190, textW + 36);
                int boxH = 24;
                int subX = centerX - boxW / 2;
                int subY = centerY - 4;

                ModernUI.drawRoundedRect(context, subX, subY, boxW, boxH, boxH / 2f, 0xEE2A0A18);
                ModernUI.drawRoundedOutline(context, subX, subY, boxW, boxH, boxH / 2f, 1.2f, 0xFFFFD700);
                // Subtracting (textW + 12) / 2 shifts the text 6 pixels further left to allow for
                // the crown prefix, which textW does not include.
                context.method_51439(client.field_1772, class_2561.method_43470("👑 §6§l" + text), centerX - (textW + 12) / 2, subY + 8, 0xFFFFD700, true);
            }
            case 10 -> {
                // Estilo 10: Cyberpunk Neon Pro
                String cyber = "// " + text + " //";
                // The slashes are measured with the text, so the framed string is centred as a
                // whole.
                int textW = client.field_1772.method_1727(cyber);
                int boxW = Math.max(180, textW + 28);
                int boxH = 22;
                int subX = centerX - boxW / 2;
                int subY = centerY - 2;

                ModernUI.drawRoundedRect(context, subX, subY, boxW, boxH, boxH / 2f, 0xEE0A0515);
                ModernUI.drawRoundedOutline(context, subX, subY, boxW, boxH, boxH / 2f, 1.2f, 0xFFFF007F);
                context.method_51439(client.field_1772, class_2561.method_43470("§d" + cyber), centerX - textW / 2, subY + 7, 0xFFFF007F, true);
            }
            case 11 -> {
                // Estilo 11: Glow rosa
                int textW = client.field_1772.method_1727(text);
                int boxW = Math.max(170, textW + 32);
                int boxH = 22;
                int subX = centerX - boxW / 2;
                int subY = centerY - 2;

                int pinkGlow = 0x55EC4899;
                // The glow is skipped when performanceMode is true; the fill, outlines and text
                // are still drawn.
                if (!performanceMode) ModernUI.drawGlow(context, subX, subY, boxW, boxH, boxH / 2f, pinkGlow, 3);
                ModernUI.drawRoundedGradient(context, subX, subY, boxW, boxH, boxH / 2f, 0xDD1E1028, 0xEE140A1E);
                ModernUI.drawRoundedOutline(context, subX, subY, boxW, boxH, boxH / 2f, 1.2f, 0xFFFF007F);
                // The inner outline is inset 1 pixel with its radius reduced by 1, so it follows
                // the outer border.
                ModernUI.drawRoundedOutline(context, subX + 1, subY + 1, boxW - 2, boxH - 2, boxH / 2f - 1, 1.0f, 0x33FFFFFF);
                context.method_51439(client.field_1772, class_2561.method_43470("§f" + text), centerX - textW / 2, subY + 7, 0xFFFFFFFF, true);
            }
            case 12 -> {
                // Estilo 12: Cassette lado A
                String cass = "[SIDE-A] ♫ " + text;
                // The side label is included in the measured width.
                int textW = client.field_1772.method_1727(cass);
                int boxW = Math.max(180, textW + 28);
                int boxH = 22;
                int subX = centerX - boxW / 2;
                int subY = centerY - 2;

                ModernUI.drawRoundedRect(context, subX, subY, boxW, boxH, boxH / 2f, 0xEE2A1C12);
                ModernUI.drawRoundedOutline(context, subX, subY, boxW, boxH, boxH / 2f, 1.0f, 0xFFD8C7A5);
                context.method_51439(client.field_1772, class_2561.method_43470("§4" + cass), centerX - textW / 2, subY + 7, 0xFF7C2D12, false);
            }
            case 13 -> {
                // Estilo 13: Grabación en vivo
                String tac = "[REC] ● " + text;
                // The record marker is included in the measured width.
                int textW = client.field_1772.method_1727(tac);
                int boxW = Math.max(180, textW + 28);
                int boxH = 22;
                int subX = centerX - boxW / 2;
                int subY = centerY - 2;

                ModernUI.drawRoundedRect(context, subX, subY, boxW, boxH, boxH / 2f, 0xEE142416);
                ModernUI.drawRoundedOutline(context, subX, subY, boxW, boxH, boxH / 2f, 1.0f, 0xFF84CC16);
                context.method_51439(client.field_1772, class_2561.method_43470("§a" + tac), centerX - textW / 2, subY + 7, 0xFFBEF264, true);
            }
            default -> {
                // Estilo 0: Neon Pro (Cyan/Gold)
                int textWidth = client.field_1772.method_1727(text);
                // The default case also handles style 0 and any out-of-range value.
                int boxW = Math.max(160, textWidth + 32);
                int boxH = 22;
                int subX = centerX - boxW / 2;
                int subY = centerY - 2;

                int glowCol = 0x5500E5FF;
                // Same performanceMode rule as style 11: only the glow is dropped.
                if (!performanceMode) ModernUI.drawGlow(context, subX, subY, boxW, boxH, boxH / 2f, glowCol, 3);
                ModernUI.drawRoundedGradient(context, subX, subY, boxW, boxH, boxH / 2f, 0xDD111827, 0xEE0D121F);
                ModernUI.drawRoundedOutline(context, subX, subY, boxW, boxH, boxH / 2f, 1.2f, 0xAA00E5FF);
                ModernUI.drawRoundedOutline(context, subX + 1, subY + 1, boxW - 2, boxH - 2, boxH / 2f - 1, 1.0f, 0x33FFFFFF);
                context.method_51439(client.field_1772, class_2561.method_43470(text), centerX - textWidth / 2, subY + 7, 0xFFFFD700, true);
            }
        }
    }

    /**
     * Draws the current track in a given hudStyle at a given position, using a fixed position of
     * 65000 ms and a distance of 4.2. The finally block restores posX, posY and hudStyle even if
     * drawing throws.
     */
    public static void renderHudPreview(class_332 context, class_310 client, int x, int y, int style) {
        int oldX = posX;
        int oldY = posY;
        int oldStyle = hudStyle;

        posX = x;
        posY = y;
        hudStyle = style;

        try {
            if (INSTANCE == null) INSTANCE = new JukeboxHudOverlay();
            // With no known duration the preview bar shows 65000 / 240000, about 0.27. The badge
            // reads "Radio (4.2m)" unless an admin broadcaster or personal mode takes precedence.
            INSTANCE.renderFloatingHud(context, client, 65000L, 4.2);
        } finally {
            posX = oldX;
            posY = oldY;
            hudStyle = oldStyle;
        }
    }

    /**
     * Null and strings of two characters or fewer are returned unchanged. Only text with at least
     * one upper-case letter and no lower-case letters is rewritten.
     */
    public static String normalizeLyricCase(String text) {
        if (text == null || text.length() <= 2) return text;

        boolean hasLower = false;
        boolean hasUpper = false;
        // One pass records whether any upper-case or lower-case character appears; characters
        // without case, such as digits, affect neither flag.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLowerCase(c)) hasLower = true;
            if (Character.isUpperCase(c)) hasUpper = true;
        }

        // Solo se normaliza si el texto está entero en mayúsculas
        if (!hasUpper || hasLower) return text;

        // Example: "HELLO WORLD. ¿QUÉ?" becomes "Hello world. ¿Qué?", because only the first
        // letter after a sentence mark is kept upper case.
        StringBuilder sb = new StringBuilder();
        boolean capitalizeNext = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Any letter, including one without case, uses up the pending capital.
            if (Character.isLetter(c)) {
                if (capitalizeNext) {
                    sb.append(Character.toUpperCase(c));
                    capitalizeNext = false;
                } else {
                    sb.append(Character.toLowerCase(c));
                }
            } else {
                sb.append(c);
                if (c == '.' || c == '!' || c == '?' || c == '¡' || c == '¿' || c == '\n') {
                    capitalizeNext = true;
                }
            }
        }
        return sb.toString();
    }
}
