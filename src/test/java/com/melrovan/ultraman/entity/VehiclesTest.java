package com.melrovan.ultraman.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.ModDimensions;
import com.melrovan.ultraman.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class VehiclesTest {
    private final ServerPlayer player = TestGame.GAME.serverPlayer;
    private final ServerLevel overworld = TestGame.GAME.server.overworld();
    private final List<Entity> spawned = new ArrayList<>();

    private <T extends Entity> T spawn(T entity, double x, double y, double z) {
        entity.moveTo(x, y, z);
        overworld.addFreshEntity(entity);
        spawned.add(entity);
        return entity;
    }

    /** Stands on the ground 1.5 blocks north of the ship and right-clicks its lower half (riders sit above it). */
    private String useOn(Entity ship) {
        TestGame.input("/tp " + ship.getX() + " 0 " + (ship.getBoundingBox().minZ - 1.5));
        TestGame.input("tick"); // the client follows
        return TestGame.at(ship.position().add(0, 0.5, 0), "key key.use") + TestGame.input("tick");
    }

    @Test
    void rideAndFlyGutsWingThenEnterPendragonCockpitsAndFallBackToTheRightShip() {
        TestGame.untransform();
        Vec3 start = player.position();
        try {
            // GUTS Wing 1: right-click (key.use at it) to ride, forward while looking straight up flies up and ahead;
            // sneaking gets the rider off, on both sides.
            GutsWing1Entity wing = spawn(ModEntities.GUTS_WING_1.get().create(overworld), start.x, start.y, start.z + 2);
            TestGame.at(wing.getBoundingBox().getCenter(), "key key.use");
            assertSame(wing, player.getVehicle());
            Vec3 from = wing.position();
            TestGame.input("look 0 -90");
            TestGame.input("key key.forward 2"); // the server steers by what the client sent the tick before
            assertEquals(from.y + 1, wing.getY(), 1e-6);
            assertTrue(wing.getZ() > from.z + 0.9, "ahead");
            assertEquals(wing.getY() + 0.5, player.getY(), 1e-6);
            TestGame.input("key key.sneak 2");
            TestGame.input("look 0 0");

            // Space Pendragon: a full ship turns the player away.
            SpacePendragonEntity shipA = spawn(ModEntities.SPACE_PENDRAGON.get().create(overworld), 100, 1, 0);
            SpacePendragonEntity shipB = spawn(ModEntities.SPACE_PENDRAGON.get().create(overworld), 200, 1, 0);
            List<Entity> riders = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                riders.add(spawn(ModEntities.GUTS_WING_2.get().create(overworld), 100, 1, 0));
                assertTrue(riders.get(i).startRiding(shipB));
            }
            assertTrue(useOn(shipB).contains("message.ultraman_mod.pendragon.full"));
            riders.forEach(Entity::discard); // off the ship, they would stand where the player does

            // Each key bound to its ship (ItemsTest checks the binding); sneaking with an empty hand enters that ship's cockpit room.
            for (Entity ship : List.of(shipA, shipB)) {
                TestGame.hold(ModItems.SPACE_PENDRAGON_KEY.get());
                useOn(ship);
            }
            TestGame.pick(java.util.stream.IntStream.range(0, 9).filter(i -> player.getInventory().getItem(i).isEmpty()).findFirst().orElseThrow());
            TestGame.input("key key.sneak down");
            useOn(shipA);
            assertEquals(ModDimensions.PENDRAGON_COCKPIT_LEVEL, player.level().dimension());
            double roomAY = player.getY();
            TestGame.input("key key.ultraman_mod.exit_cockpit"); // K: out, onto ship A
            TestGame.input("tick 2");
            useOn(shipB);
            TestGame.input("key key.sneak up");
            assertEquals(ModDimensions.PENDRAGON_COCKPIT_LEVEL, player.level().dimension());
            assertTrue(player.getY() > roomAY, "B's room is above A's");

            // Falling out of B's room (above the lowest layer) returns the player to ship B.
            player.fallDistance = 0;
            TestGame.GAME.tick(80);
            assertSame(overworld, player.level());
            assertEquals(shipB.getX(), player.getX(), 1e-6);
        } finally {
            TestGame.input("key key.sneak up");
            player.setShiftKeyDown(false);
            player.zza = 0;
            player.stopRiding();
            player.setDeltaMovement(Vec3.ZERO);
            player.fallDistance = 0;
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                if (player.getInventory().getItem(slot).is(ModItems.SPACE_PENDRAGON_KEY.get())) {
                    player.getInventory().setItem(slot, ItemStack.EMPTY);
                }
            }
            player.teleportTo(overworld, start.x, start.y, start.z, 0, 0);
            spawned.forEach(Entity::discard);
        }
    }
}
