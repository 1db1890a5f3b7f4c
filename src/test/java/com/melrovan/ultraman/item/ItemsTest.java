package com.melrovan.ultraman.item;

import static com.melrovan.ultraman.TestGame.hold;
import static com.melrovan.ultraman.TestGame.pick;
import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.entity.projectile.EyeSluggerProjectile;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Issue 10, E1-E9: the mod's items given to the player and used as the host's right-click runs them. */
class ItemsTest {
    static final ServerPlayer PLAYER = TestGame.GAME.serverPlayer;
    final List<Entity> spawned = new ArrayList<>();

    static UltramanEnergyData data() {
        return UltramanEnergyData.getData(PLAYER);
    }

    /** Given the form by command and transformed with B. */
    static void transformAs(String form) {
        TestGame.input("/ultraman give " + form);
        TestGame.transform();
    }

    /** The right mouse button (key.use) held for the ticks, after a tick that sends the client the held item. */
    static String use(int ticks) {
        return TestGame.input("tick") + TestGame.input("key key.use " + ticks);
    }

    /** Stands 1.5 blocks past the ship's south (side 1) or north (-1) end and right-clicks it (key.use at its centre). */
    static String useOn(Entity ship, int side) {
        var box = ship.getBoundingBox();
        TestGame.input("/tp " + ship.getX() + " " + ship.getY() + " " + (side > 0 ? box.maxZ + 1.5 : box.minZ - 1.5));
        TestGame.input("tick"); // the client follows, with what the hand holds
        return TestGame.at(box.getCenter(), "key key.use") + TestGame.input("tick");
    }

    static int count(Item item) {
        int n = 0;
        for (int i = 0; i < PLAYER.getInventory().getContainerSize(); i++) {
            if (PLAYER.getInventory().getItem(i).is(item)) n += PLAYER.getInventory().getItem(i).getCount();
        }
        return n;
    }

    /** A fresh 20-health plain mob (the other mod's stand-in) dx, dz blocks in front of the player. */
    LivingEntity mob(double dx, double dz) {
        var mob = TestGame.monster(PLAYER.serverLevel(), PLAYER.getX() + dx, PLAYER.getY(), PLAYER.getZ() + dz);
        spawned.add(mob);
        return mob;
    }

    @AfterEach
    void restore() {
        spawned.forEach(Entity::discard);
        PLAYER.serverLevel().getEntitiesOfClass(EyeSluggerProjectile.class, PLAYER.getBoundingBox().inflate(300)).forEach(Entity::discard);
        TestGame.untransform();
        TestGame.input("tick 30");
        for (String form : data().getUnlockedForms().toArray(String[]::new)) {
            TestGame.input("/ultraman remove " + form.replace("ultraman_", "").split("_")[0]); // e.g. ultraman_gaia_v2: gaia
        }
        data().clearUnlockedForms();
        data().setPermanentExtraFormsFromSync(new java.util.HashSet<>());
        TestGame.input("/ultraman energy set 3600");
        for (int i = 0; i < PLAYER.getInventory().getContainerSize(); i++) {
            PLAYER.getInventory().setItem(i, ItemStack.EMPTY);
            TestGame.GAME.localPlayer.getInventory().setItem(i, ItemStack.EMPTY);
        }
        PLAYER.stopUsingItem();
        pick(0);
        data().setGaiaSvReady(false);
        PLAYER.setHealth(PLAYER.getMaxHealth());
    }

    /** E1: the slugger cuts and sweeps; thrown by Seven, and Max's by Max, it flies out and comes back. */
    @Test
    void eyeSluggerCutsSweepsThrowsAndReturns() throws Exception {
        TestGame.input("/tp 0 0 0"); // on the ground, so the mobs stand where they are put
        transformAs("seven"); // the slugger is Seven's alone: the player's next tick takes it from anyone else
        hold(ModItems.EYE_SLUGGER.get());
        int slugger = PLAYER.getInventory().selected; // thrown later: a second one would be taken (one slugger at most)
        LivingEntity target = mob(0, 2), beside = mob(1.5, 2);
        for (LivingEntity mob : List.of(target, beside)) {
            mob.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(1000);
            mob.setHealth(1000);
        }
        TestGame.input("tick"); // the mobs in the client's level
        TestGame.at(target.getBoundingBox().getCenter(), "key key.attack");
        assertEquals(854f, target.getHealth(), 0.01f, "1 from the hit and the slugger's 15 on top, each with Seven's melee bonus of 65");
        assertEquals(926f, beside.getHealth(), 0.01f, "9 from the sweep, and the 65");
        assertTrue(beside.getDeltaMovement().x > 0, "the sweep pushes it away from the player");

        pick(slugger);
        use(1);
        Thread.sleep(300); // the throw is sent 150 ms after the throw animation starts
        TestGame.input("tick 1");
        assertTrue(PLAYER.getMainHandItem().isEmpty(), "thrown from the hand");
        assertEquals(1, PLAYER.serverLevel().getEntitiesOfClass(EyeSluggerProjectile.class, PLAYER.getBoundingBox().inflate(100)).size());
        TestGame.input("tick 200");
        assertTrue(PLAYER.serverLevel().getEntitiesOfClass(EyeSluggerProjectile.class, PLAYER.getBoundingBox().inflate(300)).isEmpty());
        assertEquals(1, count(ModItems.EYE_SLUGGER.get()), "came back to the inventory");

        transformAs("max"); // Max's own slugger, thrown by Max
        hold(ModItems.MAX_EYE_SLUGGER.get());
        use(1);
        Thread.sleep(300);
        TestGame.input("tick 1");
        assertEquals(1, PLAYER.serverLevel().getEntitiesOfClass(EyeSluggerProjectile.class, PLAYER.getBoundingBox().inflate(100)).size());
        TestGame.input("tick 200");
        assertEquals(1, count(ModItems.MAX_EYE_SLUGGER.get()), "Max's came back too");

        use(1); // thrown again, and the inventory filled (with what a transformed player keeps) while it flies
        Thread.sleep(300);
        TestGame.input("tick 1");
        TestGame.input("/give Dev ultraman_mod:plasma_shard " + PLAYER.getInventory().items.stream().filter(ItemStack::isEmpty).count() * 64);
        TestGame.input("tick 200");
        assertEquals(1, PLAYER.serverLevel().getEntitiesOfClass(EyeSluggerProjectile.class, PLAYER.getBoundingBox().inflate(3)).size(), "kept at the owner, not lost");
    }

    /** E2: Trigger Sky draws the Circle Arms and, held 10 ticks or more, shoots a sky arrow for 60 energy. */
    @Test
    void circleArmsChargesAndShootsAsTriggerSky() {
        transformAs("trigger");
        hold(ModItems.CIRCLE_ARMS.get());
        use(1);
        assertFalse(PLAYER.isUsingItem(), "Trigger Multi does not draw");

        TestGame.input("/experience add Dev 15 levels"); // O and a click on form slot 0 unlock Sky
        TestGame.input("key key.ultraman_mod.open_panel");
        var panel = net.minecraft.client.Minecraft.getInstance().screen;
        TestGame.input("mouse " + ((panel.width - 600) / 2 + 494) + " " + ((panel.height - 300) / 2 + 114));
        TestGame.input("click left");
        TestGame.input("key key.inventory");
        TestGame.input("key key.ultraman_mod.special_skill_2 down"); // X's wheel: down-right of centre is Sky
        TestGame.input("tick 1");
        TestGame.input("mouse 577 390");
        TestGame.input("key key.ultraman_mod.special_skill_2 up");
        TestGame.input("tick 20");
        assertEquals("ultraman_trigger_sky", data().getUltramanType());
        use(5);
        TestGame.input("tick"); // let go: the release
        assertTrue(PLAYER.serverLevel().getEntitiesOfClass(com.melrovan.ultraman.entity.projectile.SkyArrowProjectile.class,
                PLAYER.getBoundingBox().inflate(10)).isEmpty(), "5 ticks: too short, nothing shot");

        use(12);
        assertTrue(PLAYER.isUsingItem());
        float energy = data().getCurrentEnergy();
        TestGame.input("tick");
        assertEquals(energy - 60f, data().getCurrentEnergy(), 1.01f, "60, and a tick's drain");
        assertEquals(1, PLAYER.serverLevel().getEntitiesOfClass(com.melrovan.ultraman.entity.projectile.SkyArrowProjectile.class,
                PLAYER.getBoundingBox().inflate(10)).size());
        assertFalse(PLAYER.isUsingItem());
    }

    /** E3: the Quit Light takes a detransformed player's form into the item and gives it back; empty on both sides fails. */
    @Test
    void quitLightStoresAndGrantsAForm() {
        ItemStack light = hold(ModItems.QUIT_LIGHT.get());
        assertTrue(use(1).contains("message.ultraman_mod.quit_light.both_empty"));

        TestGame.input("/ultraman give gaia");
        assertTrue(use(1).contains("message.ultraman_mod.quit_light.stored_success[ultraman.ultraman_mod.gaia]"));
        assertTrue(data().getUnlockedForms().isEmpty());
        assertEquals("ultraman_gaia_v1", QuitLightItem.getStoredForm(light));

        assertTrue(use(1).contains("message.ultraman_mod.quit_light.granted_success[ultraman.ultraman_mod.gaia]"));
        assertEquals(java.util.Set.of("ultraman_gaia_v1"), data().getUnlockedForms());
        assertEquals("ultraman_gaia_v1", data().getUltramanType());
        assertFalse(QuitLightItem.hasStoredForm(light));
    }

    /** E5: Agul's glow unlocks Gaia V2 for a Gaia holder, then readies SV; not for others; each use takes one. */
    @Test
    void agulGlowUnlocksGaiaV2ThenSv() {
        ItemStack glow = hold(ModItems.AGUL_GLOW.get()); // one to a stack
        assertTrue(use(1).contains("message.ultraman_mod.agul_glow.not_gaia"));

        TestGame.input("/ultraman give gaia");
        use(1);
        assertTrue(data().hasUnlockedForm("ultraman_gaia_v2"));
        assertEquals("ultraman_gaia_v2", data().getUltramanType());
        assertTrue(glow.isEmpty(), "used up");
        glow = hold(ModItems.AGUL_GLOW.get());
        use(1);
        assertTrue(data().isGaiaSvReady());
        assertTrue(glow.isEmpty());
        glow = hold(ModItems.AGUL_GLOW.get());
        assertTrue(use(1).contains("message.ultraman_mod.agul_glow.sv_already_ready"));
        assertEquals(1, glow.getCount(), "kept");
    }

    /** E4: a pre-rolled Sign Beacon launched for 10 levels brings the red orb that grants that form; off hand summons. */
    @Test
    void signBeaconPreRollsLaunchesAndItsOrbGrantsTheForm() {
        ItemStack beacon = hold(ModItems.SIGN_BEACON.get());
        TestGame.input("/experience add Dev 9 levels");
        assertTrue(use(1).contains("container.enchant.level.requirement[10]"), "too few levels");
        assertFalse(data().isAwaitingQualification());

        TestGame.input("key key.sneak down");
        TestGame.input("tick"); // crouching
        String said = use(1);
        TestGame.input("key key.sneak up");
        assertEquals(8, PLAYER.experienceLevel, "the pre-roll costs 1 level");
        assertTrue(said.contains("message.ultraman_mod.sign_beacon.pending_selected["));
        String form = beacon.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA).copyTag().getString("PendingQualification");

        TestGame.input("/experience add Dev 2 levels");
        use(1);
        assertEquals(0, PLAYER.experienceLevel);
        assertTrue(data().isAwaitingQualification());
        TestGame.input("tick 200");
        assertEquals(1, data().getUnlockedForms().size(), "the red orb granted a form");
        assertEquals(java.util.Set.of(form), data().getUnlockedForms(), "the pre-rolled form");
        assertEquals(form, data().getUltramanType());
        assertFalse(data().isAwaitingQualification());

        TestGame.input("key key.swapOffhand"); // F: the beacon to the off hand, the empty one to the main hand
        java.util.function.Predicate<Entity> isZba = e -> String.valueOf(
                net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())).startsWith("aotesw:zba");
        int before = PLAYER.serverLevel().getEntitiesOfClass(LivingEntity.class, PLAYER.getBoundingBox().inflate(10), isZba).size();
        use(1); // the empty main hand does nothing: the off hand's use
        TestGame.input("tick 200");
        var zba = PLAYER.serverLevel().getEntitiesOfClass(LivingEntity.class, PLAYER.getBoundingBox().inflate(10), isZba);
        assertEquals(before + 1, zba.size(), "summon mode: the orb brings an aotesw:zba* monster");
        spawned.addAll(zba);
        TestGame.input("/experience add Dev -1000 levels");
    }

    /** E6: each vehicle item places its vehicle on the block looked at; none without a block; the key binds a ship. */
    @Test
    void vehicleItemsPlaceTheirVehiclesAndTheKeyBindsAShip() {
        var level = PLAYER.serverLevel();
        var was = PLAYER.position();
        try {
            TestGame.input("/tp 0 0 10");
            TestGame.input("look 0 -90"); // at the sky: nothing placed, the item kept
            ItemStack car = hold(ModItems.SHERLOCK_CAR.get());
            use(1);
            assertEquals(1, car.getCount());
            TestGame.input("look 0 90"); // at the ground
            java.util.Map<Item, net.minecraft.world.entity.EntityType<?>> vehicles = java.util.Map.of(
                    ModItems.SHERLOCK_CAR.get(), com.melrovan.ultraman.registry.ModEntities.SHERLOCK_CAR.get(),
                    ModItems.GUTS_WING_1.get(), com.melrovan.ultraman.registry.ModEntities.GUTS_WING_1.get(),
                    ModItems.GUTS_WING_2.get(), com.melrovan.ultraman.registry.ModEntities.GUTS_WING_2.get(),
                    ModItems.PLASMA_TYPE_100.get(), com.melrovan.ultraman.registry.ModEntities.PLASMA_TYPE_100.get(),
                    ModItems.SPACE_PENDRAGON.get(), com.melrovan.ultraman.registry.ModEntities.SPACE_PENDRAGON.get());
            List<com.melrovan.ultraman.entity.SpacePendragonEntity> ships = new ArrayList<>();
            for (var vehicle : vehicles.entrySet()) {
                ItemStack stack = hold(vehicle.getKey());
                use(1);
                assertTrue(stack.isEmpty(), vehicle.getKey() + " used up");
                var placed = level.getEntities((Entity) null, PLAYER.getBoundingBox().inflate(3), e -> e.getType() == vehicle.getValue() && !spawned.contains(e));
                assertEquals(1, placed.size(), vehicle.getKey() + " placed");
                assertFalse(level.getBlockState(placed.get(0).blockPosition().below()).isAir(), "on the ground looked at");
                spawned.addAll(placed);
            }
            spawned.stream().filter(e -> !(e instanceof com.melrovan.ultraman.entity.SpacePendragonEntity)).forEach(Entity::discard); // a look at a ship picks it
            TestGame.input("/tp 0 0 20");
            hold(ModItems.SPACE_PENDRAGON.get());
            use(1);
            ships.addAll(level.getEntitiesOfClass(com.melrovan.ultraman.entity.SpacePendragonEntity.class, PLAYER.getBoundingBox().inflate(12)));
            ships.sort(java.util.Comparator.comparingDouble(Entity::getZ));
            spawned.addAll(ships);
            assertEquals(2, ships.size());

            ItemStack key = hold(ModItems.SPACE_PENDRAGON_KEY.get());
            useOn(ships.get(0), 1);
            assertEquals(ships.get(0).getUUID(), SpacePendragonKeyItem.getPendragonUUID(key));
            assertEquals(ships.get(0).getBoundCockpitId(), SpacePendragonKeyItem.getCockpitId(key));
            ItemStack otherKey = hold(ModItems.SPACE_PENDRAGON_KEY.get());
            useOn(ships.get(1), -1);
            pick(java.util.stream.IntStream.range(0, 9).filter(i -> PLAYER.getInventory().getItem(i) == key).findFirst().orElseThrow());
            assertTrue(useOn(ships.get(1), -1).contains("message.ultraman_mod.pendragon.bound_to_other"), "bound to another cockpit");
            assertNotEquals(ships.get(1).getBoundCockpitId(), SpacePendragonKeyItem.getCockpitId(key));
            assertEquals(ships.get(1).getBoundCockpitId(), SpacePendragonKeyItem.getCockpitId(otherKey));
        } finally {
            TestGame.input("look 0 0");
            TestGame.input("/tp " + was.x + " " + was.y + " " + was.z);
        }
    }

    /** E7: a hit past the shield's 100 breaks it (its block is HandlersTest's); Jack's lance and cross are thrown after a 10-tick charge (kept if let go sooner) and come back. */
    @Test
    void jackWeaponsThrowAndTheShieldBreaks() throws Exception {
        transformAs("jack");
        ItemStack worn = hold(ModItems.ULTRA_LANCE.get());
        worn.setDamageValue(worn.getMaxDamage() - 1);
        use(1);
        assertFalse(PLAYER.isUsingItem(), "a lance on its last point is not drawn");
        mob(0, 2); // in front: the player looks along +z
        hold(ModItems.ULTRA_SHIELD.get());
        use(1);
        float health = PLAYER.getHealth();
        TestGame.input("/damage Dev 115 minecraft:mob_attack by @e[type=aotesw:zba]");
        assertTrue(PLAYER.getMainHandItem().isEmpty(), "broken");
        assertTrue(PLAYER.getHealth() < health, "what the shield could not hold goes through");

        for (Item weapon : List.of(ModItems.ULTRA_LANCE.get(), ModItems.ULTRA_CROSS.get())) {
            hold(weapon);
            int had = count(weapon);
            use(4);
            TestGame.input("tick"); // let go
            assertSame(weapon, PLAYER.getMainHandItem().getItem(), weapon + " let go early: kept in the hand");
            use(12);
            TestGame.input("tick"); // let go: the throw
            assertTrue(PLAYER.getMainHandItem().isEmpty(), weapon + " thrown");
            var thrown = PLAYER.serverLevel().getEntitiesOfClass(com.melrovan.ultraman.entity.projectile.ThrownJackWeaponEntity.class,
                    PLAYER.getBoundingBox().inflate(30), e -> !spawned.contains(e));
            assertEquals(1, thrown.size());
            assertSame(weapon, thrown.get(0).getWeaponItem().getItem());
            spawned.addAll(thrown);
            TestGame.input("tick 200"); // it lands, lies 3 seconds, flies back to Jack and is picked up on touch
            assertEquals(had, count(weapon), weapon + " back in the inventory");
        }
        hold(ModItems.ULTRA_LANCE.get());
        TestGame.input("tick"); // in the client's hand
        TestGame.input("key key.drop");
        assertTrue(PLAYER.getMainHandItem().isEmpty(), "Q tosses the held lance");
        assertTrue(PLAYER.serverLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                PLAYER.getBoundingBox().inflate(5)).isEmpty(), "a tossed weapon of Jack's is gone, not dropped");

        TestGame.untransform();
        hold(ModItems.ULTRA_LANCE.get());
        TestGame.input("tick 1");
        assertTrue(PLAYER.getMainHandItem().isEmpty(), "Jack's weapons are held by a transformed Jack alone");
    }

    /** E9: the GUTS Hyper fires a bullet from the eyes along the look on each use. */
    @Test
    void gutsHyperFiresABullet() {
        hold(ModItems.GUTS_HYPER.get());
        use(5); // held: a second use 4 ticks after the first
        var bullets = PLAYER.serverLevel().getEntitiesOfClass(com.melrovan.ultraman.entity.projectile.GutsHyperBulletProjectile.class,
                PLAYER.getBoundingBox().inflate(120));
        spawned.addAll(bullets);
        assertEquals(2, bullets.size());
        assertTrue(bullets.get(0).getDeltaMovement().z > 0, "along the look (+z)");
        assertEquals(PLAYER.getEyeY(), bullets.get(0).getY(), 0.3);
    }

    /** E8: worn (put on with key.use, each swapping the piece worn before into the hand), the sets give diamond armour per piece. */
    @Test
    void armourSetsGiveTheirArmourWhenWorn() {
        var armor = PLAYER.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR);
        for (List<Item> set : List.of(
                List.of(ModItems.GUTS_HELMET.get(), ModItems.GUTS_CHESTPLATE.get(), ModItems.GUTS_LEGGINGS.get()),
                List.of(ModItems.GIG_GUTS_HELMET.get(), ModItems.GIG_GUTS_CHESTPLATE.get(), ModItems.GIG_GUTS_LEGGINGS.get()),
                List.of(ModItems.RESEARCH_TEAM_HELMET.get(), ModItems.RESEARCH_TEAM_CHESTPLATE.get(), ModItems.RESEARCH_TEAM_LEGGINGS.get()),
                List.of(ModItems.QUANTUM_HELMET.get(), ModItems.RESEARCH_TEAM_BLUE_SUIT_CHESTPLATE.get(), ModItems.RESEARCH_TEAM_BLUE_SUIT_LEGGINGS.get()))) {
            for (Item piece : set) {
                hold(piece);
                use(1);
            }
            TestGame.input("tick");
            assertEquals(17.0, armor.getValue(), 0.01, "3 + 8 + 6 from " + set);
        }
    }
}
