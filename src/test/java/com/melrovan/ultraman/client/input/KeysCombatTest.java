package com.melrovan.ultraman.client.input;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.client.ability.UltramanAbilityManager;
import com.melrovan.ultraman.client.gui.UltramanPanelScreen;
import com.melrovan.ultraman.network.AbilitySelectionMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 9, C1-C6: the transform, size, wheel, beam, thrown and melee keys, run from the start to the server. */
class KeysCombatTest {
    static final String B = "key.ultraman_mod.toggle_beta_capsule";
    static final String WHEEL = "key.ultraman_mod.ability_wheel";
    static final String V = "key.ultraman_mod.use_ability";

    final ServerPlayer player = TestGame.GAME.serverPlayer;
    String form;

    static UltramanEnergyData data(net.minecraft.world.entity.player.Player p) {
        return UltramanEnergyData.getData(p);
    }

    /** Gives the form, fills energy and transforms with B (the capsule animation, then ToggleTransformMessage). */
    void transformInto(String form) throws InterruptedException {
        this.form = form;
        if (data(Minecraft.getInstance().player).isTransformed() && !data(player).isTransformed()) {
            Thread.sleep(1100);  // a detransform elsewhere: the client drops its flag after 1 s of wall time
            TestGame.input("tick 1");
        }
        TestGame.input("/ultraman give " + form);
        TestGame.input("/ultraman energy set 3600");
        TestGame.transformUnderARoof(80);
        assertTrue(data(player).isTransformed(), "transformed with B");
        assertTrue(data(Minecraft.getInstance().player).isTransformed(), "transformed on the client");
    }

    /** Holds Left Alt, points the cursor (dx, dy) from the centre for one drawn frame, then lets go. */
    static void wheel(double dx, double dy) {
        KeysSkillsTest.hold(WHEEL);
        TestGame.input("tick 1");
        KeysSkillsTest.cursor(dx, dy);
        KeysSkillsTest.release(WHEEL);
        TestGame.input("tick 1");
    }

    /** A fresh 20-health mob standing dz blocks in front of the player (who looks along +z). */
    net.minecraft.world.entity.LivingEntity target(double dz) {
        var mob = com.melrovan.ultraman.registry.ModEntities.ULTRAMAN.get().create(player.serverLevel());
        mob.setPos(player.getX(), player.getY(), player.getZ() + dz);
        player.serverLevel().addFreshEntity(mob);
        targets.add(mob);
        return mob;
    }

    final java.util.List<net.minecraft.world.entity.Entity> targets = new java.util.ArrayList<>();

    /** Selects an ability through the wheel: the skill bar holds it alone, the cursor anywhere off centre. */
    static void select(int ability) throws Exception {
        TestGame.select(ability);
        assertEquals(ability, UltramanAbilityManager.getSelection().getSelectedIndex());
    }

    net.minecraft.world.phys.Vec3 startPos;
    float startEnergy;

    @BeforeEach
    void remember() {
        startPos = player.position();
        startEnergy = data(player).getCurrentEnergy();
    }

    @AfterEach
    void restore() throws InterruptedException {
        TestGame.input("/tp " + startPos.x + " " + startPos.y + " " + startPos.z);  // back down: no fall once detransformed
        targets.forEach(e -> e.discard());
        UltramanPanelScreen.clearSkillbarConfig(Minecraft.getInstance().player);
        KeysSkillsTest.release(V);
        TestGame.untransform();
        TestGame.input("tick 70");  // the transform cooldown after a detransform
        if (form != null) TestGame.input("/ultraman remove " + form);
        TestGame.input("/ultraman energy set " + (int) startEnergy);
        UltramanAbilityManager.getSelection().resetWheelSelection();
        TestGame.input("/tp " + startPos.x + " " + startPos.y + " " + startPos.z);
    }

    @Test
    void bTransformsWithSnapshotAndDoubleTapRestoresEquipment() throws Exception {
        TestGame.input("/give Dev ultraman_mod:guts_chestplate");
        TestGame.input("tick");
        TestGame.input("key key.use"); // worn
        TestGame.input("/give Dev minecraft:book"); // into the snapshot too
        transformInto("first");
        assertEquals(500.0, player.getAttributeValue(Attributes.MAX_HEALTH));
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertFalse(data(player).isFullScale(), "off the ground over air: kept at human size");
        assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).isEmpty(), "armour taken off into the snapshot");

        TestGame.input("tick 20");
        TestGame.input("key " + B);
        TestGame.input("key " + B);
        TestGame.input("tick 2");
        assertFalse(data(player).isTransformed(), "double-tap B detransforms");
        assertEquals(20.0, player.getAttributeValue(Attributes.MAX_HEALTH));
        TestGame.input("/give Dev minecraft:feather 2304"); // every slot full when the snapshot comes back
        Thread.sleep(1100);
        TestGame.input("tick 2");
        assertEquals(com.melrovan.ultraman.item.ModItems.GUTS_CHESTPLATE.get(), player.getItemBySlot(EquipmentSlot.CHEST).getItem(), "equipment restored");
        var drops = player.serverLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, player.getBoundingBox().inflate(5));
        assertTrue(drops.stream().anyMatch(e -> e.getItem().is(net.minecraft.world.item.Items.BOOK)), "no room for the book: dropped, not lost");
        drops.forEach(e -> e.discard());
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, ItemStack.EMPTY);
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
    }

    @Test
    void nTogglesSizeOnTheServer() throws Exception {
        transformInto("first");
        TestGame.skillBar(-1, -1, -1, -1, -1, 3);  // the size change in its slot 5
        boolean giant = data(player).isFullScale();
        TestGame.input("key key.ultraman_mod.toggle_size");
        TestGame.input("tick 2");
        assertEquals(!giant, data(player).isFullScale());
    }

    @Test
    void leftAltWheelSelectsTheSliceUnderTheCursor() throws Exception {
        transformInto("first");
        TestGame.skillBar(1, -1, 2, 0, -1, 3);
        wheel(0, 200);  // three slices (the size change in slot 5 is left out): straight down is the second, the barrier
        assertEquals(2, UltramanAbilityManager.getSelection().getSelectedIndex());
        assertEquals(2, AbilitySelectionMessage.getServerPlayerAbility(player.getId()));
        wheel(0, 0);    // the cursor on the centre keeps the current selection
        assertEquals(2, AbilitySelectionMessage.getServerPlayerAbility(player.getId()));
    }

    @Test
    void vFiresTheSelectedBeamAndGLocksIt() throws Exception {
        transformInto("first");
        TestGame.input("look 0 0");
        var mob = target(6);
        select(0);  // First's slot 0: the Spacium beam
        float energy = data(player).getCurrentEnergy();
        TestGame.input("key " + V + " 60");
        // The energy handler alone pays: 1 a tick idle, and the Spacium's 1 a tick for the 46 ticks it is out.
        assertEquals(energy - 60 - 46, data(player).getCurrentEnergy(), 0.01f, "the breath ticks charge nothing more");
        assertTrue(mob.getHealth() < mob.getMaxHealth() || !mob.isAlive(), "the beam hurts what it hits");

        TestGame.input("tick 40");
        TestGame.input("key key.ultraman_mod.lock_beam");
        assertTrue(KeyInputHandler.isBeamLockMode());
        energy = data(player).getCurrentEnergy();
        TestGame.input("tick 60");
        assertTrue(data(player).getCurrentEnergy() < energy, "locked: the beam goes on without V held");
        TestGame.input("key key.ultraman_mod.lock_beam");
        assertFalse(KeyInputHandler.isBeamLockMode());
    }

    <T extends net.minecraft.world.entity.Entity> java.util.List<T> spawned(Class<T> type) {
        java.util.List<T> found = player.serverLevel().getEntitiesOfClass(type, player.getBoundingBox().inflate(200));
        targets.addAll(found);
        return found;
    }

    /** Selects the slot, presses V (or holds it, for a charged throw) through the windup; returns the energy the server spent. */
    float useSlot(int ability, int windupTicks, boolean held) throws Exception {
        select(ability);
        TestGame.input("/ultraman energy set 2000");
        if (held) {
            TestGame.input("key " + V + " " + (1 + windupTicks));
        } else {
            TestGame.input("key " + V);
            TestGame.input("tick " + windupTicks);
        }
        return 2000 - data(player).getCurrentEnergy();
    }

    @Test
    void vThrowsTheSlotsThrownAbilityPerForm() throws Exception {
        transformInto("first");
        assertEquals(21 + 25, useSlot(1, 20, false), 0.01f, "21 ticks of the transformed drain and the cutting wheel's 25");
        assertEquals(1, spawned(com.melrovan.ultraman.entity.projectile.CuttingWheelProjectile.class).size());
        assertEquals(16 + 150, useSlot(2, 15, false), 0.01f, "16 ticks of the transformed drain and the barrier's 150");
        assertEquals(1, spawned(com.melrovan.ultraman.entity.barrier.UltraBarrierEntity.class).size());
        restore();
        transformInto("ace");
        assertEquals(41 + 100, useSlot(5, 40, false), 0.01f, "Ace's slot 5: 41 ticks of the transformed drain and the Ultra Guillotine's 100");
        assertFalse(spawned(com.melrovan.ultraman.entity.projectile.UltraGuillotineProjectile.class).isEmpty());
        restore();
        transformInto("tiga");
        assertEquals(91 + 500, useSlot(2, 90, false), 0.01f, "Tiga Multi's slot 2: 91 ticks of the transformed drain and the flash colortimer's 500");
        assertEquals(1, spawned(com.melrovan.ultraman.entity.projectile.FlashColortimerProjectile.class).size());
        restore();
        transformInto("agul");
        assertEquals(150, useSlot(2, 62, true), "Agul's slot 2, V held through the charge: the liquidator");
        assertEquals(1, spawned(com.melrovan.ultraman.entity.projectile.LiquidatorProjectile.class).size());
    }

    /** Selects the slot and holds V for the given ticks in front of a fresh mob; returns the mob. */
    net.minecraft.world.entity.LivingEntity holdOn(int ability, int ticks, double dz) throws Exception {
        return holdOn(ability, ticks, dz, 0);
    }

    /** The same, looking down by the pitch. */
    net.minecraft.world.entity.LivingEntity holdOn(int ability, int ticks, double dz, float pitch) throws Exception {
        TestGame.input("look 0 " + pitch);
        var mob = target(dz);
        select(ability);
        TestGame.input("key " + V + " " + ticks);
        TestGame.input("tick 5");
        return mob;
    }

    @Test
    void vMeleeSpecialsHurtTargetsPerForm() throws Exception {
        transformInto("taro");
        var bystander = target(2);
        TestGame.input("tick 40");
        assertEquals(20, bystander.getHealth(), "nothing hurts a mob while V rests");
        bystander.discard();
        assertFalse(holdOn(1, 40, 2).isAlive(), "Taro's slot 1: the ultra punch");
        restore();
        transformInto("first");
        assertFalse(holdOn(7, 60, 2).isAlive(), "First's slot 7: the shoulder throw");
        restore();
        transformInto("leo");
        assertFalse(holdOn(2, 60, 2).isAlive(), "Leo's slot 2: the combo punch");
        // The kicks climb 32 blocks, then dive along the look: down at the mob 2 blocks ahead.
        assertFalse(holdOn(0, 150, 2, 86).isAlive(), "Leo's slot 0: the Leo kick");
        restore();
        transformInto("mebius");
        assertFalse(holdOn(3, 150, 2, 86).isAlive(), "Mebius's slot 3: the spin kick");
        restore();
        transformInto("gaia");
        // Assault tactics dashes 1.8 a tick and strikes every 5 ticks: first about 9 blocks on.
        assertFalse(holdOn(7, 80, 9).isAlive(), "Gaia's slot 7: assault tactics");
    }
}
