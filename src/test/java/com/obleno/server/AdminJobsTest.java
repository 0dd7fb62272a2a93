/*
 * Exercises the server's admin-side handling with one op, Admin, and one non-op, Alex. Both join
 * once and are shared by every test method. Most checks capture printed output and look for the
 * lines logged for payloads, chat and action-bar messages sent to each player. Server state
 * carries over between methods, including the last broadcast, the admin settings, the radio DJ and
 * which player the local client is. Each test therefore makes its own requests before asserting.
 * The last test round-trips every payload type through its registered codec.
 */
package com.obleno.server;

import static org.junit.jupiter.api.Assertions.*;

import com.obleno.ObleNoMod;
import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen;
import com.obleno.network.payloads.*;
import com.obleno.radio.RadioManager;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1, 9 to 12, the late joiner and the codecs, with Admin (op, local at first) and Alex. */
class AdminJobsTest extends ServerTest {
    /**
     * Joined once in players() and reused by every test, so each method sees the state earlier
     * methods left behind.
     */
    static class_3222 admin, alex;

    @BeforeAll
    static void players() throws Exception {
        admin = join("Admin", true);
        alex = join("Alex", false);
    }

    /**
     * Builds a client-side broadcast whose adminName and startEpochMs are placeholders. job9 shows
     * the server replacing them with the sender's name and its own clock.
     */
    static PacketAdminBroadcast broadcast(String title, long durationMs) {
        return new PacketAdminBroadcast("q-" + title, title, "Artist", "", durationMs, false, "Spoofed", 1L);
    }

    @Test
    void job1_startRegistersEverythingAndAJoinerGetsTheAdminSettings() throws Exception {
        host();
        assertSame(ObleNoMod.JUKEBOX_BLOCK, class_7923.field_41175.method_10223(class_2960.method_60655("obleno", "custom_jukebox")));
        assertSame(ObleNoMod.JUKEBOX_BLOCK_ITEM, class_7923.field_41178.method_10223(class_2960.method_60655("obleno", "custom_jukebox")));
        assertSame(ObleNoMod.JUKEBOX_BLOCK_ENTITY, class_7923.field_41181.method_10223(class_2960.method_60655("obleno", "jukebox_block_entity")));
        assertTrue(host().redstoneGroup.getEntries().stream().anyMatch(s -> s.method_7909() == ObleNoMod.JUKEBOX_BLOCK_ITEM));
        // Seven payload types must each have a server receiver and a client-to-server
        // registration; the loop below checks the four server-to-client ones.
        for (class_8710.class_9154<?> id : List.of(PacketSubmitTrack.ID, PacketControlAction.ID, PacketAdminBroadcast.ID, PacketTrackLoaded.ID,
                PacketAdminConfig.ID, PacketBlockConfig.ID, PacketRadioAction.ID)) {
            assertTrue(ServerPlayNetworking.hasReceiver(id.id()) && PayloadTypeRegistry.playC2S().isRegistered(id.id()), id.id().toString());
        }
        for (class_8710.class_9154<?> id : List.of(PacketSyncState.ID, PacketAdminBroadcast.ID, PacketAdminConfig.ID, PacketRadioAction.ID)) {
            assertTrue(PayloadTypeRegistry.playS2C().isRegistered(id.id()), id.id().toString());
        }
        // Joining triggers six PacketAdminConfig payloads to the newcomer, one per stored admin
        // setting.
        String out = printed(() -> join("Joiner", false));
        assertEquals(6, count(out, "[payload -> Joiner] PacketAdminConfig["), out);
    }

    @Test
    void job9_anOpsBroadcastReachesEveryPlayer() throws Exception {
        // A non-op's broadcast must produce no PacketAdminBroadcast payload at all.
        assertFalse(printed(() -> send(alex, broadcast("NotAnOp", 600000))).contains("PacketAdminBroadcast"));
        long before = System.currentTimeMillis();
        String out = printed(() -> send(admin, broadcast("Anthem", 600000)));
        assertTrue(out.contains("[payload -> Alex] PacketAdminBroadcast[query=q-Anthem, title=Anthem, artist=Artist, albumArtUrl=, durationMs=600000, useDirectStreaming=false, adminName=Admin, startEpochMs="), out);
        // The client sent 1L as startEpochMs, so a value no earlier than the time taken before
        // sending proves the server stamped its own start time.
        assertTrue(ObleNoMod.lastActiveBroadcast.startEpochMs() >= before);
    }

    @Test
    void job10_adminSettingsAreKeptSentToEveryPlayerAndTheLockKeepsNonOpsOut() throws Exception {
        send(admin, broadcast("ToStop", 600000));
        String out = printed(() -> {
            for (int[] c : new int[][] {{3, 1, 0}, {5, 1, 0}, {2, 0, 0}, {6, 0, 7}, {7, 0, 0}, {8, 0, 4}, {4, 0, 35}}) {
                send(admin, new PacketAdminConfig(c[0], c[1] == 1, c[2], ""));
            }
            send(alex, new PacketAdminConfig(4, false, 99, ""));
        });
        // Exactly seven reach Alex, one per op setting. Alex's own change, sent last, is not
        // forwarded.
        assertEquals(7, count(out, "[payload -> Alex] PacketAdminConfig["), out);
        String late = printed(() -> join("Late", false));
        // Late receives the last value of each setting. Type 4 shows 35, not the 99 Alex sent, so
        // the non-op change was ignored. Type 3 is not checked.
        for (String s : List.of("5, booleanValue=true", "2, booleanValue=false", "6, booleanValue=false, intValue=7",
                "7, booleanValue=false", "8, booleanValue=false, intValue=4", "4, booleanValue=false, intValue=35")) {
            assertTrue(late.contains("[payload -> Late] PacketAdminConfig[configType=" + s), late);
        }
        // The broadcast started at the top of this test is not resent to the late joiner.
        assertFalse(late.contains("PacketAdminBroadcast"), late);

        run("place Admin 2 64 0");
        // Makes Alex the local client, so the screen check below reflects what Alex's click would
        // open.
        host().switchTo(alex);
        String locked = printed(() -> run("use Alex 2 64 0", "tick"));
        assertNull(host().client.field_1755);
        assertTrue(locked.contains("[action bar -> Alex] §c[ObleNo] El acceso al reproductor de música está bloqueado"), locked);
        host().switchTo(admin);
        run("use Admin 2 64 0", "tick");
        assertInstanceOf(YouTubeSpotifyJukeboxScreen.class, host().client.field_1755);
    }

    @Test
    void job11_trackLoadedReportsAreLogged() throws Exception {
        String out = printed(() -> {
            send(alex, new PacketTrackLoaded("Good", "Alex", true, ""));
            send(alex, new PacketTrackLoaded("Bad", "Alex", false, ""));
        });
        assertTrue(out.contains("INFO obleno - [ObleNo] [AUDIO SYNC] El jugador 'Alex' ha cargado"), out);
        assertTrue(out.contains("WARN obleno - [ObleNo] [AUDIO ERROR] El jugador 'Alex' reportó error al cargar 'Bad'. Motivo: Desconocido"), out);
    }

    @Test
    void job12_onlyTheDjChangesTheRadioAndEveryPlayerGetsIt() throws Exception {
        String claim = printed(() -> send(alex, new PacketRadioAction(0, "", 0)));
        // Alex's first claim makes him DJ, as the later getCurrentDjName check shows. Admin is
        // told with the payload quoted here.
        assertTrue(claim.contains("[payload -> Admin] PacketRadioAction[radioAction=2, trackUrl=, timestampMs=0]"), claim);
        String others = printed(() -> {
            send(admin, new PacketRadioAction(0, "", 0));
            send(admin, new PacketRadioAction(2, "stolen", 0));
            send(admin, new PacketRadioAction(1, "", 0));
        });
        // While Alex holds the DJ role, none of Admin's three requests, even from an op, produce
        // any radio payload.
        assertFalse(others.contains("PacketRadioAction"), others);
        assertEquals("Alex", RadioManager.getInstance().getCurrentDjName());
        String track = printed(() -> send(alex, new PacketRadioAction(2, "q-radio", 0)));
        Matcher m = Pattern.compile("\\[payload -> Admin\\] PacketRadioAction\\[radioAction=2, trackUrl=q-radio, timestampMs=(\\d+)]").matcher(track);
        assertTrue(m.find(), track);
        // Alex sent timestamp 0, yet Admin receives a value from 25 up to 1024 ms, so the server
        // adds a compensation before forwarding.
        long compensated = Long.parseLong(m.group(1));
        assertTrue(compensated >= 25 && compensated < 1025, track);
        String release = printed(() -> send(alex, new PacketRadioAction(1, "", 0)));
        assertTrue(release.contains("[payload -> Admin] PacketRadioAction[radioAction=1, trackUrl=, timestampMs=0]"), release);
    }

    @Test
    void aLateJoinerGetsTheBroadcastOnlyWhileItRuns() throws Exception {
        send(admin, broadcast("Long", 600000));
        assertTrue(printed(() -> join("Inside", false)).contains("[payload -> Inside] PacketAdminBroadcast[query=q-Long"));
        // A 1 ms broadcast has ended by the time the 20 ms sleep is over, so the next joiner gets
        // nothing and the active flag is cleared.
        send(admin, broadcast("Short", 1));
        Thread.sleep(20);
        assertFalse(printed(() -> join("After", false)).contains("PacketAdminBroadcast"));
        assertFalse(ObleNoMod.isBroadcastActive);
    }

    @Test
    void everyPayloadKeepsItsFieldsInOrderOnTheWire() throws Exception {
        host();
        // The negative x and large z check that coordinates keep their sign and full range through
        // encoding.
        class_2338 p = pos(-5, 70, 123456);
        for (class_8710 payload : List.of(
                new PacketSyncState(p, "title", "artist", "art", "stream", 1234567L, 2345L, true, 0.25f, false, 7.5f, false, true, false, true, false, "owner", "uuid"),
                new PacketBlockConfig(p, 9.5f, true, false, false, true, false),
                new PacketSubmitTrack("query", "title", "artist", "art", 4321L, true, p, false),
                new PacketAdminBroadcast("query", "title", "artist", "art", 98765L, true, "admin", 1700000000123L),
                new PacketAdminConfig(8, true, 11, "text"),
                new PacketControlAction(6, 1500.5f, p),
                new PacketRadioAction(2, "url", 777L),
                new PacketTrackLoaded("title", "player", false, "error"),
                new PacketSpatialAudioSync(p, 24f, 1.7f, true))) {
            class_2960 id = payload.method_56479().id();
            // PacketAdminBroadcast and a few others are registered both ways. The server-to-client
            // codec is tried first, and the client-to-server one is the fallback.
            var registry = PayloadTypeRegistry.playS2C().isRegistered(id) ? PayloadTypeRegistry.playS2C() : PayloadTypeRegistry.playC2S();
            assertEquals(payload, registry.roundTrip(payload));
        }
    }
}
