/*
 * Runs one game-level test of two projectiles in a cleared strip of the overworld around z 300. A
 * guillotine fired sideways must home onto a mob, kill it and leave two child guillotines. A
 * Revolium must open one black hole that moves a second mob into the Black Hole dimension dead,
 * and then break on an Ultraman without opening another. The shared TestGame player and server
 * tick for fixed counts between assertions, so each phase relies on the previous one's entities
 * being gone.
 */
package com.melrovan.ultraman.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.entity.projectile.RevoliumProjectile;
import com.melrovan.ultraman.entity.projectile.UltraGuillotineProjectile;
import com.melrovan.ultraman.entity.special.RevoliumBlackHoleEntity;
import com.melrovan.ultraman.registry.ModDimensions;
import com.melrovan.ultraman.registry.ModEntities;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ProjectilesTest {
    private final ServerPlayer player = TestGame.GAME.serverPlayer;
    private final ServerLevel overworld = TestGame.GAME.server.overworld();

    @Test
    void guillotineHomesHitsAndSplitsAndRevoliumSendsItsTargetIntoTheBlackHole() {
        TestGame.untransform();
        Vec3 start = player.position();
        // Spans x -50..50 and z 250..350, which covers every spawn point (z 290.5 to 310.5) and
        // the projectiles' paths; all entity counts below are taken inside it.
        AABB area = new AABB(-50, -10, 250, 50, 50, 350);
        // Mobs other tests left here would take the hits.
        overworld.getEntitiesOfClass(Entity.class, area, e -> !(e instanceof ServerPlayer)).forEach(Entity::discard);
        // Ten blocks along +z from the player's spot at z 300.5, which yaw 0 faces, so this is the
        // mob under the crosshair.
        Monster target = TestGame.monster(overworld, 0.5, 0, 310.5);
        // Ten blocks the other way, straight in the Revolium's path along -z from z 296.5.
        Monster second = TestGame.monster(overworld, 0.5, 0, 290.5);
        try {
            // The guillotine, fired sideways, homes onto the mob under the crosshair, splits in two on the hit
            // and deals its 40 damage.
            player.teleportTo(overworld, 0.5, 0, 300.5, 0, 0);
            UltraGuillotineProjectile guillotine = new UltraGuillotineProjectile(overworld, player);
            guillotine.setPos(player.getEyePosition());
            // Along +x, a right angle off the player's look, so only homing can bring it to the
            // target.
            guillotine.shoot(new Vec3(1, 0, 0));
            overworld.addFreshEntity(guillotine);
            TestGame.GAME.tick(19);
            assertTrue(guillotine.isRemoved());
            assertTrue(target.isDeadOrDying());
            // The sweep before spawning ensures any guillotines counted here come from the split.
            List<UltraGuillotineProjectile> children = overworld.getEntitiesOfClass(UltraGuillotineProjectile.class, area);
            assertEquals(2, children.size());
            assertTrue(children.stream().allMatch(UltraGuillotineProjectile::isChildGuillotine));
            children.forEach(Entity::discard);

            // Revolium: the hit opens a black hole that sends the mob into the Black Hole dimension, dead.
            RevoliumProjectile revolium = new RevoliumProjectile(overworld, player);
            // Six blocks short of the second mob at z 290.5.
            revolium.setPos(0.5, 1, 296.5);
            revolium.shoot(new Vec3(0, 0, -1));
            overworld.addFreshEntity(revolium);
            TestGame.GAME.tick(10);
            assertEquals(1, overworld.getEntitiesOfClass(RevoliumBlackHoleEntity.class, area).size());
            TestGame.GAME.tick(20);
            assertEquals(ModDimensions.BLACK_HOLE_LEVEL, second.level().dimension());
            assertTrue(second.isDeadOrDying());

            // An Ultraman is not swallowed: the Revolium breaks on it and no black hole opens (the first one has gone).
            TestGame.GAME.tick(20);
            assertTrue(overworld.getEntitiesOfClass(RevoliumBlackHoleEntity.class, area).isEmpty());
            UltramanEntity ultraman = ModEntities.ULTRAMAN.get().create(overworld);
            // Stands where the second mob stood, in the same line of fire.
            ultraman.moveTo(0.5, 0, 290.5);
            overworld.addFreshEntity(ultraman);
            RevoliumProjectile broken = new RevoliumProjectile(overworld, player);
            broken.setPos(0.5, 1, 296.5);
            broken.shoot(new Vec3(0, 0, -1));
            overworld.addFreshEntity(broken);
            TestGame.GAME.tick(10);
            assertTrue(broken.isRemoved());
            assertTrue(overworld.getEntitiesOfClass(RevoliumBlackHoleEntity.class, area).isEmpty());
            assertSame(overworld, ultraman.level());
        } finally {
            overworld.getEntitiesOfClass(Entity.class, area, e -> !(e instanceof ServerPlayer)).forEach(Entity::discard);
            // That mob now sits in the Black Hole dimension, out of reach of the overworld area
            // sweep above.
            second.discard();
            player.teleportTo(overworld, start.x, start.y, start.z, 0, 0);
        }
    }
}
