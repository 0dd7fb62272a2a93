/*
 * Draws and drives a full-screen music panel with search, playlist, lyrics, settings and operator
 * tabs above a fixed player dock, and turns clicks into audio engine calls and network packets.
 * Static persistent* fields hold the query, results, playlist, chosen track and volume between
 * openings: method_25426 copies them into instance fields, and the track-changing paths write both
 * sets. Clicks choose tracks through selectAndPlayTrack, while autoplay goes through
 * advanceToNextSongStatic and playTrackStatic, which work with no screen open. Each clickable
 * region's geometry is computed once in the draw code and again in method_25402 or the drag
 * handlers, so the two copies must change together. Async searches and lyric fetches apply their
 * results inside execute callbacks on class_310.method_1551().
 */
package com.obleno.client.gui;

import com.obleno.audio.AudioVisualizer;
import com.obleno.audio.SpatialAudioEngine;
import com.obleno.client.gui.anim.Easing;
import com.obleno.client.gui.anim.GuiParticleEngine;
import com.obleno.client.gui.anim.MechanicalButtonState;
import com.obleno.client.gui.anim.NotificationToast;
import com.obleno.client.gui.anim.TabTransitionManager;
import com.obleno.client.gui.base.AbstractNoBlurScreen;
import com.obleno.client.gui.hud.JukeboxHudOverlay;
import com.obleno.client.gui.ui.MarqueeHelper;
import com.obleno.client.gui.ui.ModernUI;
import com.obleno.downloader.DependencyManager;
import com.obleno.lyrics.LyricsManager;
import com.obleno.music.YouTubeProcessor;
import com.obleno.network.payloads.PacketAdminBroadcast;
import com.obleno.network.payloads.PacketAdminConfig;
import com.obleno.network.payloads.PacketBlockConfig;
import com.obleno.network.payloads.PacketControlAction;
import com.obleno.network.payloads.PacketSubmitTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_4587;

import org.lwjgl.glfw.GLFW;

/**
 * Instance fields mirror the static persistent* ones for the life of one opening. The statics are
 * copied in at method_25426 and rewritten on each track change, so a value kept only in an
 * instance field, such as isPlaylistShuffled, starts over on each new screen.
 */
public class YouTubeSpotifyJukeboxScreen extends AbstractNoBlurScreen {

    /**
     * Block the radio controls point at. The one-argument constructor treats null or
     * class_2338.field_10980 as a personal screen, and the block packets sent from the dock and
     * the settings tab check this for null before sending.
     */
    private final class_2338 targetBlockPos;
    /**
     * Chooses between the personal branch (playPersonalStream, the personal toggles, no block
     * packets) and the block branch (playStreamAt plus PacketSubmitTrack, block settings sent as
     * PacketBlockConfig) in drawing, clicks and playback.
     */
    private final boolean isPersonalGui;

    // Estado persistente de la interfaz gráfica para que se mantenga al reabrir la ventana
    public static String persistentSearchQuery = "";
    /**
     * Shared result list. Each search replaces its whole content, method_25426 copies it into
     * searchResults, and advanceToNextSongStatic falls back to it when no playlist is loaded.
     */
    public static List<SearchCard> persistentSearchResults = new ArrayList<>();
    /**
     * Status text and colour are stored here so a reopened screen shows the last search outcome;
     * the trending load at first open clears the text but leaves the colour as it was.
     */
    public static String persistentSearchStatusText = "";
    public static int persistentSearchStatusColor = 0xFFFFFFFF;
    /**
     * Holds the very object that was clicked. Because method_25426 restores selectedTrackCard from
     * it and copies the same references into playlistTracks, identity checks such as
     * selectedTrackCard == card and playlistTracks.contains (SearchCard keeps Object's equals)
     * still match after reopening.
     */
    public static SearchCard persistentSelectedCard = null;

    public static String persistentPlaylistUrl = "";
    /**
     * The list autoplay walks. Both loadPlaylist and the shuffle button rewrite it in the same
     * order as playlistTracks, so currentPlaylistIndex, which a row click sets from the on-screen
     * list, points at the same track here.
     */
    public static List<SearchCard> persistentPlaylistTracks = new ArrayList<>();
    /**
     * Starts with the instruction text and is replaced by loadPlaylist's progress, success or
     * error message, which the playlist tab draws under the input.
     */
    public static String persistentPlaylistStatus = "Pega un enlace de Playlist de YouTube y presiona 'Cargar Lista'.";
    public static int persistentPlaylistColor = 0xFFAAAAAA;
    /**
     * Index of the first visible playlist row, counted in rows, not pixels. renderPlaylistTab
     * clamps it between 0 and the track count minus the visible rows on every draw.
     */
    public static int playlistScrollOffset = 0;
    /**
     * Position in persistentPlaylistTracks of the track now playing from the playlist. A row click
     * sets it, advanceToNextSongStatic steps it modulo the list size, and loadPlaylist resets it
     * to 0 before the new list arrives.
     */
    public static int currentPlaylistIndex = 0;
    /**
     * Tab restored by method_25426; it also fixes which text field starts focused and where the
     * tab pill is placed at init.
     */
    public static int persistentTab = 0;

    /**
     * Title placeholder. Several checks compare currentTitle to this exact text to mean no track
     * chosen, so a change here must be made in those checks too.
     */
    public static String persistentTitle = "Selecciona una canción";
    public static String persistentArtist = "YouTube Jukebox Pro";
    public static String persistentArtwork = "";
    public static String persistentStreamQuery = "";
    /**
     * Default of 240000 ms shows as 04:00 on the seek bar until a track sets a real length.
     */
    public static long persistentDurationMs = 240000L;
    /**
     * Percent from 0 to 100. setAdminGlobalVolume clamps and sends it, and the OP slider derives
     * its fill width from it.
     */
    public static int adminGlobalVolume = 80;
    /**
     * Ratio from 0 to 1, read back into currentVolume at each init; playTrackStatic clamps it
     * again before handing it to the audio engine.
     */
    public static float persistentVolume = 0.80f;
    /**
     * When true and isPlayerOp holds, selectAndPlayTrack and playTrackStatic send a
     * PacketAdminBroadcast instead of playing locally. The broadcast button sets it to whether the
     * chosen card is one of the playlist's cards, and the stop-all button clears it.
     */
    public static boolean isBroadcastingPlaylistGlobally = false;
    /**
     * These three block toggles go out together with the emitter range and the two emitter HUD
     * flags in one PacketBlockConfig on each change, so the server always gets the full set.
     */
    public static boolean blockParticles = true;
    public static boolean blockAutoplay = true;
    public static boolean blockPublicAccess = true;

    /**
     * Set by a press on the OP volume slider. While set, method_25403 keeps sending the global
     * volume for each drag step, and the release clears it.
     */
    private boolean isDraggingOpVolume = false;

    // Selector de estilos de subtítulos y HUD
    public static final String[] SUBTITLE_STYLE_NAMES = {
            "Píldora Neón Cyan", "Vanilla Pequeño", "Cine Panorámico", "Minimalista Flotante", "Rúnico Ancestral", "Illetrado Oscuro", "Diálogo RPG Aventura",
            "Burbuja de Chat", "Retro Arcade 8-Bit", "Corona Imperial", "Cyberpunk Synthwave", "Karaoke Neón", "Cassette Vintage", "HUD Táctico Militar"
    };

    /**
     * The index into this array is the value stored in JukeboxHudOverlay.hudStyle, and the
     * subtitle list works the same way with subtitleStyle. The wheel handler and the picker title
     * use 14 and 11 as the two lengths, and each lookup clamps the index into range first.
     */
    public static final String[] HUD_STYLE_NAMES = {
            "Modern Dark Glass", "Vanilla Minecraft", "Cyberpunk Neon", "Minimal Compact", "Cassette Retro", "Disco de Vinilo",
            "Spotify Dark Card", "Corona Imperial", "Holograma Sci-Fi", "Pop Art Cómic", "Studio Rack Monitor"
    };

    /**
     * While set, wheel input and mouse presses go only to the picker, Escape closes it before
     * anything else, and render draws it last, outside the open and close transform.
     */
    private boolean isStyleModalOpen = false;
    private int styleModalType = 0; // 0 = Subtítulos, 1 = HUD
    /**
     * Picker list offset in pixels. Each draw clamps it to the list's real overflow, the item
     * count times 26 minus the visible list height.
     */
    private int styleModalScroll = 0;
    /**
     * Reset to -1 and found again on each picker draw. At -1 the preview shows the style already
     * applied instead of the hovered one.
     */
    private int hoveredModalIndex = -1;

    /**
     * Both fields are registered with method_25429 but drawn by hand in renderHeader and
     * renderPlaylistTab. Key and character input reaches only the field that is focused and
     * belongs to the open tab.
     */
    private class_342 searchInput;
    private class_342 playlistInput;

    /**
     * Opens the picker for subtitles (type 0) or HUD (type 1) with the list at the top and no
     * hover; the settings and OP tabs call it from their style buttons.
     */
    public void openStyleModal(int type) {
        this.styleModalType = type;
        this.isStyleModalOpen = true;
        this.styleModalScroll = 0;
        this.hoveredModalIndex = -1;
    }

    // Pestañas
    private int currentTab = 0; // 0 = Buscar, 1 = Playlists, 2 = Karaoke, 3 = Ajustes, 4 = Panel de Control OP
    /**
     * Instance copy of the grid's tracks. Only the first six are drawn or clickable, one per
     * cardStates slot.
     */
    private final List<SearchCard> searchResults = new ArrayList<>();
    /**
     * Instance copy of the loaded playlist; the scroll offset, the row hit test and playPrevSong
     * on the playlist tab all index into it.
     */
    private final List<SearchCard> playlistTracks = new ArrayList<>();
    
    /**
     * Raised while a search or the trending load runs; the karaoke tab also reads it to pick its
     * empty-state text.
     */
    private boolean isSearching = false;
    private boolean isPlaylistLoading = false;
    private String searchStatusText = "";
    private int searchStatusColor = 0xFFFFFFFF;
    private String playlistStatusText = "";
    private int playlistStatusColor = 0xFFAAAAAA;
    /**
     * Card whose track was last chosen. The play button replays it when nothing is playing or
     * paused, and the OP broadcast prefers its streamQuery.
     */
    private SearchCard selectedTrackCard = null;

    // Estado del reproductor
    private String currentTitle = "Selecciona una canción";
    private String currentArtist = "YouTube Jukebox Pro";
    private String currentArtworkUrl = "";
    private String currentStreamQuery = "";
    /**
     * Position shown by the seek bar and used to pick the active lyric. Render copies it from
     * SpatialAudioEngine.currentTrackPlaybackMs only while audio plays and no seek drag is active,
     * so a drag can move it freely.
     */
    private long currentPositionMs = 0;
    private long totalDurationMs = 240000; // Placeholder de 4 minutos
    /**
     * Ratio from 0 to 1 for the dock volume bar; updateVolumeFromMouse clamps it, and
     * selectAndPlayTrack passes it to the engine.
     */
    private float currentVolume = 0.8f;
    /**
     * Set by a press on the seek bar. While it holds, drags move currentPositionMs only, and the
     * release performs the seek and sends ACTION_SEEK for a block.
     */
    private boolean isDraggingSeek = false;
    private boolean isDraggingVolume = false;
    
    // Letras sincronizadas
    private List<LyricsManager.LyricCue> lyricsCues = new ArrayList<>();
    // Variables para los sliders de configuración espacial
    private float maxDistanceSetting = 64.0f;
    private float rolloffFactorSetting = 1.2f;
    private boolean directionalPanningSetting = true;
    
    // Animaciones visuales
    private float pulseTimer = 0.0f;
    /**
     * Runs from 0 to 1. Render raises it until it reaches 1, and the panel transform is applied
     * only while it is below 1 or the screen is closing.
     */
    private float openAnimationProgress = 0.0f;
    /**
     * First method_25419 call sets this instead of closing; render then runs the close animation
     * and performs the real close once closeAnimationProgress reaches 1.
     */
    private boolean isClosing = false;
    private float closeAnimationProgress = 0.0f;
    /**
     * Left-button held flag passed to each MechanicalButtonState.update together with hover, so a
     * control looks pressed only while the pointer is both over it and held down.
     */
    private boolean isMouseDown = false;

    /**
     * Built in method_25426 at the restored tab's position; a tab click calls switchTab with the
     * new x, and render reads the pill's position and width from it.
     */
    private TabTransitionManager tabManager;

    // Estados mecánicos de los botones interactivos
    private final MechanicalButtonState searchBtnState = new MechanicalButtonState();
    private final MechanicalButtonState loadPlaylistBtnState = new MechanicalButtonState();
    private final MechanicalButtonState playPauseBtnState = new MechanicalButtonState();
    private final MechanicalButtonState prevBtnState = new MechanicalButtonState();
    private final MechanicalButtonState nextBtnState = new MechanicalButtonState();
    private final MechanicalButtonState shuffleBtnState = new MechanicalButtonState();
    private final MechanicalButtonState loopBtnState = new MechanicalButtonState();
    /**
     * Indexed by tab number: drawTabButton uses slot i for tab i.
     */
    private final MechanicalButtonState[] tabBtnStates = new MechanicalButtonState[6];
    /**
     * One state per grid slot, so card i of the grid always uses slot i; a state belongs to a
     * position on screen, not to a track.
     */
    private final MechanicalButtonState[] cardStates = new MechanicalButtonState[6];
    private final MechanicalButtonState adminBroadcastBtnState = new MechanicalButtonState();
    private final MechanicalButtonState stopAllBtnState = new MechanicalButtonState();

    {
        // Fills both arrays before any constructor body runs, so drawTabButton and renderTrackCard
        // never read an empty slot.
        for (int i = 0; i < tabBtnStates.length; i++) {
            tabBtnStates[i] = new MechanicalButtonState();
        }
        for (int i = 0; i < cardStates.length; i++) {
            cardStates[i] = new MechanicalButtonState();
        }
    }

    // Progreso animado de los interruptores
    private float hudSwitchProgress = 1.0f;
    /**
     * Each switch progress value eases toward 1 or 0 on every render call from the flag it mirrors
     * and feeds drawPillSwitch's animation.
     */
    private float subsSwitchProgress = 1.0f;
    private float particlesSwitchProgress = 1.0f;
    private float autoplaySwitchProgress = 1.0f;
    private float publicAccessSwitchProgress = 1.0f;

    /**
     * The OP-only switches start at 0 or 1 and move to their flag's value over the first few
     * draws.
     */
    private float lockNonOpSwitchProgress = 0.0f;
    private float serverDirectModeSwitchProgress = 0.0f;
    private float subsAnimSwitchProgress = 1.0f;
    private float nextSongAnimSwitchProgress = 1.0f;
    private float perfModeSwitchProgress = 0.0f;

    /**
     * Set by a press on the emitter range slider. Drags update
     * JukeboxHudOverlay.currentEmitterRange locally, and only the release sends a
     * PacketBlockConfig.
     */
    private boolean isDraggingEmitterRange = false;

    // Motor de partículas GUI
    private final GuiParticleEngine particleEngine = new GuiParticleEngine(28);

    /**
     * Lags behind the active lyric's target offset so the lyric list glides instead of jumping; it
     * starts at 0 for each new screen.
     */
    private float smoothLyricsScrollY = 0.0f;
    /**
     * Flips on each shuffle click and only feeds the shuffle LED and tooltip. It lives on the
     * instance, so it starts false on each new screen even when the stored list is still shuffled.
     */
    private boolean isPlaylistShuffled = false;

    /**
     * Cleared at the start of each render. Hovered dock controls fill it, and a non-empty title
     * makes render draw the tooltip after the toast; if more than one control sets it in a frame,
     * the last one wins.
     */
    private String tooltipTitle = "";
    private String tooltipSubtitle = "";

    /**
     * Personal mode is inferred from the position: null or class_2338.field_10980 gives a personal
     * screen, any other position a block screen.
     */
    public YouTubeSpotifyJukeboxScreen(class_2338 pos) {
        super(class_2561.method_43470("YouTube Jukebox Pro"));
        this.targetBlockPos = pos;
        this.isPersonalGui = (pos == null || pos.equals(class_2338.field_10980));
    }

    /**
     * Lets the caller set personal mode directly, independent of the position passed.
     */
    public YouTubeSpotifyJukeboxScreen(class_2338 pos, boolean isPersonal) {
        super(class_2561.method_43470("YouTube Jukebox Pro"));
        this.targetBlockPos = pos;
        this.isPersonalGui = isPersonal;
    }

    /**
     * True only when client.field_1724 is set and either method_5687(2) or method_1542() holds.
     * The same check decides the five-tab layout, gates drawing and clicks in the OP tab, and
     * decides whether style picks and track changes go to the server as admin packets.
     */
    private static boolean isPlayerOp() {
        class_310 client = class_310.method_1551();
        return client.field_1724 != null && (client.field_1724.method_5687(2) || client.method_1542());
    }

    /**
     * Runs when the screen is set up: copies the persistent statics into instance fields, builds
     * both text fields at positions derived from the screen size, restarts the open animation,
     * reuses or fetches lyrics, and starts a trending search on the first empty opening. It is
     * also where the autoplay callback is replaced, so only the latest instance's callback stays
     * set.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        DependencyManager.printLog("[ObleNo] [GUI] Abierta interfaz en modo: " + (isPersonalGui ? "Personal (Auriculares / Privado)" : ("Bloque 3D en " + targetBlockPos)));
        
        this.currentVolume = persistentVolume;

        // The callback is assigned on every init and replaces any earlier one. It goes through
        // playNextSong: the static advance keeps autoplay working after this screen has closed, and
        // the copy back from the statics keeps an open screen on the track that plays.
        SpatialAudioEngine.onTrackFinishedCallback = () -> {
            if (SpatialAudioEngine.isAutoplayEnabled) {
                playNextSong();
            }
        };
        
        // Calcular posiciones dinámicas acomodadas para no salirse de pantalla
        int marginX = Math.max(6, (int)(this.field_22789 * 0.03));
        // Margins are 3% of each side with a floor of 6. For field_22789 = 427 that gives marginX
        // = 12 and a panelWidth of 403.
        int marginY = Math.max(6, (int)(this.field_22790 * 0.03));
        
        int panelWidth = this.field_22789 - marginX * 2;
        
        // Campo de búsqueda a la derecha del logo
        int searchX = marginX + 68;
        // The tab strip is 206 wide with five tabs and 164 with four, which is 41 per tab
        // including the 3-pixel gaps; the search field shrinks to make room.
        boolean hasOp = isPlayerOp();
        int tabBtnW = 38;
        int tabStep = 41;
        int tabTotalWidth = hasOp ? 206 : 164; // 5 pestañas si es OP
        // Space left after the 68-pixel logo, the search button, the tab strip and a gap. With
        // panelWidth 403 a non-OP player gets 403 − 76 − 164 − 30 = 133, an OP gets 91, and the
        // floor of 90 applies below that.
        int searchWidth = Math.max(90, panelWidth - 76 - tabTotalWidth - 30);
        
        // Iniciar animaciones de entrada
        this.openAnimationProgress = 0.0f;
        this.isClosing = false;
        this.closeAnimationProgress = 0.0f;
        
        // Inicializar el TabTransitionManager en la pestaña persistente
        int initTabX = marginX + panelWidth - tabTotalWidth + persistentTab * tabStep;
        // The pill starts at the restored tab's x, using the same right-aligned strip and 41-pixel
        // step that renderHeader and the tab click code use.
        this.tabManager = new TabTransitionManager(initTabX, tabBtnW);
        
        // Search field sits in the header row next to the logo, at marginY + 10, the same row the
        // search button and tab hit tests check; method_1880(256) caps its text length.
        this.searchInput = new class_342(this.field_22793, searchX, marginY + 10, searchWidth, 20, class_2561.method_43470("Buscar canciones..."));
        this.searchInput.method_1880(256);
        this.searchInput.method_47404(class_2561.method_43470("Escribe canción, artista o pega URL..."));
        // Exactly one field starts focused: the playlist field when the restored tab is 1, the
        // search field otherwise.
        this.searchInput.method_25365(persistentTab != 1);
        this.method_25429(this.searchInput);
        
        // Campo de Playlist URL en la pestaña 2
        int plInputY = marginY + 68;
        // Playlist field width leaves about 220 pixels for the 110-wide load button and padding,
        // with a floor of 160. With panelWidth 403 it is 183.
        int plInputW = Math.max(160, panelWidth - 220);
        this.playlistInput = new class_342(this.field_22793, marginX + 18, plInputY, plInputW, 20, class_2561.method_43470("URL de la Playlist..."));
        this.playlistInput.method_1880(512);
        this.playlistInput.method_47404(class_2561.method_43470("https://www.youtube.com/playlist?list=..."));
        this.playlistInput.method_25365(persistentTab == 1);
        this.method_25429(this.playlistInput);
        
        // Sincronizar Componentes de Búsqueda
        this.searchInput.method_1852(persistentSearchQuery);
        // Cleared before addAll so reopening copies the stored lists once instead of appending to
        // an earlier copy.
        this.searchResults.clear();
        this.searchResults.addAll(persistentSearchResults);
        this.searchStatusText = persistentSearchStatusText;
        this.searchStatusColor = persistentSearchStatusColor;
        
        // Sincronizar Componentes de Playlist
        this.playlistInput.method_1852(persistentPlaylistUrl);
        this.playlistTracks.clear();
        this.playlistTracks.addAll(persistentPlaylistTracks);
        this.playlistStatusText = persistentPlaylistStatus;
        this.playlistStatusColor = persistentPlaylistColor;
        // From here the player fields take the stored track, so the dock and tabs show the same
        // track as before closing.
        this.currentTab = persistentTab;
        this.currentTitle = persistentTitle;
        this.currentArtist = persistentArtist;
        this.currentArtworkUrl = persistentArtwork;
        this.currentStreamQuery = persistentStreamQuery;
        this.totalDurationMs = persistentDurationMs;
        this.selectedTrackCard = persistentSelectedCard;
        
        // Reutilizar las letras del HUD o, si no hay, intentar cargarlas
        if (JukeboxHudOverlay.currentLyrics != null && !JukeboxHudOverlay.currentLyrics.isEmpty() && this.lyricsCues.isEmpty()) {
            // The HUD's cues are reused only when this screen has none yet; this keeps an open
            // screen in step with the lyrics the HUD already shows.
            this.lyricsCues.addAll(JukeboxHudOverlay.currentLyrics);
        } else if (!this.currentTitle.equals("Selecciona una canción") && this.lyricsCues.isEmpty()) {
            // Only when a real track is stored and no HUD lyrics exist is a new fetch started;
            // duration goes in seconds, so 240000 ms becomes 240.
            LyricsManager.getInstance().fetchLyrics(this.currentTitle, this.currentArtist, this.totalDurationMs / 1000).thenAccept(cues -> {
                class_310.method_1551().execute(() -> {
                    // The check runs again when the result arrives, so cues that arrived by
                    // another path in the meantime are not doubled.
                    if (this.lyricsCues.isEmpty()) {
                        this.lyricsCues.addAll(cues);
                        JukeboxHudOverlay.currentLyrics = cues;
                    }
                });
            });
        }
        
        // Si la lista está vacía, cargar populares de YouTube automáticamente
        if (this.searchResults.isEmpty() && persistentSearchQuery.isEmpty()) {
            // Runs only on the very first empty state: no stored results and no stored query.
            // After a search with zero hits the stored query stops a reload on reopen.
            loadInitialTrending();
        }
    }
    
    /**
     * Fills the grid with six tracks from a fixed query and mirrors them into
     * persistentSearchResults. On failure it only shows a hint; that hint and its colour are kept
     * in the instance fields alone, so a reopened screen does not show it.
     */
    private void loadInitialTrending() {
        this.isSearching = true;
        this.searchStatusText = "Buscando canciones populares...";
        this.searchStatusColor = 0xFF00E5FF;
        
        // The exceptionally stage below is chained after thenAccept, so it handles a failed search
        // and also an exception thrown while building the cards.
        YouTubeProcessor.getInstance().searchTracks("Top Global Music Hits", 6).thenAccept(tracks -> {
            class_310.method_1551().execute(() -> {
                // The grid is rebuilt from scratch; with an empty result the grid shows its
                // empty-state hints and the status line is blank.
                this.searchResults.clear();
                for (YouTubeProcessor.TrackMetadata t : tracks) {
                    this.searchResults.add(new SearchCard(t.title(), t.uploader(), t.thumbnailUrl(), t.durationMs(), t.streamUrl()));
                }
                // The static copy is refreshed with the same card objects, so identity checks
                // against persistentSelectedCard keep working across lists.
                persistentSearchResults.clear();
                persistentSearchResults.addAll(this.searchResults);
                this.isSearching = false;
                this.searchStatusText = "";
                persistentSearchStatusText = "";
            });
        }).exceptionally(ex -> {
            // Failure turns isSearching off so the karaoke empty state and any later search see a
            // clean flag.
            class_310.method_1551().execute(() -> {
                this.isSearching = false;
                this.searchStatusText = "Usa el buscador superior para encontrar pistas.";
                this.searchStatusColor = 0xFFAAAAAA;
            });
            return null;
        });
    }
    
    /**
     * Trims the query, stores it and a progress status in the statics, then asks YouTubeProcessor
     * for six tracks. The reply replaces the grid and both stored lists and sets a green or red
     * status; a failure sets an error status. Blank or null input returns before anything changes.
     */
    private void performSearch(String query) {
        // Blank input is ignored entirely, so pressing Enter in an empty field does nothing.
        if (query == null || query.trim().isEmpty()) return;
        // The query is stored before results arrive; if the screen closes mid-search, the next
        // init still finds a non-empty query and skips the trending load.
        persistentSearchQuery = query.trim();
        this.isSearching = true;
        this.searchStatusText = "Buscando: " + query.trim() + "...";
        this.searchStatusColor = 0xFF00E5FF;
        persistentSearchStatusText = this.searchStatusText;
        persistentSearchStatusColor = this.searchStatusColor;
        
        // The trimmed query is sent to searchTracks as is, so a pasted URL in the search field
        // goes through the same call as words.
        YouTubeProcessor.getInstance().searchTracks(query.trim(), 6).thenAccept(tracks -> {
            class_310.method_1551().execute(() -> {
                this.searchResults.clear();
                for (YouTubeProcessor.TrackMetadata t : tracks) {
                    this.searchResults.add(new SearchCard(t.title(), t.uploader(), t.thumbnailUrl(), t.durationMs(), t.streamUrl()));
                }
                persistentSearchResults.clear();
                persistentSearchResults.addAll(this.searchResults);
                this.isSearching = false;
                // Zero results is reported separately from a failure: the former is a completed
                // call with an empty list, the latter runs the exceptionally stage.
                if (this.searchResults.isEmpty()) {
                    this.searchStatusText = "No se encontraron resultados para: \"" + query.trim() + "\"";
                    this.searchStatusColor = 0xFFFF5555;
                } else {
                    this.searchStatusText = "Resultados para: \"" + query.trim() + "\"";
                    this.searchStatusColor = 0xFF00FF88;
                }
                persistentSearchStatusText = this.searchStatusText;
                persistentSearchStatusColor = this.searchStatusColor;
            });
        }).exceptionally(ex -> {
            class_310.method_1551().execute(() -> {
                this.isSearching = false;
                this.searchStatusText = "Error al realizar la búsqueda.";
                this.searchStatusColor = 0xFFFF5555;
                persistentSearchStatusText = this.searchStatusText;
                persistentSearchStatusColor = this.searchStatusColor;
            });
            return null;
        });
    }
    
    /**
     * Loads up to 50 tracks for a URL through the same searchTracks call as a search, then
     * replaces both playlist lists and sets a status with the track count. Scroll and autoplay
     * position are reset before the request, so an older list's index never carries over.
     */
    private void loadPlaylist(String playlistUrl) {
        if (playlistUrl == null || playlistUrl.trim().isEmpty()) return;
        persistentPlaylistUrl = playlistUrl.trim();
        this.isPlaylistLoading = true;
        this.playlistStatusText = "⏳ Extrayendo lista de reproducción en segundo plano...";
        this.playlistStatusColor = 0xFFFFD700;
        persistentPlaylistStatus = this.playlistStatusText;
        persistentPlaylistColor = this.playlistStatusColor;
        // Both counters are reset right away, before the reply; a render in between clamps the
        // scroll against the old list, which is harmless since it is 0.
        playlistScrollOffset = 0;
        currentPlaylistIndex = 0;
        
        // 50 is the most tracks kept; the row list, scrollbar and autoplay all work from whatever
        // size comes back.
        YouTubeProcessor.getInstance().searchTracks(playlistUrl.trim(), 50).thenAccept(tracks -> {
            class_310.method_1551().execute(() -> {
                this.playlistTracks.clear();
                for (YouTubeProcessor.TrackMetadata t : tracks) {
                    this.playlistTracks.add(new SearchCard(t.title(), t.uploader(), t.thumbnailUrl(), t.durationMs(), t.streamUrl()));
                }
                persistentPlaylistTracks.clear();
                persistentPlaylistTracks.addAll(this.playlistTracks);
                this.isPlaylistLoading = false;
                // An empty reply is shown as a load failure, as a private or bad playlist would
                // produce.
                if (this.playlistTracks.isEmpty()) {
                    this.playlistStatusText = "❌ No se pudieron cargar pistas. Asegúrate de que la playlist sea pública.";
                    this.playlistStatusColor = 0xFFFF5555;
                } else {
                    this.playlistStatusText = "✅ ¡Lista sincronizada con éxito! (" + this.playlistTracks.size() + " pistas listas - Usa la rueda del mouse para desplazarte)";
                    this.playlistStatusColor = 0xFF00FF88;
                }
                persistentPlaylistStatus = this.playlistStatusText;
                persistentPlaylistColor = this.playlistStatusColor;
            });
        }).exceptionally(ex -> {
            class_310.method_1551().execute(() -> {
                this.isPlaylistLoading = false;
                this.playlistStatusText = "❌ Error al conectar con YouTube.";
                this.playlistStatusColor = 0xFFFF5555;
                persistentPlaylistStatus = this.playlistStatusText;
                persistentPlaylistColor = this.playlistStatusColor;
            });
            return null;
        });
    }

    /**
     * Wheel handling. With the style picker open, one step moves one 26-pixel row; on the playlist
     * tab with tracks, one step moves the list one row. Otherwise the event goes to the
     * superclass.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (this.isStyleModalOpen) {
            // Counts stand for the two style arrays' lengths, 14 subtitle styles and 11 HUD
            // styles.
            int totalStyles = this.styleModalType == 0 ? 14 : 11;
            // El desplazamiento del selector se mide en píxeles (26 por fila)
            int itemH = 26;
            // Stops when about eight rows remain. For 14 subtitle styles the limit is (14 − 8) ×
            // 26 = 156 pixels; the picker's own draw clamp may cut that further.
            int maxScroll = Math.max(0, (totalStyles - 8) * itemH);
            if (verticalAmount > 0) {
                this.styleModalScroll = Math.max(0, this.styleModalScroll - itemH);
            } else if (verticalAmount < 0) {
                this.styleModalScroll = Math.min(maxScroll, this.styleModalScroll + itemH);
            }
            return true;
        }
        // The playlist scroll takes priority only when the list has tracks; on an empty list the
        // wheel falls through to the superclass.
        if (this.currentTab == 1 && !this.playlistTracks.isEmpty()) {
            int marginY = Math.max(6, (int)(this.field_22790 * 0.03));
            int panelHeight = this.field_22790 - marginY * 2;
            int listY = marginY + 68 + 20 + 26 + 14;
            int listH = panelHeight - (listY - marginY) - 56;
            int itemH = 20;
            // Rows of 20 pixels that fit the list area, at least 1. The draw code clamps the
            // offset again on every frame with its own list height.
            int maxItems = Math.max(1, listH / itemH);
            int maxOffset = Math.max(0, this.playlistTracks.size() - maxItems);
            
            if (verticalAmount > 0) {
                playlistScrollOffset = Math.max(0, playlistScrollOffset - 1);
            } else if (verticalAmount < 0) {
                playlistScrollOffset = Math.min(maxOffset, playlistScrollOffset + 1);
            }
            return true;
        }
        // Wheel input outside the picker and the playlist tab is left to the superclass.
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Draws the whole screen for one call: advances timers and animations, eases the switch
     * values, applies the open or close transform, draws the panel, header, current tab, dock,
     * toasts and tooltip, then the style picker on top. When the close animation completes it
     * closes the screen and returns before drawing.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // pulseTimer grows without bound and drives every sine-based pulse, bar and marquee in the
        // class.
        this.pulseTimer += delta * 0.05f;
        
        // One step of animation time, clamped to 0.001..0.08. A delta of 1 gives 0.05, and a delta
        // of 3 is cut to 0.08 so a long pause cannot jump an animation to its end.
        float deltaSeconds = Math.max(0.001f, Math.min(0.08f, delta * 0.05f));
        
        // Closing runs 7.5 units per step: at 0.05 per call the progress goes 0.375, 0.75, then
        // caps at 1 on the third call.
        if (this.isClosing) {
            this.closeAnimationProgress = Math.min(1.0f, this.closeAnimationProgress + deltaSeconds * 7.5f);
            if (this.closeAnimationProgress >= 1.0f) {
                // The real close happens here, through the superclass, and the return skips
                // drawing a frame of a screen that is gone.
                super.method_25419();
                return;
            }
        } else {
            if (this.openAnimationProgress < 1.0f) {
                this.openAnimationProgress = Math.min(1.0f, this.openAnimationProgress + deltaSeconds * 6.5f);
            }
        }
        
        // The pill, visualizer and toast advance once per draw with the same clamped step, so
        // their speed follows the draw rate.
        if (this.tabManager != null) {
            this.tabManager.update(deltaSeconds);
        }
        
        AudioVisualizer.getInstance().update(deltaSeconds);
        
        NotificationToast.getInstance().update(deltaSeconds);
        
        // Cleared each frame so a tooltip appears only while some control keeps setting it.
        this.tooltipTitle = "";
        this.tooltipSubtitle = "";
        
        // Personal screens mirror the viewer's own HUD and subtitle flags; block screens mirror
        // the emitter's flags, matching which flags each settings layout toggles. The factor is
        // 0.6 at a 0.05 step.
        this.hudSwitchProgress = Easing.lerp(this.hudSwitchProgress, (this.isPersonalGui ? JukeboxHudOverlay.visible : JukeboxHudOverlay.emitterShowHud) ? 1.0f : 0.0f, deltaSeconds * 12.0f);
        this.subsSwitchProgress = Easing.lerp(this.subsSwitchProgress, (this.isPersonalGui ? JukeboxHudOverlay.showInGameSubtitles : JukeboxHudOverlay.emitterShowSubtitles) ? 1.0f : 0.0f, deltaSeconds * 12.0f);
        this.particlesSwitchProgress = Easing.lerp(this.particlesSwitchProgress, blockParticles ? 1.0f : 0.0f, deltaSeconds * 12.0f);
        // Autoplay mirrors the engine flag on a personal screen and the stored block flag on a
        // block screen.
        this.autoplaySwitchProgress = Easing.lerp(this.autoplaySwitchProgress, (this.isPersonalGui ? SpatialAudioEngine.isAutoplayEnabled : blockAutoplay) ? 1.0f : 0.0f, deltaSeconds * 12.0f);
        this.publicAccessSwitchProgress = Easing.lerp(this.publicAccessSwitchProgress, blockPublicAccess ? 1.0f : 0.0f, deltaSeconds * 12.0f);
        
        this.lockNonOpSwitchProgress = Easing.lerp(this.lockNonOpSwitchProgress, JukeboxHudOverlay.isGuiLockedForNonOps ? 1.0f : 0.0f, deltaSeconds * 12.0f);
        this.serverDirectModeSwitchProgress = Easing.lerp(this.serverDirectModeSwitchProgress, SpatialAudioEngine.useDirectStream ? 1.0f : 0.0f, deltaSeconds * 12.0f);
        this.subsAnimSwitchProgress = Easing.lerp(this.subsAnimSwitchProgress, JukeboxHudOverlay.subtitleAnimationsEnabled ? 1.0f : 0.0f, deltaSeconds * 12.0f);
        this.nextSongAnimSwitchProgress = Easing.lerp(this.nextSongAnimSwitchProgress, JukeboxHudOverlay.songChangeAnimationEnabled ? 1.0f : 0.0f, deltaSeconds * 12.0f);
        this.perfModeSwitchProgress = Easing.lerp(this.perfModeSwitchProgress, JukeboxHudOverlay.performanceMode ? 1.0f : 0.0f, deltaSeconds * 12.0f);
        
        int marginX = Math.max(6, (int)(this.field_22789 * 0.03));
        int marginY = Math.max(6, (int)(this.field_22790 * 0.03));
        int panelWidth = this.field_22789 - marginX * 2;
        int panelHeight = this.field_22790 - marginY * 2;
        
        final class_4587 matrices = context.method_51448();
        // The transform is pushed only while animating, and the same flag decides the pop below,
        // so the push and pop stay paired.
        boolean isAnimating = this.isClosing || this.openAnimationProgress < 1.0f;
        if (isAnimating) {
            matrices.method_22903();
            
            float animScale;
            float animOffsetY;
            
            // Closing shrinks from scale 1 toward 0.94 and slides down to 14 pixels using the
            // eased close progress.
            if (this.isClosing) {
                float t = Easing.easeInCubic(this.closeAnimationProgress);
                animScale = 1.0f - 0.06f * t;
                animOffsetY = t * 14.0f;
            } else {
                // Opening grows from 0.94 toward full size and rises from 14 pixels below, with
                // separate easing for scale and slide.
                float t = Easing.easeOutBack(this.openAnimationProgress, 1.2f);
                animScale = 0.94f + 0.06f * t;
                animOffsetY = (1.0f - Easing.easeOutCubic(this.openAnimationProgress)) * 14.0f;
            }
            
            // Translating to the centre, scaling, then translating back makes the scale pivot on
            // the screen centre; the slide offset rides on the second translate.
            matrices.method_46416(this.field_22789 / 2.0f, this.field_22790 / 2.0f, 0.0f);
            matrices.method_22905(animScale, animScale, 1.0f);
            matrices.method_46416(-this.field_22789 / 2.0f, -this.field_22790 / 2.0f + animOffsetY, 0.0f);
        }
        
        // 1. Renderizar el difuminado de borde fuera del contenedor principal
        if (!JukeboxHudOverlay.performanceMode) {
            // The outer glow is skipped in performance mode; the panel itself is always drawn.
            ModernUI.drawGlow(context, marginX, marginY, panelWidth, panelHeight, 14.0f, 0x4400E5FF, 3);
        }
        
        // 2. Renderizar el fondo del panel principal
        ModernUI.drawRoundedGradient(context, marginX, marginY, panelWidth, panelHeight, 14.0f, -871295192, -586345953);
        ModernUI.drawRoundedOutline(context, marginX, marginY, panelWidth, panelHeight, 14.0f, 1.2f, 0x9900E5FF);
        ModernUI.drawRoundedOutline(context, marginX + 1.0f, marginY + 1.0f, panelWidth - 2.0f, panelHeight - 2.0f, 13.0f, 1.0f, 0x33FFFFFF); // contorno interior
        
        // 3. Renderizar Encabezado
        renderHeader(context, marginX, marginY, panelWidth, mouseX, mouseY, deltaSeconds);
        
        // 4. Renderizar Pestañas / Contenidos principales
        switch (currentTab) {
            // Each tab draws only its own content; the dock below is drawn on every tab.
            case 0:
                renderSearchAndGridTab(context, marginX, marginY, panelWidth, panelHeight, mouseX, mouseY, delta, deltaSeconds);
                break;
            case 1:
                renderPlaylistTab(context, marginX, marginY, panelWidth, panelHeight, mouseX, mouseY, deltaSeconds);
                break;
            case 2:
                renderKaraokeTab(context, marginX, marginY, panelWidth, panelHeight, mouseX, mouseY);
                break;
            case 3:
                renderSpatialAudioSettingsTab(context, marginX, marginY, panelWidth, panelHeight, mouseX, mouseY);
                break;
            case 4:
                // Tab 4 draws nothing for a player who fails isPlayerOp, even if currentTab was
                // restored as 4.
                if (isPlayerOp()) {
                    renderAdminOpTab(context, marginX, marginY, panelWidth, panelHeight, mouseX, mouseY);
                }
                break;
            default:
                break;
        }
        
        // 5. Player persistente en la parte inferior
        renderBottomPlayerDock(context, marginX, marginY, panelWidth, panelHeight, mouseX, mouseY, delta, deltaSeconds);
        
        // Superclass drawing runs after the custom panel, so anything it draws lands on top of the
        // tab content.
        super.method_25394(context, mouseX, mouseY, delta);
        
        // The toast and tooltip are drawn inside the transform, so they scale and slide with the
        // panel during the animations.
        NotificationToast.getInstance().render(context, this.field_22789, this.field_22790);
        
        // The tooltip is drawn only when a hovered dock control set a title this frame.
        if (!this.tooltipTitle.isEmpty()) {
            ModernUI.drawGlassTooltip(context, this.field_22793, this.tooltipTitle, this.tooltipSubtitle, mouseX, mouseY, this.field_22789, this.field_22790);
        }
        
        // Pop matches the push above under the same flag.
        if (isAnimating) {
            matrices.method_22909();
        }
        
        // The picker is drawn after the pop, so it is never scaled or slid by the open or close
        // animation.
        if (this.isStyleModalOpen) {
            renderStyleModal(context, mouseX, mouseY, deltaSeconds);
        }
    }

    /**
     * Draws the logo, the search field with its outline and button, and the tab strip with the
     * moving pill. The geometry here, logo row at y + 10, search button right of the field, tabs
     * 41 apart from the right edge, is repeated in method_25402's header hit test.
     */
    private void renderHeader(class_332 context, int x, int y, int width, int mouseX, int mouseY, float deltaSeconds) {
        // Logo compacto
        int logoY = y + 10;
        ModernUI.drawRoundedRect(context, x + 10, logoY, 52.0f, 20.0f, 5.0f, -1767148); // Rojo vibrante
        ModernUI.drawRoundedOutline(context, x + 10, logoY, 52.0f, 20.0f, 5.0f, 1.0f, 0x55FFFFFF);
        
        // Dibujar icono de play vectorial nitido
        drawVectorYouTubeLogo(context, x + 13, logoY + 4, 12);
        context.method_51439(this.field_22793, class_2561.method_43470("MUSIC"), x + 27, logoY + 6, 0xFFFFFFFF, false);
        
        // Contorno del buscador con brillo al enfocarlo
        boolean searchFocused = this.searchInput.method_25370();
        // The field's glow and outline follow its focus, which the click and tab code set.
        if (searchFocused) {
            ModernUI.drawGlow(context, this.searchInput.method_46426() - 2, this.searchInput.method_46427() - 2, 
                this.searchInput.method_25368() + 4, this.searchInput.method_25364() + 4, 6.0f, 0x4400E5FF, 3);
        }
        ModernUI.drawRoundedOutline(context, this.searchInput.method_46426() - 2, this.searchInput.method_46427() - 2, 
            this.searchInput.method_25368() + 4, this.searchInput.method_25364() + 4, 6.0f, 1.0f, searchFocused ? 0xFF00E5FF : 0x44FFFFFF);
        
        // The field is drawn by hand because the screen's own pass would not place the glow and
        // outline around it in this order.
        this.searchInput.method_25394(context, mouseX, mouseY, 0.0f); // render searchInput normally
        
        // Button sits 6 pixels right of the field and is 22 × 20; the click code derives the same
        // x from the field's current position and width.
        int searchBtnX = this.searchInput.method_46426() + this.searchInput.method_25368() + 6;
        boolean searchBtnHovered = mouseX >= searchBtnX && mouseX <= searchBtnX + 22 && mouseY >= logoY && mouseY <= logoY + 20;
        
        // Pressed only while the pointer is over the button and the left button is held.
        this.searchBtnState.update(searchBtnHovered, this.isMouseDown && searchBtnHovered, mouseX, mouseY, deltaSeconds);
        int searchBaseColor = searchBtnHovered ? -16726828 : -1767148;
        ModernUI.drawMechanicalButton(context, searchBtnX, logoY, 22.0f, 20.0f, 5.0f, searchBtnState, searchBaseColor, 0xFFFFFFFF, 0xFF550000);
        // The icon follows the button's press depth so it sinks with the button face.
        float sDepY = searchBtnState.getDepressionY(2.6f);
        drawVectorSearchIcon(context, searchBtnX + 4, (int)(logoY + 3 + sDepY), 14);
        
        // Pestañas con fondo tipo pastilla
        boolean hasOp = isPlayerOp();
        int tabBtnW = 38;
        int tabBtnH = 20;
        int tabStep = 41;
        int tabTotalWidth = hasOp ? 206 : 164;
        // The strip is right-aligned to the panel edge, so it shifts left by 42 pixels when the OP
        // tab appears.
        int tabX = x + width - tabTotalWidth;
        
        // Fondo contenedor de las pestañas
        ModernUI.drawRoundedRect(context, tabX - 3, logoY - 2, tabTotalWidth + 6, tabBtnH + 4, 7.0f, 1711802896);
        ModernUI.drawRoundedOutline(context, tabX - 3, logoY - 2, tabTotalWidth + 6, tabBtnH + 4, 7.0f, 1.0f, 0x22FFFFFF);
        
        // The pill is gold on the OP tab and cyan otherwise; its x and width come from tabManager,
        // not from currentTab, so it can sit between tabs mid-transition.
        if (this.tabManager != null) {
            float pillX = this.tabManager.getIndicatorX();
            float pillW = this.tabManager.getIndicatorWidth();
            
            int pillColor = (this.currentTab == 4 && hasOp) ? 0xFFFFD700 : 0xFF00E5FF;
            ModernUI.drawGlow(context, pillX, logoY, pillW, tabBtnH, 6.0f, (this.currentTab == 4 && hasOp) ? 0x66FFD700 : 0x5500E5FF, 3);
            ModernUI.drawRoundedRect(context, pillX, logoY, pillW, tabBtnH, 6.0f, pillColor);
            ModernUI.drawRoundedOutline(context, pillX, logoY, pillW, tabBtnH, 6.0f, 1.0f, 0x88FFFFFF);
        }
        
        // Etiquetas de las pestañas encima
        String[] labels = {"Buscar", "Lista", "Letras", "Radio", "👑 OP"};
        // Non-OP players get four labels; the fifth, OP, is never drawn or hit-tested for them.
        int count = hasOp ? 5 : 4;
        
        for (int i = 0; i < count; i++) {
            drawTabButton(context, tabX + i * tabStep, logoY, labels[i], i, currentTab == i, mouseX, mouseY, deltaSeconds);
        }
    }
    
    /**
     * Draws one tab's hover fill and centred label. The active tab gets no fill of its own because
     * the pill is drawn under it, and its label uses the dark colour to read on the pill.
     */
    private void drawTabButton(class_332 context, int x, int y, String label, int tabIndex, boolean active, int mx, int my, float dt) {
        int tabBtnW = 38;
        int tabBtnH = 20;
        boolean hovered = mx >= x && mx <= x + tabBtnW && my >= y && my <= y + tabBtnH;
        
        // Updates the tab's press state every frame so the label sinks while held.
        MechanicalButtonState state = this.tabBtnStates[tabIndex];
        state.update(hovered, this.isMouseDown && hovered, mx, my, dt);
        
        if (!active) {
            if (hovered) {
                ModernUI.drawRoundedRect(context, x, y, tabBtnW, tabBtnH, 5.0f, 860508514);
                ModernUI.drawRoundedOutline(context, x, y, tabBtnW, tabBtnH, 5.0f, 1.0f, 0x3300E5FF);
            }
        }
        
        // Label offset follows press depth, up to 1.8 pixels.
        float textDepression = state.getDepressionY(1.8f);
        int labelW = this.field_22793.method_1727(label);
        // Centres the label in the 38-pixel button; a label wider than 38 gives a negative offset
        // and starts left of the button.
        int textX = x + (tabBtnW - labelW) / 2;
        int textY = y + (tabBtnH - this.field_22793.field_2000) / 2 + (int)textDepression;
        
        int textColor = active ? 0xFF000000 : (hovered ? 0xFFFFFFFF : -4669232);
        context.method_51439(this.field_22793, class_2561.method_43470(label), textX, textY, textColor, false);
    }

    /**
     * Draws the mode badge, the status line and up to six cards in a 2- or 3-column grid. The grid
     * maths is repeated in method_25402's card hit test.
     */
    private void renderSearchAndGridTab(class_332 context, int x, int y, int width, int height, int mx, int my, float delta, float deltaSeconds) {
        int gridX = x + 10;
        int gridY = y + 36;
        
        // 94 pixels are kept for the header area and the dock.
        int availableH = height - 94;
        // Three columns above a width of 360, else two; six cards then form two or three rows.
        int cols = width > 360 ? 3 : 2;
        int cardWidth = (width - 20 - (cols - 1) * 8) / cols;
        // With width 403 and three columns each card is (403 − 20 − 16) / 3 = 122 wide. With
        // height 226 the height is min(65, (226 − 102) / 2) = 62.
        int cardHeight = Math.min(65, (availableH - 8) / 2);
        
        // Título de sección informativo con el modo actual
        String modeBadge = this.isPersonalGui ? " [🎧 Modo Personal - Solo tú escuchas]" : (" [📻 Modo Radio 3D en " + targetBlockPos.method_10263() + ", " + targetBlockPos.method_10264() + ", " + targetBlockPos.method_10260() + "]");
        context.method_51439(this.field_22793, class_2561.method_43470(modeBadge), gridX, gridY, this.isPersonalGui ? 0xFF00E5FF : 0xFFFFD700, false);
        
        // Status text starts 220 pixels right of the badge; a long badge or status can overlap.
        if (!searchStatusText.isEmpty()) {
            context.method_51439(this.field_22793, class_2561.method_43470(searchStatusText), gridX + 220, gridY, searchStatusColor, false);
        }
        
        // No cards means hints instead of a grid; card clicks then find nothing either, since they
        // loop over the same list.
        if (this.searchResults.isEmpty()) {
            int emptyY = gridY + 30;
            context.method_51439(this.field_22793, class_2561.method_43470("✦ Escribe arriba el título de cualquier canción o artista para buscar en YouTube."), gridX + 10, emptyY, 0xFFAAAAAA, false);
            context.method_51439(this.field_22793, class_2561.method_43470("✦ O dirígete a la pestaña 'Lista' para importar una Playlist completa de YouTube."), gridX + 10, emptyY + 16, -10061944, false);
            return;
        }
        
        int cardsStartY = gridY + 14;
        
        // Only six cards are drawn even if the search returned more, matching the six cardStates
        // and the six click slots.
        for (int i = 0; i < Math.min(6, this.searchResults.size()); i++) {
            SearchCard card = this.searchResults.get(i);
            int col = i % cols;
            int row = i / cols;
            int cx = gridX + col * (cardWidth + 8);
            int cy = cardsStartY + row * (cardHeight + 6);
            
            // Pointer offset from the card centre, scaled so -1..1 spans the card;
            // drawSpecularSheen uses it to place the sheen.
            float deltaMouseX = (mx - (cx + cardWidth / 2.0f)) / (cardWidth / 2.0f);
            float deltaMouseY = (my - (cy + cardHeight / 2.0f)) / (cardHeight / 2.0f);
            
            boolean isHovered = mx >= cx && mx <= cx + cardWidth && my >= cy && my <= cy + cardHeight;
            // A card also counts as selected when audio is playing and its title matches the
            // current one, so a reopened screen marks the playing card even without the same
            // object.
            boolean isCardSelected = (this.selectedTrackCard == card) || (SpatialAudioEngine.isAudioPlaying && currentTitle.equals(card.title) && !currentTitle.equals("Selecciona una canción"));
            
            renderTrackCard(context, cx, cy, cardWidth, cardHeight, card, isHovered, isCardSelected, deltaMouseX, deltaMouseY, i, deltaSeconds);
        }
    }
    
    /**
     * Draws the URL field, the load button, the status line and a scrolling list of tracks with a
     * scrollbar. Its geometry is repeated in method_25402's playlist hit tests.
     */
    private void renderPlaylistTab(class_332 context, int x, int y, int width, int height, int mx, int my, float deltaSeconds) {
        int plY = y + 36;
        context.method_51439(this.field_22793, class_2561.method_43470("📑 Sincronizador de Playlists de YouTube"), x + 18, plY, 0xFF00FF88, false);
        plY += 16;
        
        context.method_51439(this.field_22793, class_2561.method_43470("Pega el enlace de la playlist a continuación:"), x + 18, plY, 0xFFFFFFFF, false);
        
        boolean plFocused = this.playlistInput.method_25370();
        if (plFocused) {
            ModernUI.drawGlow(context, this.playlistInput.method_46426() - 2, this.playlistInput.method_46427() - 2, 
                this.playlistInput.method_25368() + 4, this.playlistInput.method_25364() + 4, 6.0f, 0x4400FF88, 3);
        }
        ModernUI.drawRoundedOutline(context, this.playlistInput.method_46426() - 2, this.playlistInput.method_46427() - 2, 
            this.playlistInput.method_25368() + 4, this.playlistInput.method_25364() + 4, 6.0f, 1.0f, plFocused ? 0xFF00FF88 : 0x44FFFFFF);
        
        this.playlistInput.method_25394(context, mx, my, 0.0f);
        
        // Load button sits 6 pixels right of the field at the field's y; the click code derives it
        // the same way.
        int btnPlX = this.playlistInput.method_46426() + this.playlistInput.method_25368() + 6;
        int btnPlY = this.playlistInput.method_46427();
        
        // Hover box is the 110 × 20 button area.
        boolean btnHovered = mx >= btnPlX && mx <= btnPlX + 110 && my >= btnPlY && my <= btnPlY + 20;
        
        this.loadPlaylistBtnState.update(btnHovered, this.isMouseDown && btnHovered, mx, my, deltaSeconds);
        // Grey while loading; the button still accepts clicks then, and another click starts
        // another load.
        int loadPlBg = this.isPlaylistLoading ? 0xFF555555 : (btnHovered ? 0xFF00C853 : -16735420);
        ModernUI.drawMechanicalButton(context, btnPlX, btnPlY, 110.0f, 20.0f, 6.0f, loadPlaylistBtnState, loadPlBg, 0xFFFFFFFF, -16757472);
        
        float loadDepY = loadPlaylistBtnState.getDepressionY(2.2f);
        int loadTextY = (int)(btnPlY + 6 + loadDepY);
        context.method_51439(this.field_22793, class_2561.method_43470(this.isPlaylistLoading ? "⏳ Cargando..." : "📥 Cargar Lista"), btnPlX + 14, loadTextY, 0xFFFFFFFF, false);
        
        // Resultados de playlist
        int statusY = btnPlY + 26;
        context.method_51439(this.field_22793, class_2561.method_43470(playlistStatusText), x + 18, statusY, playlistStatusColor, false);
        
        int listY = statusY + 14;
        // The list fills what is left above the dock: 56 pixels are kept below it.
        int listH = height - (listY - y) - 56;
        ModernUI.drawRoundedRect(context, x + 18, listY, width - 36, listH, 8.0f, 1712000532);
        ModernUI.drawRoundedOutline(context, x + 18, listY, width - 36, listH, 8.0f, 1.0f, 0x4400E5FF);
        
        if (this.playlistTracks.isEmpty()) {
            context.method_51439(this.field_22793, class_2561.method_43470("Pega un enlace de playlist de YouTube arriba (ej: https://www.youtube.com/playlist?list=...)"), x + 28, listY + 20, 0xFF888888, false);
            return;
        }
        
        int itemH = 20;
        // Visible rows at 20 pixels each, at least one. With a list height of 136 that is 6 rows.
        int maxItems = Math.max(1, listH / itemH);
        int maxOffset = Math.max(0, this.playlistTracks.size() - maxItems);
        // Clamped every draw, so a shorter reloaded list or a resized screen never leaves the
        // offset past the end.
        playlistScrollOffset = Math.max(0, Math.min(maxOffset, playlistScrollOffset));
        
        // Stops at the visible row count or the end of the list, whichever comes first.
        for (int i = 0; i < maxItems && playlistScrollOffset + i < this.playlistTracks.size(); i++) {
            int actualIndex = playlistScrollOffset + i;
            SearchCard card = this.playlistTracks.get(actualIndex);
            int rowY = listY + 4 + i * itemH;
            
            boolean isRowHovered = mx >= x + 18 && mx <= x + width - 28 && my >= rowY && my <= rowY + itemH;
            // Matching is by title, so every row with the current title is marked, and a paused
            // track stays marked.
            boolean isSelected = (SpatialAudioEngine.isAudioPlaying || SpatialAudioEngine.isAudioPaused) && currentTitle.equals(card.title);
            
            if (isRowHovered || isSelected) {
                int rowColor = isSelected ? 0x4400FF88 : 0x22FFFFFF;
                ModernUI.drawRoundedRect(context, x + 20, rowY, width - 48, itemH - 2, 4.0f, rowColor);
            }
            
            // Marcador de número o de reproducción
            String prefix = isSelected ? "▶ " : (actualIndex + 1) + ". ";
            // The playing row shows an arrow instead of its number; numbers are 1-based from
            // actualIndex.
            String titleArtist = prefix + card.title + " - " + card.artist;
            // Text is cut to width − 130 so it stops before the duration column.
            String textTrim = this.field_22793.method_27523(titleArtist, width - 130);
            context.method_51439(this.field_22793, class_2561.method_43470(textTrim), x + 26, rowY + 3, isSelected ? 0xFF00FF88 : 0xFFFFFFFF, false);
            
            String durStr = formatDuration(card.durationMs);
            context.method_51439(this.field_22793, class_2561.method_43470(durStr), x + width - 75, rowY + 3, -10177034, false);
        }
        
        // Scrollbar custom si hay más pistas que el area disponible
        if (this.playlistTracks.size() > maxItems) {
            // The scrollbar appears only when the list overflows.
            int scrollbarX = x + width - 24;
            int scrollbarW = 4;
            ModernUI.drawRoundedRect(context, scrollbarX, listY + 2, scrollbarW, listH - 4, 2.0f, 1143614778);
            
            // Thumb height is the visible share of the list, at least 14. With 6 of 40 tracks and
            // a 132-pixel track, 0.15 × 132 gives 19.
            float thumbRatio = (float) maxItems / this.playlistTracks.size();
            int thumbH = Math.max(14, (int)(thumbRatio * (listH - 4)));
            
            // Thumb position follows offset over maxOffset. At offset 17 of 34 the ratio is 0.5,
            // placing the thumb 56 pixels down a 132-pixel track with a 19-pixel thumb.
            float offsetRatio = maxOffset > 0 ? (float) playlistScrollOffset / maxOffset : 0.0f;
            int thumbY = listY + 2 + (int)(offsetRatio * (listH - 4 - thumbH));
            
            ModernUI.drawRoundedRect(context, scrollbarX, thumbY, scrollbarW, thumbH, 2.0f, 0xFF00E5FF);
        }
    }

    /**
     * Draws one grid card, scaled and raised on hover and sunk when pressed, with thumbnail or
     * placeholder, optional equalizer bars, title and artist (marquee on hover), a status or
     * duration line and a heart. Everything is inside one push and pop so its transform stays on
     * this card.
     */
    private void renderTrackCard(class_332 context, int x, int y, int w, int h, SearchCard card, boolean hovered, boolean selected, float deltaMouseX, float deltaMouseY, int cardIndex, float dt) {
        // A card index outside the six slots gets no state and is drawn without press animation.
        MechanicalButtonState state = (cardIndex >= 0 && cardIndex < this.cardStates.length) ? this.cardStates[cardIndex] : null;
        if (state != null) {
            state.update(hovered, this.isMouseDown && hovered, 0.0, 0.0, dt);
        }
        
        final class_4587 matrices = context.method_51448();
        // Pushed here and popped at the end; every path through the method reaches the pop.
        matrices.method_22903();
        
        // Press squeezes the card by up to 3.5% and hover adds 2.5%; the product is the scale
        // applied.
        float baseScale = state != null ? state.getScaleCompression(0.035f) : 1.0f;
        float hoverElevation = hovered ? -1.5f : 0.0f;
        float hoverScale = hovered ? 1.025f : 1.0f;
        float finalScale = baseScale * hoverScale;
        float depressionY = state != null ? state.getDepressionY(2.2f) : 0.0f;
        
        float cx = x + w / 2.0f;
        float cy = y + h / 2.0f;
        
        // Scaling is around the card centre, and the lift and press offsets are added in the
        // translate back.
        matrices.method_46416(cx, cy, 0.0f);
        // A scale within 0.001 of 1 is skipped.
        if (Math.abs(finalScale - 1.0f) > 0.001f) {
            matrices.method_22905(finalScale, finalScale, 1.0f);
        }
        matrices.method_46416(-cx, -cy + hoverElevation + depressionY, 0.0f);
        
        if (selected || hovered) {
            int glowColor = selected ? 0x6600FF88 : 0x4400E5FF;
            if (!JukeboxHudOverlay.performanceMode) {
                ModernUI.drawGlow(context, x, y, w, h, 8.0f, glowColor, 4);
            }
        }
        
        int bg = selected ? -300276938 : (hovered ? -299750852 : -300804832);
        ModernUI.drawRoundedRect(context, x, y, w, h, 8.0f, bg);
        
        int border = selected ? 0xFF00FF88 : (hovered ? 0xFF00E5FF : 721420287);
        ModernUI.drawRoundedOutline(context, x, y, w, h, 8.0f, (selected || hovered) ? 1.5f : 1.0f, border);
        
        if (hovered && !JukeboxHudOverlay.performanceMode) {
            ModernUI.drawSpecularSheen(context, x, y, w, h, 8.0f, deltaMouseX, deltaMouseY);
        }
        
        // Miniatura cuadrada de la pista con ecualizador animado si está seleccionada
        int thumbSize = h - 12;
        // Thumbnail is square, 6 pixels in from the corner, as tall as the card minus 12.
        int thumbX = x + 6;
        int thumbY = y + 6;
        
        // The artwork manager returns null until an image is ready; the placeholder is drawn until
        // then.
        class_2960 artworkTexture = ArtworkManager.getInstance().getOrLoadArtwork(card.albumArt);
        if (artworkTexture != null) {
            context.method_25293(artworkTexture, thumbX, thumbY, thumbSize, thumbSize, 0.0f, 0.0f, 128, 128, 128, 128);
        } else {
            ModernUI.drawRoundedRect(context, thumbX, thumbY, thumbSize, thumbSize, 5.0f, -15921647);
            // Logo vectorial de YouTube como sustituto
            drawVectorYouTubeLogo(context, thumbX + 4, thumbY + 4, thumbSize - 8);
        }
        ModernUI.drawRoundedOutline(context, thumbX, thumbY, thumbSize, thumbSize, 5.0f, 1.0f, 0x44FFFFFF);
        
        // Si está seleccionada la canción, animar ecualizador minimalista en la esquina inferior de la miniatura
        if (selected && SpatialAudioEngine.isAudioPlaying) {
            // Three sines at different speeds mapped to 0..1, so the bars move out of step.
            float t1 = (float)(Math.sin(this.pulseTimer * 8.0) * 0.5 + 0.5);
            float t2 = (float)(Math.sin(this.pulseTimer * 12.0 + 1.2) * 0.5 + 0.5);
            float t3 = (float)(Math.sin(this.pulseTimer * 6.5 + 2.4) * 0.5 + 0.5);
            // Bars are at least 3 and at most 12 pixels tall.
            int barH1 = Math.max(3, (int)(t1 * 12.0f));
            int barH2 = Math.max(3, (int)(t2 * 12.0f));
            int barH3 = Math.max(3, (int)(t3 * 12.0f));
            
            // Bars sit in the thumbnail's lower right, 2 pixels wide with 1-pixel gaps.
            int eqX = thumbX + thumbSize - 11;
            int eqY = thumbY + thumbSize - 2;
            context.method_25294(eqX, eqY - barH1, eqX + 2, eqY, 0xFF00FF88);
            context.method_25294(eqX + 3, eqY - barH2, eqX + 5, eqY, 0xFF00FF88);
            context.method_25294(eqX + 6, eqY - barH3, eqX + 8, eqY, 0xFF00FF88);
        }
        
        // Info de texto (con Marquee si están en hover)
        int textLeft = thumbX + thumbSize + 10;
        // Room for text beside the thumbnail. With a 122-wide, 62-tall card the thumbnail is 50
        // and text gets 40 pixels.
        int textMaxW = w - thumbSize - 32;
        
        // Hovered cards scroll long text with MarqueeHelper; others cut it to fit.
        if (hovered) {
            MarqueeHelper.drawMarquee(context, this.field_22793, card.title, textLeft, y + 8, textMaxW, 0xFFFFFFFF, false, this.pulseTimer);
            MarqueeHelper.drawMarquee(context, this.field_22793, card.artist, textLeft, y + 20, textMaxW, -6247752, false, this.pulseTimer);
        } else {
            String titleTrim = this.field_22793.method_27523(card.title, textMaxW);
            String artistTrim = this.field_22793.method_27523(card.artist, textMaxW);
            context.method_51439(this.field_22793, class_2561.method_43470(titleTrim), textLeft, y + 8, 0xFFFFFFFF, false);
            context.method_51439(this.field_22793, class_2561.method_43470(artistTrim), textLeft, y + 20, -6247752, false);
        }
        
        // Duración de la pista o estado de reproducción
        String timeStr = formatDuration(card.durationMs);
        // A selected card shows loading, paused or playing state in place of its duration, read
        // from the engine flags each frame.
        if (selected) {
            if (SpatialAudioEngine.isAudioLoading) {
                float pulse = (float)(Math.sin(this.pulseTimer * 4.0) * 0.5 + 0.5);
                int pulseColor = pulse > 0.5f ? 0xFFFFD700 : 0xFFFF8800;
                context.method_51439(this.field_22793, class_2561.method_43470("⏳ Descargando..."), textLeft, y + 34, pulseColor, false);
            } else if (SpatialAudioEngine.isAudioPaused) {
                context.method_51439(this.field_22793, class_2561.method_43470("⏸ EN PAUSA"), textLeft, y + 34, 0xFFFFAA00, false);
            } else {
                context.method_51439(this.field_22793, class_2561.method_43470("▶ REPRODUCIENDO"), textLeft, y + 34, 0xFF00FF88, false);
            }
        } else {
            context.method_51439(this.field_22793, class_2561.method_43470(timeStr), textLeft, y + 34, -10177034, false);
        }
        
        // Heart is drawn in the lower right corner; there is no click handler for it.
        drawVectorHeart(context, x + w - 18, y + h - 18, 12);
        
        // Ends the push at the top of the method.
        matrices.method_22909();
    }

    /**
     * Draws the current track's lyrics as a list that scrolls so the active line stays near the
     * middle, with the active line highlighted and others faded by distance. Nothing is clickable
     * here.
     */
    private void renderKaraokeTab(class_332 context, int x, int y, int width, int height, int mx, int my) {
        int listY = y + 36;
        // Box height leaves 90 pixels for the header area and the dock.
        int listHeight = height - 90;
        
        ModernUI.drawRoundedRect(context, x + 10, listY, width - 20, listHeight, 8.0f, 1712198171);
        ModernUI.drawRoundedOutline(context, x + 10, listY, width - 20, listHeight, 8.0f, 1.0f, 0x4400E5FF);
        
        // Título de Karaoke
        context.method_51439(this.field_22793, class_2561.method_43470("✦ LETRAS SINCRONIZADAS: " + currentTitle + " (" + currentArtist + ") ✦"), x + 18, listY + 8, 0xFFFFD700, false);
        
        // With no cues the tab only reports that lyrics are being looked for, whether or not a
        // fetch is still running.
        if (this.lyricsCues.isEmpty()) {
            // The message switches on isSearching, the track search flag, and otherwise names the
            // artist in the lookup text.
            String status = this.isSearching ? "Buscando letra..." : "Buscando letra sincronizada en LRCLIB para " + currentArtist + "...";
            context.method_51439(this.field_22793, class_2561.method_43470(status), x + 18, listY + 32, 0xFF888888, false);
            return;
        }
        
        // Active index comes from the cue list and currentPositionMs, which follows the engine
        // while playing.
        int activeIdx = LyricsManager.getInstance().findActiveLyricIndex(this.lyricsCues, this.currentPositionMs);
        
        // Scroll suave dinámico centrado
        float targetScrollY = activeIdx * 24.0f;
        // Eases 8% of the way per call, independent of frame time, so the speed follows the draw
        // rate.
        this.smoothLyricsScrollY = Easing.lerp(this.smoothLyricsScrollY, targetScrollY, 0.08f);
        
        int centerY = listY + listHeight / 2 - 10;
        
        // Scissor area para las letras
        context.method_44379(x + 10, listY + 24, x + width - 10, listY + listHeight - 6);
        
        // Every cue is positioned, and lines outside the box are skipped without drawing.
        for (int i = 0; i < this.lyricsCues.size(); i++) {
            LyricsManager.LyricCue cue = this.lyricsCues.get(i);
            // Each line is 24 pixels below the last, shifted up by the smoothed scroll; line i
            // lands on the anchor when the scroll equals i × 24.
            float lineY = centerY + i * 24.0f - this.smoothLyricsScrollY;
            
            // Cheap skip for lines outside the box; the clip region trims what remains.
            if (lineY < listY || lineY > listY + listHeight) continue;
            
            boolean isActive = (i == activeIdx);
            
            if (isActive) {
                float pulse = (float)(Math.sin(this.pulseTimer * 4.0) * 0.15 + 0.85);
                // Glow alpha is pulse × 70 with pulse in 0.7..1.0, so it breathes between 49 and
                // 70.
                ModernUI.drawGlow(context, x + 16, lineY - 3, width - 32, 20.0f, 6.0f, ((int)(pulse * 70) << 24) | 0x00FFD700, 3);
                ModernUI.drawRoundedGradient(context, x + 16, lineY - 3, width - 32, 20.0f, 6.0f, 0x44FFD700, 587180544);
                ModernUI.drawRoundedOutline(context, x + 16, lineY - 3, width - 32, 20.0f, 6.0f, 1.0f, 0xAAFFD700);
                
                context.method_51439(this.field_22793, class_2561.method_43470("▶  " + cue.text()), x + 24, (int)(lineY + 3), 0xFFFFD700, true);
            } else {
                // Texto inactivo con opacidad según su distancia al centro
                float distFromCenter = Math.abs(lineY - centerY);
                float fadeAlpha = Math.max(0.15f, 1.0f - (distFromCenter / (listHeight * 0.5f)));
                int textColor = Easing.withAlpha(0xFFFFFFFF, fadeAlpha * 0.8f);
                context.method_51439(this.field_22793, class_2561.method_43470("    " + cue.text()), x + 24, (int)(lineY + 3), textColor, false);
            }
        }
        
        context.method_44380(); // Disable Scissor area
        
        // Dibujar sombras de desvanecimiento superior e inferior
        context.method_25296(x + 10, listY + 24, x + width - 10, listY + 44, -586280421, 922139);
        // Gradients at top and bottom, drawn after the clip is off, blend lines into the box
        // edges.
        context.method_25296(x + 10, listY + listHeight - 26, x + width - 10, listY + listHeight - 6, 922139, -586280421);
    }

    /**
     * Draws one of two layouts. A block screen gets the owner line, a protection notice or the
     * range slider, presets, style buttons and eight toggles for the emitter. A personal screen
     * gets the stream mode button, style buttons and six personal toggles. method_25402 repeats
     * both layouts for hit tests.
     */
    private void renderSpatialAudioSettingsTab(class_332 context, int x, int y, int width, int height, int mx, int my) {
        // The block layout needs both a block screen and a position.
        if (!this.isPersonalGui && this.targetBlockPos != null) {
            int settingsY = y + 36;
            context.method_51439(this.field_22793, class_2561.method_43470("📻 Configuración de la Radio (Bloque en el Mundo)"), x + 18, settingsY, 0xFF00E5FF, false);
            settingsY += 15;
            
            // An empty owner name is shown as unassigned, and it also counts as editable below.
            String ownerDisp = JukeboxHudOverlay.currentEmitterOwner.isEmpty() ? "Sin asignar (Público)" : JukeboxHudOverlay.currentEmitterOwner;
            // Editing is allowed for OPs, when public access is on, when method_1542() is true,
            // when no owner is set, or when field_1724's name matches the owner ignoring case.
            // method_25402 repeats this test, and both must stay the same.
            boolean canEditBlock = isPlayerOp() || blockPublicAccess || 
                              (this.field_22787 != null && this.field_22787.method_1542()) ||
                              JukeboxHudOverlay.currentEmitterOwner.isEmpty() ||
                              (this.field_22787 != null && this.field_22787.field_1724 != null && this.field_22787.field_1724.method_5477().getString().equalsIgnoreCase(JukeboxHudOverlay.currentEmitterOwner));
            
            context.method_51439(this.field_22793, class_2561.method_43470("👑 Dueño: §e" + ownerDisp + (canEditBlock ? " §a(¡Eres el dueño!)" : " §c(Protegido)")), x + 18, settingsY, 0xFFFFFFFF, false);
            
            // A protected radio shows only the notice and returns, so the controls are neither
            // drawn nor hit-tested.
            if (!canEditBlock) {
                settingsY += 20;
                ModernUI.drawRoundedRect(context, x + 18, settingsY, width - 40, 36.0f, 6.0f, -869593329);
                ModernUI.drawRoundedOutline(context, x + 18, settingsY, width - 40, 36.0f, 6.0f, 1.0f, 0xFFFF5555);
                context.method_51439(this.field_22793, class_2561.method_43470("🔒 Esta radio está protegida."), x + 26, settingsY + 8, 0xFFFF5555, true);
                context.method_51439(this.field_22793, class_2561.method_43470("Solo el dueño (" + ownerDisp + ") o un Administrador OP pueden modificarla."), x + 26, settingsY + 20, 0xFFAAAAAA, false);
                return;
            }
            
            settingsY += 16;
            // Range is shown rounded to a whole block.
            int curRange = Math.round(JukeboxHudOverlay.currentEmitterRange);
            context.method_51439(this.field_22793, class_2561.method_43470("📏 Rango Unificado (Audio, HUD y Subs): §b" + curRange + " bloques §7(2 a 32b)"), x + 18, settingsY, 0xFFFFFFFF, false);
            settingsY += 11;
            
            int sliderW = Math.min(360, width - 40);
            // Hover band is 3 pixels above to 11 below the label line's end; the press test uses
            // the same band.
            boolean rangeHover = mx >= x + 18 && mx <= x + 18 + sliderW && my >= settingsY - 3 && my <= settingsY + 11;
            ModernUI.drawRoundedRect(context, x + 18, settingsY + 1, sliderW, 6.0f, 3.0f, -14013126);
            // Maps 2..32 blocks onto 0..1: a range of 17 gives 0.5, and values outside are
            // clamped.
            float rangeRatio = class_3532.method_15363((JukeboxHudOverlay.currentEmitterRange - 2.0f) / 30.0f, 0.0f, 1.0f);
            int rangeFillW = (int)(rangeRatio * sliderW);
            
            ModernUI.drawRoundedGradient(context, x + 18, settingsY + 1, rangeFillW, 6.0f, 3.0f, 0xFF00E5FF, 0xFF00FF88);
            float rThumbR = (rangeHover || this.isDraggingEmitterRange) ? 5.0f : 3.5f;
            ModernUI.drawGlow(context, x + 18 + rangeFillW - rThumbR, settingsY + 4 - rThumbR, rThumbR * 2, rThumbR * 2, rThumbR, 0x8800E5FF, 3);
            ModernUI.drawRoundedRect(context, x + 18 + rangeFillW - rThumbR, settingsY + 4 - rThumbR, rThumbR * 2, rThumbR * 2, rThumbR, 0xFFFFFFFF);
            settingsY += 12;
            
            int[] presets = {4, 8, 16, 24, 32};
            // Five buttons with 6-pixel gaps share the slider width. At 360 each is (360 − 24) / 5
            // = 67.
            int rBtnW = (sliderW - (presets.length - 1) * 6) / presets.length;
            for (int i = 0; i < presets.length; i++) {
                int rx = x + 18 + i * (rBtnW + 6);
                // A preset is marked only when the rounded range equals it exactly, so a dragged
                // 17 marks none.
                boolean sel = curRange == presets[i];
                boolean rhov = mx >= rx && mx <= rx + rBtnW && my >= settingsY && my <= settingsY + 15;
                int btnColor = sel ? -16735420 : (rhov ? -13288371 : -14670800);
                ModernUI.drawRoundedRect(context, rx, settingsY, rBtnW, 15.0f, 4.0f, btnColor);
                ModernUI.drawRoundedOutline(context, rx, settingsY, rBtnW, 15.0f, 4.0f, 1.0f, sel ? -9834322 : (rhov ? 0xFF00E5FF : 0x33FFFFFF));
                context.method_51439(this.field_22793, class_2561.method_43470((sel ? "✔" : "") + presets[i] + "b"), rx + (rBtnW / 2 - 8), settingsY + 4, sel ? 0xFFFFFFFF : 0xFFAAAAAA, false);
            }
            settingsY += 19;
            
            // Selectores de estilo de subtítulos y HUD lado a lado
            int modalBtnW = (sliderW - 8) / 2;
            // The two style buttons split the slider width with an 8-pixel gap.
            boolean subStyleHov = mx >= x + 18 && mx <= x + 18 + modalBtnW && my >= settingsY && my <= settingsY + 18;
            ModernUI.drawRoundedRect(context, x + 18, settingsY, modalBtnW, 18.0f, 5.0f, subStyleHov ? -583196570 : -584641214);
            ModernUI.drawRoundedOutline(context, x + 18, settingsY, modalBtnW, 18.0f, 5.0f, 1.0f, subStyleHov ? -65307 : 1727987941);
            // Clamps the stored style index so an out-of-range value still names a style.
            String subName = SUBTITLE_STYLE_NAMES[Math.max(0, Math.min(SUBTITLE_STYLE_NAMES.length - 1, JukeboxHudOverlay.subtitleStyle))];
            context.method_51439(this.field_22793, class_2561.method_43470("🎨 Subs: §e" + subName), x + 24, settingsY + 5, 0xFFFFFFFF, false);
            
            int hudStyleX = x + 18 + modalBtnW + 8;
            boolean hudStyleHov = mx >= hudStyleX && mx <= hudStyleX + modalBtnW && my >= settingsY && my <= settingsY + 18;
            ModernUI.drawRoundedRect(context, hudStyleX, settingsY, modalBtnW, 18.0f, 5.0f, hudStyleHov ? -585484707 : -586079427);
            ModernUI.drawRoundedOutline(context, hudStyleX, settingsY, modalBtnW, 18.0f, 5.0f, 1.0f, hudStyleHov ? -16715521 : 1711337727);
            String hudName = HUD_STYLE_NAMES[Math.max(0, Math.min(HUD_STYLE_NAMES.length - 1, JukeboxHudOverlay.hudStyle))];
            context.method_51439(this.field_22793, class_2561.method_43470("🖥️ HUD: §b" + hudName), hudStyleX + 8, settingsY + 5, 0xFFFFFFFF, false);
            settingsY += 22;
            
            // Disposición en 2 columnas
            int colW = (sliderW - 8) / 2;
            // Rows are 19 high with 3-pixel gaps, in two columns of (sliderW − 8) / 2.
            int rowH = 19;
            
            // Columna 1
            int col1X = x + 18;
            // Column 1: the emitter HUD, emitter subtitles, particles and block autoplay, top to
            // bottom.
            int curY1 = settingsY;
            // The first two switches read the emitter flags, while the easing for their progress
            // reads them only on block screens, matching this layout.
            boolean hudOn = JukeboxHudOverlay.emitterShowHud;
            boolean hHover = mx >= col1X && mx <= col1X + colW && my >= curY1 && my <= curY1 + rowH;
            ModernUI.drawRoundedRect(context, col1X, curY1, colW, rowH, 5.0f, hHover ? -585292749 : -1441655520);
            ModernUI.drawRoundedOutline(context, col1X, curY1, colW, rowH, 5.0f, 1.0f, hHover ? 0x5500E5FF : 0x22FFFFFF);
            context.method_51439(this.field_22793, class_2561.method_43470("📺 HUD Oyentes"), col1X + 6, curY1 + 5, 0xFFFFFFFF, false);
            ModernUI.drawPillSwitch(context, col1X + colW - 32, curY1 + 3, 26.0f, 13.0f, hudOn, hudSwitchProgress, hHover);
            curY1 += rowH + 3;
            
            boolean subOn = JukeboxHudOverlay.emitterShowSubtitles;
            boolean sHover = mx >= col1X && mx <= col1X + colW && my >= curY1 && my <= curY1 + rowH;
            ModernUI.drawRoundedRect(context, col1X, curY1, colW, rowH, 5.0f, sHover ? -585292749 : -1441655520);
            ModernUI.drawRoundedOutline(context, col1X, curY1, colW, rowH, 5.0f, 1.0f, sHover ? 0x5500E5FF : 0x22FFFFFF);
            context.method_51439(this.field_22793, class_2561.method_43470("💬 Subs Oyentes"), col1X + 6, curY1 + 5, 0xFFFFFFFF, false);
            ModernUI.drawPillSwitch(context, col1X + colW - 32, curY1 + 3, 26.0f, 13.0f, subOn, subsSwitchProgress, sHover);
            curY1 += rowH + 3;
            
            boolean partHover = mx >= col1X && mx <= col1X + colW && my >= curY1 && my <= curY1 + rowH;
            ModernUI.drawRoundedRect(context, col1X, curY1, colW, rowH, 5.0f, partHover ? -585292749 : -1441655520);
            ModernUI.drawRoundedOutline(context, col1X, curY1, colW, rowH, 5.0f, 1.0f, partHover ? 0x5500FF88 : 0x22FFFFFF);
            context.method_51439(this.field_22793, class_2561.method_43470("✨ Partículas"), col1X + 6, curY1 + 5, 0xFFFFFFFF, false);
            ModernUI.drawPillSwitch(context, col1X + colW - 32, curY1 + 3, 26.0f, 13.0f, blockParticles, particlesSwitchProgress, partHover);
            curY1 += rowH + 3;
            
            boolean autoHover = mx >= col1X && mx <= col1X + colW && my >= curY1 && my <= curY1 + rowH;
            ModernUI.drawRoundedRect(context, col1X, curY1, colW, rowH, 5.0f, autoHover ? -585292749 : -1441655520);
            ModernUI.drawRoundedOutline(context, col1X, curY1, colW, rowH, 5.0f, 1.0f, autoHover ? 0x55FFD700 : 0x22FFFFFF);
            context.method_51439(this.field_22793, class_2561.method_43470("🔁 Autoplay"), col1X + 6, curY1 + 5, 0xFFFFFFFF, false);
            // Autoplay here is the stored block flag, not the engine flag the dock's loop button
            // controls.
            ModernUI.drawPillSwitch(context, col1X + colW - 32, curY1 + 3, 26.0f, 13.0f, blockAutoplay, autoplaySwitchProgress, autoHover);
            
            // Columna 2
            int col2X = col1X + colW + 8;
            // Column 2: subtitle animations, the song-change toast, performance mode and public
            // access.
            int curY2 = settingsY;
            boolean subAnimHover = mx >= col2X && mx <= col2X + colW && my >= curY2 && my <= curY2 + rowH;
            ModernUI.drawRoundedRect(context, col2X, curY2, colW, rowH, 5.0f, subAnimHover ? -585292749 : -1441655520);
            ModernUI.drawRoundedOutline(context, col2X, curY2, colW, rowH, 5.0f, 1.0f, subAnimHover ? 0x5500E5FF : 0x22FFFFFF);
            context.method_51439(this.field_22793, class_2561.method_43470("🎬 Anims Subs"), col2X + 6, curY2 + 5, 0xFFFFFFFF, false);
            ModernUI.drawPillSwitch(context, col2X + colW - 32, curY2 + 3, 26.0f, 13.0f, JukeboxHudOverlay.subtitleAnimationsEnabled, subsAnimSwitchProgress, subAnimHover);
            curY2 += rowH + 3;
            
            boolean nextAnimHover = mx >= col2X && mx <= col2X + colW && my >= curY2 && my <= curY2 + rowH;
            ModernUI.drawRoundedRect(context, col2X, curY2, colW, rowH, 5.0f, nextAnimHover ? -585292749 : -1441655520);
            ModernUI.drawRoundedOutline(context, col2X, curY2, colW, rowH, 5.0f, 1.0f, nextAnimHover ? 0x5500E5FF : 0x22FFFFFF);
            context.method_51439(this.field_22793, class_2561.method_43470("🔔 Toast Canción"), col2X + 6, curY2 + 5, 0xFFFFFFFF, false);
            ModernUI.drawPillSwitch(context, col2X + colW - 32, curY2 + 3, 26.0f, 13.0f, JukeboxHudOverlay.songChangeAnimationEnabled, nextSongAnimSwitchProgress, nextAnimHover);
            curY2 += rowH + 3;
            
            boolean perfHover = mx >= col2X && mx <= col2X + colW && my >= curY2 && my <= curY2 + rowH;
            ModernUI.drawRoundedRect(context, col2X, curY2, colW, rowH, 5.0f, perfHover ? -585292749 : -1441655520);
            ModernUI.drawRoundedOutline(context, col2X, curY2, colW, rowH, 5.0f, 1.0f, perfHover ? 0x5500FF88 : 0x22FFFFFF);
            context.method_51439(this.field_22793, class_2561.method_43470("🚀 Ultra FPS (240+)"), col2X + 6, curY2 + 5, 0xFFFFFFFF, false);
            ModernUI.drawPillSwitch(context, col2X + colW - 32, curY2 + 3, 26.0f, 13.0f, JukeboxHudOverlay.performanceMode, perfModeSwitchProgress, perfHover);
            curY2 += rowH + 3;
            
            boolean pubHover = mx >= col2X && mx <= col2X + colW && my >= curY2 && my <= curY2 + rowH;
            ModernUI.drawRoundedRect(context, col2X, curY2, colW, rowH, 5.0f, pubHover ? -585292749 : -1441655520);
            ModernUI.drawRoundedOutline(context, col2X, curY2, colW, rowH, 5.0f, 1.0f, pubHover ? 0x5500E5FF : 0x22FFFFFF);
            context.method_51439(this.field_22793, class_2561.method_43470("👥 Acceso Público"), col2X + 6, curY2 + 5, 0xFFFFFFFF, false);
            ModernUI.drawPillSwitch(context, col2X + colW - 32, curY2 + 3, 26.0f, 13.0f, blockPublicAccess, publicAccessSwitchProgress, pubHover);
            // Returns so the personal layout below is not drawn over the block one.
            return;
        }
        
        // Personal layout starts 2 pixels lower than the block one, and its hit tests use the same
        // 38 + 18 offset.
        int settingsY = y + 38;
        context.method_51439(this.field_22793, class_2561.method_43470("🎧 Configuración de Audio Personal (Auriculares / Privado)"), x + 18, settingsY, 0xFF00E5FF, false);
        settingsY += 18;
        
        // Mode button shows the engine's stream flag; a click flips it with no packet.
        boolean directMode = SpatialAudioEngine.useDirectStream;
        int modeBtnW = Math.min(360, width - 40);
        int modeBtnH = 20;
        boolean modeHover = mx >= x + 18 && mx <= x + 18 + modeBtnW && my >= settingsY && my <= settingsY + modeBtnH;
        ModernUI.drawRoundedRect(context, x + 18, settingsY, modeBtnW, modeBtnH, 5.0f, directMode ? -586122175 : -587179362);
        ModernUI.drawRoundedOutline(context, x + 18, settingsY, modeBtnW, modeBtnH, 5.0f, 1.0f, directMode ? 0xFF00FF88 : 0xFF00E5FF);
        String modeTitle = directMode ? "⚡ Modo: Streaming en Vivo URL (Sin Descargar)" : "💾 Modo: Descarga Caché MP3 en PC";
        context.method_51439(this.field_22793, class_2561.method_43470(modeTitle), x + 26, settingsY + 6, 0xFFFFFFFF, false);
        settingsY += 24;
        
        // Style buttons split the mode button width with an 8-pixel gap.
        int modalBtnW = (modeBtnW - 8) / 2;
        boolean subStyleHov = mx >= x + 18 && mx <= x + 18 + modalBtnW && my >= settingsY && my <= settingsY + 18;
        ModernUI.drawRoundedRect(context, x + 18, settingsY, modalBtnW, 18.0f, 5.0f, subStyleHov ? -583196570 : -584641214);
        ModernUI.drawRoundedOutline(context, x + 18, settingsY, modalBtnW, 18.0f, 5.0f, 1.0f, subStyleHov ? -65307 : 1727987941);
        String subName = SUBTITLE_STYLE_NAMES[Math.max(0, Math.min(SUBTITLE_STYLE_NAMES.length - 1, JukeboxHudOverlay.subtitleStyle))];
        context.method_51439(this.field_22793, class_2561.method_43470("🎨 Subs: §e" + subName), x + 24, settingsY + 5, 0xFFFFFFFF, false);
        
        int hudStyleX = x + 18 + modalBtnW + 8;
        boolean hudStyleHov = mx >= hudStyleX && mx <= hudStyleX + modalBtnW && my >= settingsY && my <= settingsY + 18;
        ModernUI.drawRoundedRect(context, hudStyleX, settingsY, modalBtnW, 18.0f, 5.0f, hudStyleHov ? -585484707 : -586079427);
        ModernUI.drawRoundedOutline(context, hudStyleX, settingsY, modalBtnW, 18.0f, 5.0f, 1.0f, hudStyleHov ? -16715521 : 1711337727);
        String hudName = HUD_STYLE_NAMES[Math.max(0, Math.min(HUD_STYLE_NAMES.length - 1, JukeboxHudOverlay.hudStyle))];
        context.method_51439(this.field_22793, class_2561.method_43470("🖥️ HUD: §b" + hudName), hudStyleX + 8, settingsY + 5, 0xFFFFFFFF, false);
        settingsY += 24;
        
        // Two columns of (modeBtnW − 8) / 2, rows 19 high with 3-pixel gaps.
        int colW = (modeBtnW - 8) / 2;
        int rowH = 19;
        
        // Columna 1
        int col1X = x + 18;
        // Column 1: subtitles, floating HUD and autoplay, each read from the viewer's own flags.
        int curY1 = settingsY;
        boolean sHover = mx >= col1X && mx <= col1X + colW && my >= curY1 && my <= curY1 + rowH;
        ModernUI.drawRoundedRect(context, col1X, curY1, colW, rowH, 5.0f, sHover ? -585292749 : -1441655520);
        ModernUI.drawRoundedOutline(context, col1X, curY1, colW, rowH, 5.0f, 1.0f, sHover ? 0x5500E5FF : 0x22FFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43470("💬 Subtítulos"), col1X + 6, curY1 + 5, 0xFFFFFFFF, false);
        // These switches read the personal flags, which is what the easing in render uses on
        // personal screens.
        ModernUI.drawPillSwitch(context, col1X + colW - 32, curY1 + 3, 26.0f, 13.0f, JukeboxHudOverlay.showInGameSubtitles, subsSwitchProgress, sHover);
        curY1 += rowH + 3;
        
        boolean hHover = mx >= col1X && mx <= col1X + colW && my >= curY1 && my <= curY1 + rowH;
        ModernUI.drawRoundedRect(context, col1X, curY1, colW, rowH, 5.0f, hHover ? -585292749 : -1441655520);
        ModernUI.drawRoundedOutline(context, col1X, curY1, colW, rowH, 5.0f, 1.0f, hHover ? 0x5500E5FF : 0x22FFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43470("📺 HUD Flotante"), col1X + 6, curY1 + 5, 0xFFFFFFFF, false);
        ModernUI.drawPillSwitch(context, col1X + colW - 32, curY1 + 3, 26.0f, 13.0f, JukeboxHudOverlay.visible, hudSwitchProgress, hHover);
        curY1 += rowH + 3;
        
        boolean autoHover = mx >= col1X && mx <= col1X + colW && my >= curY1 && my <= curY1 + rowH;
        ModernUI.drawRoundedRect(context, col1X, curY1, colW, rowH, 5.0f, autoHover ? -585292749 : -1441655520);
        ModernUI.drawRoundedOutline(context, col1X, curY1, colW, rowH, 5.0f, 1.0f, autoHover ? 0x55FFD700 : 0x22FFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43470("🔁 Autoplay"), col1X + 6, curY1 + 5, 0xFFFFFFFF, false);
        ModernUI.drawPillSwitch(context, col1X + colW - 32, curY1 + 3, 26.0f, 13.0f, SpatialAudioEngine.isAutoplayEnabled, autoplaySwitchProgress, autoHover);
        
        // Columna 2
        int col2X = col1X + colW + 8;
        int curY2 = settingsY;
        boolean subAnimHover = mx >= col2X && mx <= col2X + colW && my >= curY2 && my <= curY2 + rowH;
        ModernUI.drawRoundedRect(context, col2X, curY2, colW, rowH, 5.0f, subAnimHover ? -585292749 : -1441655520);
        ModernUI.drawRoundedOutline(context, col2X, curY2, colW, rowH, 5.0f, 1.0f, subAnimHover ? 0x5500E5FF : 0x22FFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43470("🎬 Anims Subs"), col2X + 6, curY2 + 5, 0xFFFFFFFF, false);
        ModernUI.drawPillSwitch(context, col2X + colW - 32, curY2 + 3, 26.0f, 13.0f, JukeboxHudOverlay.subtitleAnimationsEnabled, subsAnimSwitchProgress, subAnimHover);
        curY2 += rowH + 3;
        
        boolean nextAnimHover = mx >= col2X && mx <= col2X + colW && my >= curY2 && my <= curY2 + rowH;
        ModernUI.drawRoundedRect(context, col2X, curY2, colW, rowH, 5.0f, nextAnimHover ? -585292749 : -1441655520);
        ModernUI.drawRoundedOutline(context, col2X, curY2, colW, rowH, 5.0f, 1.0f, nextAnimHover ? 0x5500E5FF : 0x22FFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43470("🔔 Toast Canción"), col2X + 6, curY2 + 5, 0xFFFFFFFF, false);
        ModernUI.drawPillSwitch(context, col2X + colW - 32, curY2 + 3, 26.0f, 13.0f, JukeboxHudOverlay.songChangeAnimationEnabled, nextSongAnimSwitchProgress, nextAnimHover);
        curY2 += rowH + 3;
        
        boolean perfHover = mx >= col2X && mx <= col2X + colW && my >= curY2 && my <= curY2 + rowH;
        ModernUI.drawRoundedRect(context, col2X, curY2, colW, rowH, 5.0f, perfHover ? -585292749 : -1441655520);
        ModernUI.drawRoundedOutline(context, col2X, curY2, colW, rowH, 5.0f, 1.0f, perfHover ? 0x5500FF88 : 0x22FFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43470("🚀 Ultra FPS"), col2X + 6, curY2 + 5, 0xFFFFFFFF, false);
        ModernUI.drawPillSwitch(context, col2X + colW - 32, curY2 + 3, 26.0f, 13.0f, JukeboxHudOverlay.performanceMode, perfModeSwitchProgress, perfHover);
    }

    /**
     * Draws the OP panel: the broadcast button, lock and subtitle toggles, two style buttons,
     * three quick toggles, HUD detail and visibility toggles, the server mode button, stop all,
     * and the global volume slider with presets. Each row's y offset is repeated in the tab 4 hit
     * test.
     */
    private void renderAdminOpTab(class_332 context, int x, int y, int width, int height, int mx, int my) {
        int adminY = y + 36;
        context.method_51439(this.field_22793, class_2561.method_43470("👑 Panel de Control de Administrador (Exclusivo OP)"), x + 18, adminY, 0xFFFFD700, false);
        adminY += 16;

        // Compares against the title placeholder to tell whether any track is loaded.
        String nowPlayingAdmin = currentTitle.equals("Selecciona una canción") ? "Ninguna pista seleccionada" : (currentTitle + " (" + currentArtist + ")");
        context.method_51439(this.field_22793, class_2561.method_43470("Pista Lista: §b" + nowPlayingAdmin), x + 18, adminY, 0xFFFFFFFF, false);
        adminY += 16;

        // Botón principal de Difusión Global
        int mainBtnW = Math.min(360, width - 40);
        // Main button is 22 tall and the next row starts 26 below; the hit test uses the same
        // values.
        int mainBtnH = 22;
        boolean mainBtnHover = mx >= x + 18 && mx <= x + 18 + mainBtnW && my >= adminY && my <= adminY + mainBtnH;
        
        // Press state is stepped with a fixed 0.05 instead of the frame step, so its animation
        // speed follows the draw rate.
        this.adminBroadcastBtnState.update(mainBtnHover, this.isMouseDown && mainBtnHover, mx, my, 0.05f);
        
        if (mainBtnHover) {
            ModernUI.drawGlow(context, x + 18, adminY, mainBtnW, mainBtnH, 6.0f, 0x66FFD700, 4);
        }
        // The broadcast button is drawn even with no track; the click handler then sends nothing.
        ModernUI.drawMechanicalButton(context, x + 18, adminY, mainBtnW, mainBtnH, 6.0f, this.adminBroadcastBtnState, -2838729, -3943, -8364032);
        
        float adminBtnDep = this.adminBroadcastBtnState.getDepressionY(2.2f);
        int broadTextY = (int)(adminY + 7 + adminBtnDep);
        context.method_51439(this.field_22793, class_2561.method_43470("👑 TRANSMITIR A TODO EL SERVIDOR (GLOBAL)"), x + 28, broadTextY, 0xFF000000, true);

        adminY += 26;

        // Botones de Bloqueo de Interfaz y Subtítulos
        int halfBtnW = (mainBtnW - 8) / 2;
        
        // Lock and subtitles are half-width buttons side by side, (mainBtnW − 8) / 2 each, 176 at
        // the 360 width.
        boolean isLocked = JukeboxHudOverlay.isGuiLockedForNonOps;
        boolean lockHover = mx >= x + 18 && mx <= x + 18 + halfBtnW && my >= adminY && my <= adminY + 20;
        ModernUI.drawRoundedRect(context, x + 18, adminY, halfBtnW, 20.0f, 5.0f, isLocked ? -861265374 : -870165214);
        ModernUI.drawRoundedOutline(context, x + 18, adminY, halfBtnW, 20.0f, 5.0f, 1.0f, isLocked ? 0xFFFF5555 : 0xFF00FF88);
        String lockLabel = isLocked ? "🔒 GUI: Bloqueada" : "🔓 GUI: Abierta";
        context.method_51439(this.field_22793, class_2561.method_43470(lockLabel), x + 22, adminY + 6, 0xFFFFFFFF, false);
        
        // This button shows the viewer's own subtitle flag, which the click handler also sends to
        // the server as a forced setting.
        int subToggleX = x + 18 + halfBtnW + 8;
        boolean subsHover = mx >= subToggleX && mx <= subToggleX + halfBtnW && my >= adminY && my <= adminY + 20;
        ModernUI.drawRoundedRect(context, subToggleX, adminY, halfBtnW, 20.0f, 5.0f, JukeboxHudOverlay.showInGameSubtitles ? -872371610 : -867941308);
        ModernUI.drawRoundedOutline(context, subToggleX, adminY, halfBtnW, 20.0f, 5.0f, 1.0f, JukeboxHudOverlay.showInGameSubtitles ? 0xFF00FF88 : 0xFF888888);
        String subLabel = JukeboxHudOverlay.showInGameSubtitles ? "💬 Subs: Visibles" : "💬 Subs: Ocultos";
        context.method_51439(this.field_22793, class_2561.method_43470(subLabel), subToggleX + 16, adminY + 6, 0xFFFFFFFF, false);

        adminY += 24;

        // Selector de Estilo de Subtitulos en la GUI de OP
        String currentStyleName = SUBTITLE_STYLE_NAMES[Math.max(0, Math.min(SUBTITLE_STYLE_NAMES.length - 1, JukeboxHudOverlay.subtitleStyle))];
        // Subtitle style and HUD style rows span the full width and open the picker.
        boolean styleHover = mx >= x + 18 && mx <= x + 18 + mainBtnW && my >= adminY && my <= adminY + 20;
        ModernUI.drawRoundedRect(context, x + 18, adminY, mainBtnW, 20.0f, 5.0f, -583196570);
        ModernUI.drawRoundedOutline(context, x + 18, adminY, mainBtnW, 20.0f, 5.0f, 1.0f, styleHover ? -65307 : 2013200613);
        context.method_51439(this.field_22793, class_2561.method_43470("🎨 Estilo Subtítulos: §e" + currentStyleName + " §7(Abrir Selector)"), x + 24, adminY + 6, 0xFFFFFFFF, false);

        adminY += 24;

        // Selector de Estilo de Interfaz (HUD) en OP
        String currentHudName = HUD_STYLE_NAMES[Math.max(0, Math.min(HUD_STYLE_NAMES.length - 1, JukeboxHudOverlay.hudStyle))];
        boolean hudStyleHover = mx >= x + 18 && mx <= x + 18 + mainBtnW && my >= adminY && my <= adminY + 20;
        ModernUI.drawRoundedRect(context, x + 18, adminY, mainBtnW, 20.0f, 5.0f, -585484707);
        ModernUI.drawRoundedOutline(context, x + 18, adminY, mainBtnW, 20.0f, 5.0f, 1.0f, hudStyleHover ? -16715521 : 1996550399);
        context.method_51439(this.field_22793, class_2561.method_43470("🖥️ Estilo Interfaz Flotante (HUD): §b" + currentHudName + " §7(Abrir Selector)"), x + 24, adminY + 6, 0xFFFFFFFF, false);

        adminY += 24;

        // 3 botones compactos en una fila tipo toggles
        int opColW = (mainBtnW - 12) / 3;
        // Subtitulos Animado
        boolean opSubsAnimHov = mx >= x + 18 && mx <= x + 18 + opColW && my >= adminY && my <= adminY + 20;
        // Three toggles share the width with two 6-pixel gaps: (360 − 12) / 3 = 116 each.
        ModernUI.drawRoundedRect(context, x + 18, adminY, opColW, 20.0f, 5.0f, opSubsAnimHov ? -585292749 : -1441655520);
        ModernUI.drawRoundedOutline(context, x + 18, adminY, opColW, 20.0f, 5.0f, 1.0f, opSubsAnimHov ? 0x5500E5FF : 0x22FFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43470("🎬 Anims Subs"), x + 22, adminY + 6, 0xFFFFFFFF, false);
        ModernUI.drawPillSwitch(context, x + 18 + opColW - 28, adminY + 3, 24.0f, 13.0f, JukeboxHudOverlay.subtitleAnimationsEnabled, subsAnimSwitchProgress, opSubsAnimHov);

        // Notificaciones de Cambio de Canción
        int opToastX = x + 18 + opColW + 6;
        // The toast toggle's x and the one after it are built from the first, so a width change
        // here moves both.
        boolean opToastHov = mx >= opToastX && mx <= opToastX + opColW && my >= adminY && my <= adminY + 20;
        ModernUI.drawRoundedRect(context, opToastX, adminY, opColW, 20.0f, 5.0f, opToastHov ? -585292749 : -1441655520);
        ModernUI.drawRoundedOutline(context, opToastX, adminY, opColW, 20.0f, 5.0f, 1.0f, opToastHov ? 0x5500E5FF : 0x22FFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43470("🔔 Toast"), opToastX + 6, adminY + 6, 0xFFFFFFFF, false);
        ModernUI.drawPillSwitch(context, opToastX + opColW - 28, adminY + 3, 24.0f, 13.0f, JukeboxHudOverlay.songChangeAnimationEnabled, nextSongAnimSwitchProgress, opToastHov);

        // Modo Rendimiento
        int opPerfX = opToastX + opColW + 6;
        // Performance toggle, third in the row.
        boolean opPerfHov = mx >= opPerfX && mx <= opPerfX + opColW && my >= adminY && my <= adminY + 20;
        ModernUI.drawRoundedRect(context, opPerfX, adminY, opColW, 20.0f, 5.0f, opPerfHov ? -585292749 : -1441655520);
        ModernUI.drawRoundedOutline(context, opPerfX, adminY, opColW, 20.0f, 5.0f, 1.0f, opPerfHov ? 0x5500FF88 : 0x22FFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43470("🚀 FPS+"), opPerfX + 6, adminY + 6, 0xFFFFFFFF, false);
        ModernUI.drawPillSwitch(context, opPerfX + opColW - 28, adminY + 3, 24.0f, 13.0f, JukeboxHudOverlay.performanceMode, perfModeSwitchProgress, opPerfHov);

        adminY += 24;

        // Botones de Detalles Globales y HUD Visibilidad
        boolean detailsHover = mx >= x + 18 && mx <= x + 18 + halfBtnW && my >= adminY && my <= adminY + 20;
        ModernUI.drawRoundedRect(context, x + 18, adminY, halfBtnW, 20.0f, 5.0f, JukeboxHudOverlay.showHudDetails ? -587167540 : -582728636);
        ModernUI.drawRoundedOutline(context, x + 18, adminY, halfBtnW, 20.0f, 5.0f, 1.0f, JukeboxHudOverlay.showHudDetails ? 0xFF00E5FF : 0x44FFFFFF);
        String detailsLabel = JukeboxHudOverlay.showHudDetails ? "⏱️ Tiempo/Admin: ON" : "⏱️ Tiempo/Admin: OFF";
        context.method_51439(this.field_22793, class_2561.method_43470(detailsLabel), x + 20, adminY + 6, 0xFFFFFFFF, false);

        int hudToggleX = x + 18 + halfBtnW + 8;
        boolean hudForceHover = mx >= hudToggleX && mx <= hudToggleX + halfBtnW && my >= adminY && my <= adminY + 20;
        ModernUI.drawRoundedRect(context, hudToggleX, adminY, halfBtnW, 20.0f, 5.0f, JukeboxHudOverlay.visible ? -587158938 : -582728636);
        ModernUI.drawRoundedOutline(context, hudToggleX, adminY, halfBtnW, 20.0f, 5.0f, 1.0f, JukeboxHudOverlay.visible ? 0xFF00FF88 : 0x44FFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43470(JukeboxHudOverlay.visible ? "📺 HUD: Visible" : "📺 HUD: Oculto"), hudToggleX + 16, adminY + 6, 0xFFFFFFFF, false);

        adminY += 24;

        // Botón de Modo Global del Servidor (Streaming / MP3)
        boolean directMode = SpatialAudioEngine.useDirectStream;
        // The mode label reads the local engine flag; a click flips only that flag.
        boolean modeHover = mx >= x + 18 && mx <= x + 18 + mainBtnW && my >= adminY && my <= adminY + 20;
        ModernUI.drawRoundedRect(context, x + 18, adminY, mainBtnW, 20.0f, 5.0f, directMode ? -586122175 : -587179362);
        ModernUI.drawRoundedOutline(context, x + 18, adminY, mainBtnW, 20.0f, 5.0f, 1.0f, directMode ? 0xFF00FF88 : 0xFF00E5FF);
        String modeTitle = directMode ? "⚡ Modo Servidor: Streaming en Vivo URL" : "💾 Modo Servidor: Descarga Caché MP3";
        context.method_51439(this.field_22793, class_2561.method_43470(modeTitle), x + 24, adminY + 6, 0xFFFFFFFF, false);

        adminY += 24;

        // Botón mecánico rojo de apagado de audio global
        boolean stopAllHover = mx >= x + 18 && mx <= x + 18 + mainBtnW && my >= adminY && my <= adminY + 20;
        // Stop-all press state also uses the fixed 0.05 step.
        this.stopAllBtnState.update(stopAllHover, this.isMouseDown && stopAllHover, mx, my, 0.05f);
        
        ModernUI.drawMechanicalButton(context, x + 18, adminY, mainBtnW, 20.0f, 5.0f, this.stopAllBtnState, 0xFFCC1111, -39322, 0xFF550000);
        float stopBtnDep = this.stopAllBtnState.getDepressionY(2.0f);
        int stopTextY = (int)(adminY + 6 + stopBtnDep);
        // Label x is centred on the button with a fixed 80-pixel half width.
        context.method_51439(this.field_22793, class_2561.method_43470("⏹️ Detener Todo el Audio del Servidor"), x + (mainBtnW / 2 - 80), stopTextY, 0xFFFFFFFF, false);

        adminY += 24;

        // Control de Volumen Global del Servidor
        context.method_51439(this.field_22793, class_2561.method_43470("🔊 Control de Volumen Global del Servidor: §e" + adminGlobalVolume + "%"), x + 18, adminY, 0xFF00E5FF, false);
        // Slider sits 12 pixels under the label; the hit test applies the same 24 + 12 offset.
        adminY += 12;
        int sliderW = mainBtnW;
        
        boolean sliderHover = mx >= x + 18 && mx <= x + 18 + sliderW && my >= adminY - 3 && my <= adminY + 11;
        ModernUI.drawRoundedRect(context, x + 18, adminY + 1, sliderW, 6.0f, 3.0f, -14013126);
        // Fill is the percentage of the slider width: 80% of 360 is 288.
        int fillW = (int)((adminGlobalVolume / 100.0f) * sliderW);
        ModernUI.drawRoundedRect(context, x + 18, adminY + 1, fillW, 6.0f, 3.0f, 0xFF00E5FF);
        
        // Thumb grows from 3.5 to 5 while hovered or dragged.
        float sThumbR = (sliderHover || this.isDraggingOpVolume) ? 5.0f : 3.5f;
        ModernUI.drawGlow(context, x + 18 + fillW - sThumbR, adminY + 4 - sThumbR, sThumbR * 2, sThumbR * 2, sThumbR, 0x8800E5FF, 3);
        ModernUI.drawRoundedRect(context, x + 18 + fillW - sThumbR, adminY + 4 - sThumbR, sThumbR * 2, sThumbR * 2, sThumbR, 0xFFFFFFFF);
        adminY += 14;

        // Botones rápidos de volúmenes preestablecidos
        int volBtnW = (mainBtnW - 18) / 4;
        
        // Four presets share the width with 6-pixel gaps: (360 − 18) / 4 = 85 each; the hit test
        // uses the same sizes.
        int b1X = x + 18;
        boolean b1Hover = mx >= b1X && mx <= b1X + volBtnW && my >= adminY && my <= adminY + 18;
        ModernUI.drawRoundedRect(context, b1X, adminY, volBtnW, 18.0f, 4.0f, b1Hover ? -583713715 : -584767437);
        ModernUI.drawRoundedOutline(context, b1X, adminY, volBtnW, 18.0f, 4.0f, 1.0f, b1Hover ? 0xFF00E5FF : 0x33FFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43470("🔉 -10%"), b1X + (volBtnW / 2 - 16), adminY + 5, 0xFFFFFFFF, false);
        
        int b2X = b1X + volBtnW + 6;
        boolean b2Hover = mx >= b2X && mx <= b2X + volBtnW && my >= adminY && my <= adminY + 18;
        ModernUI.drawRoundedRect(context, b2X, adminY, volBtnW, 18.0f, 4.0f, b2Hover ? -583713715 : -584767437);
        ModernUI.drawRoundedOutline(context, b2X, adminY, volBtnW, 18.0f, 4.0f, 1.0f, b2Hover ? 0xFF00E5FF : 0x33FFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43470("🔊 +10%"), b2X + (volBtnW / 2 - 16), adminY + 5, 0xFFFFFFFF, false);
        
        int b3X = b2X + volBtnW + 6;
        boolean b3Hover = mx >= b3X && mx <= b3X + volBtnW && my >= adminY && my <= adminY + 18;
        ModernUI.drawRoundedRect(context, b3X, adminY, volBtnW, 18.0f, 4.0f, b3Hover ? -576048333 : -578276557);
        ModernUI.drawRoundedOutline(context, b3X, adminY, volBtnW, 18.0f, 4.0f, 1.0f, b3Hover ? 0xFFFF5555 : 0x33FFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43470("🔇 0%"), b3X + (volBtnW / 2 - 12), adminY + 5, 0xFFFFFFFF, false);
        
        int b4X = b3X + volBtnW + 6;
        boolean b4Hover = mx >= b4X && mx <= b4X + volBtnW && my >= adminY && my <= adminY + 18;
        ModernUI.drawRoundedRect(context, b4X, adminY, volBtnW, 18.0f, 4.0f, b4Hover ? -587151277 : -587158938);
        ModernUI.drawRoundedOutline(context, b4X, adminY, volBtnW, 18.0f, 4.0f, 1.0f, b4Hover ? -9834322 : 0x33FFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43470("🔊 100%"), b4X + (volBtnW / 2 - 18), adminY + 5, 0xFFFFFFFF, false);
    }

    /**
     * Draws the 52-pixel dock at the bottom of the panel on every tab: artwork with a halo, title
     * and status, the five transport controls with tooltips and LEDs, the seek bar, the spectrum
     * and the volume bar. It also copies the engine's play position into currentPositionMs.
     * method_25402 and method_25403 repeat its geometry.
     */
    private void renderBottomPlayerDock(class_332 context, int x, int y, int width, int height, int mx, int my, float delta, float deltaSeconds) {
        int dockH = 52;
        // Dock occupies the last 52 pixels of the panel; the press handler checks the same band.
        int dockY = y + height - dockH;
        
        // Fondo de barra de reproductor con degradado vertical
        ModernUI.drawRoundedGradient(context, x, dockY, width, dockH, 10.0f, -233827296, -133559276);
        ModernUI.drawRoundedOutline(context, x, dockY, width, dockH, 10.0f, 1.2f, 0x6600E5FF);
        
        // 1. Carátula mini cuadrada con brillo pulsante
        int artSize = 36;
        // Sine mapped into 0.5..1.0, so the halo alpha, pulse × 70, swings between 35 and 70 while
        // playing.
        float pulseEnergy = (float)(Math.sin(this.pulseTimer * 3.5) * 0.25 + 0.75);
        // The halo only pulses while audio plays; otherwise it is a fixed faint colour.
        int haloColor = SpatialAudioEngine.isAudioPlaying ? (((int)(pulseEnergy * 70) << 24) | 0x0000E5FF) : 0x22FFFFFF;
        ModernUI.drawGlow(context, x + 8, dockY + 8, artSize, artSize, 8.0f, haloColor, 4);
        
        // Null until the image is ready; a placeholder is drawn meanwhile.
        class_2960 currentArt = ArtworkManager.getInstance().getOrLoadArtwork(currentArtworkUrl);
        if (currentArt != null) {
            context.method_25293(currentArt, x + 8, dockY + 8, artSize, artSize, 0.0f, 0.0f, 128, 128, 128, 128);
        } else {
            ModernUI.drawRoundedRect(context, x + 8, dockY + 8, artSize, artSize, 5.0f, -14934490);
            drawVectorYouTubeLogo(context, x + 13, dockY + 13, 24);
        }
        ModernUI.drawRoundedOutline(context, x + 8, dockY + 8, artSize, artSize, 5.0f, 1.0f, 0x44FFFFFF);
        
        // 2. Información de reproducción con marquesina
        int infoLeft = x + 8 + artSize + 8;
        // Text gets a third of the width minus 40, at least 60 pixels.
        int maxInfoW = Math.max(60, width / 3 - 40);
        
        // While loading or paused, the second line shows the state instead of the artist.
        if (SpatialAudioEngine.isAudioLoading) {
            MarqueeHelper.drawMarquee(context, this.field_22793, this.currentTitle, infoLeft, dockY + 8, maxInfoW, 0xFFFFFFFF, false, this.pulseTimer);
            context.method_51439(this.field_22793, class_2561.method_43470("⏳ Cargando audio..."), infoLeft, dockY + 22, 0xFFFFD700, false);
        } else if (SpatialAudioEngine.isAudioPaused) {
            MarqueeHelper.drawMarquee(context, this.field_22793, this.currentTitle, infoLeft, dockY + 8, maxInfoW, 0xFFFFFFFF, false, this.pulseTimer);
            context.method_51439(this.field_22793, class_2561.method_43470("⏸ En Pausa"), infoLeft, dockY + 22, 0xFFFFAA00, false);
        } else {
            MarqueeHelper.drawMarquee(context, this.field_22793, this.currentTitle, infoLeft, dockY + 10, maxInfoW, 0xFFFFFFFF, false, this.pulseTimer);
            MarqueeHelper.drawMarquee(context, this.field_22793, this.currentArtist, infoLeft, dockY + 23, maxInfoW, 0xFFAAAAAA, false, this.pulseTimer);
        }
        
        // 3. Botones de Control Mecánicos Centrados de Reproducción + LED Indicators
        int centerControlsX = x + width / 2 - 52;
        // Controls start 52 pixels left of the dock centre: shuffle at +0, previous at +20, play
        // at +44, next at +70 and loop at +94, the same offsets the press handler uses.
        int controlsY = dockY + 6;
        
        // Aleatorio (Shuffle)
        boolean shufHover = mx >= centerControlsX && mx <= centerControlsX + 18 && my >= controlsY && my <= controlsY + 18;
        // Each control's press state is updated every frame, whether or not it was clicked.
        this.shuffleBtnState.update(shufHover, this.isMouseDown && shufHover, mx, my, deltaSeconds);
        if (shufHover) {
            ModernUI.drawRoundedRect(context, centerControlsX - 2, controlsY, 20.0f, 18.0f, 4.0f, 0x3300E5FF);
            this.tooltipTitle = "Modo Aleatorio";
            this.tooltipSubtitle = this.isPlaylistShuffled ? "Activado (Lista mezclada)" : "Desactivado (Orden normal)";
        }
        float shufDepY = shuffleBtnState.getDepressionY(1.5f);
        drawVectorShuffle(context, centerControlsX, (int)(controlsY + 2 + shufDepY), 14);
        // The LED reads isPlaylistShuffled, which resets with each new screen.
        ModernUI.drawLedIndicator(context, centerControlsX + 7, controlsY + 22, this.isPlaylistShuffled, 0xFF00FF88);
        
        // Anterior (Prev)
        boolean prevHover = mx >= centerControlsX + 20 && mx <= centerControlsX + 42 && my >= controlsY && my <= controlsY + 20;
        // Previous button is 22 wide.
        this.prevBtnState.update(prevHover, this.isMouseDown && prevHover, mx, my, deltaSeconds);
        if (prevHover) {
            ModernUI.drawRoundedRect(context, centerControlsX + 19, controlsY - 1, 24.0f, 22.0f, 5.0f, 0x4400E5FF);
            this.tooltipTitle = "Pista Anterior";
            this.tooltipSubtitle = "Vuelve al inicio o a la canción previa";
        }
        float prevDepY = prevBtnState.getDepressionY(2.0f);
        drawVectorPrev(context, centerControlsX + 22, (int)(controlsY + prevDepY), 18);
        
        // Play / Pause (botón central más grande)
        boolean isCurrentPlaying = SpatialAudioEngine.isAudioPlaying;
        // Play sits one pixel higher than the others and is 24 square.
        int playX = centerControlsX + 44;
        int playY = controlsY - 1;
        int playSize = 24;
        boolean playHover = mx >= playX && mx <= playX + playSize && my >= playY && my <= playY + playSize;
        
        this.playPauseBtnState.update(playHover, this.isMouseDown && playHover, mx, my, deltaSeconds);
        if (playHover) {
            this.tooltipTitle = isCurrentPlaying ? "Pausar" : "Reproducir";
            this.tooltipSubtitle = isCurrentPlaying ? "Pausa la reproducción actual" : "Inicia o reanuda la música";
        }
        
        // Resplandor neón para el botón principal
        float pulse = (float)(Math.sin(this.pulseTimer * 3.5) * 0.25 + 0.75);
        // Alpha is pulse × 100 with pulse in 0.5..1.0, so 50 to 100; the colour depends on whether
        // audio is playing.
        int glowColor = isCurrentPlaying ? (((int)(pulse * 100) << 24) | 0x00FF0055) : (((int)(pulse * 100) << 24) | 0x0000FF88);
        ModernUI.drawGlow(context, playX, playY, playSize, playSize, 12.0f, glowColor, 5);
        
        int playBg = isCurrentPlaying ? -1499549 : 0xFF00C853;
        ModernUI.drawMechanicalButton(context, playX, playY, playSize, playSize, 12.0f, this.playPauseBtnState, playBg, 0xFFFFFFFF, -16764143);
        
        float playDepY = playPauseBtnState.getDepressionY(2.0f);
        int iconY = (int)(playY + 2 + playDepY);
        // Icon shows pause while playing and play otherwise, including when paused.
        if (isCurrentPlaying) {
            drawVectorPause(context, playX + 2, iconY, 20);
        } else {
            drawVectorPlay(context, playX + 2, iconY, 20);
        }
        
        // Siguiente (Next)
        boolean nextHover = mx >= centerControlsX + 70 && mx <= centerControlsX + 92 && my >= controlsY && my <= controlsY + 20;
        this.nextBtnState.update(nextHover, this.isMouseDown && nextHover, mx, my, deltaSeconds);
        if (nextHover) {
            ModernUI.drawRoundedRect(context, centerControlsX + 69, controlsY - 1, 24.0f, 22.0f, 5.0f, 0x4400E5FF);
            this.tooltipTitle = "Siguiente Pista";
            this.tooltipSubtitle = "Avanza a la próxima canción en cola";
        }
        float nextDepY = nextBtnState.getDepressionY(2.0f);
        drawVectorNext(context, centerControlsX + 72, (int)(controlsY + nextDepY), 18);
        
        // Repetición (Loop)
        boolean loopHover = mx >= centerControlsX + 94 && mx <= centerControlsX + 112 && my >= controlsY && my <= controlsY + 18;
        this.loopBtnState.update(loopHover, this.isMouseDown && loopHover, mx, my, deltaSeconds);
        if (loopHover) {
            ModernUI.drawRoundedRect(context, centerControlsX + 92, controlsY, 20.0f, 18.0f, 4.0f, 0x3300E5FF);
            this.tooltipTitle = "Repetición Continua (Autoplay)";
            this.tooltipSubtitle = SpatialAudioEngine.isAutoplayEnabled ? "Activada (Avanza automáticamente)" : "Desactivada (Se detiene al terminar)";
        }
        float loopDepY = loopBtnState.getDepressionY(1.5f);
        drawVectorLoop(context, centerControlsX + 94, (int)(controlsY + 2 + loopDepY), 14);
        ModernUI.drawLedIndicator(context, centerControlsX + 101, controlsY + 22, SpatialAudioEngine.isAutoplayEnabled, 0xFF00E5FF);
        
        // 4. Barra Seek (línea de progreso interactiva bajo los botones)
        int seekW = Math.max(120, width - 360);
        // Seek bar is centred; its width is the dock width minus 360, at least 120. With a 403
        // width the floor gives 120.
        int seekX = x + width / 2 - seekW / 2;
        int seekY = dockY + 34; 
        
        // Position follows the engine only while playing and not dragging, so a paused track keeps
        // its last value and a drag shows the dragged value.
        if (SpatialAudioEngine.isAudioPlaying && !this.isDraggingSeek) {
            this.currentPositionMs = SpatialAudioEngine.currentTrackPlaybackMs;
        }
        
        // Zero duration gives a ratio of 0, and the clamp keeps positions past the end at a full
        // bar.
        float progressRatio = this.totalDurationMs > 0 ? (float) this.currentPositionMs / this.totalDurationMs : 0.0f;
        progressRatio = class_3532.method_15363(progressRatio, 0.0f, 1.0f);
        
        // Timestamps
        context.method_51439(this.field_22793, class_2561.method_43470(formatDuration(this.currentPositionMs)), seekX - 36, seekY - 3, 0xFF888888, false);
        
        boolean seekHover = mx >= seekX && mx <= seekX + seekW && my >= seekY - 4 && my <= seekY + 8;
        ModernUI.drawRoundedRect(context, seekX, seekY, seekW, 4.0f, 2.0f, -14341834);
        
        // Fill and thumb share the same pixel count: 60 s of a 240 s track on a 120-wide bar is 30
        // pixels.
        int fillW = (int)(progressRatio * seekW);
        if (fillW > 0) {
            ModernUI.drawRoundedGradient(context, seekX, seekY, fillW, 4.0f, 2.0f, 0xFF00E5FF, 0xFF00FF88);
        }
        
        float thumbR = (seekHover || this.isDraggingSeek) ? 6.0f : 4.0f;
        // The thumb's centre rides at the fill's end.
        float thumbX = seekX + fillW;
        ModernUI.drawGlow(context, thumbX - thumbR, seekY + 2 - thumbR, thumbR * 2, thumbR * 2, thumbR, 0x8800FF88, 3);
        ModernUI.drawRoundedRect(context, thumbX - thumbR, seekY + 2 - thumbR, thumbR * 2, thumbR * 2, thumbR, 0xFFFFFFFF);
        
        context.method_51439(this.field_22793, class_2561.method_43470(formatDuration(this.totalDurationMs)), seekX + seekW + 8, seekY - 3, 0xFF888888, false);
        
        // 5. Ecualizador espectral dinámico y control de volumen maestro a la derecha
        int rightAreaX = x + width - 130;
        
        // Ecualizador
        AudioVisualizer.getInstance().renderSpectrum(context, rightAreaX, dockY + 12, 48, 26, 0xFF00E5FF, 0xFF00FF88);
        
        // Icono de Volumen
        int volX = rightAreaX + 54;
        // Volume icon sits 54 pixels into the right area, and the bar starts 18 pixels after it.
        int volY = dockY + 20;
        drawVectorVolume(context, volX, volY, 14);
        
        // Bar x and width 40 are repeated in the press and drag handlers.
        int volBarX = volX + 18;
        int volBarW = 40;
        int volBarY = volY + 2;
        
        // Hover band runs from 4 above to 8 below the bar.
        boolean volHover = mx >= volBarX && mx <= volBarX + volBarW && my >= volBarY - 4 && my <= volBarY + 8;
        // Hover tooltip is skipped during a drag, because the floating label below shows the value
        // then.
        if (volHover && !this.isDraggingVolume) {
            this.tooltipTitle = "Volumen: " + Math.round(this.currentVolume * 100.0f) + "%";
            this.tooltipSubtitle = "Arrastra para ajustar el volumen";
        }
        
        ModernUI.drawRoundedRect(context, volBarX, volBarY, volBarW, 4.0f, 2.0f, -14341834);
        
        // Fill is volume times 40: 0.8 gives 32 pixels.
        int volFill = (int)(this.currentVolume * volBarW);
        if (volFill > 0) {
            ModernUI.drawRoundedRect(context, volBarX, volBarY, volFill, 4.0f, 2.0f, 0xFF00E5FF);
        }
        
        float vThumbR = (volHover || this.isDraggingVolume) ? 5.0f : 3.5f;
        float vThumbX = volBarX + volFill;
        ModernUI.drawGlow(context, vThumbX - vThumbR, volBarY + 2 - vThumbR, vThumbR * 2, vThumbR * 2, vThumbR, 0x6600E5FF, 2);
        ModernUI.drawRoundedRect(context, vThumbX - vThumbR, volBarY + 2 - vThumbR, vThumbR * 2, vThumbR * 2, vThumbR, 0xFFFFFFFF);
        
        // Etiqueta dinámica de volumen arrastrando
        if (this.isDraggingVolume) {
            // Label above the thumb shows the rounded percent only while dragging.
            String volText = Math.round(this.currentVolume * 100.0f) + "%";
            ModernUI.drawGlow(context, vThumbX - 12.0f, volBarY - 18, 24.0f, 13.0f, 4.0f, 0x4400E5FF, 2);
            ModernUI.drawRoundedRect(context, vThumbX - 12.0f, volBarY - 18, 24.0f, 13.0f, 3.0f, -233893350);
            ModernUI.drawRoundedOutline(context, vThumbX - 12.0f, volBarY - 18, 24.0f, 13.0f, 3.0f, 1.0f, 0xFF00E5FF);
            context.method_51439(this.field_22793, class_2561.method_43470(volText), (int)(vThumbX - 8.0f), volBarY - 16, 0xFF00E5FF, false);
        }
    }

    /**
     * Draws the style picker centred on the screen: a dimmed backdrop, title, close button, a
     * scrollable list on the left and a live preview on the right of whichever style is hovered,
     * or the applied one. It also resets and finds hoveredModalIndex, which the preview uses in
     * the same call.
     */
    private void renderStyleModal(class_332 context, int mx, int my, float delta) {
        // Fondo oscurecido detrás del selector
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
        // Picker is at most 500 × 300 and keeps 20-pixel margins on smaller screens; method_25402
        // recomputes the same box.
        int mW = Math.min(500, this.field_22789 - 40);
        int mH = Math.min(300, this.field_22790 - 40);
        int mX = (this.field_22789 - mW) / 2;
        int mY = (this.field_22790 - mH) / 2;
        
        ModernUI.drawGlow(context, mX, mY, mW, mH, 12.0f, 0x4400E5FF, 6);
        ModernUI.drawRoundedGradient(context, mX, mY, mW, mH, 12.0f, -133032414, -66450155);
        ModernUI.drawRoundedOutline(context, mX, mY, mW, mH, 12.0f, 1.5f, 0xFF00E5FF);
        
        String title = this.styleModalType == 0 ? "🎨 Seleccionar Estilo de Subtítulos (14 Diseños)" : "🖥️ Seleccionar Estilo de Interfaz HUD (11 Diseños)";
        context.method_51439(this.field_22793, class_2561.method_43470(title), mX + 16, mY + 14, 0xFF00E5FF, true);
        
        // Botón de cierre
        int closeX = mX + mW - 26;
        // Close button is 16 square, 26 pixels in from the right edge and 11 down; the press
        // handler uses the same box.
        int closeY = mY + 11;
        boolean closeHover = mx >= closeX && mx <= closeX + 16 && my >= closeY && my <= closeY + 16;
        ModernUI.drawRoundedRect(context, closeX, closeY, 16.0f, 16.0f, 4.0f, closeHover ? -3394765 : 0x44FFFFFF);
        context.method_51439(this.field_22793, class_2561.method_43470("✕"), closeX + 5, closeY + 4, 0xFFFFFFFF, false);
        
        // A one-pixel divider under the title.
        ModernUI.drawRoundedRect(context, mX + 16, mY + 34, mW - 32, 1.0f, 0.5f, 0x33FFFFFF);
        
        // List column is 210 wide starting at mY + 42, and the preview takes the rest; both keep
        // 72 pixels of the height for the title and footer.
        int colLeftW = 210;
        int colListY = mY + 42;
        int colListH = mH - 72;
        int pX = mX + colLeftW + 24;
        int pY = mY + 42;
        int pW = mW - colLeftW - 40;
        int pH = mH - 72;
        
        String[] names = this.styleModalType == 0 ? SUBTITLE_STYLE_NAMES : HUD_STYLE_NAMES;
        int totalItems = names.length;
        int itemH = 26;
        // Overflow in pixels. With a 200-tall picker the list is 128 high, so 14 rows of 26 give
        // 364 − 128 = 236.
        int maxScroll = Math.max(0, totalItems * itemH - colListH);
        // Clamped on each draw, which also trims the wheel handler's own limit to the real
        // overflow.
        this.styleModalScroll = Math.max(0, Math.min(maxScroll, this.styleModalScroll));
        // Reset before the loop so a pointer that leaves the list falls back to the applied style.
        this.hoveredModalIndex = -1;
        
        // Lista de estilos con recorte
        context.method_44379(mX + 14, colListY, mX + 16 + colLeftW, colListY + colListH);
        // Every row is placed, and rows fully outside the list are skipped; the clip region trims
        // partial ones.
        for (int i = 0; i < totalItems; i++) {
            int itemY = colListY + i * itemH - this.styleModalScroll;
            // A row is skipped only when it lies wholly above or below the visible band.
            if (itemY + itemH < colListY || itemY > colListY + colListH) continue;
            
            // Marks the row matching the style in use, from the subtitle or HUD index as the type
            // says.
            boolean isCurrent = this.styleModalType == 0 ? JukeboxHudOverlay.subtitleStyle == i : JukeboxHudOverlay.hudStyle == i;
            boolean isHov = mx >= mX + 16 && mx <= mX + 16 + colLeftW && my >= itemY && my <= itemY + itemH - 2;
            if (isHov) {
                this.hoveredModalIndex = i;
            }
            
            int bgCol = isCurrent ? -586009024 : (isHov ? -1440996816 : 1712198170);
            int borderCol = isCurrent ? 0xFF00E5FF : (isHov ? 0x8800E5FF : 0x22FFFFFF);
            ModernUI.drawRoundedRect(context, mX + 16, itemY, colLeftW, itemH - 2, 5.0f, bgCol);
            ModernUI.drawRoundedOutline(context, mX + 16, itemY, colLeftW, itemH - 2, 5.0f, 1.0f, borderCol);
            
            String prefix = isCurrent ? "✔ " : (isHov ? "▸ " : "  ");
            int textCol = isCurrent ? 0xFF00FF88 : (isHov ? 0xFFFFFFFF : 0xFFAAAAAA);
            context.method_51439(this.field_22793, class_2561.method_43470(prefix + names[i]), mX + 22, itemY + 6, textCol, false);
        }
        context.method_44380();
        
        // Scrollbar de la lista
        if (maxScroll > 0) {
            // Scrollbar hugs the list's right edge, drawn only when the list overflows.
            int scrollbarX = mX + 16 + colLeftW - 3;
            ModernUI.drawRoundedRect(context, scrollbarX, colListY, 3.0f, colListH, 1.5f, 0x22FFFFFF);
            float scrollRatio = (float) this.styleModalScroll / maxScroll;
            // Thumb height is the visible share, at least 16: 128 / 364 × 128 gives 45.
            int thumbH = Math.max(16, (int)((float) colListH / (totalItems * itemH) * colListH));
            int thumbY = colListY + (int)(scrollRatio * (colListH - thumbH));
            ModernUI.drawRoundedRect(context, scrollbarX, thumbY, 3.0f, thumbH, 1.5f, 0xFF00E5FF);
        }
        
        // Panel de previsualización
        ModernUI.drawRoundedRect(context, pX, pY, pW, pH, 8.0f, -16052714);
        ModernUI.drawRoundedOutline(context, pX, pY, pW, pH, 8.0f, 1.0f, 0x4400E5FF);
        context.method_51439(this.field_22793, class_2561.method_43470("✦ Previsualización en Vivo"), pX + 10, pY + 8, 0xFF00E5FF, false);
        
        // Hover wins over the applied style, and the index is clamped again before use.
        int previewIndex = this.hoveredModalIndex >= 0 ? this.hoveredModalIndex : (this.styleModalType == 0 ? JukeboxHudOverlay.subtitleStyle : JukeboxHudOverlay.hudStyle);
        previewIndex = Math.max(0, Math.min(names.length - 1, previewIndex));
        String previewName = names[previewIndex];
        context.method_51439(this.field_22793, class_2561.method_43470("Estilo: §e" + previewName), pX + 10, pY + 20, 0xFFAAAAAA, false);
        
        // Subtitle previews get a pulsing bass value in 0.2..1.0 and the current animation flag;
        // HUD previews get a fixed 190-pixel-wide slot centred in the panel.
        if (this.styleModalType == 0) {
            int centerSubX = pX + pW / 2;
            int centerSubY = pY + pH / 2 + 10;
            float bass = (float)(Math.sin(this.pulseTimer * 4.5) * 0.4 + 0.6);
            JukeboxHudOverlay.renderSubtitleStyle(context, this.field_22787, centerSubX, centerSubY, previewIndex, "♪ Letras dinámicas en tiempo real ♪", bass, JukeboxHudOverlay.subtitleAnimationsEnabled);
        } else {
            int hudX = pX + (pW - 190) / 2;
            int hudY = pY + 36;
            JukeboxHudOverlay.renderHudPreview(context, this.field_22787, hudX, hudY, previewIndex);
        }
        
        context.method_51439(this.field_22793, class_2561.method_43470("§7Haz clic para seleccionar el estilo. Presiona §bESC§7 o §c✖§7 para salir."), mX + 16, mY + mH - 20, 0xFF888888, false);
    }

    // --- Dibujantes Vectoriales Minimalistas ---
    private void drawVectorYouTubeLogo(class_332 context, int x, int y, int size) {
        // Red square with a stepped triangle built from six one-pixel columns that narrow by one
        // pixel every two columns.
        context.method_25294(x, y, x + size, y + size - 2, 0xFFFF0000);
        int half = size / 2;
        int triX = x + half - 2;
        int triY = y + half - 4;
        // Each column spans from triY + i/2 to triY + 6 − i/2, so the triangle narrows toward its
        // point.
        for (int i = 0; i < 6; i++) {
            context.method_25294(triX + i, triY + i / 2, triX + i + 1, triY + 6 - i / 2, 0xFFFFFFFF);
        }
    }
    
    /**
     * A hollow square of four one-pixel bars plus a 4 × 4 block at its lower right; size is not
     * used.
     */
    private void drawVectorSearchIcon(class_332 context, int x, int y, int size) {
        context.method_25294(x + 2, y + 2, x + 8, y + 3, 0xFFFFFFFF);
        context.method_25294(x + 2, y + 7, x + 8, y + 8, 0xFFFFFFFF);
        context.method_25294(x + 2, y + 3, x + 3, y + 7, 0xFFFFFFFF);
        context.method_25294(x + 7, y + 3, x + 8, y + 7, 0xFFFFFFFF);
        context.method_25294(x + 7, y + 7, x + 11, y + 11, 0xFFFFFFFF);
    }
    
    /**
     * Ten columns narrowing every two steps form the triangle; height comes from size − 8.
     */
    private void drawVectorPlay(class_332 context, int x, int y, int size) {
        for (int i = 0; i < 10; i++) {
            context.method_25294(x + 4 + i, y + 4 + i / 2, x + 5 + i, y + size - 4 - i / 2, 0xFFFFFFFF);
        }
    }
    
    /**
     * Two 4-pixel bars 4 pixels apart, as tall as size − 8.
     */
    private void drawVectorPause(class_332 context, int x, int y, int size) {
        context.method_25294(x + 4, y + 4, x + 8, y + size - 4, 0xFFFFFFFF);
        context.method_25294(x + 12, y + 4, x + 16, y + size - 4, 0xFFFFFFFF);
    }
    
    /**
     * A 3-pixel bar on the left and an eight-column triangle pointing left.
     */
    private void drawVectorPrev(class_332 context, int x, int y, int size) {
        context.method_25294(x + 3, y + 4, x + 6, y + size - 4, 0xFFFFFFFF);
        for (int i = 0; i < 8; i++) {
            context.method_25294(x + 14 - i, y + 4 + i / 2, x + 15 - i, y + size - 4 - i / 2, 0xFFFFFFFF);
        }
    }
    
    /**
     * Mirror of the previous icon: a right-pointing triangle then a bar on the right.
     */
    private void drawVectorNext(class_332 context, int x, int y, int size) {
        for (int i = 0; i < 8; i++) {
            context.method_25294(x + 4 + i, y + 4 + i / 2, x + 5 + i, y + size - 4 - i / 2, 0xFFFFFFFF);
        }
        context.method_25294(x + 12, y + 4, x + 15, y + size - 4, 0xFFFFFFFF);
    }

    /**
     * Four small blocks in the corners of a 9-pixel square; size is not used.
     */
    private void drawVectorShuffle(class_332 context, int x, int y, int size) {
        context.method_25294(x + 2, y + 3, x + 5, y + 5, 0xFFCCCCCC);
        context.method_25294(x + 8, y + 8, x + 11, y + 10, 0xFFCCCCCC);
        context.method_25294(x + 2, y + 8, x + 5, y + 10, 0xFFCCCCCC);
        context.method_25294(x + 8, y + 3, x + 11, y + 5, 0xFFCCCCCC);
    }
    
    /**
     * Four bars forming a hollow square; size is not used.
     */
    private void drawVectorLoop(class_332 context, int x, int y, int size) {
        context.method_25294(x + 3, y + 3, x + 11, y + 5, 0xFFCCCCCC); // top
        context.method_25294(x + 3, y + 9, x + 11, y + 11, 0xFFCCCCCC); // bottom
        context.method_25294(x + 2, y + 4, x + 4, y + 10, 0xFFCCCCCC); // left
        context.method_25294(x + 10, y + 4, x + 12, y + 10, 0xFFCCCCCC); // right
    }

    /**
     * A 3-pixel block and a four-column flare widening by one pixel each side per column, plus one
     * wave bar.
     */
    private void drawVectorVolume(class_332 context, int x, int y, int size) {
        context.method_25294(x + 2, y + 4, x + 5, y + 10, 0xFFFFFFFF);
        for (int i = 0; i < 4; i++) {
            context.method_25294(x + 5 + i, y + 4 - i, x + 6 + i, y + 10 + i, 0xFFFFFFFF);
        }
        // Barra de onda sonora
        context.method_25294(x + 11, y + 3, x + 13, y + 11, -10177034);
    }
    
    /**
     * Four stacked blocks forming a heart outline; size is not used.
     */
    private void drawVectorHeart(class_332 context, int x, int y, int size) {
        context.method_25294(x + 1, y + 2, x + 5, y + 5, -49023);
        context.method_25294(x + 6, y + 2, x + 10, y + 5, -49023);
        context.method_25294(x + 2, y + 5, x + 9, y + 8, -49023);
        context.method_25294(x + 4, y + 8, x + 7, y + 10, -49023);
    }

    /**
     * Mouse press. Order matters: the style picker takes every press while open; then the text
     * fields, header button and tabs; then the open tab's own controls; then the dock; and what is
     * left goes to the superclass. Each branch returns true as soon as a region matches, so a
     * press acts on one control only.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The held flag is set before any branch returns, so the press shows on the next draw even
        // when a branch consumes the click.
        if (button == 0) {
            this.isMouseDown = true;
        }
        
        // While the picker is open nothing behind it receives the press: every path in this block
        // returns true.
        if (this.isStyleModalOpen) {
            int mW = Math.min(500, this.field_22789 - 40);
            int mH = Math.min(300, this.field_22790 - 40);
            int mX = (this.field_22789 - mW) / 2;
            int mY = (this.field_22790 - mH) / 2;
            
            int closeX = mX + mW - 26;
            int closeY = mY + 11;
            // The close box matches renderStyleModal's 16-pixel button.
            if (mouseX >= closeX && mouseX <= closeX + 16 && mouseY >= closeY && mouseY <= closeY + 16) {
                this.isStyleModalOpen = false;
                return true;
            }
            
            int colLeftW = 210;
            int colListY = mY + 42;
            int colListH = mH - 72;
            
            String[] names = this.styleModalType == 0 ? SUBTITLE_STYLE_NAMES : HUD_STYLE_NAMES;
            // Inside the list column, the row index is the y offset plus scroll divided by 26.
            // With the list at y 62 and a scroll of 52, a press at y 100 gives (100 − 62 + 52) /
            // 26 = 3.
            if (mouseX >= mX + 16 && mouseX <= mX + 16 + colLeftW && mouseY >= colListY && mouseY <= colListY + colListH) {
                int clickedIdx = (int) ((mouseY - colListY + this.styleModalScroll) / 26.0);
                if (clickedIdx >= 0 && clickedIdx < names.length) {
                    if (this.styleModalType == 0) {
                        JukeboxHudOverlay.subtitleStyle = clickedIdx;
                        // The style is applied locally for everyone, and only an OP also sends it
                        // to the server as an admin setting.
                        if (isPlayerOp()) {
                            ClientPlayNetworking.send(new PacketAdminConfig(PacketAdminConfig.CONFIG_SET_SUBTITLE_STYLE, false, clickedIdx, ""));
                        }
                    } else {
                        JukeboxHudOverlay.hudStyle = clickedIdx;
                        if (isPlayerOp()) {
                            ClientPlayNetworking.send(new PacketAdminConfig(PacketAdminConfig.CONFIG_SET_HUD_STYLE, false, clickedIdx, ""));
                        }
                    }
                    return true;
                }
            }
            // A press outside the picker box closes it; a press inside that hits no control leaves
            // it open.
            if (mouseX < mX || mouseX > mX + mW || mouseY < mY || mouseY > mY + mH) {
                this.isStyleModalOpen = false;
            }
            return true;
        }
        
        // Layout values are recomputed here from the screen size, the same way render does.
        int marginX = Math.max(6, (int)(this.field_22789 * 0.03));
        int marginY = Math.max(6, (int)(this.field_22790 * 0.03));
        int panelWidth = this.field_22789 - marginX * 2;
        int panelHeight = this.field_22790 - marginY * 2;
        
        // Focus states de los campos de texto
        if (this.searchInput.method_25402(mouseX, mouseY, button)) {
            // The search field is tried on every tab, the playlist field only on tab 1, and the
            // other field loses focus so keys reach just one.
            this.searchInput.method_25365(true);
            this.playlistInput.method_25365(false);
            return true;
        }
        // The playlist field only accepts presses on tab 1, where it is drawn.
        if (this.currentTab == 1 && this.playlistInput.method_25402(mouseX, mouseY, button)) {
            this.playlistInput.method_25365(true);
            this.searchInput.method_25365(false);
            return true;
        }
        
        // Pestañas y botones principales
        int logoY = marginY + 10;
        // Header row band from logoY to logoY + 20 covers the search button and the tabs.
        if (mouseY >= logoY && mouseY <= logoY + 20) {
            // Boton buscar
            int searchBtnX = this.searchInput.method_46426() + this.searchInput.method_25368() + 6;
            // The search button runs the field's current text through performSearch; blank text is
            // ignored there.
            if (mouseX >= searchBtnX && mouseX <= searchBtnX + 22) {
                this.searchBtnState.triggerClick(mouseX, mouseY);
                performSearch(this.searchInput.method_1882());
                return true;
            }
            
            // The same five-or-four tab layout as renderHeader, so hit boxes line up with the
            // drawn tabs.
            boolean hasOp = isPlayerOp();
            // Pestañas
            int tabBtnW = 38;
            int tabStep = 41;
            int tabTotalWidth = hasOp ? 206 : 164;
            int tabX = marginX + panelWidth - tabTotalWidth;
            
            int count = hasOp ? 5 : 4;
            // Only 38 of each 41 pixels are active; the 3-pixel gaps fall through to the code
            // below.
            for (int i = 0; i < count; i++) {
                int tx = tabX + i * tabStep;
                if (mouseX >= tx && mouseX <= tx + tabBtnW) {
                    // Tab choice is written to both the instance and the static, so reopening
                    // returns here.
                    this.currentTab = i;
                    persistentTab = i;
                    this.tabBtnStates[i].triggerClick(mouseX, mouseY);
                    
                    // Iniciar transicion fluida del pill highlighter
                    if (this.tabManager != null) {
                        this.tabManager.switchTab(i, tx, tabBtnW);
                    }
                    
                    // Control del foco de TextField
                    if (i == 1) {
                        // Tab 1 focuses the playlist field and any other tab the search field,
                        // matching what init does for the restored tab.
                        this.playlistInput.method_25365(true);
                        this.searchInput.method_25365(false);
                    } else {
                        this.searchInput.method_25365(true);
                        this.playlistInput.method_25365(false);
                    }
                    return true;
                }
            }
        }
        
        // Interacción con resultados de las tarjetas de búsqueda
        if (this.currentTab == 0) {
            // The card grid is rebuilt with the draw code's numbers; cardsStartY = marginY + 50 is
            // gridY + 14.
            int gridX = marginX + 10;
            int cardsStartY = marginY + 50;
            int cols = panelWidth > 360 ? 3 : 2;
            int cardWidth = (panelWidth - 20 - (cols - 1) * 8) / cols;
            // Same formula as the draw code's min(65, (availableH − 8) / 2), written out with the
            // screen height.
            int cardHeight = Math.min(65, (this.field_22790 - marginY * 2 - 94 - 8) / 2);
            
            // Only the first six results are clickable, the same six that are drawn.
            for (int i = 0; i < Math.min(6, this.searchResults.size()); i++) {
                int col = i % cols;
                int row = i / cols;
                int cx = gridX + col * (cardWidth + 8);
                int cy = cardsStartY + row * (cardHeight + 6);
                
                if (mouseX >= cx && mouseX <= cx + cardWidth && mouseY >= cy && mouseY <= cy + cardHeight) {
                    // The slot's state is triggered by grid position, matching the state the card
                    // was drawn with.
                    this.cardStates[i].triggerClick(mouseX, mouseY);
                    selectAndPlayTrack(this.searchResults.get(i));
                    return true;
                }
            }
        }
        
        // Interacción en la pestaña de lista
        if (this.currentTab == 1) {
            // Boton de cargar lista
            int btnPlX = this.playlistInput.method_46426() + this.playlistInput.method_25368() + 6;
            // The load button box matches the draw code: 110 × 20 right of the field.
            int btnPlY = this.playlistInput.method_46427();
            if (mouseX >= btnPlX && mouseX <= btnPlX + 110 && mouseY >= btnPlY && mouseY <= btnPlY + 20) {
                this.loadPlaylistBtnState.triggerClick(mouseX, mouseY);
                loadPlaylist(this.playlistInput.method_1882());
                return true;
            }
            
            // Pistas en la lista
            int statusY = btnPlY + 26;
            // The list starts 14 below the status line, which is 26 below the button; the same as
            // renderPlaylistTab.
            int listY = statusY + 14;
            int listH = panelHeight - (listY - marginY) - 56;
            int itemH = 20;
            int maxItems = Math.max(1, listH / itemH);
            
            // Rows are found through the current scroll offset, so the clicked row maps to its
            // index in the whole list.
            for (int i = 0; i < maxItems && playlistScrollOffset + i < this.playlistTracks.size(); i++) {
                int actualIndex = playlistScrollOffset + i;
                int rowY = listY + 4 + i * itemH;
                if (mouseX >= marginX + 18 && mouseX <= marginX + panelWidth - 28 && mouseY >= rowY && mouseY <= rowY + itemH) {
                    // The index is stored before playing so autoplay continues from the clicked
                    // row; a shuffle keeps both lists in the same order, so the index stays valid.
                    currentPlaylistIndex = actualIndex;
                    selectAndPlayTrack(this.playlistTracks.get(actualIndex));
                    return true;
                }
            }
        }
        
        // Interacción en la pestaña de Ajustes (Tab 3)
        if (this.currentTab == 3) {
            // The block branch mirrors the block layout of renderSpatialAudioSettingsTab, and the
            // personal branch mirrors the personal one.
            if (!this.isPersonalGui && this.targetBlockPos != null) {
                // Same editing test as the draw code; a protected radio ignores presses on its
                // controls here, as its controls are not drawn.
                boolean canEditBlock = isPlayerOp() || blockPublicAccess ||
                                  (this.field_22787 != null && this.field_22787.method_1542()) ||
                                  JukeboxHudOverlay.currentEmitterOwner.isEmpty() ||
                                  (this.field_22787 != null && this.field_22787.field_1724 != null && this.field_22787.field_1724.method_5477().getString().equalsIgnoreCase(JukeboxHudOverlay.currentEmitterOwner));
                if (canEditBlock) {
                    // Slider y: the section top, then 15 for the owner line, 16 for the range
                    // label and 11 more, as in the draw code.
                    int settingsY = marginY + 36 + 15 + 16;
                    int sliderW = Math.min(360, panelWidth - 40);
                    settingsY += 11;
                    // A press starts a drag and moves the range at once; the packet waits for the
                    // release.
                    if (mouseX >= marginX + 18 && mouseX <= marginX + 18 + sliderW && mouseY >= settingsY - 3 && mouseY <= settingsY + 11) {
                        this.isDraggingEmitterRange = true;
                        updateEmitterRangeFromMouse(mouseX, marginX + 18, sliderW);
                        return true;
                    }
                    // Preset row starts 12 below the slider, with the same 67-pixel buttons at a
                    // 360 width.
                    settingsY += 12;
                    int[] presets = {4, 8, 16, 24, 32};
                    int rBtnW = (sliderW - (presets.length - 1) * 6) / presets.length;
                    for (int i = 0; i < presets.length; i++) {
                        int rx = marginX + 18 + i * (rBtnW + 6);
                        if (mouseX >= rx && mouseX <= rx + rBtnW && mouseY >= settingsY && mouseY <= settingsY + 15) {
                            // A preset sets the range and sends the full block config right away.
                            JukeboxHudOverlay.currentEmitterRange = presets[i];
                            sendBlockConfigUpdate();
                            return true;
                        }
                    }
                    // Style buttons sit 19 below the presets and toggles 22 below those, as drawn.
                    settingsY += 19;
                    int modalBtnW = (sliderW - 8) / 2;
                    if (mouseX >= marginX + 18 && mouseX <= marginX + 18 + modalBtnW && mouseY >= settingsY && mouseY <= settingsY + 18) {
                        this.openStyleModal(0);
                        return true;
                    }
                    int hudStyleX = marginX + 18 + modalBtnW + 8;
                    if (mouseX >= hudStyleX && mouseX <= hudStyleX + modalBtnW && mouseY >= settingsY && mouseY <= settingsY + 18) {
                        this.openStyleModal(1);
                        return true;
                    }
                    // Toggle rows start here, 19 high with 3-pixel gaps, in two columns.
                    settingsY += 22;
                    int colW = (sliderW - 8) / 2;
                    int rowH = 19;
                    int col1X = marginX + 18;
                    int curY1 = settingsY;
                    // The emitter HUD, emitter subtitles, particles and block autoplay each flip
                    // their flag and send the full block config.
                    if (mouseX >= col1X && mouseX <= col1X + colW && mouseY >= curY1 && mouseY <= curY1 + rowH) {
                        JukeboxHudOverlay.emitterShowHud = !JukeboxHudOverlay.emitterShowHud;
                        sendBlockConfigUpdate();
                        return true;
                    }
                    curY1 += rowH + 3;
                    if (mouseX >= col1X && mouseX <= col1X + colW && mouseY >= curY1 && mouseY <= curY1 + rowH) {
                        JukeboxHudOverlay.emitterShowSubtitles = !JukeboxHudOverlay.emitterShowSubtitles;
                        sendBlockConfigUpdate();
                        return true;
                    }
                    curY1 += rowH + 3;
                    if (mouseX >= col1X && mouseX <= col1X + colW && mouseY >= curY1 && mouseY <= curY1 + rowH) {
                        blockParticles = !blockParticles;
                        sendBlockConfigUpdate();
                        return true;
                    }
                    curY1 += rowH + 3;
                    if (mouseX >= col1X && mouseX <= col1X + colW && mouseY >= curY1 && mouseY <= curY1 + rowH) {
                        blockAutoplay = !blockAutoplay;
                        sendBlockConfigUpdate();
                        return true;
                    }
                    // Column 2 starts 8 pixels after column 1.
                    int col2X = col1X + colW + 8;
                    int curY2 = settingsY;
                    // The animation and performance toggles only change local flags and send
                    // nothing; public access sends the block config.
                    if (mouseX >= col2X && mouseX <= col2X + colW && mouseY >= curY2 && mouseY <= curY2 + rowH) {
                        JukeboxHudOverlay.subtitleAnimationsEnabled = !JukeboxHudOverlay.subtitleAnimationsEnabled;
                        return true;
                    }
                    curY2 += rowH + 3;
                    if (mouseX >= col2X && mouseX <= col2X + colW && mouseY >= curY2 && mouseY <= curY2 + rowH) {
                        JukeboxHudOverlay.songChangeAnimationEnabled = !JukeboxHudOverlay.songChangeAnimationEnabled;
                        return true;
                    }
                    curY2 += rowH + 3;
                    if (mouseX >= col2X && mouseX <= col2X + colW && mouseY >= curY2 && mouseY <= curY2 + rowH) {
                        JukeboxHudOverlay.performanceMode = !JukeboxHudOverlay.performanceMode;
                        return true;
                    }
                    curY2 += rowH + 3;
                    if (mouseX >= col2X && mouseX <= col2X + colW && mouseY >= curY2 && mouseY <= curY2 + rowH) {
                        blockPublicAccess = !blockPublicAccess;
                        sendBlockConfigUpdate();
                        return true;
                    }
                }
            } else {
                // Personal layout starts at 38 + 18, the same offset its draw code uses.
                int settingsY = marginY + 38 + 18;
                int modeBtnW = Math.min(360, panelWidth - 40);
                int modeBtnH = 20;
                // The mode button flips the engine's direct stream flag with no packet.
                if (mouseX >= marginX + 18 && mouseX <= marginX + 18 + modeBtnW && mouseY >= settingsY && mouseY <= settingsY + modeBtnH) {
                    SpatialAudioEngine.useDirectStream = !SpatialAudioEngine.useDirectStream;
                    return true;
                }
                settingsY += 24;
                int modalBtnW = (modeBtnW - 8) / 2;
                if (mouseX >= marginX + 18 && mouseX <= marginX + 18 + modalBtnW && mouseY >= settingsY && mouseY <= settingsY + 18) {
                    this.openStyleModal(0);
                    return true;
                }
                int hudStyleX = marginX + 18 + modalBtnW + 8;
                if (mouseX >= hudStyleX && mouseX <= hudStyleX + modalBtnW && mouseY >= settingsY && mouseY <= settingsY + 18) {
                    this.openStyleModal(1);
                    return true;
                }
                settingsY += 24;
                int colW = (modeBtnW - 8) / 2;
                int rowH = 19;
                int col1X = marginX + 18;
                int curY1 = settingsY;
                // Personal toggles flip the viewer's own flags and send nothing.
                if (mouseX >= col1X && mouseX <= col1X + colW && mouseY >= curY1 && mouseY <= curY1 + rowH) {
                    JukeboxHudOverlay.showInGameSubtitles = !JukeboxHudOverlay.showInGameSubtitles;
                    return true;
                }
                curY1 += rowH + 3;
                if (mouseX >= col1X && mouseX <= col1X + colW && mouseY >= curY1 && mouseY <= curY1 + rowH) {
                    JukeboxHudOverlay.visible = !JukeboxHudOverlay.visible;
                    return true;
                }
                curY1 += rowH + 3;
                if (mouseX >= col1X && mouseX <= col1X + colW && mouseY >= curY1 && mouseY <= curY1 + rowH) {
                    SpatialAudioEngine.isAutoplayEnabled = !SpatialAudioEngine.isAutoplayEnabled;
                    return true;
                }
                int col2X = col1X + colW + 8;
                int curY2 = settingsY;
                if (mouseX >= col2X && mouseX <= col2X + colW && mouseY >= curY2 && mouseY <= curY2 + rowH) {
                    JukeboxHudOverlay.subtitleAnimationsEnabled = !JukeboxHudOverlay.subtitleAnimationsEnabled;
                    return true;
                }
                curY2 += rowH + 3;
                if (mouseX >= col2X && mouseX <= col2X + colW && mouseY >= curY2 && mouseY <= curY2 + rowH) {
                    JukeboxHudOverlay.songChangeAnimationEnabled = !JukeboxHudOverlay.songChangeAnimationEnabled;
                    return true;
                }
                curY2 += rowH + 3;
                if (mouseX >= col2X && mouseX <= col2X + colW && mouseY >= curY2 && mouseY <= curY2 + rowH) {
                    JukeboxHudOverlay.performanceMode = !JukeboxHudOverlay.performanceMode;
                    return true;
                }
            }
        }
        
        // CLIC PANEL OP (TAB 4)
        if (this.currentTab == 4 && isPlayerOp()) {
            int adminY = marginY + 36 + 16 + 16; // 36 is section startY, 16 is label, 16 is now playing song name
            int mainBtnW = Math.min(360, panelWidth - 40);
            
            // Broadcast all clients
            int mainBtnH = 22;
            // The broadcast button box is the 22-tall main row at the top of the tab.
            if (mouseX >= marginX + 18 && mouseX <= marginX + 18 + mainBtnW && mouseY >= adminY && mouseY <= adminY + mainBtnH) {
                this.adminBroadcastBtnState.triggerClick(mouseX, mouseY);
                // Sends only when there is a stream query or a real title; otherwise the press
                // just animates the button.
                if (!this.currentStreamQuery.isEmpty() || !this.currentTitle.equals("Selecciona una canción")) {
                    // The stored query wins over the title, and the selected card's query wins
                    // over both when it has one.
                    String query = !this.currentStreamQuery.isEmpty() ? this.currentStreamQuery : this.currentTitle;
                    // Prefer the selected card's stream query when it has one
                    if (this.selectedTrackCard != null && this.selectedTrackCard.streamQuery != null && !this.selectedTrackCard.streamQuery.isEmpty()) {
                        query = this.selectedTrackCard.streamQuery;
                    }
                    class_310 client = class_310.method_1551();
                    String adminName = client.field_1724 != null ? client.field_1724.method_5477().getString() : "Admin";
                    // Playlist broadcasting turns on only when the chosen card is one of this
                    // list's cards, compared by identity; from then on, selections and autoplay by
                    // this OP go out as broadcasts.
                    isBroadcastingPlaylistGlobally = this.playlistTracks.contains(this.selectedTrackCard);
                    ClientPlayNetworking.send(
                        new PacketAdminBroadcast(query, this.currentTitle, this.currentArtist, this.currentArtworkUrl, this.totalDurationMs, SpatialAudioEngine.useDirectStream, adminName, System.currentTimeMillis())
                    );
                }
                return true;
            }
            
            // Rows below follow the draw code's steps: 26 after the main button, then 24 for each
            // following row.
            adminY += 26;
            int halfBtnW = (mainBtnW - 8) / 2;
            
            // Toggle lock GUI
            if (mouseX >= marginX + 18 && mouseX <= marginX + 18 + halfBtnW && mouseY >= adminY && mouseY <= adminY + 20) {
                // Lock, forced subtitles, HUD details and forced HUD each flip the local flag and
                // send the new value as a PacketAdminConfig.
                boolean newLock = !JukeboxHudOverlay.isGuiLockedForNonOps;
                JukeboxHudOverlay.isGuiLockedForNonOps = newLock;
                ClientPlayNetworking.send(new PacketAdminConfig(PacketAdminConfig.CONFIG_LOCK_NON_OP_GUI, newLock, 0, ""));
                return true;
            }
            // Toggle show subtitles
            int subToggleX = marginX + 18 + halfBtnW + 8;
            if (mouseX >= subToggleX && mouseX <= subToggleX + halfBtnW && mouseY >= adminY && mouseY <= adminY + 20) {
                boolean newSubs = !JukeboxHudOverlay.showInGameSubtitles;
                JukeboxHudOverlay.showInGameSubtitles = newSubs;
                ClientPlayNetworking.send(new PacketAdminConfig(PacketAdminConfig.CONFIG_FORCE_SUBS, newSubs, 0, ""));
                return true;
            }
            
            // The next two rows open the picker for subtitles and then HUD.
            adminY += 24;
            // Subtitle style selector modal click
            if (mouseX >= marginX + 18 && mouseX <= marginX + 18 + mainBtnW && mouseY >= adminY && mouseY <= adminY + 20) {
                openStyleModal(0);
                return true;
            }
            
            adminY += 24;
            // HUD style selector modal click
            if (mouseX >= marginX + 18 && mouseX <= marginX + 18 + mainBtnW && mouseY >= adminY && mouseY <= adminY + 20) {
                openStyleModal(1);
                return true;
            }
            
            // The three quick toggles only change local flags.
            adminY += 24;
            // OP Controles rápidos Animaciones, Toast y Rendimiento modo
            int opColW = (mainBtnW - 12) / 3;
            // 1. Subtitulos Animado
            if (mouseX >= marginX + 18 && mouseX <= marginX + 18 + opColW && mouseY >= adminY && mouseY <= adminY + 20) {
                JukeboxHudOverlay.subtitleAnimationsEnabled = !JukeboxHudOverlay.subtitleAnimationsEnabled;
                return true;
            }
            // 2. Notificacion Toast
            int opToastX = marginX + 18 + opColW + 6;
            if (mouseX >= opToastX && mouseX <= opToastX + opColW && mouseY >= adminY && mouseY <= adminY + 20) {
                JukeboxHudOverlay.songChangeAnimationEnabled = !JukeboxHudOverlay.songChangeAnimationEnabled;
                return true;
            }
            // 3. FPS+
            int opPerfX = opToastX + opColW + 6;
            if (mouseX >= opPerfX && mouseX <= opPerfX + opColW && mouseY >= adminY && mouseY <= adminY + 20) {
                JukeboxHudOverlay.performanceMode = !JukeboxHudOverlay.performanceMode;
                return true;
            }
            
            // The details toggle sends CONFIG_TOGGLE_HUD_DETAILS and the visibility toggle
            // CONFIG_FORCE_HUD, each carrying the new value.
            adminY += 24;
            // Tiempo/Admin Display
            if (mouseX >= marginX + 18 && mouseX <= marginX + 18 + halfBtnW && mouseY >= adminY && mouseY <= adminY + 20) {
                boolean newDetails = !JukeboxHudOverlay.showHudDetails;
                JukeboxHudOverlay.showHudDetails = newDetails;
                ClientPlayNetworking.send(new PacketAdminConfig(PacketAdminConfig.CONFIG_TOGGLE_HUD_DETAILS, newDetails, 0, ""));
                return true;
            }
            int hudToggleX = marginX + 18 + halfBtnW + 8;
            if (mouseX >= hudToggleX && mouseX <= hudToggleX + halfBtnW && mouseY >= adminY && mouseY <= adminY + 20) {
                boolean newHud = !JukeboxHudOverlay.visible;
                JukeboxHudOverlay.visible = newHud;
                ClientPlayNetworking.send(new PacketAdminConfig(PacketAdminConfig.CONFIG_FORCE_HUD, newHud, 0, ""));
                return true;
            }
            
            // The server mode row flips only the local engine flag; it reaches others through the
            // flag carried in later broadcasts.
            adminY += 24;
            // Server Mode Toggle Server-wide
            if (mouseX >= marginX + 18 && mouseX <= marginX + 18 + mainBtnW && mouseY >= adminY && mouseY <= adminY + 20) {
                // No packet is sent here; PacketAdminBroadcast carries this flag from the next
                // broadcast on.
                SpatialAudioEngine.useDirectStream = !SpatialAudioEngine.useDirectStream;
                return true;
            }
            
            // Stop all clears playlist broadcasting first, so the next local selection no longer
            // goes out to everyone.
            adminY += 24;
            // Stop everything server-wide
            if (mouseX >= marginX + 18 && mouseX <= marginX + 18 + mainBtnW && mouseY >= adminY && mouseY <= adminY + 20) {
                this.stopAllBtnState.triggerClick(mouseX, mouseY);
                isBroadcastingPlaylistGlobally = false;
                ClientPlayNetworking.send(
                    new PacketAdminConfig(PacketAdminConfig.CONFIG_STOP_ALL, true, 0, "")
                );
                return true;
            }
            
            // The stop-all row is followed by the volume label, 24 then 12 pixels down to the
            // slider, as drawn.
            adminY += 24;
            adminY += 12;
            int sliderW2 = mainBtnW;
            
            // Slider volume global clic
            if (mouseX >= marginX + 18 && mouseX <= marginX + 18 + sliderW2 && mouseY >= adminY - 3 && mouseY <= adminY + 11) {
                // A press sets the volume at once and keeps tracking through method_25403 until
                // release.
                this.isDraggingOpVolume = true;
                updateOpVolumeFromMouse(mouseX, marginX + 18, sliderW2);
                return true;
            }
            adminY += 14;
            
            // Preajustes de volumen click
            int volBtnW = (mainBtnW - 18) / 4;
            // Preset buttons are 85 wide at a 360 width with 6-pixel gaps, as drawn.
            int b1X = marginX + 18;
            if (mouseX >= b1X && mouseX <= b1X + volBtnW && mouseY >= adminY && mouseY <= adminY + 18) {
                // Steps of 10 are clamped by setAdminGlobalVolume: 5 − 10 becomes 0 and 95 + 10
                // becomes 100.
                setAdminGlobalVolume(adminGlobalVolume - 10);
                return true;
            }
            int b2X = b1X + volBtnW + 6;
            if (mouseX >= b2X && mouseX <= b2X + volBtnW && mouseY >= adminY && mouseY <= adminY + 18) {
                setAdminGlobalVolume(adminGlobalVolume + 10);
                return true;
            }
            int b3X = b2X + volBtnW + 6;
            if (mouseX >= b3X && mouseX <= b3X + volBtnW && mouseY >= adminY && mouseY <= adminY + 18) {
                setAdminGlobalVolume(0);
                return true;
            }
            int b4X = b3X + volBtnW + 6;
            if (mouseX >= b4X && mouseX <= b4X + volBtnW && mouseY >= adminY && mouseY <= adminY + 18) {
                setAdminGlobalVolume(100);
                return true;
            }
        }
        
        // Interaccion controles del dock inferior
        int dockH = 52;
        // The dock band matches the draw code's 52-pixel height.
        int dockY = marginY + panelHeight - dockH;
        // Dock controls are tested on every tab, after the tab's own controls.
        if (mouseY >= dockY && mouseY <= marginY + panelHeight) {
            int centerControlsX = marginX + panelWidth / 2 - 52;
            int controlsY = dockY + 6;
            
            // Aleatorio
            if (mouseX >= centerControlsX && mouseX <= centerControlsX + 18 && mouseY >= controlsY && mouseY <= controlsY + 18) {
                // Shuffle uses the same 18 × 18 box as the draw code.
                this.shuffleBtnState.triggerClick(mouseX, mouseY);
                // Each click flips the shuffle flag and reshuffles this screen's track list.
                // persistentPlaylistTracks, which autoplay walks, takes the same order, so a row's
                // index still points at its track there.
                this.isPlaylistShuffled = !this.isPlaylistShuffled;
                // An empty list only flips the flag and LED.
                if (!this.playlistTracks.isEmpty()) {
                    Collections.shuffle(this.playlistTracks);
                    persistentPlaylistTracks.clear();
                    persistentPlaylistTracks.addAll(this.playlistTracks);
                    this.playlistStatusText = "🔀 Lista mezclada aleatoriamente";
                    this.playlistStatusColor = 0xFF00FF88;
                }
                return true;
            }
            // Anterior
            if (mouseX >= centerControlsX + 20 && mouseX <= centerControlsX + 42 && mouseY >= controlsY && mouseY <= controlsY + 20) {
                this.prevBtnState.triggerClick(mouseX, mouseY);
                // More than 3 seconds in, Previous restarts the track; within the first 3 seconds
                // it moves to the earlier track. At 5000 ms it seeks to 0, at 2000 ms it goes
                // back.
                if (this.currentPositionMs > 3000) {
                    SpatialAudioEngine.getInstance().seekTo(0);
                } else {
                    playPrevSong();
                }
                return true;
            }
            // Play/Pause
            if (mouseX >= centerControlsX + 44 && mouseX <= centerControlsX + 68 && mouseY >= controlsY && mouseY <= controlsY + 22) {
                this.playPauseBtnState.triggerClick(mouseX, mouseY);
                // Three cases: playing pauses, paused resumes, and anything else starts the
                // selected card again or replays the stored stream query in personal mode.
                if (SpatialAudioEngine.isAudioPlaying) {
                    SpatialAudioEngine.getInstance().pause();
                    // Block screens also send the pause or play action for the block; personal
                    // screens only change local playback.
                    if (!this.isPersonalGui && targetBlockPos != null) {
                        ClientPlayNetworking.send(new PacketControlAction(PacketControlAction.ACTION_PAUSE, 0.0f, targetBlockPos));
                    }
                } else if (SpatialAudioEngine.isAudioPaused) {
                    SpatialAudioEngine.getInstance().resume();
                    if (!this.isPersonalGui && targetBlockPos != null) {
                        ClientPlayNetworking.send(new PacketControlAction(PacketControlAction.ACTION_PLAY, 0.0f, targetBlockPos));
                    }
                } else {
                    // With no card and no stored query the press does nothing beyond the button
                    // animation.
                    if (this.selectedTrackCard != null) {
                        selectAndPlayTrack(this.selectedTrackCard);
                    } else if (!this.currentStreamQuery.isEmpty()) {
                        // This fallback always plays as a personal stream, even on a block screen.
                        SpatialAudioEngine.getInstance().playPersonalStream(this.currentStreamQuery, this.currentTitle, this.currentVolume);
                    }
                }
                return true;
            }
            // Siguiente
            if (mouseX >= centerControlsX + 70 && mouseX <= centerControlsX + 92 && mouseY >= controlsY && mouseY <= controlsY + 20) {
                this.nextBtnState.triggerClick(mouseX, mouseY);
                // Next goes through playNextSong, the same path autoplay uses.
                playNextSong();
                return true;
            }
            // Repetición
            if (mouseX >= centerControlsX + 94 && mouseX <= centerControlsX + 112 && mouseY >= controlsY && mouseY <= controlsY + 18) {
                this.loopBtnState.triggerClick(mouseX, mouseY);
                // Loop flips engine autoplay, the flag the track-finished callback checks.
                SpatialAudioEngine.isAutoplayEnabled = !SpatialAudioEngine.isAutoplayEnabled;
                return true;
            }
            
            // Seek Bar de pista
            int seekW = Math.max(120, panelWidth - 360);
            int seekX = marginX + panelWidth / 2 - seekW / 2;
            int seekY = dockY + 34;
            // A press on the seek bar moves the position and seeks at once; the drag then follows,
            // and the release seeks again.
            if (mouseX >= seekX && mouseX <= seekX + seekW && mouseY >= seekY - 4 && mouseY <= seekY + 8) {
                this.isDraggingSeek = true;
                updateSeekFromMouse(mouseX, seekX, seekW);
                // The seek is local only here; the block action is sent on release.
                SpatialAudioEngine.getInstance().seekTo(this.currentPositionMs);
                return true;
            }
            
            // Control de Volumen Maestro
            int rightAreaX = marginX + panelWidth - 130;
            // The volume bar's x is derived as in the draw code: 130 from the right edge, +54,
            // then +18.
            int volX = rightAreaX + 54;
            int volBarX = volX + 18;
            int volBarW = 40;
            int volY = dockY + 20;
            // Its press band is 3 above to 9 below volY, close to the draw code's 4 above to 8
            // below the bar line.
            if (mouseX >= volBarX && mouseX <= volBarX + volBarW && mouseY >= volY - 3 && mouseY <= volY + 9) {
                this.isDraggingVolume = true;
                updateVolumeFromMouse(mouseX, volBarX, volBarW);
                return true;
            }
        }
        
        // Presses on no control reach the superclass, so registered widgets still get them.
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Mouse drag. Only one drag flag is expected at a time, and the first set flag in the order
     * range, seek, volume, OP volume takes the event; with none set, the superclass gets it. Each
     * branch recomputes its control's x and width from the screen size like the draw code.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        int marginX = Math.max(6, (int)(this.field_22789 * 0.03));
        int marginY = Math.max(6, (int)(this.field_22790 * 0.03));
        int panelWidth = this.field_22789 - marginX * 2;
        int panelHeight = this.field_22790 - marginY * 2;
        int dockH = 50;
        int dockY = marginY + panelHeight - dockH;
        
        // A range drag updates the overlay value only; the packet goes out on release.
        if (this.isDraggingEmitterRange) {
            int sliderW = Math.min(360, panelWidth - 40);
            updateEmitterRangeFromMouse(mouseX, marginX + 18, sliderW);
            return true;
        }
        // A seek drag only moves currentPositionMs; render stops copying the engine position while
        // the flag holds.
        if (this.isDraggingSeek) {
            int seekW = Math.max(120, panelWidth - 360);
            int seekX = marginX + panelWidth / 2 - seekW / 2;
            updateSeekFromMouse(mouseX, seekX, seekW);
            return true;
        }
        // A volume drag applies to the engine on every step, but the block packet waits for
        // release.
        if (this.isDraggingVolume) {
            int rightAreaX = marginX + panelWidth - 130;
            int volX = rightAreaX + 54;
            int volBarX = volX + 18;
            updateVolumeFromMouse(mouseX, volBarX, 40);
            return true;
        }
        // An OP volume drag sends a config packet on every step, since updateOpVolumeFromMouse
        // calls setAdminGlobalVolume.
        if (this.isDraggingOpVolume) {
            int mainBtnW = Math.min(360, panelWidth - 40);
            updateOpVolumeFromMouse(mouseX, marginX + 18, mainBtnW);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    /**
     * Mouse release ends any active drag and sends what the drag deferred: the block config for
     * the range, the seek for the track, and the volume for a block.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Only the left button clears the held flag, matching the press side.
        if (button == 0) {
            this.isMouseDown = false;
        }
        // The range's block config goes out once, here.
        if (this.isDraggingEmitterRange) {
            this.isDraggingEmitterRange = false;
            sendBlockConfigUpdate();
        }
        if (this.isDraggingSeek) {
            this.isDraggingSeek = false;
            // The final seek uses the position left by the last drag step.
            SpatialAudioEngine.getInstance().seekTo(this.currentPositionMs);
            if (!this.isPersonalGui && targetBlockPos != null) {
                ClientPlayNetworking.send(new PacketControlAction(PacketControlAction.ACTION_SEEK, this.currentPositionMs, targetBlockPos));
            }
        }
        // On a block screen the release sends the final volume; personal volume was applied during
        // the drag.
        if (this.isDraggingVolume) {
            this.isDraggingVolume = false;
            if (!this.isPersonalGui && targetBlockPos != null) {
                ClientPlayNetworking.send(new PacketControlAction(PacketControlAction.ACTION_SET_VOLUME, this.currentVolume, targetBlockPos));
            }
        }
        // The OP slider needs no send here; each drag step already sent its value.
        if (this.isDraggingOpVolume) {
            this.isDraggingOpVolume = false;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Sends a full snapshot of the block's settings: range, emitter HUD and subtitle flags,
     * particles, autoplay and public access. Personal screens and screens without a position send
     * nothing.
     */
    private void sendBlockConfigUpdate() {
        if (!this.isPersonalGui && this.targetBlockPos != null) {
            ClientPlayNetworking.send(
                new PacketBlockConfig(this.targetBlockPos, JukeboxHudOverlay.currentEmitterRange, JukeboxHudOverlay.emitterShowHud, JukeboxHudOverlay.emitterShowSubtitles, blockParticles, blockAutoplay, blockPublicAccess)
            );
        }
    }

    /**
     * Clamps to 0..100, stores the value and sends it as CONFIG_SET_GLOBAL_VOLUME on every call,
     * even when the value did not change.
     */
    private void setAdminGlobalVolume(int vol) {
        adminGlobalVolume = Math.max(0, Math.min(100, vol));
        ClientPlayNetworking.send(new PacketAdminConfig(PacketAdminConfig.CONFIG_SET_GLOBAL_VOLUME, false, adminGlobalVolume, ""));
    }

    /**
     * Maps the pointer across the slider onto 2..32 blocks, rounded to a whole block. On a
     * 360-wide slider, 180 pixels in gives 2 + 0.5 × 30 = 17; outside the slider the ratio clamps
     * to the ends.
     */
    private void updateEmitterRangeFromMouse(double mouseX, int startX, int width) {
        float ratio = class_3532.method_15363((float)(mouseX - startX) / width, 0.0f, 1.0f);
        JukeboxHudOverlay.currentEmitterRange = Math.round(2.0f + ratio * 30.0f);
    }

    /**
     * Maps the pointer onto 0..100 percent and sends it at once; 90 pixels into a 360-wide slider
     * gives 25.
     */
    private void updateOpVolumeFromMouse(double mouseX, int startX, int width) {
        float ratio = class_3532.method_15363((float)(mouseX - startX) / width, 0.0f, 1.0f);
        setAdminGlobalVolume(Math.round(ratio * 100.0f));
    }

    /**
     * Converts the pointer to a position in the track: 30 of 120 pixels on a 240000 ms track gives
     * 60000 ms. The clamp keeps the result inside the track.
     */
    private void updateSeekFromMouse(double mouseX, int seekX, int seekW) {
        float ratio = class_3532.method_15363((float)(mouseX - seekX) / seekW, 0.0f, 1.0f);
        this.currentPositionMs = (long)(ratio * this.totalDurationMs);
    }

    /**
     * Maps the pointer to 0..1 over the 40-pixel bar and applies it at once to the stored value,
     * the engine's master volume and the engine volume for targetBlockPos; 10 pixels in gives
     * 0.25.
     */
    private void updateVolumeFromMouse(double mouseX, int volX, int volW) {
        this.currentVolume = class_3532.method_15363((float)(mouseX - volX) / volW, 0.0f, 1.0f);
        persistentVolume = this.currentVolume;
        SpatialAudioEngine.masterVolume = this.currentVolume;
        SpatialAudioEngine.getInstance().setVolume(this.targetBlockPos, this.currentVolume);
    }

    /**
     * Picks the next track and plays it through playTrackStatic. A loaded playlist takes
     * precedence: with any tracks in it, the next track comes from it even if the current one came
     * from the search grid.
     */
    public static void advanceToNextSongStatic() {
        if (!persistentPlaylistTracks.isEmpty()) {
            // Wraps to the start: at index 4 of 5 tracks the next index is 0.
            currentPlaylistIndex = (currentPlaylistIndex + 1) % persistentPlaylistTracks.size();
            SearchCard nextCard = persistentPlaylistTracks.get(currentPlaylistIndex);
            playTrackStatic(nextCard, isBroadcastingPlaylistGlobally);
        } else if (!persistentSearchResults.isEmpty()) {
            // Search results have no stored index, so the current track is found by title; with no
            // match it stays 0 and the next track is result 1.
            int curIdx = 0;
            for (int i = 0; i < persistentSearchResults.size(); i++) {
                if (persistentSearchResults.get(i).title.equals(persistentTitle)) {
                    curIdx = i;
                    break;
                }
            }
            // Wraps as well: the last of six results goes back to result 0.
            int nextIdx = (curIdx + 1) % persistentSearchResults.size();
            playTrackStatic(persistentSearchResults.get(nextIdx), false);
        }
    }

    /**
     * This method updates static and HUD state, and only the lyric cues of an open screen. That
     * screen picks up the rest of the change through restoreCurrentTrackFromStatic, which
     * playNextSong calls right after.
     */
    public static void playTrackStatic(SearchCard card, boolean broadcastGlobally) {
        // Statics are written first, so a screen opened later, or restoreCurrentTrackFromStatic,
        // sees the new track.
        persistentSelectedCard = card;
        persistentTitle = card.title;
        persistentArtist = card.artist;
        persistentArtwork = card.albumArt;
        persistentStreamQuery = card.streamQuery;
        persistentDurationMs = card.durationMs;
        // The HUD fields are set directly because no screen may be open to do it.
        JukeboxHudOverlay.currentTitle = card.title;
        JukeboxHudOverlay.currentArtist = card.artist;
        JukeboxHudOverlay.currentArtworkUrl = card.albumArt;
        JukeboxHudOverlay.trackDurationMs = card.durationMs;
        // Old lyrics are dropped at once so the HUD never shows the previous track's lines against
        // the new one.
        JukeboxHudOverlay.activeLyricLine = "";
        JukeboxHudOverlay.currentLyrics = null;
        // An open screen drops the old track's cues as well; it gets the new ones with the HUD.
        if (class_310.method_1551().field_1755 instanceof YouTubeSpotifyJukeboxScreen screen) screen.lyricsCues.clear();
        
        // The stored volume is clamped before it becomes the master volume and the play volume.
        float effectiveVolume = class_3532.method_15363(persistentVolume, 0.0f, 1.0f);
        SpatialAudioEngine.masterVolume = effectiveVolume;
        
        // Same routing as selectAndPlayTrack: an OP's playlist broadcast goes to everyone, and
        // otherwise the last emitter set by selectAndPlayTrack decides between block and personal
        // playback.
        if (broadcastGlobally && isPlayerOp()) {
            class_310 client = class_310.method_1551();
            String adminName = client.field_1724 != null ? client.field_1724.method_5477().getString() : "Admin";
            DependencyManager.printLog("[ObleNo] [AUTOPLAY GLOBAL] Transmitiendo siguiente pista de playlist a todos: " + card.title);
            ClientPlayNetworking.send(
                new PacketAdminBroadcast(card.streamQuery, card.title, card.artist, card.albumArt, card.durationMs, SpatialAudioEngine.useDirectStream, adminName, System.currentTimeMillis())
            );
        } else if (JukeboxHudOverlay.currentEmitterPos != null && !JukeboxHudOverlay.isPersonalMode) {
            // Block playback uses the fixed distance 64, rolloff 1.2 and directional flag, the
            // same values as a click on a block screen.
            SpatialAudioEngine.getInstance().playStreamAt(
                JukeboxHudOverlay.currentEmitterPos,
                card.streamQuery, card.title, effectiveVolume, 64.0f, 1.2f, true
            );
            // The same track also goes to the server as a PacketSubmitTrack for that emitter.
            ClientPlayNetworking.send(new PacketSubmitTrack(
                card.streamQuery, card.title, card.artist, card.albumArt, card.durationMs, false,
                JukeboxHudOverlay.currentEmitterPos, false
            ));
        } else {
            // With no emitter or in personal mode the track plays as a personal stream.
            SpatialAudioEngine.getInstance().playPersonalStream(card.streamQuery, card.title, effectiveVolume);
        }
        // The toast appears only when song-change notices are enabled.
        if (JukeboxHudOverlay.songChangeAnimationEnabled) {
            NotificationToast.getInstance().show(
                "♪ Reproduciendo ahora", 
                card.title + " - " + card.artist, 
                0xFF00E5FF
            );
        }
        // Lyrics are fetched with the length in seconds: 215000 ms gives 215. No failure stage is
        // attached, so a failed fetch leaves the lyrics empty.
        LyricsManager.getInstance().fetchLyrics(card.title, card.artist, card.durationMs / 1000).thenAccept(cues -> {
            // Applied on the client thread, and only to the HUD and an open screen that still show
            // this card, so a late result never replaces the lyrics of a track chosen since.
            class_310.method_1551().execute(() -> {
                if (card.title.equals(JukeboxHudOverlay.currentTitle)) {
                    JukeboxHudOverlay.currentLyrics = cues;
                }
                if (class_310.method_1551().field_1755 instanceof YouTubeSpotifyJukeboxScreen screen && screen.currentTitle.equals(card.title)) {
                    screen.lyricsCues.clear();
                    screen.lyricsCues.addAll(cues);
                }
            });
        });
    }

    /**
     * Advances to the next track for the Next button and for the track-finished callback set in
     * method_25426.
     */
    private void playNextSong() {
        advanceToNextSongStatic();
        // advanceToNextSongStatic updates the statics, so this screen's title, artwork, duration
        // and position are copied back from them afterwards.
        restoreCurrentTrackFromStatic();
    }

    /**
     * Steps back one track in the list of the open tab: the playlist on tab 1 when it has tracks,
     * the search results otherwise. The current track is found by identity or title, and the
     * result plays through selectAndPlayTrack.
     */
    private void playPrevSong() {
        // The list follows the open tab, not where the track came from, so on the search tab
        // Previous moves through results even while a playlist track plays.
        List<SearchCard> activeList = (this.currentTab == 1 && !this.playlistTracks.isEmpty()) ? this.playlistTracks : this.searchResults;
        if (activeList.isEmpty()) return;
        
        // Starts at -1 so that no match can be told apart from index 0.
        int currentIdx = -1;
        for (int i = 0; i < activeList.size(); i++) {
            // Identity comes first, then title; the first row matching either wins.
            if (activeList.get(i) == this.selectedTrackCard || activeList.get(i).title.equals(this.currentTitle)) {
                currentIdx = i;
                break;
            }
        }
        // Adding the size before the modulo keeps the index positive: index 0 of 6 gives 5, and
        // with no match (-1) it gives 4.
        int prevIdx = (currentIdx - 1 + activeList.size()) % activeList.size();
        selectAndPlayTrack(activeList.get(prevIdx));
    }

    /**
     * Copies the track statics into this screen and sets the position to 0; it must run after
     * playTrackStatic has written them.
     */
    private void restoreCurrentTrackFromStatic() {
        this.selectedTrackCard = persistentSelectedCard;
        this.currentTitle = persistentTitle;
        this.currentArtist = persistentArtist;
        this.currentArtworkUrl = persistentArtwork;
        this.currentStreamQuery = persistentStreamQuery;
        this.totalDurationMs = persistentDurationMs;
        this.currentPositionMs = 0;
    }

    /**
     * Plays a card chosen on this screen. It writes the instance and static track fields, resets
     * lyrics, points the HUD at the track and at this screen's mode and emitter, then plays it as
     * a broadcast, a personal stream, or a block stream submitted to the server. A toast and an
     * async lyric fetch follow.
     */
    private void selectAndPlayTrack(SearchCard card) {
        this.selectedTrackCard = card;
        persistentSelectedCard = card;
        this.currentTitle = card.title;
        this.currentArtist = card.artist;
        this.currentArtworkUrl = card.albumArt;
        this.currentStreamQuery = card.streamQuery;
        this.totalDurationMs = card.durationMs;
        // The position resets so the seek bar starts at 0 before the engine reports progress.
        this.currentPositionMs = 0;
        
        // Sincronizar estado estatico de persistencia
        persistentTitle = card.title;
        persistentArtist = card.artist;
        persistentArtwork = card.albumArt;
        persistentStreamQuery = card.streamQuery;
        persistentDurationMs = card.durationMs;
        
        // Synchronize master volume with GUI current volume
        persistentVolume = this.currentVolume;
        SpatialAudioEngine.masterVolume = this.currentVolume;
        
        DependencyManager.printLog("[ObleNo] [GUI] Seleccionada canción: " + card.title + " (Modo: " + (this.isPersonalGui ? "Personal" : "Radio 3D") + ")");
        
        // Both this screen's cues and the HUD's are cleared so neither shows the old lines while
        // the new fetch runs.
        this.lyricsCues.clear();
        JukeboxHudOverlay.currentLyrics = null;
        JukeboxHudOverlay.activeLyricLine = "";
        
        JukeboxHudOverlay.currentTitle = card.title;
        JukeboxHudOverlay.currentArtist = card.artist;
        JukeboxHudOverlay.currentArtworkUrl = card.albumArt;
        // These two fields are what playTrackStatic reads to decide where autoplay plays, so later
        // tracks follow the mode of the last click.
        JukeboxHudOverlay.isPersonalMode = this.isPersonalGui;
        JukeboxHudOverlay.currentEmitterPos = this.isPersonalGui ? null : this.targetBlockPos;
        JukeboxHudOverlay.trackDurationMs = card.durationMs;
        
        // The broadcaster name is cleared on every selection, including the broadcast branch
        // below.
        JukeboxHudOverlay.currentAdminBroadcaster = "";
        
        // An OP with playlist broadcasting on sends the card to everyone instead of playing it
        // locally.
        if (isBroadcastingPlaylistGlobally && isPlayerOp()) {
            class_310 client = class_310.method_1551();
            String adminName = client.field_1724 != null ? client.field_1724.method_5477().getString() : "Admin";
            ClientPlayNetworking.send(
                new PacketAdminBroadcast(card.streamQuery, card.title, card.artist, card.albumArt, card.durationMs, SpatialAudioEngine.useDirectStream, adminName, System.currentTimeMillis())
            );
        } else if (this.isPersonalGui) {
            // Modo personal: Streaming personal local directo
            SpatialAudioEngine.getInstance().playPersonalStream(
                card.streamQuery,
                card.title,
                this.currentVolume
            );
        } else {
            // Modo bloque 3D: reproducir en el bloque y enviar la pista al servidor
            SpatialAudioEngine.getInstance().playStreamAt(
                this.targetBlockPos,
                card.streamQuery,
                card.title,
                this.currentVolume,
                64.0f, // maxDistance
                1.2f,  // rolloffFactor
                true   // directional
            );
            
            ClientPlayNetworking.send(new PacketSubmitTrack(
                card.streamQuery,
                card.title,
                card.artist,
                card.albumArt,
                card.durationMs,
                false,
                this.targetBlockPos,
                false
            ));
        }
        
        if (JukeboxHudOverlay.songChangeAnimationEnabled) {
            NotificationToast.getInstance().show(
                "♪ Reproduciendo ahora", 
                card.title + " - " + card.artist, 
                0xFF00E5FF
            );
        }
        
        // The result is applied only while this screen still shows a track with the same title, so
        // a late reply for an earlier pick is dropped.
        LyricsManager.getInstance().fetchLyrics(card.title, card.artist, card.durationMs / 1000)
                .thenAccept(cues -> {
                    class_310.method_1551().execute(() -> {
                        if (this.currentTitle.equals(card.title)) {
                            this.lyricsCues.clear();
                            this.lyricsCues.addAll(cues);
                            JukeboxHudOverlay.currentLyrics = cues;
                        }
                    });
                });
    }

    /**
     * Two-phase close: the first call only starts the animation, and render calls the superclass
     * once it finishes. A second call while closing closes at once.
     */
    @Override
    public void method_25419() {
        if (!this.isClosing) {
            this.isClosing = true;
            this.closeAnimationProgress = 0.0f;
        } else {
            super.method_25419();
        }
    }

    /**
     * Key press. Escape closes the picker first, and otherwise starts the animated close when
     * method_25422() allows it. Other keys go to the focused field of the open tab, and Enter runs
     * that tab's action whether or not a field took the key.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { // ESC closes with animation
            // With the picker open Escape closes only the picker and leaves the screen open.
            if (this.isStyleModalOpen) {
                this.isStyleModalOpen = false;
                return true;
            }
            // When method_25422() is false, Escape falls through to the fields and then the
            // superclass.
            if (this.method_25422()) {
                this.method_25419();
                return true;
            }
        }
        
        // The playlist field gets keys only on tab 1; on other tabs the search field is checked
        // instead.
        if (this.currentTab == 1 && this.playlistInput.method_25370()) {
            if (this.playlistInput.method_25404(keyCode, scanCode, modifiers)) {
                // Enter runs the action only after the field accepted the key.
                if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                    loadPlaylist(this.playlistInput.method_1882());
                }
                return true;
            }
        } else {
            if (this.searchInput.method_25370() && this.searchInput.method_25404(keyCode, scanCode, modifiers)) {
                if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                    performSearch(this.searchInput.method_1882());
                }
                return true;
            }
        }
        
        // Enter with no field taking it still runs the open tab's action with the field's current
        // text: a load on tab 1, a search on any other tab.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if (this.currentTab == 1) {
                loadPlaylist(this.playlistInput.method_1882());
            } else {
                performSearch(this.searchInput.method_1882());
            }
            return true;
        }
        // Remaining keys go to the superclass.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters follow the same routing as keys: the playlist field on tab 1 when focused,
     * otherwise the search field when focused.
     */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        // A character no field accepts goes to the superclass.
        if (this.currentTab == 1 && this.playlistInput.method_25370()) {
            if (this.playlistInput.method_25400(chr, modifiers)) return true;
        } else {
            if (this.searchInput.method_25370() && this.searchInput.method_25400(chr, modifiers)) return true;
        }
        return super.method_25400(chr, modifiers);
    }

    /**
     * Formats milliseconds as minutes and seconds, both at least two digits, with no hours: 125000
     * gives 02:05 and 3725000 gives 62:05. Negative values show as 00:00.
     */
    private String formatDuration(long ms) {
        long totalSec = Math.max(0, ms / 1000);
        long min = totalSec / 60;
        long sec = totalSec % 60;
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Immutable track record shared by the grid, the playlist and the statics. It keeps Object's
     * equals, so contains and == compare the same object, and copying a list keeps that identity.
     */
    public static class SearchCard {
        public final String title;
        public final String artist;
        public final String albumArt;
        public final long durationMs;
        public final String streamQuery;

        public SearchCard(String title, String artist, String albumArt, long durationMs, String streamQuery) {
            this.title = title;
            this.artist = artist;
            this.albumArt = albumArt;
            this.durationMs = durationMs;
            this.streamQuery = streamQuery;
        }
    }
}
