/*
 * Registers the mod's keyboard shortcuts with Fabric's KeyBindingHelper and checks them once at
 * the end of every client tick. registerKeybindings must run first: it fills the static key fields
 * and only then subscribes handleKeyInput, which reads all of them. Each shortcut that fires
 * either sends a control or radio packet to the server for the player's block position, or flips a
 * display flag on JukeboxHudOverlay. It then reports the result through showToast. showToast feeds
 * the shared NotificationToast and also keeps a short list of recent messages, which expire after
 * three seconds and are pruned on each tick.
 */
package com.obleno.client.keybind;

import com.obleno.client.ObleNoClient;
import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen;
import com.obleno.client.gui.anim.NotificationToast;
import com.obleno.client.gui.hud.JukeboxHudOverlay;
import com.obleno.network.payloads.PacketControlAction;
import com.obleno.network.payloads.PacketRadioAction;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

/**
 * Sistema de atajos de teclado globales reasignables de la Jukebox Pro
 */
public class JukeboxKeybindings {
    /**
     * All of these are assigned before registerKeybindings subscribes the tick handler, so
     * handleKeyInput finds them set as long as the reused GUI binding below is not null.
     */
    public static class_304 keyOpenGui;
    public static class_304 keyPlayPause;
    public static class_304 keySkipNext;
    public static class_304 keySkipPrev;
    public static class_304 keyVolUp;
    public static class_304 keyVolDown;
    public static class_304 keyToggleHud;
    public static class_304 keyToggleKaraoke;
    public static class_304 keyToggleRadio;

    // Toasts activos de feedback tipo Jukebox Pro
    public static final List<JukeboxToast> activeToasts = new ArrayList<>();

    /**
     * expireTime is an absolute wall-clock time in milliseconds. showToast sets it three seconds
     * ahead, and the tick cleanup compares it with System.currentTimeMillis.
     */
    public record JukeboxToast(class_2561 title, class_2561 message, long expireTime) {}

    /**
     * Registra las asignaciones de teclas de la Jukebox Pro
     */
    public static void registerKeybindings() {
        // This binding is not registered here; it reuses ObleNoClient.openPersonalGuiKey, so that
        // field must be set before this method runs, or the tick handler would dereference null.
        keyOpenGui = ObleNoClient.openPersonalGuiKey;
        // Every shortcut shares the category key "key.category.obleno". Their defaults are keypad
        // keys 0, 2, 4, 5, 6 and 8 plus L and R, and players can rebind them.
        keyPlayPause = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.obleno.play_pause",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_KP_5, // Tecla Numpad 5
                "key.category.obleno"
        ));
        keySkipNext = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.obleno.skip_next",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_KP_6, // Tecla Numpad 6
                "key.category.obleno"
        ));
        keySkipPrev = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.obleno.skip_prev",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_KP_4, // Tecla Numpad 4
                "key.category.obleno"
        ));
        keyVolUp = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.obleno.vol_up",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_KP_8, // Tecla Numpad 8
                "key.category.obleno"
        ));
        keyVolDown = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.obleno.vol_down",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_KP_2, // Tecla Numpad 2
                "key.category.obleno"
        ));
        keyToggleHud = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.obleno.toggle_hud",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_KP_0, // Tecla Numpad 0
                "key.category.obleno"
        ));
        keyToggleKaraoke = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.obleno.toggle_karaoke",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_L, // Tecla L
                "key.category.obleno"
        ));
        keyToggleRadio = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.obleno.toggle_radio",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_R, // Tecla R
                "key.category.obleno"
        ));

        // Suscribción de ticks para procesar los disparadores de las teclas
        ClientTickEvents.END_CLIENT_TICK.register(JukeboxKeybindings::handleKeyInput);
    }

    /**
     * Procesa las teclas pulsadas al final de cada tick del cliente
     */
    private static void handleKeyInput(class_310 client) {
        // The whole tick is skipped while field_1724 is null, toast cleanup included, because
        // targetPos is read from it and every control packet needs it.
        if (client.field_1724 == null) return;

        // Obtenemos la posición del jugador como centro del atajo por defecto
        class_2338 targetPos = client.field_1724.method_24515();

        // 1. Apertura de la interfaz
        if (keyOpenGui.method_1436()) {
            client.method_1507(new YouTubeSpotifyJukeboxScreen(null));
        }

        // 2. Control de Play/Pause
        if (keyPlayPause.method_1436()) {
            // Play and both skips send 0f as the value; only the volume shortcuts send a non-zero
            // level.
            ClientPlayNetworking.send(new PacketControlAction(PacketControlAction.ACTION_PLAY, 0f, targetPos));
            showToast(
                    class_2561.method_43471("obleno.toast.title"),
                    class_2561.method_43471("obleno.toast.play")
            );
        }

        // 3. Salto de Canción Adelante
        if (keySkipNext.method_1436()) {
            ClientPlayNetworking.send(new PacketControlAction(PacketControlAction.ACTION_SKIP_NEXT, 0f, targetPos));
            showToast(
                    class_2561.method_43471("obleno.toast.title"),
                    class_2561.method_43471("obleno.toast.skip")
            );
        }

        // 4. Salto de Canción Atrás
        if (keySkipPrev.method_1436()) {
            ClientPlayNetworking.send(new PacketControlAction(PacketControlAction.ACTION_SKIP_PREV, 0f, targetPos));
            showToast(
                    class_2561.method_43471("obleno.toast.title"),
                    class_2561.method_43471("obleno.toast.skip")
            );
        }

        // 5. Volumen al 100%
        if (keyVolUp.method_1436()) {
            // The volume keys set absolute levels rather than steps: up sends 1.0 and down sends
            // 0.5, so pressing the same key again asks for the same level.
            ClientPlayNetworking.send(new PacketControlAction(PacketControlAction.ACTION_SET_VOLUME, 1.0f, targetPos));
            showToast(
                    class_2561.method_43471("obleno.toast.title"),
                    class_2561.method_43470("Volume: 100%")
            );
        }

        // 6. Volumen al 50%
        if (keyVolDown.method_1436()) {
            ClientPlayNetworking.send(new PacketControlAction(PacketControlAction.ACTION_SET_VOLUME, 0.5f, targetPos));
            showToast(
                    class_2561.method_43471("obleno.toast.title"),
                    class_2561.method_43470("Volume: 50%")
            );
        }

        // 7. Toggle de HUD Flotante
        if (keyToggleHud.method_1436()) {
            // The HUD and subtitle toggles act only on the client: they flip static flags on
            // JukeboxHudOverlay, send no packet, and build the toast text from the flag's new
            // value.
            JukeboxHudOverlay.visible = !JukeboxHudOverlay.visible;
            showToast(
                    class_2561.method_43470("Jukebox Pro"),
                    class_2561.method_43470("HUD Flotante: " + (JukeboxHudOverlay.visible ? "ACTIVADO" : "DESACTIVADO"))
            );
        }

        // 8. Toggle de subtítulos en el juego
        if (keyToggleKaraoke.method_1436()) {
            JukeboxHudOverlay.showInGameSubtitles = !JukeboxHudOverlay.showInGameSubtitles;
            showToast(
                    class_2561.method_43470("Jukebox Pro"),
                    class_2561.method_43470("Subtítulos In-Game: " + (JukeboxHudOverlay.showInGameSubtitles ? "ACTIVADOS" : "DESACTIVADOS"))
            );
        }

        // 9. Acción de radio
        if (keyToggleRadio.method_1436()) {
            // The radio key sends ACTION_CLAIM_DJ with an empty string and 0L, and it does not use
            // targetPos.
            ClientPlayNetworking.send(new PacketRadioAction(PacketRadioAction.ACTION_CLAIM_DJ, "", 0L));
            showToast(
                    class_2561.method_43471("obleno.toast.title"),
                    class_2561.method_43471("obleno.toast.radio_on")
            );
        }

        // Limpieza cíclica de toasts expirados
        long now = System.currentTimeMillis();
        // Runs after all key checks on every tick that gets past the null check. An entry is
        // dropped only once now is strictly past its expiry.
        activeToasts.removeIf(toast -> now > toast.expireTime());
    }

    /**
     * Muestra un toast de feedback
     */
    public static void showToast(class_2561 title, class_2561 message) {
        // Example: a toast shown at t = 10,000 ms expires at 13,000 and is removed on the first
        // tick after that.
        activeToasts.add(new JukeboxToast(title, message, System.currentTimeMillis() + 3000));
        // The overlay gets plain strings through getString and a fixed ARGB colour with full
        // alpha.
        NotificationToast.getInstance().show(title.getString(), message.getString(), 0xFF00E5FF);
        // Keeps at most three entries. Entries are appended in time order, so removing index 0
        // drops the oldest when a fourth arrives.
        if (activeToasts.size() > 3) {
            activeToasts.remove(0);
        }
    }
}
