// Stand-in for the Minecraft game and launcher: a short host that reads fabric.mod.json, creates
// and calls the mod's main and client entrypoints, and runs an integrated server and one client on
// this game thread. Typed lines (from a file or stdin) stand for the players' hands; see README.
package stubs.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2477;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;
import org.lwjgl.glfw.GLFW;

public final class GameHost {
    public final MinecraftServer server = new MinecraftServer();
    public final class_310 client = class_310.method_1551();
    public final class_1761 redstoneGroup = new class_1761();
    private String modId;

    /** Reads fabric.mod.json from the class path and calls the main, then the client entrypoints. */
    public GameHost start() throws Exception {
        JsonObject modJson;
        try (Reader reader = new InputStreamReader(GameHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            modJson = JsonParser.parseReader(reader).getAsJsonObject();
        }
        modId = modJson.get("id").getAsString();
        class_2477.load(modId);
        JsonObject entrypoints = modJson.getAsJsonObject("entrypoints");
        for (JsonElement e : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(e)).onInitialize();
        }
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40198).invoker().modifyEntries(new FabricItemGroupEntries(redstoneGroup));
        for (JsonElement e : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(e)).onInitializeClient();
        }
        // Server block changes are written straight into the client world, with flags 0, where
        // Minecraft sends them to the client as packets.
        server.method_30002().blockChangeListener = (pos, state) -> {
            if (client.field_1687 != null) client.field_1687.method_8652(pos, state, 0);
        };
        return this;
    }

    private static Object create(JsonElement entry) throws Exception {
        String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
        return Class.forName(name).getDeclaredConstructor().newInstance();
    }

    public class_3222 player(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name);
        return player;
    }

    /** A player joins; the first joiner (or any, when no client is connected) plays on this client. */
    public class_3222 join(String name, boolean op) {
        class_3222 player = new class_3222(server, server.method_30002(), name);
        player.method_5814(0.5, 64, 0.5);
        player.setPermissionLevel(op ? 4 : 0);
        server.method_3760().method_14571().add(player);
        System.out.println(name + " joined the game" + (op ? " (op)" : ""));
        if (ClientPlayNetworking.connectedPlayer == null) switchTo(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, payload -> ServerPlayNetworking.send(player, payload), server);
        return player;
    }

    /** The local client becomes this player's game (standing in for that player's own client). */
    public void switchTo(class_3222 player) {
        if (client.field_1755 != null) client.method_1507(null);
        if (client.field_1687 == null) {
            client.field_1687 = new class_638();
            // Copies every server block into the new client world at once, where Minecraft streams
            // chunks near the player.
            for (Map.Entry<class_2338, class_2680> e : server.method_30002().getBlocks().entrySet()) {
                client.field_1687.method_8652(e.getKey(), e.getValue(), 0);
            }
        }
        class_746 local = new class_746(client.field_1687, player.method_5477().getString());
        ClientPlayNetworking.connectedPlayer = player;
        client.field_1724 = local;
        syncLocal();
    }

    /** Copies position, yaw and op level of the connected player to the client's player. */
    private void syncLocal() {
        class_3222 player = ClientPlayNetworking.connectedPlayer;
        if (player == null || client.field_1724 == null) return;
        class_243 pos = player.method_19538();
        client.field_1724.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
        client.field_1724.method_36456(player.method_36454());
        client.field_1724.setPermissionLevel(player.method_5687(4) ? 4 : 0);
    }

    private boolean isLocal(class_3222 player) {
        return player == ClientPlayNetworking.connectedPlayer && client.field_1724 != null;
    }

    private class_1792 jukeboxItem() {
        return class_7923.field_41178.method_10223(class_2960.method_60655(modId, "custom_jukebox"));
    }

    public void place(class_3222 player, class_2338 pos) {
        class_1792 item = jukeboxItem();
        class_2338 below = pos.method_10093(class_2350.field_11033);
        class_3965 hit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5), class_2350.field_11036, below, false);
        ((class_1747) item).method_7712(new class_1750(server.method_30002(), player, class_1268.field_5808, new class_1799(item), hit));
    }

    /** Use the block: the client runs it first (for the local player), then the server. */
    public void use(class_3222 player, class_2338 pos, class_1799 stack) {
        class_3965 hit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.5), class_2350.field_11036, pos, false);
        if (isLocal(player)) useOn(client.field_1687, client.field_1724, hit, stack);
        System.out.println("use -> " + useOn(server.method_30002(), player, hit, stack));
    }

    /** As Minecraft's interactBlock: onUseWithItem (even with an empty hand), then onUse if it passes. */
    private static Object useOn(class_1937 world, class_1657 player, class_3965 hit, class_1799 stack) {
        class_2680 state = world.method_8320(hit.method_17777());
        Object result = state.method_55780(stack, world, player, class_1268.field_5808, hit);
        // Unlike Minecraft's interactBlock, there is no sneak check here, and nothing falls back
        // to the held item's own use on the block when both block handlers pass.
        return result == net.minecraft.class_9062.field_47731 ? state.method_55781(world, player, hit) : result;
    }

    public void breakBlock(class_2338 pos) {
        // Only sets air with flags 3, so the block's break handlers run nothing and nothing drops,
        // unlike a player breaking it in Minecraft.
        server.method_30002().method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /** One game tick: the server, the client (with the blocks' display ticks) and one frame. */
    public void tick() {
        server.tick();
        syncLocal();
        class_638 world = client.field_1687;
        if (world != null && client.field_1724 != null) {
            // Every loaded block gets a display tick on every tick, where Minecraft's client
            // samples random positions near the player. The map is copied first so a display tick
            // that changes blocks cannot disturb the iteration.
            for (Map.Entry<class_2338, class_2680> e : Map.copyOf(world.getBlocks()).entrySet()) {
                e.getValue().method_26204().method_9496(e.getValue(), world, e.getKey(), world.field_9229);
            }
        }
        client.tick();
        client.renderFrame(1.0f);
    }

    /** Unloads the server's block entities and loads them back from the NBT they wrote. */
    public void reload() {
        class_3218 world = server.method_30002();
        for (class_2586 be : java.util.List.copyOf(world.getBlockEntities().values())) {
            var nbt = be.method_38244(null);
            System.out.println("saved " + be.method_11016() + " " + nbt);
            world.method_8544(be.method_11016());
            class_2586 loaded = be.method_11017().method_11032(be.method_11016(), be.method_11010());
            loaded.method_58690(nbt, null);
            world.method_8438(loaded);
        }
    }

    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), client);
        class_3222 player = ClientPlayNetworking.connectedPlayer;
        if (player != null) server.method_3760().method_14571().remove(player);
        ClientPlayNetworking.connectedPlayer = null;
        client.field_1724 = null;
        client.field_1687 = null;
    }

    /** Runs game ticks in real time until background work is done, or for at most maxSeconds. */
    public void waitForBackground(double maxSeconds, boolean untilIdle) throws InterruptedException {
        int idleTicks = 0;
        long end = System.nanoTime() + (long) (maxSeconds * 1e9);
        while (System.nanoTime() < end) {
            long next = System.nanoTime() + 50_000_000L;
            tick();
            if (untilIdle && idle()) {
                idleTicks++;
                if (idleTicks >= 10) return;
            } else {
                idleTicks = 0;
            }
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
        }
    }

    /**
     * No async task pending, no unnamed one-off thread (the mod's searches and loads) alive, no tool
     * download running and no artwork download busy.
     */
    private static boolean idle() {
        return ForkJoinPool.commonPool().isQuiescent()
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.isAlive() && (t.getName().startsWith("Thread-")
                        || t.getName().equals("ObleNo-DependencyDownloader")
                        || t.getName().equals("ObleNo-ArtworkDownloader") && t.getState() == Thread.State.RUNNABLE));
    }

    private static class_2338 pos(String[] a, int i) {
        return new class_2338(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    /** GLFW key code for a key name (A, 5, KP_5, ESCAPE, ENTER, F1...). */
    private static int key(String name) {
        String n = name.toUpperCase();
        if (n.length() == 1) return n.charAt(0);
        if (n.matches("KP_[0-9]")) return GLFW.GLFW_KEY_KP_0 + (n.charAt(3) - '0');
        if (n.matches("F[0-9]+")) return GLFW.GLFW_KEY_F1 + Integer.parseInt(n.substring(1)) - 1;
        return switch (n) {
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "ESCAPE", "ESC" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "DELETE" -> GLFW.GLFW_KEY_DELETE;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "DOWN" -> GLFW.GLFW_KEY_DOWN;
            case "UP" -> GLFW.GLFW_KEY_UP;
            case "HOME" -> GLFW.GLFW_KEY_HOME;
            case "END" -> GLFW.GLFW_KEY_END;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
    }

    /** Runs one typed line; returns false on quit. */
    public boolean run(String line) throws Exception {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return true;
        System.out.println("> " + trimmed);
        String[] a = trimmed.split("\\s+");
        switch (a[0].toLowerCase()) {
            case "join" -> join(a[1], a.length > 2 && a[2].equalsIgnoreCase("op"));
            case "op", "deop" -> {
                player(a[1]).setPermissionLevel(a[0].equalsIgnoreCase("op") ? 4 : 0);
                syncLocal();
            }
            case "switch" -> switchTo(player(a[1]));
            case "singleplayer" -> client.singleplayer = a[1].equalsIgnoreCase("on");
            case "place" -> place(player(a[1]), pos(a, 2));
            case "use" -> use(player(a[1]), pos(a, 2), a.length > 5 ? new class_1799(jukeboxItem()) : class_1799.field_8037);
            case "break" -> breakBlock(pos(a, 2));
            case "power" -> server.method_30002().setPowered(pos(a, 1), a[4].equalsIgnoreCase("on"));
            case "move" -> {
                class_3222 p = a.length > 4 ? player(a[1]) : ClientPlayNetworking.connectedPlayer;
                int i = a.length > 4 ? 2 : 1;
                p.method_5814(Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]));
                syncLocal();
            }
            case "turn" -> {
                (a.length > 2 ? player(a[1]) : ClientPlayNetworking.connectedPlayer).method_36456(Float.parseFloat(a[a.length - 1]));
                syncLocal();
            }
            case "key" -> client.pressKey(key(a[1]));
            case "type" -> trimmed.substring(5).chars().forEach(c -> client.typeChar((char) c));
            case "click" -> {
                int button = a.length > 3 ? Integer.parseInt(a[3]) : 0;
                client.mouseDown(Double.parseDouble(a[1]), Double.parseDouble(a[2]), button);
                client.mouseUp(Double.parseDouble(a[1]), Double.parseDouble(a[2]), button);
            }
            case "down" -> client.mouseDown(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0);
            case "up" -> client.mouseUp(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0);
            case "drag" -> client.mouseDrag(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0, Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "scroll" -> client.scroll(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "mouse" -> client.mouseMove(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) tick();
            }
            case "wait" -> waitForBackground(a.length > 1 ? Double.parseDouble(a[1]) : 30, true);
            case "sleep" -> waitForBackground(Double.parseDouble(a[1]), false);
            case "frame" -> {
                client.renderFrame(1.0f);
                client.saveFrame(Path.of(a[1]));
                System.out.println("frame saved to " + a[1]);
            }
            case "block" -> {
                class_2338 p = pos(a, 1);
                class_2586 be = server.method_30002().method_8321(p);
                System.out.println(server.method_30002().method_8320(p) + (be == null ? "" : " " + be.method_38244(null)));
            }
            case "particles" -> {
                int count = client.field_1687 == null ? 0 : client.field_1687.getParticles().size();
                System.out.println(count + " particles");
                if (client.field_1687 != null) client.field_1687.getParticles().clear();
            }
            case "status" -> {
                System.out.println("blocks " + class_7923.field_41175.entries().keySet() + ", items " + class_7923.field_41178.entries().keySet()
                        + ", block entities " + class_7923.field_41181.entries().keySet());
                System.out.println("redstone group " + redstoneGroup.getEntries().stream().map(s -> String.valueOf(s.method_7909())).toList());
                System.out.println("players " + server.method_3760().method_14571().stream().map(p -> p.method_5477().getString()).toList()
                        + ", local " + (client.field_1724 == null ? "none" : client.field_1724.method_5477().getString())
                        + ", screen " + (client.field_1755 == null ? "none" : client.field_1755.getClass().getSimpleName()));
            }
            case "reload" -> reload();
            case "disconnect" -> disconnect();
            case "quit" -> { return false; }
            default -> System.out.println("unknown command: " + a[0]);
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        GameHost host = new GameHost().start();
        try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0])) : new BufferedReader(new InputStreamReader(System.in))) {
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    if (!host.run(line)) break;
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
            }
        }
        System.exit(0);
    }
}
