package com.obleno.client;

import com.obleno.ObleNoMod;
import com.obleno.JukeboxProxy;
import com.obleno.audio.SpatialAudioEngine;
import com.obleno.block.entity.CustomJukeboxBlockEntity;
import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen;
import com.obleno.client.gui.anim.NotificationToast;
import com.obleno.client.gui.hud.JukeboxHudOverlay;
import com.obleno.client.keybind.JukeboxKeybindings;
import com.obleno.downloader.DependencyManager;
import com.obleno.lyrics.LyricsManager;
import com.obleno.network.payloads.PacketAdminBroadcast;
import com.obleno.network.payloads.PacketAdminConfig;
import com.obleno.network.payloads.PacketRadioAction;
import com.obleno.network.payloads.PacketSpatialAudioSync;
import com.obleno.network.payloads.PacketSyncState;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * Client entry point. It sets up the render layer, the key binding, the tick hook, the screen
 * proxy and the HUD, plus a disconnect reset and the packet receivers.
 */
public class ObleNoClient implements ClientModInitializer {

    public static class_304 openPersonalGuiKey;

    /**
     * Both GUI entry points call this to get past the non-op lock. It returns false whenever
     * field_1724 is null.
     */
    public static boolean isPlayerOp() {
        class_310 client = class_310.method_1551();
        return client.field_1724 != null && (client.field_1724.method_5687(2) || client.method_1542());
    }

    @Override
    public void onInitializeClient() {
        // Register block transparent rendering layer render target
        BlockRenderLayerMap.INSTANCE.putBlock(
                ObleNoMod.JUKEBOX_BLOCK,
                class_1921.method_23581()
        );

        // Dependency initialization
        DependencyManager.getInstance().initializeDependencies();

        // Register default [J] key
        openPersonalGuiKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.obleno.open_gui",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_J,
                "category.obleno.title"
        ));

        // Client Event registration for GUI Opening on client tick
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops while method_1436 returns true, so every press queued since the last tick is
            // handled in this tick.
            while (openPersonalGuiKey.method_1436()) {
                // Presses that arrive with no player or with field_1755 set are still drained, but
                // they do nothing.
                if (client.field_1724 != null && client.field_1755 == null) {
                    if (JukeboxHudOverlay.isGuiLockedForNonOps && !isPlayerOp()) {
                        client.field_1724.method_7353(class_2561.method_43470("§c[ObleNo] El acceso al reproductor de música está bloqueado por un Administrador."), true);
                    } else {
                        // The key opens the screen with no position and true. The block path below
                        // passes its pos and false instead.
                        client.method_1507(new YouTubeSpotifyJukeboxScreen(null, true));
                    }
                }
            }

            // Execute spatial audio tick procedure to synchronize 3D-positions and distance attenuations
            SpatialAudioEngine.getInstance().updateListenerAndSources();
        });

        // The hotkeys; registered after the J key and its tick listener, which drains J's presses first
        JukeboxKeybindings.registerKeybindings();

        // Open the jukebox screen on the client thread, unless the GUI is locked for non-ops
        ObleNoMod.PROXY = new JukeboxProxy() {
            @Override
            public void openJukeboxScreen(class_2338 pos) {
                // The lock and the player are checked when the queued task runs, not when
                // openJukeboxScreen is called.
                class_310.method_1551().execute(() -> {
                    class_310 client = class_310.method_1551();
                    if (client.field_1724 != null) {
                        if (JukeboxHudOverlay.isGuiLockedForNonOps && !ObleNoClient.isPlayerOp()) {
                            client.field_1724.method_7353(class_2561.method_43470("§c[ObleNo] El acceso al reproductor de música está bloqueado por un Administrador."), true);
                        } else {
                            client.method_1507(new YouTubeSpotifyJukeboxScreen(pos, false));
                        }
                    }
                });
            }
        };

        // Register HUD Renderer registration
        JukeboxHudOverlay.register();

        // Clean up resources on disconnect from server world
        ClientPlayConnectionEvents.DISCONNECT.register((handler, minecraft) -> {
            // Puts the HUD back to the same defaults used when a shown emitter stops, so the next
            // world does not start with old track data.
            SpatialAudioEngine.getInstance().stopAll();
            NotificationToast.getInstance().clear();
            JukeboxHudOverlay.currentTitle = "No Track Playing";
            JukeboxHudOverlay.currentArtist = "Jukebox Pro";
            JukeboxHudOverlay.currentLyrics = null;
            JukeboxHudOverlay.activeLyricLine = "";
            JukeboxHudOverlay.isPersonalMode = false;
            JukeboxHudOverlay.currentEmitterPos = null;
            // Only this mod's screen is closed. Any other open screen is left as it is.
            if (minecraft.field_1755 instanceof YouTubeSpotifyJukeboxScreen) {
                minecraft.method_1507(null);
            }
        });

        // Client Custom Packet Network Payload Receivers registrations
        registerClientPacketHandlers();
    }

    private void registerClientPacketHandlers() {
        // Jukebox playback state sync
        ClientPlayNetworking.registerGlobalReceiver(PacketSyncState.ID, (payload, context) -> {
            // Each handler queues its work to the client thread, and the HUD fields are written
            // there.
            context.client().execute(() -> {
                // The client's copy of the block entity draws the note particles, so it takes the
                // block's settings from every sync.
                if (context.client().field_1687 != null && context.client().field_1687.method_8321(payload.pos()) instanceof CustomJukeboxBlockEntity jukebox) {
                    jukebox.setBlockConfig(payload.range(), payload.showHud(), payload.showSubtitles(), payload.particles(), payload.autoplay(), payload.publicAccess());
                }

                // While an admin personal broadcast holds the HUD, block sync packets only start
                // or stop audio at their pos. They never touch HUD fields.
                if (JukeboxHudOverlay.isPersonalMode) {
                    // Personal broadcast active: keep the HUD, only start or stop the emitter stream
                    if (!payload.isPlaying()) {
                        SpatialAudioEngine.getInstance().stopStreamAt(payload.pos());
                        return;
                    }
                    SpatialAudioEngine.getInstance().playStreamAtWithSync(
                            payload.pos(),
                            payload.streamUrl(),
                            payload.title(),
                            payload.volume(),
                            payload.range(),
                            1.2f,
                            true,
                            payload.currentPositionMs()
                    );
                    return;
                }

                // A stop packet always stops the audio at pos, whichever emitter the HUD is
                // showing.
                if (!payload.isPlaying()) {
                    SpatialAudioEngine.getInstance().stopStreamAt(payload.pos());
                    // Reset the HUD if the stopped emitter is the one being shown
                    if (payload.pos() != null && payload.pos().equals(JukeboxHudOverlay.currentEmitterPos)) {
                        JukeboxHudOverlay.currentEmitterPos = null;
                        JukeboxHudOverlay.currentTitle = "No Track Playing";
                        JukeboxHudOverlay.currentArtist = "Jukebox Pro";
                        JukeboxHudOverlay.currentLyrics = null;
                        JukeboxHudOverlay.activeLyricLine = "";
                    }
                    return;
                }

                // Update HUD details for block emitters
                JukeboxHudOverlay.currentTitle = payload.title();
                JukeboxHudOverlay.currentArtist = payload.artist();
                JukeboxHudOverlay.currentArtworkUrl = payload.albumArtUrl();
                JukeboxHudOverlay.currentEmitterPos = payload.pos();
                JukeboxHudOverlay.isPersonalMode = false;
                JukeboxHudOverlay.trackDurationMs = payload.durationMs();
                JukeboxHudOverlay.currentPositionMs = payload.currentPositionMs();
                JukeboxHudOverlay.currentAdminBroadcaster = "";
                JukeboxHudOverlay.currentEmitterRange = payload.range();
                JukeboxHudOverlay.emitterShowHud = payload.showHud();
                JukeboxHudOverlay.emitterShowSubtitles = payload.showSubtitles();
                JukeboxHudOverlay.currentEmitterOwner = payload.ownerName();
                YouTubeSpotifyJukeboxScreen.blockParticles = payload.particles();
                YouTubeSpotifyJukeboxScreen.blockAutoplay = payload.autoplay();
                YouTubeSpotifyJukeboxScreen.blockPublicAccess = payload.publicAccess();

                // Start or resync the positional stream of the block emitter
                SpatialAudioEngine.getInstance().playStreamAtWithSync(
                        payload.pos(),
                        payload.streamUrl(),
                        payload.title(),
                        payload.volume(),
                        payload.range(),
                        1.2f,
                        true,
                        payload.currentPositionMs()
                );

                // Fetch lyrics asynchronously
                fetchLyricsForHud(context.client(), payload.title(), payload.artist(), payload.durationMs());
            });
        });

        // Admin broadcast playout packets
        ClientPlayNetworking.registerGlobalReceiver(PacketAdminBroadcast.ID, (payload, context) -> {
            context.client().execute(() -> {
                // Update HUD details for 2D personal space
                JukeboxHudOverlay.currentTitle = payload.title();
                JukeboxHudOverlay.currentArtist = payload.artist();
                JukeboxHudOverlay.currentArtworkUrl = payload.albumArtUrl();
                JukeboxHudOverlay.currentEmitterPos = null; // 2D effect overrides 3D emitter state
                // In this class only the disconnect handler clears this flag. Until then, later
                // PacketSyncState packets leave the HUD alone.
                JukeboxHudOverlay.isPersonalMode = true;
                JukeboxHudOverlay.trackDurationMs = payload.durationMs();
                JukeboxHudOverlay.currentAdminBroadcaster = payload.adminName();

                // Streaming mode requested by the broadcast
                SpatialAudioEngine.useDirectStream = payload.useDirectStreaming();

                // Playback 2D personal queue playout sync (volume 1.0f)
                SpatialAudioEngine.getInstance().playPersonalStreamWithSync(payload.query(), payload.title(), 1.0f, payload.startEpochMs());

                // Fetch lyrics asynchronously
                fetchLyricsForHud(context.client(), payload.title(), payload.artist(), payload.durationMs());
            });
        });

        // Configurations push syncs from Server to lock Players/change subtitles HUDs automatically
        ClientPlayNetworking.registerGlobalReceiver(PacketAdminConfig.ID, (payload, context) -> {
            context.client().execute(() -> {
                // configType chooses which setting changes. Types 1, 2, 5 and 7 read booleanValue,
                // 4, 6 and 8 read intValue, and any other value is ignored.
                if (payload.configType() == PacketAdminConfig.CONFIG_FORCE_HUD) {
                    JukeboxHudOverlay.visible = payload.booleanValue();
                } else if (payload.configType() == PacketAdminConfig.CONFIG_FORCE_SUBS) {
                    JukeboxHudOverlay.showInGameSubtitles = payload.booleanValue();
                } else if (payload.configType() == PacketAdminConfig.CONFIG_STOP_ALL) {
                    // Force Stop
                    SpatialAudioEngine.getInstance().stopAll();
                } else if (payload.configType() == PacketAdminConfig.CONFIG_SET_GLOBAL_VOLUME) {
                    // Global Volume Slider updated
                    float newVol = Math.max(0.0f, Math.min(1.0f, payload.intValue() / 100.0f));
                    SpatialAudioEngine.getInstance().setVolume(null, newVol);
                    YouTubeSpotifyJukeboxScreen.adminGlobalVolume = payload.intValue();
                } else if (payload.configType() == PacketAdminConfig.CONFIG_LOCK_NON_OP_GUI) {
                    // Lock GUI mode config sync
                    JukeboxHudOverlay.isGuiLockedForNonOps = payload.booleanValue();
                } else if (payload.configType() == PacketAdminConfig.CONFIG_SET_SUBTITLE_STYLE) {
                    // Update subtitle draw style pushed from server
                    JukeboxHudOverlay.subtitleStyle = payload.intValue();
                } else if (payload.configType() == PacketAdminConfig.CONFIG_TOGGLE_HUD_DETAILS) {
                    // Update HUD metadata visibility flag
                    JukeboxHudOverlay.showHudDetails = payload.booleanValue();
                } else if (payload.configType() == PacketAdminConfig.CONFIG_SET_HUD_STYLE) {
                    // HUD appearance style updated
                    JukeboxHudOverlay.hudStyle = payload.intValue();
                }
            });
        });

        // DJ radio actions
        ClientPlayNetworking.registerGlobalReceiver(PacketRadioAction.ID, (payload, context) -> {
            context.client().execute(() -> {
                // Only action 2 is handled. Nothing in this class sets isDjRadioActive back to
                // false.
                if (payload.radioAction() == PacketRadioAction.ACTION_BROADCAST_TRACK) {
                    // DJ Radio auto-sequencing mode requested on client
                    JukeboxHudOverlay.isDjRadioActive = true;
                }
            });
        });

        // Spatial Audio mode toggle synchronization
        ClientPlayNetworking.registerGlobalReceiver(PacketSpatialAudioSync.ID, (payload, context) -> {
            // The payload is received and then discarded.
            context.client().execute(() -> {
                // No client-side handling.
            });
        });
    }

    /**
     * Fetches a track's lyrics for the HUD. The fetch passes durationMs / 1000L, which truncates to
     * whole seconds: 215999 ms becomes 215. The cues are set on the client thread, and only while
     * the HUD still shows this track.
     */
    private static void fetchLyricsForHud(class_310 client, String title, String artist, long durationMs) {
        LyricsManager.getInstance().fetchLyrics(title, artist, durationMs / 1000L).thenAccept(cues -> client.execute(() -> {
            if (title.equals(JukeboxHudOverlay.currentTitle)) JukeboxHudOverlay.currentLyrics = cues;
        }));
    }
}
