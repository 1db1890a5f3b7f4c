package com.melrovan.ultraman.client.input;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.client.gui.UltramanPanelScreen;
import com.melrovan.ultraman.entity.projectile.*;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 9, C5-C7 on the forms reached by a form switch: Tiga Sky/Strong/Glitter, Dyna, Jack, Taro, Max, Mebius. */
class KeysMoreAbilitiesTest {
    static final String V = "key.ultraman_mod.use_ability";

    final ServerPlayer player = TestGame.GAME.serverPlayer;
    final Vec3 start = player.position();
    final float startEnergy = data(player).getCurrentEnergy();
    final List<Entity> fresh = new ArrayList<>();
    final KeysSkillsTest game = new KeysSkillsTest();  // its transform, form unlock and restore steps
    String base, baseType;

    static UltramanEnergyData data(Player p) {
        return UltramanEnergyData.getData(p);
    }

    /**
     * Transforms as the form as the user does: its base given and B (again for each morphology: Dyna switches only from
     * Flash), then a Tiga or Dyna morphology unlocked in the O panel and picked on Z's wheel (the base, then it).
     */
    void transformAs(String form) throws InterruptedException {
        String b = form.replaceAll("ultraman_|_(sky|strong|miracle|glitter)", "");
        if (!b.equals(base) || !data(player).getUltramanType().equals(baseType)) {
            leave();
            game.transformInto(base = b);
            baseType = data(player).getUltramanType();
        }
        if (form.endsWith("glitter")) {  // no starter reaches Glitter (nothing calls activateGlitterMode): set on both sides
            for (Player p : List.of(player, Minecraft.getInstance().player)) data(p).setUltramanType(form);
        } else if (form.contains("_" + b + "_") && !form.equals(baseType)) {
            game.unlockForm(form, form.endsWith("strong") ? 1 : 0);  // the panel's form slots: Sky or Miracle, then Strong
            KeysMorphologyTest.wheel(KeysSkillsTest.Z, 150, 150);
            KeysSkillsTest.release(KeysSkillsTest.Z);
            TestGame.input("tick 20");
            assertEquals(form, data(player).getUltramanType(), "Z's wheel");
        }
        TestGame.input("/tp " + start.x + " " + start.y + " " + start.z);
        TestGame.input("look 0 0");
        TestGame.input("/ultraman energy set 3600");
    }

    /** Selects the slot through the wheel, taps V (held for the ticks when asked); returns the energy the server spent. */
    float useSlot(int ability, int ticks, boolean held) throws Exception {
        KeysCombatTest.select(ability);
        TestGame.input("/ultraman energy set 3000");
        if (held) {
            TestGame.input("key " + V + " " + (1 + ticks));
        } else {
            TestGame.input("key " + V);
            TestGame.input("tick " + ticks);
        }
        return 3000 - data(player).getCurrentEnergy();
    }

    int spawned(Class<? extends Entity> type) {
        List<? extends Entity> found = player.serverLevel().getEntitiesOfClass(type, player.getBoundingBox().inflate(200));
        fresh.addAll(found);
        return found.size();
    }

    /** A fresh 20-health mob dz blocks ahead of the player (who looks along +z). */
    LivingEntity target(double dz) {
        var mob = com.melrovan.ultraman.registry.ModEntities.ULTRAMAN.get().create(player.serverLevel());
        mob.setPos(player.getX(), player.getY(), player.getZ() + dz);
        player.serverLevel().addFreshEntity(mob);
        fresh.add(mob);
        return mob;
    }

    /** Holds V on the slot for the ticks in front of a fresh mob dz ahead, lets go; returns the mob. */
    LivingEntity holdOn(int ability, int ticks, double dz) throws Exception {
        var mob = target(dz);
        useSlot(ability, ticks, true);
        TestGame.input("tick 40");
        return mob;
    }

    /** Leaves the base form (a Glitter set directly is set back first) as KeysSkillsTest's restore does. */
    void leave() throws InterruptedException {
        if (base == null) return;
        if (data(player).getUltramanType().endsWith("glitter")) {
            for (Player p : List.of(player, Minecraft.getInstance().player)) data(p).setUltramanType(baseType);
        }
        game.restore();
        base = null;
    }

    @AfterEach
    void restore() throws InterruptedException {
        fresh.forEach(Entity::discard);
        KeysSkillsTest.release(V);
        UltramanPanelScreen.clearSkillbarConfig(Minecraft.getInstance().player);
        TestGame.input("/ultraman glitter set 0");
        leave();
        TestGame.input("/ultraman energy set " + (int) startEnergy);
        TestGame.input("/tp " + start.x + " " + start.y + " " + start.z);
    }

    @Test
    void vThrowsRunboltGalnateRevoliumGlitterColortimerAndTheSparkThrows() throws Exception {
        transformAs("ultraman_tiga_sky");  // transformed, energy drains 1 a tick (and the press's tick) besides each cost
        assertEquals(125, useSlot(1, 60, false) - 61, 2, "Tiga Sky's slot 1: the runbolt");
        assertEquals(1, spawned(RunboltProjectile.class));
        transformAs("ultraman_dyna_strong");
        assertEquals(150, useSlot(0, 160, true) - 161, 2, "Dyna Strong's slot 0, V held through the charge: the galnate bomber");
        assertEquals(1, spawned(GalnateProjectile.class));
        transformAs("ultraman_dyna_miracle");
        assertEquals(150, useSlot(0, 130, true) - 131, 2, "Dyna Miracle's slot 0: the revolium wave");
        assertEquals(1, spawned(RevoliumProjectile.class));
        transformAs("ultraman_tiga_glitter");
        TestGame.input("/ultraman glitter set 3000");
        useSlot(3, 110, false);
        assertEquals(2700, data(player).getGlitterEnergy(), "Glitter's slot 3: the flash colortimer, on 300 glitter energy");
        assertEquals(1, spawned(FlashColortimerGlitterProjectile.class));

        transformAs("ultraman_jack");
        TestGame.input("/give Dev ultraman_mod:ultra_spark");
        TestGame.input("tick"); // the held spark reaches the client
        TestGame.input("/ultraman energy set 3000");
        try {
            TestGame.input("click right");
            TestGame.input("tick");
            Thread.sleep(300);  // the throw is sent 150 ms after the throw animation starts
            TestGame.input("tick 1");
            assertEquals(5, 3000 - data(player).getCurrentEnergy(), 2, "the ultra spark");
            assertEquals(1, spawned(UltraSparkProjectile.class));
        } finally {
            TestGame.input("key key.drop");
        }
    }

    @Test
    void vStrongPunchHurtsATarget() throws Exception {
        transformAs("ultraman_dyna_strong");
        assertFalse(holdOn(1, 80, 2).isAlive(), "Dyna Strong's slot 1: the strong punch");
    }

    @Test
    void vTurnsMoreStateSkillsOnOnTheServer() throws Exception {
        transformAs("ultraman_tiga_sky");
        TestGame.input("/damage Dev 300");
        float hurt = player.getHealth();
        useSlot(2, 80, true);  // 50 ticks of windup, then a heal every 3 ticks
        assertTrue(player.getHealth() > hurt, "Tiga Sky's slot 2: heal");
        useSlot(3, 2, false);
        assertTrue(data(player).isThunderSprintActive(), "slot 3: thunder sprint");
        TestGame.input("tick 100");
        assertTrue(player.getZ() - start.z > 10, "the sprint rushed him forward");

        transformAs("ultraman_tiga_strong");
        useSlot(2, 40, false);
        assertTrue(data(player).isLightningFistActive(), "Tiga Strong's slot 2: lightning fist");
        transformAs("ultraman_tiga_glitter");
        TestGame.input("/ultraman glitter set 3000");
        useSlot(1, 40, false);
        assertTrue(data(player).isLightningFistGlitterActive(), "Glitter's slot 1: lightning fist");

        transformAs("ultraman_max");
        var aimed = target(2);  // within reach, under the crosshair
        useSlot(7, 40, false);
        assertFalse(aimed.isAlive(), "Max's slot 7: instant strike hits the aimed mob");
        TestGame.input("tick 20");  // its cooldown
        transformAs("ultraman_max");
        var tough = target(2);  // 600 health: the 13 slashes and the finisher with the form's boost (819) kill it, a quarter of them not
        tough.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(600);
        tough.setHealth(600);
        useSlot(7, 40, false);
        assertFalse(tough.isAlive(), "every slash lands");

        transformAs("ultraman_taro");  // held: 90 ticks of charge, then a walk forward until V is let go
        assertFalse(holdOn(3, 92, 2).isAlive(), "Taro's slot 3: Ultra dynamite");
        assertEquals(1200, data(player).getCurrentEnergy(), 45, "the blast leaves 1200 energy");
        transformAs("ultraman_mebius");
        assertFalse(holdOn(2, 92, 2).isAlive(), "Mebius's slot 2: Mebium dynamite");
    }
}
