/*
 * Registers the codec of each mod payload with Fabric's payload type registry, split by direction.
 * A payload can only travel in a direction it was registered for. Four types (radio action,
 * spatial audio sync, admin broadcast, admin config) appear in both lists. Sync state goes only
 * from server to client, and the other four go only from client to server. Registration has to
 * finish before any of these payloads is sent or received.
 */
package com.obleno.network;

import com.obleno.network.payloads.PacketAdminBroadcast;
import com.obleno.network.payloads.PacketAdminConfig;
import com.obleno.network.payloads.PacketBlockConfig;
import com.obleno.network.payloads.PacketControlAction;
import com.obleno.network.payloads.PacketRadioAction;
import com.obleno.network.payloads.PacketSpatialAudioSync;
import com.obleno.network.payloads.PacketSubmitTrack;
import com.obleno.network.payloads.PacketSyncState;
import com.obleno.network.payloads.PacketTrackLoaded;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * Call registerCommonPayloads once, because the registry rejects a second registration of the same
 * ID in the same direction.
 */
public class ModPackets {

    // Register common payload types for both directions.
    public static void registerCommonPayloads() {
        // C2S Payloads (Client to Server)
        PayloadTypeRegistry.playC2S().register(PacketSubmitTrack.ID, PacketSubmitTrack.CODEC);
        PayloadTypeRegistry.playC2S().register(PacketControlAction.ID, PacketControlAction.CODEC);
        PayloadTypeRegistry.playC2S().register(PacketRadioAction.ID, PacketRadioAction.CODEC);
        PayloadTypeRegistry.playC2S().register(PacketSpatialAudioSync.ID, PacketSpatialAudioSync.CODEC);
        PayloadTypeRegistry.playC2S().register(PacketAdminBroadcast.ID, PacketAdminBroadcast.CODEC);
        PayloadTypeRegistry.playC2S().register(PacketAdminConfig.ID, PacketAdminConfig.CODEC);
        PayloadTypeRegistry.playC2S().register(PacketBlockConfig.ID, PacketBlockConfig.CODEC);
        PayloadTypeRegistry.playC2S().register(PacketTrackLoaded.ID, PacketTrackLoaded.CODEC);

        // S2C Payloads (Server to Client)
        PayloadTypeRegistry.playS2C().register(PacketSyncState.ID, PacketSyncState.CODEC);
        // This ID and codec were already registered above for client-to-server, but each direction
        // has its own registry, so registering them again here does not clash.
        PayloadTypeRegistry.playS2C().register(PacketRadioAction.ID, PacketRadioAction.CODEC);
        PayloadTypeRegistry.playS2C().register(PacketSpatialAudioSync.ID, PacketSpatialAudioSync.CODEC);
        PayloadTypeRegistry.playS2C().register(PacketAdminBroadcast.ID, PacketAdminBroadcast.CODEC);
        PayloadTypeRegistry.playS2C().register(PacketAdminConfig.ID, PacketAdminConfig.CODEC);
    }
}
