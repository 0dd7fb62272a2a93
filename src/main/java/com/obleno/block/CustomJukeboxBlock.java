/*
 * Defines a directional jukebox block whose state carries FACING, PLAYING and POWERED, with its
 * per-position data kept in CustomJukeboxBlockEntity, which the block creates and ticks through
 * that entity's static tick. On the server, using the block pushes the entity's state to nearby
 * players; on the client, it opens the jukebox screen through ObleNoMod.PROXY when that proxy is
 * set. A change in redstone power updates POWERED, and only a rising edge toggles playback.
 * Replacing the block with a different block stops playback and broadcasts the stop, and on the
 * client it also halts the spatial audio stream at that position.
 */
package com.obleno.block;

import com.obleno.ObleNoMod;
import com.obleno.audio.SpatialAudioEngine;
import com.obleno.block.entity.CustomJukeboxBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2398;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_5819;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

public class CustomJukeboxBlock extends class_2237 {
    /**
     * Built from the constructor and handed back by method_53969, so the block type can be
     * recreated from its settings alone.
     */
    public static final MapCodec<CustomJukeboxBlock> CODEC = method_54094(CustomJukeboxBlock::new);

    public static final class_2753 FACING = class_2383.field_11177;
    /**
     * Mirrors the entity's isPlaying flag; CustomJukeboxBlockEntity.updateBlockState writes it,
     * and method_9496 reads it to decide whether to spawn particles.
     */
    public static final class_2746 PLAYING = class_2746.method_11825("playing");
    /**
     * Remembers the last seen redstone level so method_9612 can react to edges instead of to every
     * neighbour update.
     */
    public static final class_2746 POWERED = class_2741.field_12484;

    public CustomJukeboxBlock(class_4970.class_2251 settings) {
        super(settings.method_22488());
        // Every property gets a value here so states built from the default are complete before
        // placement overrides FACING and POWERED.
        this.method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043).method_11657(PLAYING, false).method_11657(POWERED, false));
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // All three properties must be registered here, because the rest of the class sets each of
        // them with method_11657.
        builder.method_11667(FACING, PLAYING, POWERED);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // FACING is the opposite of the direction the placement context reports. POWERED starts at
        // the position's current redstone level, so a block placed beside an already active source
        // does not see a false rising edge and start playback on the first neighbour update.
        return this.method_9564().method_11657(FACING, ctx.method_8042().method_10153())
            .method_11657(POWERED, ctx.method_8045().method_49803(ctx.method_8037()));
    }

    /**
     * Narrowed to 3/16–13/16 on X and 13/16 high, with full depth along Z; the east-west shape
     * swaps the X and Z bounds.
     */
    private static final class_265 SHAPE_NORTH_SOUTH = class_259.method_1081(0.1875, 0.0, 0.0, 0.8125, 0.8125, 1.0);
    private static final class_265 SHAPE_EAST_WEST = class_259.method_1081(0.0, 0.0, 0.1875, 1.0, 0.8125, 0.8125);

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        class_2350 dir = state.method_11654(FACING);
        // States facing either of the two directions tested here get SHAPE_EAST_WEST; every other
        // FACING value falls through to SHAPE_NORTH_SOUTH.
        return (dir == class_2350.field_11034 || dir == class_2350.field_11039) ? SHAPE_EAST_WEST : SHAPE_NORTH_SOUTH;
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new CustomJukeboxBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // A ticker is returned only when the requested type matches
        // ObleNoMod.JUKEBOX_BLOCK_ENTITY; it can run on both sides, but
        // CustomJukeboxBlockEntity.tick exits at once on the client.
        return method_31618(type, ObleNoMod.JUKEBOX_BLOCK_ENTITY, CustomJukeboxBlockEntity::tick);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // The server refreshes nearby clients first, so the screen opened on the client shows
        // current metadata and position.
        if (!world.field_9236) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof CustomJukeboxBlockEntity jukebox) {
                jukebox.syncToNearbyPlayers();
            }
        }

        // Open the custom jukebox screen on the client
        if (world.field_9236 && ObleNoMod.PROXY != null) {
            ObleNoMod.PROXY.openJukeboxScreen(pos);
            return class_1269.field_5812;
        }

        return class_1269.field_5812;
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        if (!world.field_9236) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof CustomJukeboxBlockEntity jukebox) {
                jukebox.syncToNearbyPlayers();
            }
        }

        // Open the custom jukebox screen on the client
        if (world.field_9236 && ObleNoMod.PROXY != null) {
            ObleNoMod.PROXY.openJukeboxScreen(pos);
            return class_9062.field_47728;
        }

        return class_9062.field_47728;
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 itemStack) {
        super.method_9567(world, pos, state, placer, itemStack);
        // The owner is recorded only on the server and only for a player placer; setOwner ignores
        // the call if an owner is already stored.
        if (!world.field_9236 && placer instanceof class_1657 player) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof CustomJukeboxBlockEntity jukebox) {
                jukebox.setOwner(player.method_5667(), player.method_5477().getString());
            }
        }
    }

    @Override
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
        if (state.method_11654(PLAYING)) {
            class_2586 be = world.method_8321(pos);
            // A missing entity does not suppress particles; only an entity with particles turned
            // off does.
            if (be instanceof CustomJukeboxBlockEntity jukebox && !jukebox.isParticlesEnabled()) {
                return;
            }

            // Positions land within ±0.2 of the block centre horizontally and between 0.85 and
            // 1.05 above the block's base.
            double px = pos.method_10263() + 0.5D + (random.method_43058() - 0.5D) * 0.4D;
            double py = pos.method_10264() + 0.85D + random.method_43058() * 0.2D;
            double pz = pos.method_10260() + 0.5D + (random.method_43058() - 0.5D) * 0.4D;
            // This gives 25 evenly spaced values from 0 to 1; for example, a draw of 12 yields
            // 0.5.
            double noteColor = (random.method_43048(25) / 24.0);
            world.method_8406(class_2398.field_11224, px, py, pz, noteColor, 0.0D, 0.0D);
        }
    }

    @Override
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Only a change to a different block counts as removal. The entity's own PLAYING and
        // POWERED updates replace the state with the same block, and without this check every play
        // or pause would stop the stream.
        if (!state.method_27852(newState.method_26204())) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof CustomJukeboxBlockEntity jukebox) {
                jukebox.setPlaying(false); // Stop broadcasting
                jukebox.syncToNearbyPlayers();
            }
            // The audio stream is stopped locally on the client side as well.
            if (world.field_9236) {
                SpatialAudioEngine.getInstance().stopStreamAt(pos);
            }
            super.method_9536(state, world, pos, newState, moved);
        }
    }

    @Override
    protected void method_9612(class_2680 state, class_1937 world, class_2338 pos, class_2248 sourceBlock, class_2338 sourcePos, boolean notify) {
        // Redstone is handled only on the server, which then syncs clients through the state
        // change and the entity's broadcast.
        if (world.field_9236) {
            return;
        }

        boolean isPowered = world.method_49803(pos);
        boolean wasPowered = state.method_11654(POWERED);

        // From unpowered to powered, the flag is stored and playback toggles once. From powered to
        // unpowered, only the flag changes. An unchanged level does nothing, so a held signal
        // cannot toggle repeatedly.
        if (isPowered != wasPowered) {
            world.method_8652(pos, state.method_11657(POWERED, isPowered), 3);

            if (isPowered) {
                class_2586 blockEntity = world.method_8321(pos);
                if (blockEntity instanceof CustomJukeboxBlockEntity jukeboxEntity) {
                    jukeboxEntity.togglePlayPauseFromRedstone();
                }
            }
        }
    }

    @Override
    public class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // Only FACING depends on orientation, so rotating the block just maps that direction.
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    public class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // Mirroring is expressed as the rotation that the mirror applies to the current FACING.
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }
}
