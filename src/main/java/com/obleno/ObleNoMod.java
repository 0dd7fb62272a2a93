/*
 * Server-side setup for the custom jukebox. It registers the block, its item and its block-entity
 * type, then adds packet receivers that check distance and permissions before changing a jukebox.
 * Server-wide admin settings and the current global broadcast live in static volatile fields.
 * Admin packets write those fields and are relayed to every player, while the join handler replays
 * the settings to each newcomer and re-sends the broadcast if it is still within its duration.
 * onInitialize must run before any static registry field or receiver is used.
 */
package com.obleno;

import com.obleno.block.CustomJukeboxBlock;
import com.obleno.block.entity.CustomJukeboxBlockEntity;
import com.obleno.network.ModPackets;
import com.obleno.network.payloads.PacketAdminBroadcast;
import com.obleno.network.payloads.PacketAdminConfig;
import com.obleno.network.payloads.PacketBlockConfig;
import com.obleno.network.payloads.PacketControlAction;
import com.obleno.network.payloads.PacketRadioAction;
import com.obleno.network.payloads.PacketSubmitTrack;
import com.obleno.network.payloads.PacketTrackLoaded;
import com.obleno.radio.RadioManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4970;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObleNoMod implements ModInitializer {
    public static final String MOD_ID = "obleno";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Estados globales sincronizados en el servidor
    public static volatile PacketAdminBroadcast lastActiveBroadcast = null;
    /**
     * Set true together with lastActiveBroadcast on each admin broadcast. The join handler replays
     * only when this is true and lastActiveBroadcast is non-null, and it clears both once the
     * duration has passed.
     */
    public static volatile boolean isBroadcastActive = false;
    /**
     * These settings are overwritten only by the admin config receiver and replayed to each
     * joining player; volatile makes a write on one thread visible to readers on another.
     */
    public static volatile boolean isGuiLockedForNonOps = false;
    /**
     * Sent twice on join: once as the int value of the lock packet and once in its own style
     * packet.
     */
    public static volatile int globalSubtitleStyle = 0;
    public static volatile boolean globalSubtitlesVisible = true; // Control maestro on/off
    public static volatile boolean globalHudDetailsVisible = true; // Control maestro de tiempo/progreso en radio
    public static volatile int globalHudStyle = 0; // Global HUD Style
    /**
     * Stored exactly as an admin sends it, with no clamping in this class.
     */
    public static volatile int globalServerVolume = 80; // Coordinated Global Volume (Default 80%)

    /**
     * These stay null until onInitialize registers them.
     */
    public static class_2248 JUKEBOX_BLOCK;
    public static class_1747 JUKEBOX_BLOCK_ITEM;
    public static class_2591<CustomJukeboxBlockEntity> JUKEBOX_BLOCK_ENTITY;

    /**
     * Public and non-final, so it can be reassigned; this default ignores every call.
     */
    public static JukeboxProxy PROXY = new JukeboxProxy() {
        @Override
        public void openJukeboxScreen(class_2338 pos) {
            // Implementación vacía en el servidor
        }
    };

    @Override
    public void onInitialize() {
        LOGGER.info("[ObleNo] Initializing ObleNo Mod (YouTube Edition)...");

        // Registrar Bloque
        JUKEBOX_BLOCK = class_2378.method_10230(
                class_7923.field_41175,
                class_2960.method_60655(MOD_ID, "custom_jukebox"),
                new CustomJukeboxBlock(class_4970.class_2251.method_9630(class_2246.field_10223).method_9631(state -> 6))
        );

        // Registrar Item de Bloque
        JUKEBOX_BLOCK_ITEM = class_2378.method_10230(
                class_7923.field_41178,
                class_2960.method_60655(MOD_ID, "custom_jukebox"),
                new class_1747(JUKEBOX_BLOCK, new class_1792.class_1793())
        );

        // Registrar BlockEntity
        JUKEBOX_BLOCK_ENTITY = class_2378.method_10230(
                class_7923.field_41181,
                class_2960.method_60655(MOD_ID, "jukebox_block_entity"),
                class_2591.class_2592.method_20528(CustomJukeboxBlockEntity::new, JUKEBOX_BLOCK).method_11034(null)
        );

        // Agregar a los grupos creativos (Redstone)
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40198).register(entries -> {
            entries.method_45421(JUKEBOX_BLOCK_ITEM);
        });

        // Registrar Paquetes Comunes
        ModPackets.registerCommonPayloads();

        // Registrar Receptores de Paquetes en el Servidor
        registerServerPacketHandlers();

        // Lógica de sincronización al conectarse nuevo jugador
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            // Sincronizar preferencias de GUI y Estilos de Subtítulos al instante
            ServerPlayNetworking.send(player, new PacketAdminConfig(PacketAdminConfig.CONFIG_LOCK_NON_OP_GUI, isGuiLockedForNonOps, globalSubtitleStyle, ""));
            ServerPlayNetworking.send(player, new PacketAdminConfig(PacketAdminConfig.CONFIG_FORCE_SUBS, globalSubtitlesVisible, 0, ""));
            ServerPlayNetworking.send(player, new PacketAdminConfig(PacketAdminConfig.CONFIG_SET_SUBTITLE_STYLE, false, globalSubtitleStyle, "")); // Subtitle Style
            ServerPlayNetworking.send(player, new PacketAdminConfig(PacketAdminConfig.CONFIG_TOGGLE_HUD_DETAILS, globalHudDetailsVisible, 0, ""));
            ServerPlayNetworking.send(player, new PacketAdminConfig(PacketAdminConfig.CONFIG_SET_HUD_STYLE, false, globalHudStyle, "")); // HUD Style
            ServerPlayNetworking.send(player, new PacketAdminConfig(PacketAdminConfig.CONFIG_SET_GLOBAL_VOLUME, false, globalServerVolume, ""));

            if (isBroadcastActive && lastActiveBroadcast != null) {
                // Elapsed time is measured from the server-stamped start. A broadcast that began
                // 90,000 ms ago with durationMs 200,000 is re-sent, but at 210,000 ms it counts as
                // finished. A durationMs of 0 or less always counts as finished.
                long elapsed = System.currentTimeMillis() - lastActiveBroadcast.startEpochMs();
                if (elapsed < lastActiveBroadcast.durationMs()) {
                    LOGGER.info("[ObleNo] [NUEVO JUGADOR] Sincronizando transmisión activa de '{}' para '{}' (+{}s transcurridos)",
                            lastActiveBroadcast.title(), player.method_5477().getString(), elapsed / 1000);
                    // The stored packet goes out unchanged, so it carries the original
                    // startEpochMs and not the join time.
                    ServerPlayNetworking.send(player, lastActiveBroadcast);
                } else {
                    // Si ya terminó la canción global mientras estaba fuera, cerramos la sesión
                    isBroadcastActive = false;
                    lastActiveBroadcast = null;
                }
            }
        });

        LOGGER.info("[ObleNo] Common initialization complete.");
    }

    /**
     * Registers seven receivers. Each defers its work through server().execute so world reads and
     * static-field writes run as server tasks, and rejected input returns with no reply unless
     * stated otherwise.
     */
    private void registerServerPacketHandlers() {
        // 1. Envío de Canción a Bloque (con Restricción OWNER/ADMIN)
        ServerPlayNetworking.registerGlobalReceiver(PacketSubmitTrack.ID, (payload, context) -> {
            context.server().execute(() -> {
                // A personal-GUI submission, a null position, the class_2338.field_10980 constant
                // or an out-of-reach position is dropped before the world is read.
                if (payload.isPersonalGui() || payload.pos() == null || payload.pos().equals(class_2338.field_10980)
                        || !isWithinJukeboxReach(context.player(), payload.pos())) {
                    return;
                }

                class_3218 world = context.player().method_51469();
                class_2586 be = world.method_8321(payload.pos());
                // If the position holds any other block entity, or none, the request is ignored.
                if (be instanceof CustomJukeboxBlockEntity jukeboxEntity) {
                    // Verificar permisos de restricción de usuario
                    if (!jukeboxEntity.isPublicAccess() && !jukeboxEntity.isOwnerOrOp(context.player())) {
                        context.player().method_7353(
                                class_2561.method_43470("§c[ObleNo] El dueño (" + jukeboxEntity.getOwnerName() + ") ha restringido el cambio de música en este bloque."),
                                false
                        );
                        return;
                    }

                    LOGGER.info("[ObleNo] [BLOQUE TOCADISCOS] El jugador '{}' colocó '{}' ({}) en bloque [{}, {}, {}]",
                            context.player().method_5477().getString(),
                            payload.title(),
                            payload.artist(),
                            payload.pos().method_10263(), payload.pos().method_10264(), payload.pos().method_10260());

                    // The query string and duration are passed through exactly as the client sent
                    // them.
                    jukeboxEntity.setTrack(payload.title(), payload.artist(), payload.albumArtUrl(), payload.query(), payload.durationMs()); // Pasamos duration
                }
            });
        });

        // 2. Control de Reproducción (Play / Pause / Stop / Volumen / Posición)
        ServerPlayNetworking.registerGlobalReceiver(PacketControlAction.ID, (payload, context) -> {
            context.server().execute(() -> {
                // Uses the same position guards as track submission, except there is no
                // personal-GUI check.
                if (payload.pos() == null || payload.pos().equals(class_2338.field_10980) || !isWithinJukeboxReach(context.player(), payload.pos())) return;

                class_3218 world = context.player().method_51469();
                class_2586 be = world.method_8321(payload.pos());
                if (be instanceof CustomJukeboxBlockEntity jukeboxEntity) {
                    // Unlike track submission, a refused control request gets no chat message.
                    if (!jukeboxEntity.isPublicAccess() && !jukeboxEntity.isOwnerOrOp(context.player())) {
                        return;
                    }
                    switch (payload.actionType()) {
                        case PacketControlAction.ACTION_PLAY -> jukeboxEntity.setPlaying(true); // Play
                        case PacketControlAction.ACTION_PAUSE -> jukeboxEntity.setPlaying(false); // Pause
                        // Here stop and pause both only clear the playing flag, so they have the
                        // same effect.
                        case PacketControlAction.ACTION_STOP -> jukeboxEntity.setPlaying(false); // Stop
                        // The value is cast to long for seeking. Action types not listed leave the
                        // jukebox unchanged.
                        case PacketControlAction.ACTION_SEEK -> jukeboxEntity.seek((long) payload.value());
                        case PacketControlAction.ACTION_SET_VOLUME -> {
                            jukeboxEntity.setVolume(payload.value());
                        }
                    }
                }
            });
        });

        // 3. Transmisión Administrativa Global
        ServerPlayNetworking.registerGlobalReceiver(PacketAdminBroadcast.ID, (payload, context) -> {
            context.server().execute(() -> {
                // A sender who fails the level check is ignored with no reply.
                if (!context.player().method_5687(2)) { // Nivel OP 2
                    return;
                }

                String adminName = context.player().method_5477().getString();
                MinecraftServer server = context.server();
                // The start time comes from the server clock and the admin name from the
                // connection, replacing what the client sent. Every receiver and the join catch-up
                // therefore share one reference time.
                long startEpoch = System.currentTimeMillis();
                // Used only in the log line.
                int synced = server.method_3760().method_14574();

                LOGGER.info("[ObleNo] [TRANSMISIÓN GLOBAL] El Administrador '{}' inició reproducción de '{}' ({}) para {} jugador(es) en el servidor.",
                        adminName, payload.title(), payload.artist(), synced);

                PacketAdminBroadcast broadcastPayload = new PacketAdminBroadcast(
                        payload.query(),
                        payload.title(),
                        payload.artist(),
                        payload.albumArtUrl(),
                        payload.durationMs(), // Pasar duración total en ms
                        payload.useDirectStreaming(),
                        adminName,
                        startEpoch
                );

                // The broadcast is stored before sending, so a player who joins during playback is
                // caught up by the join handler. The loop below also sends to the admin who
                // started it.
                lastActiveBroadcast = broadcastPayload;
                isBroadcastActive = true;

                for (class_3222 p : server.method_3760().method_14571()) {
                    ServerPlayNetworking.send(p, broadcastPayload);
                }
            });
        });

        // 4. Confirmación de Carga de descargada
        ServerPlayNetworking.registerGlobalReceiver(PacketTrackLoaded.ID, (payload, context) -> {
            context.server().execute(() -> {
                // Only logs; no state changes. The player name comes from the payload, not from
                // the connection.
                if (payload.success()) {
                    LOGGER.info("[ObleNo] [AUDIO SYNC] El jugador '{}' ha cargado y está reproduciendo '{}'.",
                            payload.playerName(), payload.title());
                } else {
                    // A null or empty error message is replaced by a fixed fallback text in the
                    // log.
                    LOGGER.warn("[ObleNo] [AUDIO ERROR] El jugador '{}' reportó error al cargar '{}'. Motivo: {}",
                            payload.playerName(), payload.title(),
                            (payload.errorMessage() != null && !payload.errorMessage().isEmpty()) ? payload.errorMessage() : "Desconocido / Fallo de descarga");
                }
            });
        });

        // 5. Configuraciones Admin (Detener Transmisión, Bloquear UI, Estilos de Subtítulo y Visibilidad Maestra)
        ServerPlayNetworking.registerGlobalReceiver(PacketAdminConfig.ID, (payload, context) -> {
            context.server().execute(() -> {
                class_3222 player = context.player();
                // Non-operators are ignored, so no state changes and nothing is relayed.
                if (!player.method_5687(2)) {
                    return;
                }

                MinecraftServer server = context.server();

                // At most one branch runs for each configType. An unknown type changes nothing
                // here but is still relayed below.
                if (payload.configType() == PacketAdminConfig.CONFIG_STOP_ALL) {
                    // Detener Transmisión Global
                    isBroadcastActive = false;
                    // Clearing the stored broadcast means later joiners get no catch-up.
                    lastActiveBroadcast = null;
                } else if (payload.configType() == PacketAdminConfig.CONFIG_LOCK_NON_OP_GUI) {
                    // Bloquear o Desbloquear acceso (Configs switch)
                    isGuiLockedForNonOps = payload.booleanValue();
                    // Only the GUI lock change is logged.
                    LOGGER.info("[ObleNo] [CONFIG] El Administrador '{}' {} el acceso a la GUI para jugadores sin OP.",
                            player.method_5477().getString(), isGuiLockedForNonOps ? "BLOQUEÓ" : "PERMITIÓ");
                } else if (payload.configType() == PacketAdminConfig.CONFIG_SET_SUBTITLE_STYLE) {
                    // Cambiar estilo de subtítulos globales
                    globalSubtitleStyle = payload.intValue();
                } else if (payload.configType() == PacketAdminConfig.CONFIG_FORCE_SUBS) {
                    // Visibilidad maestra de subtítulos
                    globalSubtitlesVisible = payload.booleanValue();
                } else if (payload.configType() == PacketAdminConfig.CONFIG_TOGGLE_HUD_DETAILS) {
                    // Visibilidad maestra de detalles HUD (Tiempo/Progreso en Radio)
                    globalHudDetailsVisible = payload.booleanValue();
                } else if (payload.configType() == PacketAdminConfig.CONFIG_SET_GLOBAL_VOLUME) {
                    // Volumen Global Coordinado
                    globalServerVolume = payload.intValue();
                } else if (payload.configType() == PacketAdminConfig.CONFIG_SET_HUD_STYLE) {
                    // Global Playback HUD Style Selection
                    globalHudStyle = payload.intValue();
                }

                // Propagar a todos los clientes para actualizar la GUI global y espejos
                for (class_3222 p : server.method_3760().method_14571()) {
                    // The received payload is relayed unchanged to every online player, the sender
                    // included.
                    ServerPlayNetworking.send(p, payload);
                }
            });
        });

        // 6. Panel de Configuración Individual del Bloque (Control del Dueño / OP)
        ServerPlayNetworking.registerGlobalReceiver(PacketBlockConfig.ID, (payload, context) -> {
            context.server().execute(() -> {
                // Only a null or out-of-reach position is rejected before the lookup.
                if (payload.pos() == null || !isWithinJukeboxReach(context.player(), payload.pos())) return;

                class_3218 world = context.player().method_51469();
                class_2586 be = world.method_8321(payload.pos());
                if (be instanceof CustomJukeboxBlockEntity jukeboxEntity) {
                    // Public access does not cover configuration: only the owner or an operator
                    // may change these settings, and anyone else gets a chat message.
                    if (jukeboxEntity.isOwnerOrOp(context.player())) {
                        jukeboxEntity.setBlockConfig(
                                payload.range(),
                                payload.showHud(),
                                payload.showSubtitles(),
                                payload.particles(),
                                payload.autoplay(),
                                payload.publicAccess()
                        );
                        LOGGER.info("[ObleNo] [CONFIG BLOQUE] El jugador '{}' actualizó radio en [{}, {}, {}] (Rango: {} bloques)",
                                context.player().method_5477().getString(),
                                payload.pos().method_10263(), payload.pos().method_10264(), payload.pos().method_10260(),
                                payload.range());
                    } else {
                        context.player().method_7353(
                                class_2561.method_43470("§c[ObleNo] Solo el dueño (" + jukeboxEntity.getOwnerName() + ") o un Administrador puede configurar este bloque."),
                                false
                        );
                    }
                }
            });
        });

        // 7. Controles de Radio Colectiva (Reserva de DJ, Liberación de DJ y Tema de la radio)
        ServerPlayNetworking.registerGlobalReceiver(PacketRadioAction.ID, (payload, context) -> {
            context.server().execute(() -> {
                class_3222 player = context.player();
                // Each action hands the sending player to the RadioManager singleton. Actions not
                // listed are ignored.
                switch (payload.radioAction()) {
                    case PacketRadioAction.ACTION_CLAIM_DJ -> {
                        // Reservar rol de DJ
                        RadioManager.getInstance().claimDjRole(player);
                    }
                    case PacketRadioAction.ACTION_RELEASE_DJ -> {
                        // Liberar rol de DJ
                        RadioManager.getInstance().releaseDjRole(player);
                    }
                    case PacketRadioAction.ACTION_BROADCAST_TRACK -> {
                        // Establecer URL/tema en la radio global
                        RadioManager.getInstance().setBroadcastTrack(payload.trackUrl(), player);
                    }
                }
            });
        });
    }

    /**
     * A block further than the widest radius a jukebox syncs to (range 32 gives 48) is neither
     * loaded nor changed for this player.
     */
    private static boolean isWithinJukeboxReach(class_3222 player, class_2338 pos) {
        // Compares squared distances against 48 squared (2,304), which avoids a square root. A
        // player 40 blocks away gives 1,600 and passes; one 50 blocks away gives 2,500 and is
        // refused.
        return pos.method_19770(player.method_19538()) <= 48.0 * 48.0;
    }
}
