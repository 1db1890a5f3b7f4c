/*
 * Checks the mod's dimension levels inside one running game: the ground layers that two generators
 * lay down, the Circle Arms structure file decoding through its registered structure type, the
 * cockpit level refusing a new mob, a mob floating in the Quantum Realm, and the Black Hole's
 * effects on an untransformed player. Every level and the player come from the shared TestGame
 * instance. The Black Hole part therefore saves the player's position and health first. Its
 * finally block removes the rifts and the mob, moves the player back and restores health, even
 * when an assertion fails.
 */
package com.melrovan.ultraman.world;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.entity.special.WhiteRiftEntity;
import com.melrovan.ultraman.registry.ModDimensions;
import com.melrovan.ultraman.registry.ModStructures;
import com.melrovan.ultraman.world.structure.CircleArmsStructure;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DimensionsTest {
    private final ServerPlayer player = TestGame.GAME.serverPlayer;

    /**
     * Returns only the Block, so assertSame against a Blocks constant ignores the state's
     * properties.
     */
    private static Block block(ServerLevel level, int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z)).getBlock();
    }

    @Test
    void generatorsFillTheirLevelsAndTheBlackHoleQuantumRealmAndCockpitKeepTheirRules() throws Exception {
        // The Land of Light: bedrock under waxed oxidized copper up to Y 0 around the Plasma Spark tower.
        ServerLevel land = TestGame.GAME.server.getLevel(ModDimensions.LAND_OF_LIGHT_LEVEL);
        assertSame(Blocks.BEDROCK, block(land, 5, -64, 5));
        assertSame(Blocks.WAXED_OXIDIZED_COPPER, block(land, 5, -1, 5));
        // Y -64 is bedrock, Y -1 is copper and Y 0 is air, so the filled ground ends exactly at Y
        // -1.
        assertTrue(land.getBlockState(new BlockPos(5, 0, 5)).isAir());
        // Mars: red sandstone under three blocks of red sand, flat around the Trigger pyramid.
        ServerLevel mars = TestGame.GAME.server.getLevel(ModDimensions.MARS_LEVEL);
        assertSame(Blocks.BEDROCK, block(mars, 1005, -64, 5));
        // Three blocks of red sand fill Y -3 to -1, so Y -4 is the first sandstone layer below
        // them.
        assertSame(Blocks.RED_SANDSTONE, block(mars, 1005, -4, 5));
        assertSame(Blocks.RED_SAND, block(mars, 1005, -1, 5));

        // The Circle Arms structure's JSON reads through its registered type (the stand-in places no structures).
        JsonObject json;
        // A missing resource makes getResourceAsStream return null, and the test then fails on
        // readAllBytes; try-with-resources closes the stream when the block ends.
        try (InputStream in = getClass().getResourceAsStream("/data/ultraman_mod/worldgen/structure/circle_arms.json")) {
            json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        var type = BuiltInRegistries.getOrCreate(Registries.STRUCTURE_TYPE).get(
                ResourceLocation.parse(json.get("type").getAsString()));
        // The id in the file's type field must resolve to the very object the mod registered, not
        // just an equal one.
        assertSame(ModStructures.CIRCLE_ARMS_TYPE.get(), type);
        assertInstanceOf(CircleArmsStructure.class, type.codec().decode(json));

        // The cockpit level keeps mobs out; in the Quantum Realm they float.
        ServerLevel cockpit = TestGame.GAME.server.getLevel(ModDimensions.PENDRAGON_COCKPIT_LEVEL);
        // A false result from addFreshEntity means the level turned the mob away.
        assertFalse(cockpit.addFreshEntity(BuiltInRegistries.ENTITY_TYPE.get(
                ResourceLocation.parse("aotesw:zba")).create(cockpit)));
        // The mob is made before the Black Hole part, so its floating is checked only after the 20
        // ticks run there.
        Monster mob = TestGame.monster(TestGame.GAME.server.getLevel(ModDimensions.QUANTUM_REALM_LEVEL), 0.5, 100, 0.5);

        // The Black Hole: an untransformed player suffocates (2 damage each second) and a white rift opens nearby.
        ServerLevel blackHole = TestGame.GAME.server.getLevel(ModDimensions.BLACK_HOLE_LEVEL);
        TestGame.untransform();
        Vec3 start = player.position();
        float health = player.getHealth();
        try {
            player.teleportTo(blackHole, 0.5, 100, 0.5, 0, 0);
            // At 20 ticks per second, 20 ticks make one second, so exactly one 2-point suffocation
            // hit is expected; the returned text holds the messages sent meanwhile.
            String said = TestGame.input("tick 20");
            assertTrue(said.contains("message.ultraman_mod.black_hole.suffocating"));
            assertEquals(health - 2, player.getHealth(), 1e-4);
            assertTrue(player.isNoGravity());
            // Exactly one rift must lie within 128 blocks of the player's bounding box.
            assertEquals(1, blackHole.getEntitiesOfClass(WhiteRiftEntity.class, player.getBoundingBox().inflate(128)).size());
            assertTrue(mob.isNoGravity());
            double y = TestGame.GAME.localPlayer.getY();
            TestGame.input("key key.jump 20");
            // Holding jump for 20 ticks must lift the client-side player more than two blocks
            // while gravity is off.
            assertTrue(TestGame.GAME.localPlayer.getY() - y > 2, "holding jump drifts up");
        } finally {
            blackHole.getEntitiesOfClass(WhiteRiftEntity.class, player.getBoundingBox().inflate(128)).forEach(WhiteRiftEntity::discard);
            mob.discard();
            player.teleportTo(TestGame.GAME.server.overworld(), start.x, start.y, start.z, 0, 0);
            TestGame.GAME.tick(1);
            player.setHealth(health);
        }
        // Gravity is back once the player is in the overworld, so the Black Hole's no-gravity flag
        // does not stay with the player.
        assertFalse(player.isNoGravity());
    }
}
