/*
 * Drives the shared harness player through typed commands and ticks to check two rules for a
 * transformed player: standing in water up to the eyes doesn't use up air, and a giant's landing
 * after a fall plays the big-walk sound once. The blocks at the feet and head are saved before
 * water goes in and are written back twice, once midway and once in the finally block, so the
 * giant half and later tests run on dry ground. Cleanup also restores health, detransforms,
 * removes the form and waits for the scale to settle.
 */
package com.melrovan.ultraman.common.handlers;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Job D4's breathing and footsteps (UltramanBreathingHandler, UltramanFootDamageHandler), through the start. */
class BreathingFootstepsTest {
    /**
     * One server player from the single harness game; the test changes its position, health and
     * form, which is why the finally block puts them back.
     */
    private static final ServerPlayer PLAYER = TestGame.GAME.serverPlayer;

    private static String input(String line) {
        return TestGame.input(line);
    }

    private static UltramanEnergyData server() {
        return UltramanEnergyData.getData(PLAYER);
    }

    @Test
    void transformedPlayerBreathesUnderWaterAndAGiantsLandingSoundsItsStep() {
        ServerLevel level = TestGame.GAME.server.overworld();
        // Block centre at spawn height, so the "~" in the setblock commands below points at one
        // known column; velocity is zeroed so the player doesn't drift out of the water.
        PLAYER.teleportTo(level, 0.5, level.getSharedSpawnPos().getY(), 0.5, 0f, 0f);
        PLAYER.setDeltaMovement(0, 0, 0);
        Map<BlockPos, BlockState> saved = new LinkedHashMap<>();
        float health = PLAYER.getHealth();
        try {
            // Records the feet and head blocks before they are overwritten; LinkedHashMap keeps
            // them in insertion order for the restore.
            for (BlockPos pos : List.of(PLAYER.blockPosition(), PLAYER.blockPosition().above())) saved.put(pos, level.getBlockState(pos));
            input("/setblock ~ ~ ~ minecraft:water");  // water at the feet and the eyes
            input("/setblock ~ ~1 ~ minecraft:water");

            input("/ultraman give first");
            TestGame.transform();
            assertTrue(PLAYER.isUnderWater());
            input("tick 20");
            // 300 is the vanilla full air supply; a plain player under water for 20 ticks would be
            // below it.
            assertEquals(300, PLAYER.getAirSupply(), "an Ultraman breathes under water, air refilled");
            // The water is removed here, before the second half, so the giant transforms on dry
            // ground.
            saved.forEach((pos, state) -> level.setBlock(pos, state, 3));

            TestGame.untransform();
            input("tick 70"); // the transform cooldown after a detransform
            input("/ultraman energy set 3600");
            input("key key.ultraman_mod.toggle_beta_capsule");
            // Gives the capsule transform time to finish and reach full scale before the check.
            input("tick 80");
            assertTrue(server().isTransformed() && server().isFullScale(), "transformed on the ground: a giant");
            input("tick 1");
            // Cleared after a settling tick, so only sounds from the moves below are counted.
            level.playedSounds.clear();
            input("/tp ~ ~0.1 ~");
            input("tick 3");
            assertTrue(level.playedSounds.isEmpty(), "one tick off the ground is no step");
            input("/tp ~ ~3 ~");
            // Ticks one at a time until the player lands, at most 40; i == 0 forces at least one
            // tick, since the flag may still read on-ground right after the teleport.
            for (int i = 0; i < 40 && (i == 0 || !PLAYER.onGround()); i++) input("tick 1");
            input("tick 1");  // the server's tick after the client's landing move
            // List.copyOf snapshots the recorded sounds; the expected list has exactly one entry,
            // at the player's landing position, with volume 1.2 and pitch 1.0.
            assertEquals(List.of(new Level.PlayedSound(null, PLAYER.getX(), PLAYER.getY(), PLAYER.getZ(),
                    ModSounds.BIG_WALK.get(), SoundSource.PLAYERS, 1.2f, 1.0f)), List.copyOf(level.playedSounds),
                    "a longer fall: the giant's landing sounds its step, for every player near");
        } finally {
            saved.forEach((pos, state) -> level.setBlock(pos, state, 3));
            PLAYER.setHealth(health);
            TestGame.untransform();
            input("tick 30");
            input("/ultraman remove first");
            input("/ultraman energy set 3600");
            // Up to 30 rounds of 10 ticks (300 ticks at most), stopping once the current scale is
            // within 0.001 of 1.
            for (int i = 0; i < 30 && Math.abs(server().getSmoothScale().getCurrentScale() - 1f) > 1e-3; i++) {
                input("tick 10");
            }
        }
    }
}
