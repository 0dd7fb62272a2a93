// Stand-in for Fabric API's ServerPlayNetworking: server receivers by payload id, and sends to one
// player. The local client's player gets the decoded payload through its client receivers; what
// other players (whose games the host does not run) receive is printed.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.playS2C().roundTrip(payload);
        if (player == ClientPlayNetworking.connectedPlayer) {
            ClientPlayNetworking.receive(received);
        } else {
            System.out.println("[payload -> " + player.method_5477().getString() + "] " + received);
        }
    }

    /** Host hook: a payload arriving from a player's client, already decoded. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_3222 player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().id());
        if (handler != null) {
            MinecraftServer server = player.method_5682();
            handler.receive(payload, new Context() {
                @Override public MinecraftServer server() { return server; }
                @Override public class_3222 player() { return player; }
            });
        }
    }

    public static boolean hasReceiver(class_2960 id) {
        return RECEIVERS.containsKey(id);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}
