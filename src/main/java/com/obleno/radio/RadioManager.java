/*
 * Holds one server-wide radio state: the DJ's identity, the track URL and the time that track
 * started. Claiming, releasing and setting a track are synchronized. Each change is pushed to
 * every listed player as a PacketRadioAction, and each packet carries that player's own playback
 * offset. Ping values stored through updatePlayerPing move that offset forward. A track can only
 * be set by the player who last claimed the DJ role; calls from anyone else are ignored.
 */
package com.obleno.radio;

import com.obleno.network.payloads.PacketRadioAction;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class RadioManager {
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final RadioManager INSTANCE = new RadioManager();
    public static RadioManager getInstance() { return INSTANCE; }

    /**
     * Null means no DJ. Claim, release and track changes all compare the caller's method_5667 UUID
     * with this field.
     */
    private UUID currentDjUuid = null;
    private String currentDjName = "";
    private String broadcastTrackUrl = "";
    /**
     * Server clock time in milliseconds from the last setBroadcastTrack call. Zero means no track,
     * and offsets then come out as 0.
     */
    private long trackStartTimeMs = 0;
    private boolean isRadioActive = false;

    // client uuid -> ping offset ms
    private final ConcurrentHashMap<UUID, Long> playerPingOffsets = new ConcurrentHashMap<>();

    private RadioManager() {}

    /**
     * Succeeds when nobody is DJ or when the caller already is; a repeat claim refreshes the name
     * and broadcasts again. Otherwise it returns false and changes nothing.
     */
    public synchronized boolean claimDjRole(class_3222 player) {
        if (currentDjUuid != null && !currentDjUuid.equals(player.method_5667())) {
            return false; // Someone else is DJ
        }
        currentDjUuid = player.method_5667();
        currentDjName = player.method_5477().getString();
        isRadioActive = true;
        // The URL and start time are left as they were, so after a fresh claim clients receive an
        // empty URL with offset 0.
        broadcastRadioStateToAll(player.method_5682());
        return true;
    }

    /**
     * Only the current DJ can release; for anyone else the call does nothing. After the reset, the
     * broadcast sends ACTION_RELEASE_DJ with an empty URL and offset 0.
     */
    public synchronized void releaseDjRole(class_3222 player) {
        if (currentDjUuid != null && currentDjUuid.equals(player.method_5667())) {
            currentDjUuid = null;
            currentDjName = "";
            isRadioActive = false;
            broadcastTrackUrl = "";
            trackStartTimeMs = 0;
            broadcastRadioStateToAll(player.method_5682());
        }
    }

    public synchronized void setBroadcastTrack(String trackUrl, class_3222 dj) {
        if (currentDjUuid != null && currentDjUuid.equals(dj.method_5667())) {
            this.broadcastTrackUrl = trackUrl;
            // The start time is stamped on the server, so setting the same URL again restarts it
            // from 0.
            this.trackStartTimeMs = System.currentTimeMillis();
            broadcastRadioStateToAll(dj.method_5682());
        }
    }

    /**
     * Example: a track started 10000 ms ago and a ping of 120 gives 10060. A player with no stored
     * ping gets 50, adding 25.
     */
    public long getCompensatedTimestampFor(UUID playerUuid) {
        if (!isRadioActive || trackStartTimeMs == 0) return 0;
        long elapsed = System.currentTimeMillis() - trackStartTimeMs;
        long ping = playerPingOffsets.getOrDefault(playerUuid, 50L);
        return Math.max(0L, elapsed + (ping / 2L)); // Compensate for 1-way network latency
    }

    public void updatePlayerPing(UUID playerUuid, long pingMs) {
        // Replaces any earlier value; the next broadcast reads it.
        playerPingOffsets.put(playerUuid, pingMs);
    }

    /**
     * A null server skips sending. Each player gets a separate packet because the offset depends
     * on that player's ping.
     */
    private void broadcastRadioStateToAll(MinecraftServer server) {
        if (server == null) return;
        for (class_3222 player : server.method_3760().method_14571()) {
            long compensatedTime = getCompensatedTimestampFor(player.method_5667());
            PacketRadioAction packet = new PacketRadioAction(
                isRadioActive ? PacketRadioAction.ACTION_BROADCAST_TRACK : PacketRadioAction.ACTION_RELEASE_DJ,
                broadcastTrackUrl,
                compensatedTime
            );
            ServerPlayNetworking.send(player, packet);
        }
    }

    public boolean isRadioActive() { return isRadioActive; }
    public String getCurrentDjName() { return currentDjName; }
    public UUID getCurrentDjUuid() { return currentDjUuid; }
    public String getBroadcastTrackUrl() { return broadcastTrackUrl; }
}
