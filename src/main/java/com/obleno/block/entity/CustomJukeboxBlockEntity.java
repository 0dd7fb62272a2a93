/*
 * Holds one jukebox's track metadata, playback clock, audio and listener settings, and owner, and
 * keeps them in step with the block state and nearby clients. While playing, the server tick
 * advances the position by 50 ms per tick, stops at the track end, and broadcasts a
 * PacketSyncState every 20 ticks. The public setters mark the entity dirty (setOwner only when it
 * assigns), and all except setOwner and setSpatialParameters broadcast immediately.
 * updateBlockState copies isPlaying into the block's PLAYING property. Every field except
 * syncCooldown is written to NBT; on reading, several keys fall back to defaults when missing, and
 * range is clamped to 1–32.
 */
package com.obleno.block.entity;

import com.obleno.ObleNoMod;
import com.obleno.block.CustomJukeboxBlock;
import com.obleno.network.payloads.PacketSyncState;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

public class CustomJukeboxBlockEntity extends class_2586 {

    private String title = "No Track Selected";
    private String artist = "Jukebox Pro";
    private String albumArtUrl = "";
    private String streamUrl = "";
    private long durationMs = 0;
    private long currentPositionMs = 0;
    private boolean isPlaying = false;
    private float volume = 1.0f;
    private boolean isDjRadio = false;
    /**
     * Follows range whenever setBlockConfig runs; setSpatialParameters can set it on its own,
     * capped at 32.
     */
    private float maxDistance = 16.0f;
    private float rolloffFactor = 1.2f;
    private boolean directionalPanning = true;
    private String ownerUuid = "";
    private String ownerName = "";
    /**
     * Kept within 1–32 by setBlockConfig and by NBT reading; it also scales the broadcast radius
     * in syncToNearbyPlayers.
     */
    private float range = 16.0f;
    private boolean showHudToListeners = true;
    private boolean showSubtitlesToListeners = true;
    private boolean particlesEnabled = true;
    private boolean autoplayEnabled = true;
    private boolean publicAccess = true;

    /**
     * Counts ticks since the last periodic broadcast; it is not saved, so it restarts at 0 after a
     * load.
     */
    private int syncCooldown = 0;

    public CustomJukeboxBlockEntity(class_2338 pos, class_2680 state) {
        super(ObleNoMod.JUKEBOX_BLOCK_ENTITY, pos, state);
    }

    public static void tick(class_1937 world, class_2338 pos, class_2680 state, CustomJukeboxBlockEntity entity) {
        // The clock runs only on the server, and clients learn the position from the broadcasts.
        if (world.field_9236) return;

        // A zero duration means the clock never advances or ends the track. For example, a 180000
        // ms track ends after 3600 playing ticks.
        if (entity.isPlaying && entity.durationMs > 0) {
            entity.currentPositionMs += 50; // Add 50ms (1 tick)

            if (entity.currentPositionMs >= entity.durationMs) {
                // Track finished
                entity.currentPositionMs = 0;
                // Rewinding and clearing isPlaying, then updating PLAYING, stops particles and
                // tells listeners the track ended.
                entity.isPlaying = false;
                entity.updateBlockState();
                entity.syncToNearbyPlayers();
            }
        }

        // Sync position to clients every 20 ticks (1 sec)
        entity.syncCooldown++;
        // The counter runs even while paused, so after a resume the next periodic broadcast
        // arrives within 20 ticks, which is one second at 50 ms per tick.
        if (entity.syncCooldown >= 20) {
            entity.syncCooldown = 0;
            if (entity.isPlaying) {
                entity.syncToNearbyPlayers();
            }
        }
    }

    // Sets the track metadata and updates block
    public void setTrack(String title, String artist, String albumArtUrl, String streamUrl, long durationMs) {
        // Loading a track always starts it from 0 and playing. The block state is updated before
        // the entity is marked dirty and the broadcast goes out.
        this.title = title;
        this.artist = artist;
        this.albumArtUrl = albumArtUrl;
        this.streamUrl = streamUrl;
        this.durationMs = durationMs;
        this.currentPositionMs = 0;
        this.isPlaying = true;

        this.updateBlockState();
        this.method_5431();
        this.syncToNearbyPlayers();
    }

    // Toggles play state using Redstone
    public void togglePlayPauseFromRedstone() {
        // With no stream loaded, redstone cannot start playback or change the play state.
        if (streamUrl.isEmpty()) return;
        this.isPlaying = !this.isPlaying;
        this.updateBlockState();
        this.method_5431();
        this.syncToNearbyPlayers();
    }

    public void setPlaying(boolean playing) {
        this.isPlaying = playing;
        this.updateBlockState();
        this.method_5431();
        this.syncToNearbyPlayers();
    }

    public void setVolume(float volume) {
        // Clamped to 0–1; for example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
        this.volume = Math.max(0.0f, Math.min(1.0f, volume));
        this.method_5431();
        this.syncToNearbyPlayers();
    }

    public void seek(long positionMs) {
        // Clamped to 0–durationMs, so with durationMs 0 every seek lands on 0. Seeking to 200000
        // on a 180000 ms track gives 180000, and if it is playing the next tick ends it.
        this.currentPositionMs = Math.max(0, Math.min(this.durationMs, positionMs));
        this.method_5431();
        this.syncToNearbyPlayers();
    }

    // Synchronize blockstate 'playing' property
    public void updateBlockState() {
        // This does nothing without a world or on the client. The PLAYING check skips writing when
        // the block at this position lacks that property.
        if (field_11863 != null && !field_11863.field_9236) {
            class_2680 currentState = field_11863.method_8320(field_11867);
            if (currentState.method_28498(CustomJukeboxBlock.PLAYING)) {
                field_11863.method_8652(field_11867, currentState.method_11657(CustomJukeboxBlock.PLAYING, isPlaying), 3);
            }
        }
    }

    public void syncToNearbyPlayers() {
        // Only a server world sends anything; on the client, or before a world is set, this call
        // does nothing.
        if (field_11863 instanceof class_3218 serverWorld) {
            PacketSyncState packet = new PacketSyncState(
                    field_11867, title, artist, albumArtUrl, streamUrl, durationMs, currentPositionMs,
                    isPlaying, volume, isDjRadio, range, showHudToListeners, showSubtitlesToListeners, particlesEnabled, autoplayEnabled, publicAccess,
                    ownerName, ownerUuid);
            // The radius is never below 16: range 8 gives 16, range 16 gives 24, and range 32
            // gives 48. maxDistance, rolloffFactor and directionalPanning are not in the packet.
            for (class_3222 player : PlayerLookup.around(serverWorld, field_11867, Math.max(16, range * 1.5))) {
                ServerPlayNetworking.send(player, packet);
            }
        }
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        // Every field except syncCooldown is saved, so the playback position and play state
        // survive a reload.
        super.method_11007(nbt, registries);
        nbt.method_10582("title", title);
        nbt.method_10582("artist", artist);
        nbt.method_10582("albumArtUrl", albumArtUrl);
        nbt.method_10582("streamUrl", streamUrl);
        nbt.method_10544("durationMs", durationMs);
        nbt.method_10544("currentPositionMs", currentPositionMs);
        nbt.method_10556("isPlaying", isPlaying);
        nbt.method_10548("volume", volume);
        nbt.method_10556("isDjRadio", isDjRadio);
        nbt.method_10548("maxDistance", maxDistance);
        nbt.method_10548("rolloffFactor", rolloffFactor);
        nbt.method_10556("directionalPanning", directionalPanning);
        nbt.method_10582("ownerUuid", ownerUuid);
        nbt.method_10582("ownerName", ownerName);
        nbt.method_10548("range", range);
        nbt.method_10556("showHudToListeners", showHudToListeners);
        nbt.method_10556("showSubtitlesToListeners", showSubtitlesToListeners);
        nbt.method_10556("particlesEnabled", particlesEnabled);
        nbt.method_10556("autoplayEnabled", autoplayEnabled);
        nbt.method_10556("publicAccess", publicAccess);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        title = nbt.method_10558("title");
        artist = nbt.method_10558("artist");
        albumArtUrl = nbt.method_10558("albumArtUrl");
        streamUrl = nbt.method_10558("streamUrl");
        durationMs = nbt.method_10537("durationMs");
        currentPositionMs = nbt.method_10537("currentPositionMs");
        isPlaying = nbt.method_10577("isPlaying");
        // A missing volume falls back to full volume, 1.0.
        volume = nbt.method_10545("volume") ? nbt.method_10583("volume") : 1.0f;
        isDjRadio = nbt.method_10577("isDjRadio");
        // Spatial values keep their current field values when their keys are absent.
        if (nbt.method_10545("maxDistance")) maxDistance = nbt.method_10583("maxDistance");
        if (nbt.method_10545("rolloffFactor")) rolloffFactor = nbt.method_10583("rolloffFactor");
        if (nbt.method_10545("directionalPanning")) directionalPanning = nbt.method_10577("directionalPanning");
        ownerUuid = nbt.method_10558("ownerUuid");
        ownerName = nbt.method_10558("ownerName");
        // The same 1–32 clamp as setBlockConfig applies, so a stored out-of-range value cannot
        // widen the broadcast radius; a missing key means 16.
        range = nbt.method_10545("range") ? Math.min(32f, Math.max(1f, nbt.method_10583("range"))) : 16.0f;
        // A missing key reads as true, and only a stored false turns the listener option off.
        showHudToListeners = !nbt.method_10545("showHudToListeners") || nbt.method_10577("showHudToListeners");
        showSubtitlesToListeners = !nbt.method_10545("showSubtitlesToListeners") || nbt.method_10577("showSubtitlesToListeners");
        particlesEnabled = !nbt.method_10545("particlesEnabled") || nbt.method_10577("particlesEnabled");
        autoplayEnabled = !nbt.method_10545("autoplayEnabled") || nbt.method_10577("autoplayEnabled");
        publicAccess = !nbt.method_10545("publicAccess") || nbt.method_10577("publicAccess");
    }

    // Getters
    public String getTitle() { return title; }
    public String getArtist() { return artist; }
    public String getAlbumArtUrl() { return albumArtUrl; }
    public String getStreamUrl() { return streamUrl; }
    public long getDurationMs() { return durationMs; }
    public long getCurrentPositionMs() { return currentPositionMs; }
    public boolean isPlaying() { return isPlaying; }
    public float getVolume() { return volume; }
    public boolean isDjRadio() { return isDjRadio; }
    public float getMaxDistance() { return maxDistance; }
    public float getRolloffFactor() { return rolloffFactor; }
    public String getOwnerUuid() { return ownerUuid; }
    public String getOwnerName() { return ownerName; }
    public float getRange() { return range; }
    public boolean isShowHudToListeners() { return showHudToListeners; }
    public boolean isShowSubtitlesToListeners() { return showSubtitlesToListeners; }
    public boolean isParticlesEnabled() { return particlesEnabled; }
    public boolean isAutoplayEnabled() { return autoplayEnabled; }
    public boolean isPublicAccess() { return publicAccess; }

    public void setOwner(UUID uuid, String name) {
        // The first call that supplies a UUID claims the block. A null UUID stores an empty
        // string, leaving the jukebox unowned so a later call can still claim it.
        if (this.ownerUuid.isEmpty()) {
            this.ownerUuid = uuid != null ? uuid.toString() : "";
            this.ownerName = name != null ? name : "";
            this.method_5431();
        }
    }

    public void setBlockConfig(float range, boolean showHud, boolean showSubs, boolean particles, boolean autoplay, boolean publicAccess) {
        // For example, 0.5 becomes 1 and 50 becomes 32; maxDistance is then set to the clamped
        // value.
        this.range = Math.min(32f, Math.max(1f, range));
        this.maxDistance = this.range;
        this.showHudToListeners = showHud;
        this.showSubtitlesToListeners = showSubs;
        this.particlesEnabled = particles;
        this.autoplayEnabled = autoplay;
        this.publicAccess = publicAccess;
        this.method_5431();
        this.syncToNearbyPlayers();
    }

    public boolean isOwnerOrOp(class_3222 player) {
        // Checks run in order: permission level, then public access, then no owner, then a
        // case-insensitive match of the player's UUID string against ownerUuid.
        if (player.method_5687(2)) return true; // OP check
        if (publicAccess) return true;
        if (ownerUuid == null || ownerUuid.isEmpty()) return true;
        return player.method_5667().toString().equalsIgnoreCase(ownerUuid);
    }

    public void setSpatialParameters(float maxDist, float rolloff, boolean directional) {
        // maxDistance is capped at 32 to match range's upper limit. These values are not
        // broadcast, because PacketSyncState does not carry them.
        this.maxDistance = Math.min(32.0f, maxDist);
        this.rolloffFactor = rolloff;
        this.directionalPanning = directional;
        this.method_5431();
    }

    public boolean isDirectionalPanning() { return directionalPanning; }
}
