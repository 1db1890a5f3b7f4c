package com.melrovan.ultraman.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.entity.special.WhiteHoleEntity;
import com.melrovan.ultraman.entity.special.WhiteRiftEntity;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.ModDimensions;
import com.melrovan.ultraman.registry.ModEntities;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SpecialEntitiesTest {
    private final ServerPlayer player = TestGame.GAME.serverPlayer;
    private final ServerLevel overworld = TestGame.GAME.server.overworld();

    private int fragments() {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            count += stack.is(ModItems.LIGHT_FRAGMENT.get()) ? stack.getCount() : 0;
        }
        return count;
    }

    @Test
    void lightSpiritRewardOrbSummonRedOrbWhiteRiftAndHole() {
        TestGame.untransform();
        Vec3 start = player.position();
        AABB area = new AABB(-30, -10, 570, 30, 60, 630);
        int fragmentsBefore = fragments();
        try {
            player.teleportTo(overworld, 0.5, 0, 600.5, 0, 0);

            // A light spirit is the player's friend: the player's blow does not hurt it. A monster the player
            // kills next to it turns the spirit into a reward orb that flies to the player: one light fragment.
            TestGame.input("/time set night"); // a spirit stays by night only (monster below sets day again)
            LightSpiritEntity spirit = ModEntities.LIGHT_SPIRIT.get().create(overworld);
            spirit.moveTo(3.5, 1, 600.5);
            overworld.addFreshEntity(spirit);
            TestGame.input("tick"); // the spirit in the client's level
            TestGame.at(spirit.getBoundingBox().getCenter(), "key key.attack");
            assertEquals(spirit.getId(), net.minecraft.client.Minecraft.getInstance().crosshairPickEntity.getId(), "the blow aimed at it");
            assertEquals(spirit.getMaxHealth(), spirit.getHealth());
            Monster mob = TestGame.monster(overworld, 2.5, 0, 603.5);
            TestGame.input("/damage @e[type=aotesw:zba] 100 minecraft:player_attack by Dev");
            assertTrue(spirit.isRemoved());
            List<LightRewardOrbEntity> orbs = overworld.getEntitiesOfClass(LightRewardOrbEntity.class, area);
            assertEquals(1, orbs.size());
            TestGame.GAME.tick(40);
            assertTrue(orbs.get(0).isRemoved());
            assertEquals(fragmentsBefore + 1, fragments());

            // A red orb in summon mode warms up, flies to the player and calls up a ZBA monster in front of it.
            SummonRedOrbEntity red = new SummonRedOrbEntity(overworld, player, null, 3.5, 1, 600.5);
            red.setSummonMode(true);
            overworld.addFreshEntity(red);
            TestGame.GAME.tick(39);
            assertFalse(red.isRemoved());
            TestGame.GAME.tick(20);
            assertTrue(red.isRemoved());
            assertTrue(overworld.getEntitiesOfClass(Monster.class, area,
                    m -> m.getType().builtInRegistryHolder().key().location().getPath().startsWith("zba")).size() >= 1);

            // In the Black Hole a white rift opens into a white hole when the player comes near; the hole
            // takes the player home to the overworld.
            ServerLevel blackHole = TestGame.GAME.server.getLevel(ModDimensions.BLACK_HOLE_LEVEL);
            player.teleportTo(blackHole, 0.5, 100, 0.5, 0, 0);
            WhiteRiftEntity rift = ModEntities.WHITE_RIFT.get().create(blackHole);
            rift.moveTo(4.5, 100, 0.5);
            blackHole.addFreshEntity(rift);
            TestGame.GAME.tick(1);
            assertTrue(rift.isRemoved());
            List<WhiteHoleEntity> holes = blackHole.getEntitiesOfClass(WhiteHoleEntity.class, new AABB(0, 95, -4, 9, 105, 5));
            assertEquals(1, holes.size());
            player.teleportTo(blackHole, holes.get(0).getX(), holes.get(0).getY(), holes.get(0).getZ(), 0, 0);
            TestGame.GAME.tick(1);
            assertSame(overworld, player.level());
        } finally {
            overworld.getEntitiesOfClass(Entity.class, area, e -> !(e instanceof ServerPlayer)).forEach(Entity::discard);
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                if (player.getInventory().getItem(slot).is(ModItems.LIGHT_FRAGMENT.get())) {
                    player.getInventory().setItem(slot, ItemStack.EMPTY);
                }
            }
            player.getInventory().add(new ItemStack(ModItems.LIGHT_FRAGMENT.get(), fragmentsBefore));
            player.setHealth(player.getMaxHealth());
            player.teleportTo(overworld, start.x, start.y, start.z, 0, 0);
        }
    }
}
