package com.melrovan.ultraman.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.entity.special.WhiteHoleEntity;
import com.melrovan.ultraman.entity.special.WhiteRiftEntity;
import com.melrovan.ultraman.registry.ModDimensions;
import com.melrovan.ultraman.registry.ModEntities;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SpecialEntitiesTest {
    private final ServerPlayer player = TestGame.GAME.serverPlayer;
    private final ServerLevel overworld = TestGame.GAME.server.overworld();

    @Test
    void playersBlowSparesALightSpiritAndAWhiteRiftOpensIntoAWhiteHoleHome() {
        TestGame.untransform();
        Vec3 start = player.position();
        AABB area = new AABB(-30, -10, 570, 30, 60, 630);
        try {
            player.teleportTo(overworld, 0.5, 0, 600.5, 0, 0);

            // A light spirit is the player's friend: the player's blow does not hurt it. (A monster the player
            // kills next to it turns the spirit into a reward orb: HandlersTest's Land of Light test.)
            TestGame.input("/time set night"); // a spirit stays by night only
            LightSpiritEntity spirit = ModEntities.LIGHT_SPIRIT.get().create(overworld);
            spirit.moveTo(3.5, 1, 600.5);
            overworld.addFreshEntity(spirit);
            TestGame.input("tick"); // the spirit in the client's level
            TestGame.at(spirit.getBoundingBox().getCenter(), "key key.attack");
            assertEquals(spirit.getId(), net.minecraft.client.Minecraft.getInstance().crosshairPickEntity.getId(), "the blow aimed at it");
            assertEquals(spirit.getMaxHealth(), spirit.getHealth());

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
            TestGame.input("/time set day");
            overworld.getEntitiesOfClass(Entity.class, area, e -> !(e instanceof ServerPlayer)).forEach(Entity::discard);
            player.setHealth(player.getMaxHealth());
            player.teleportTo(overworld, start.x, start.y, start.z, 0, 0);
        }
    }
}
