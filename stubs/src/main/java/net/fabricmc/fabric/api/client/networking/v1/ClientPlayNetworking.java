// Stand-in for Fabric API's ClientPlayNetworking: client receivers by payload id, and sends to the
// server as the connected player.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    /** Host hook: the server's player for this client's connection, null when not in a game. */
    public static class_3222 connectedPlayer;

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(class_8710 payload) {
        if (connectedPlayer == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        ServerPlayNetworking.receive(connectedPlayer, PayloadTypeRegistry.playC2S().roundTrip(payload));
    }

    /** True when connected and the server has a receiver for a payload registered serverbound. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        return connectedPlayer != null && PayloadTypeRegistry.playC2S().isRegistered(type.id()) && ServerPlayNetworking.hasReceiver(type.id());
    }

    /** Host hook: a decoded payload arriving from the server. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().id());
        if (handler != null) {
            class_310 client = class_310.method_1551();
            handler.receive(payload, new Context() {
                @Override public class_310 client() { return client; }
                @Override public class_746 player() { return client.field_1724; }
            });
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }
}
