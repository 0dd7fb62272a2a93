/*
 * Drives the custom jukebox block through text commands and packets sent as three players: the
 * block's owner, a non-op and an op. All three stand at 0.5 64 0.5 unless a test moves them. Each
 * test places its own block at a distinct position so that blocks left by other methods do not
 * interfere. Assertions read the block state and the block entity through state() and jukebox().
 * They also read the PacketSyncState lines printed for each recipient. Tests that move a player
 * elsewhere move them back before asserting, because later methods expect the shared layout.
 */
package com.obleno.server;

import static org.junit.jupiter.api.Assertions.*;

import com.obleno.block.CustomJukeboxBlock;
import com.obleno.client.gui.YouTubeSpotifyJukeboxScreen;
import com.obleno.network.payloads.PacketBlockConfig;
import com.obleno.network.payloads.PacketControlAction;
import com.obleno.network.payloads.PacketSubmitTrack;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 2 to 8 and 13, and the rules under them, with Owner (local at first), Other and Op at 0.5 64 0.5. */
class BlockJobsTest extends ServerTest {
    /**
     * Joined once for the whole class, so block ownership and positions persist between test
     * methods.
     */
    static class_3222 owner, other, op;

    @BeforeAll
    static void players() throws Exception {
        owner = join("Owner", false);
        other = join("Other", false);
        op = join("Op", true);
    }

    static PacketSubmitTrack track(class_2338 pos, String title, long durationMs) {
        return new PacketSubmitTrack("q-" + title, title, "Artist", "", durationMs, false, pos, false);
    }

    /**
     * Fixes showHud and particles off and showSubtitles and autoplay on. Only range and public
     * access vary between callers.
     */
    static PacketBlockConfig config(class_2338 pos, float range, boolean publicAccess) {
        return new PacketBlockConfig(pos, range, false, true, false, true, publicAccess);
    }

    /**
     * Prefix of the printed line for a sync sent to the given player about the given block.
     * Callers append field text to match the sync contents too.
     */
    static String syncs(class_3222 to, class_2338 pos) {
        return "[payload -> " + to.method_5477().getString() + "] PacketSyncState[pos=" + pos;
    }

    @Test
    void job2_placingSetsFacingPoweredAndTheFirstOwner() throws Exception {
        class_2338 p = pos(2, 64, 0);
        // The power is already on when the block is placed, so it starts POWERED without PLAYING.
        // Owner's turn sets the facing. Other's later place at the same spot leaves the first
        // owner in place.
        run("power 2 64 0 on", "turn Owner 90", "place Owner 2 64 0", "turn Other 0", "place Other 2 64 0");
        assertEquals(class_2350.field_11034, state(p).method_11654(CustomJukeboxBlock.FACING));
        assertTrue(state(p).method_11654(CustomJukeboxBlock.POWERED));
        assertFalse(state(p).method_11654(CustomJukeboxBlock.PLAYING));
        assertEquals("Owner", jukebox(p).getOwnerName());
        assertEquals(owner.method_5667().toString(), jukebox(p).getOwnerUuid());
    }

    @Test
    void job3_usingSyncsPlayersNearbyAndOpensTheScreen() throws Exception {
        class_2338 p = pos(4, 64, 0);
        host().switchTo(owner);
        // Op goes to x 60, about 56 blocks from the block, to show that syncs reach only nearby
        // players.
        run("place Owner 4 64 0", "move Op 60 64 0");
        String out = printed(() -> run("use Other 4 64 0 item"));
        // Put back before the asserts, so later tests keep the shared layout even if an assertion
        // fails here.
        run("move Op 0.5 64 0.5");
        assertTrue(out.contains(syncs(other, p)), out);
        assertFalse(out.contains("[payload -> Op]"), out);
        run("use Owner 4 64 0", "tick");
        assertInstanceOf(YouTubeSpotifyJukeboxScreen.class, host().client.field_1755);
    }

    @Test
    void job4_aSubmittedTrackPlaysAndSyncs() throws Exception {
        class_2338 p = pos(6, 64, 0);
        run("place Owner 6 64 0");
        String out = printed(() -> send(owner, track(p, "Song4", 90000)));
        assertEquals("Song4", jukebox(p).getTitle());
        assertEquals("q-Song4", jukebox(p).getStreamUrl());
        assertTrue(jukebox(p).isPlaying());
        assertTrue(state(p).method_11654(CustomJukeboxBlock.PLAYING));
        assertTrue(out.contains(syncs(other, p) + ", title=Song4, artist=Artist, albumArtUrl=, streamUrl=q-Song4, durationMs=90000, currentPositionMs=0, isPlaying=true"), out);
        run("move Other 60 64 0"); // beyond the widest radius a jukebox reaches
        send(other, track(p, "FromAfar", 90000));
        send(other, new PacketControlAction(1, 0, p));
        send(other, config(p, 4, true));
        run("move Other 0.5 64 0.5");
        assertEquals("Song4", jukebox(p).getTitle());
        assertTrue(jukebox(p).isPlaying());
        // A block starts with range 16, so this value shows the distant config request changed
        // nothing.
        assertEquals(16f, jukebox(p).getRange());
    }

    @Test
    void job5_playPauseSeekVolumeAndStop() throws Exception {
        class_2338 p = pos(8, 64, 0);
        run("place Owner 8 64 0");
        send(owner, track(p, "Song5", 60000));
        // The control codes are checked by effect: 1 clears PLAYING, 6 sets the position to 30000
        // ms, 0 resumes, 5 sets the volume and 2 stops.
        send(owner, new PacketControlAction(1, 0, p));
        assertFalse(state(p).method_11654(CustomJukeboxBlock.PLAYING));
        send(owner, new PacketControlAction(6, 30000, p));
        assertEquals(30000, jukebox(p).getCurrentPositionMs());
        send(owner, new PacketControlAction(0, 0, p));
        assertTrue(jukebox(p).isPlaying());
        send(owner, new PacketControlAction(5, 0.25f, p));
        assertEquals(0.25f, jukebox(p).getVolume());
        send(owner, new PacketControlAction(2, 0, p));
        assertFalse(jukebox(p).isPlaying());
    }

    @Test
    void job6_thePositionAdvancesAndSyncsEachSecond() throws Exception {
        class_2338 p = pos(2, 64, 2);
        run("place Owner 2 64 2");
        send(owner, track(p, "Song6", 60000));
        String out = printed(() -> run("tick 40"));
        // 2050 ms equals 41 ticks of 50 ms for the 40 ticks run, and Other receives one sync per
        // 20 ticks, two in all.
        assertEquals(2050, jukebox(p).getCurrentPositionMs());
        assertEquals(2, count(out, syncs(other, p)), out);
    }

    @Test
    void job7_aRisingEdgeTogglesPlayAndPause() throws Exception {
        class_2338 p = pos(4, 64, 2);
        run("place Owner 4 64 2");
        send(owner, track(p, "Song7", 60000));
        // Turning power on while the track plays is a rising edge, so it pauses. Off and then on
        // again is a second rising edge, which resumes.
        run("power 4 64 2 on");
        assertFalse(jukebox(p).isPlaying());
        run("power 4 64 2 off", "power 4 64 2 on");
        assertTrue(jukebox(p).isPlaying());
    }

    @Test
    void job8_theOwnerChangesTheBlockSettings() throws Exception {
        class_2338 p = pos(6, 64, 2);
        run("place Owner 6 64 2");
        String out = printed(() -> send(owner, config(p, 24, false)));
        assertEquals(24f, jukebox(p).getRange());
        // config() turns particles and the listener HUD off, and publicAccess false makes the
        // block private.
        assertFalse(jukebox(p).isPublicAccess() || jukebox(p).isParticlesEnabled() || jukebox(p).isShowHudToListeners());
        assertTrue(out.contains(", range=24.0, showHud=false, showSubtitles=true, particles=false, autoplay=true, publicAccess=false, ownerName=Owner"), out);
    }

    @Test
    void job13_notesRiseTheDataSurvivesReloadAndBreakingStopsIt() throws Exception {
        class_2338 p = pos(8, 64, 2);
        class_1937 world = host().server.method_30002();
        host().switchTo(owner);
        run("turn Owner 0", "place Owner 8 64 2");
        // Turns particles on, with the other flags as listed, so the note check below has
        // something to find.
        send(owner, new PacketBlockConfig(p, 20, true, true, true, true, false));
        send(owner, track(p, "Song13", 60000));
        host().client.field_1687.getParticles().clear();
        run("tick");
        // Looks for the checked particle type within 0.2 of the block's centre column and just
        // above its top face.
        assertTrue(host().client.field_1687.getParticles().stream().anyMatch(n -> n.type() == class_2398.field_11224
                && Math.abs(n.x() - 8.5) <= 0.2 && n.y() >= 64.85 && n.y() <= 65.05 && Math.abs(n.z() - 2.5) <= 0.2));
        // Particles off again. One tick lets it apply, and the list is cleared before the tick
        // that must add nothing near the block.
        send(owner, new PacketBlockConfig(p, 20, true, true, false, true, false));
        run("tick");
        host().client.field_1687.getParticles().clear();
        run("tick");
        assertTrue(host().client.field_1687.getParticles().stream().noneMatch(n -> Math.abs(n.x() - 8.5) <= 0.2 && Math.abs(n.z() - 2.5) <= 0.2), "particles switched off");

        // After the reload the block entity must come back with its title, owner, range, access
        // and playing position. The position has kept advancing during the ten ticks.
        run("reload", "tick 10");
        assertEquals("Song13", jukebox(p).getTitle());
        assertEquals("Owner", jukebox(p).getOwnerName());
        assertEquals(20f, jukebox(p).getRange());
        assertFalse(jukebox(p).isPublicAccess());
        assertEquals(750, jukebox(p).getCurrentPositionMs());

        class_2680 north = state(p);
        assertEquals(class_2350.field_11043, north.method_11654(CustomJukeboxBlock.FACING));
        // 0.1875 is 3/16, so the outline for the facing the test calls north starts 3/16 in on x.
        // Rotation moves that inset to z.
        assertEquals(0.1875, north.method_26218(world, p).minX);
        class_2680 east = north.method_26186(class_2470.field_11463);
        assertEquals(class_2350.field_11034, east.method_11654(CustomJukeboxBlock.FACING));
        assertEquals(0.1875, east.method_26218(world, p).minZ);
        // The mirror turns north into south but leaves east unchanged, so it flips only along the
        // z axis.
        assertEquals(class_2350.field_11035, north.method_26185(class_2415.field_11300).method_11654(CustomJukeboxBlock.FACING));
        assertEquals(class_2350.field_11034, east.method_26185(class_2415.field_11300).method_11654(CustomJukeboxBlock.FACING));

        String out = printed(() -> run("break Owner 8 64 2"));
        // Breaking sends one last sync with isPlaying=false. After that the 40 ticks send nothing
        // for the removed block.
        assertTrue(out.contains(syncs(other, p) + ", title=Song13") && out.contains("isPlaying=false"), out);
        assertFalse(printed(() -> run("tick 40")).contains(syncs(other, p)));
        assertNull(jukebox(p));
        assertFalse(state(p).method_28498(CustomJukeboxBlock.PLAYING));
    }

    @Test
    void onlyTheOwnerOrAnOpUsesAPrivateBlockAndAnyoneAPublicOne() throws Exception {
        class_2338 p = pos(2, 64, 4);
        run("place Owner 2 64 4");
        // New blocks start public, so a non-owner's track is accepted until the owner turns access
        // off.
        send(other, track(p, "ByOther", 60000));
        assertEquals("ByOther", jukebox(p).getTitle());
        send(owner, config(p, 16, false));
        // All three requests from Other are refused. Only two chat messages are checked, for the
        // track-or-control refusal and the settings refusal.
        String out = printed(() -> {
            send(other, track(p, "Refused", 60000));
            send(other, new PacketControlAction(1, 0, p));
            send(other, config(p, 16, true));
        });
        assertTrue(out.contains("[chat -> Other] §c[ObleNo] El dueño (Owner) ha restringido"), out);
        assertTrue(out.contains("[chat -> Other] §c[ObleNo] Solo el dueño (Owner) o un Administrador"), out);
        assertEquals("ByOther", jukebox(p).getTitle());
        assertTrue(jukebox(p).isPlaying());
        assertFalse(jukebox(p).isPublicAccess());
        // An op passes the private check just as the owner does.
        send(op, track(p, "ByOp", 60000));
        send(op, new PacketControlAction(1, 0, p));
        assertEquals("ByOp", jukebox(p).getTitle());
        assertFalse(jukebox(p).isPlaying());
        send(owner, new PacketControlAction(0, 0, p));
        assertTrue(jukebox(p).isPlaying());
    }

    @Test
    void theRangeIsClampedTo1To32AndSetsTheSyncRadius() throws Exception {
        class_2338 p = pos(4, 64, 4);
        // Other stands 40 blocks away and Op 50. After range 100 is clamped to 32, only Other
        // receives the sync.
        run("place Owner 4 64 4", "move Other 44 64 4", "move Op 54 64 4");
        send(owner, config(p, 100, true));
        String out = printed(() -> run("use Owner 4 64 4"));
        run("move Other 0.5 64 0.5", "move Op 0.5 64 0.5");
        assertEquals(32f, jukebox(p).getMaxDistance());
        assertTrue(out.contains(syncs(other, p)), out);
        assertFalse(out.contains("[payload -> Op]"), out);
        // A range of 0 is raised to the lower bound of 1.
        send(owner, config(p, 0, true));
        assertEquals(1f, jukebox(p).getRange());
    }

    @Test
    void onlyARisingEdgeWithAStreamToggles() throws Exception {
        class_2338 p = pos(6, 64, 4), q = pos(6, 64, 5);
        run("power 6 64 4 on", "place Owner 6 64 4");
        send(owner, track(p, "Edge", 60000));
        // Placing the neighbour and cutting p's power is a falling edge, so p keeps playing. q has
        // no stream, so its own rising edge only sets POWERED and toggles nothing.
        run("place Owner 6 64 5", "power 6 64 4 off");
        assertTrue(jukebox(p).isPlaying());
        assertFalse(state(p).method_11654(CustomJukeboxBlock.POWERED));
        run("power 6 64 5 on");
        assertFalse(jukebox(q).isPlaying());
        assertTrue(state(q).method_11654(CustomJukeboxBlock.POWERED));
    }

    @Test
    void aTrackEndsAtItsDurationAndOneWithoutDurationNever() throws Exception {
        class_2338 p = pos(8, 64, 4), q = pos(8, 64, 6);
        run("place Owner 8 64 4", "place Owner 8 64 6");
        send(owner, track(p, "Short", 1000));
        send(owner, track(q, "Endless", 0));
        // Short has nearly reached its 1000 ms length after these ticks, so the single tick below
        // ends it: the sync shows position 0 and isPlaying=false.
        run("tick 17");
        assertEquals(950, jukebox(p).getCurrentPositionMs());
        String out = printed(() -> run("tick"));
        assertTrue(out.contains(syncs(other, p) + ", title=Short, artist=Artist, albumArtUrl=, streamUrl=q-Short, durationMs=1000, currentPositionMs=0, isPlaying=false"), out);
        assertFalse(state(p).method_11654(CustomJukeboxBlock.PLAYING));
        // A duration of 0 never ends. Endless is still playing, and its position has not moved
        // from 0.
        assertTrue(jukebox(q).isPlaying());
        assertEquals(0, jukebox(q).getCurrentPositionMs());
    }
}
