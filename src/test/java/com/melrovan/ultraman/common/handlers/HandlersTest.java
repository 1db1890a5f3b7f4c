/*
 * Integration tests that drive the shared harness player, plus players joined for a single test,
 * through typed commands, key presses and ticks, then check server energy data, the client's
 * synced copy, entities, blocks and saved files. restore() runs after every test and resets what
 * they share: it releases held keys, clears client skill-bar and wheel selection, leaves stone
 * mode, detransforms, removes the listed forms, refills energy to 3600, heals, waits for the scale
 * to settle and returns the player to spawn. Global form ownership, dropped items, spawned
 * entities and time of day are undone in each test's own finally block.
 */
package com.melrovan.ultraman.common.handlers;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.data.PlasmaSparkTowerData;
import com.melrovan.ultraman.data.ResearchInstituteData;
import com.melrovan.ultraman.data.UltramanGlobalData;
import com.melrovan.ultraman.entity.LightRewardOrbEntity;
import com.melrovan.ultraman.entity.LightSpiritEntity;
import com.melrovan.ultraman.entity.UltramanEntity;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.item.QuitLightItem;
import com.melrovan.ultraman.item.UltraShieldItem;
import com.melrovan.ultraman.registry.ModBlocks;
import com.melrovan.ultraman.registry.ModDimensions;
import com.melrovan.ultraman.registry.ModEntities;
import com.melrovan.ultraman.registry.UltramanAttributes;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The server rules of a transformed player's life (common/handlers), jobs D1-D8, through the start. */
class HandlersTest {
    /**
     * The harness's one server player; every test here acts on this same instance, which is why
     * restore() must put its state back.
     */
    private static final ServerPlayer PLAYER = TestGame.GAME.serverPlayer;

    private static String input(String line) {
        return TestGame.input(line);
    }

    private static UltramanEnergyData server() {
        return UltramanEnergyData.getData(PLAYER);
    }

    /**
     * The same data read from the client-side local player, so asserting on it checks that the
     * server's change was sent across.
     */
    private static UltramanEnergyData client() {
        return UltramanEnergyData.getData(TestGame.GAME.localPlayer);
    }

    /** Given the form by command and transformed with B. */
    private static void transformAs(String form) {
        input("/ultraman give " + form);
        TestGame.transform();
    }

    @AfterEach
    void restore() {
        // Keys are released first, so no held key keeps acting during the cleanup ticks below.
        input("key key.ultraman_mod.use_ability up");
        input("key key.attack up");
        com.melrovan.ultraman.client.gui.UltramanPanelScreen.clearSkillbarConfig(TestGame.GAME.localPlayer);
        com.melrovan.ultraman.client.ability.UltramanAbilityManager.getSelection().resetWheelSelection();
        input("look 0 0");
        // Leaves stone mode before detransforming, since a test may end with the player turned to
        // stone at zero energy.
        input("/ultraman stone exit");
        TestGame.untransform();
        input("tick 30");
        for (String form : List.of("first", "seven", "jack", "zoffy", "ace", "taro", "tiga", "dyna", "cosmos", "leonixon",
                "trigger", "leo", "gaia", "agul", "max", "mebius")) {
            input("/ultraman remove " + form);
        }
        // The removal list must name every form a test can unlock; one left out would fail this
        // check.
        assertEquals(Set.of(), server().getUnlockedForms(), "restored: no forms left");
        input("/ultraman energy set 3600");
        PLAYER.setHealth(PLAYER.getMaxHealth());
        // Up to 30 rounds of 10 ticks, stopping once the current scale is within 0.001 of 1.
        for (int i = 0; i < 30 && Math.abs(server().getSmoothScale().getCurrentScale() - 1f) > 1e-3; i++) {
            input("tick 10");
        }
        ServerLevel overworld = TestGame.GAME.server.overworld();
        PLAYER.teleportTo(overworld, 0.5, overworld.getSharedSpawnPos().getY(), 0.5, 0f, 0f);
        // One tick, so the teleport is processed before the next test starts.
        input("tick 1");
    }

    @Test
    void energyDrainsWhileTransformedAndDepletionTurnsToStone() throws Exception {
        transformAs("first");
        input("tick 100");
        // 100 ticks at 1 energy per tick from a full 3600 leaves 3500.
        assertEquals(3500f, server().getCurrentEnergy(), 0.01f, "1 per tick while transformed");
        assertEquals(3500f, client().getCurrentEnergy(), 0.01f, "EnergySyncMessage brings it to the client");
        // 3 energy runs out after 3 ticks at 1 per tick; 5 ticks leave 2 more for stone mode and
        // its message to reach the client.
        input("/ultraman energy set 3");
        // input returns the text shown during the ticks, which is searched for the message key
        // below.
        String said = input("tick 5");
        assertTrue(server().isStoneMode() && server().isTransformed(), "depleted: stone mode, still transformed");
        assertTrue(client().isStoneMode(), "StoneModeMessage reaches the client");
        assertTrue(said.contains("message.ultraman_mod.stone_mode.entered"), said);
    }

    @Test
    void energyFileIsSavedOnChangeAndLoadedAtLogin() throws Exception {
        // A second player is joined so the energy file can be tested without touching the main
        // player's data.
        input("join Alex");
        try {
            input("/ultraman energy set 2000 Alex");
            // Energy is saved per player as ultraman_energy/<uuid>.json under the world root.
            Path file = TestGame.GAME.server.getWorldPath(LevelResource.ROOT)
                    .resolve("ultraman_energy").resolve(player("Alex").getUUID() + ".json");
            JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            assertEquals(2000f, saved.get("currentEnergy").getAsFloat(), 0.01f);
            input("leave Alex");
            input("join Alex");
            assertEquals(2000f, UltramanEnergyData.getData(player("Alex")).getCurrentEnergy(), 0.01f, "login loads the file");
            input("leave Alex");
            // Truncated JSON makes the next login's load fail; the set and logout that follow must
            // leave these bytes unchanged.
            Files.writeString(file, "{\"currentEnergy\": 2000.0,");
            input("join Alex");
            input("/ultraman energy set 1000 Alex");
            input("leave Alex");
            assertEquals("{\"currentEnergy\": 2000.0,", Files.readString(file), "a file that can't be read isn't saved over");
            // With the file deleted, the last join checks that login works with no file at all;
            // finally logs Alex out again.
            Files.delete(file);
            input("join Alex");
        } finally {
            input("leave Alex");
        }
    }

    private static ServerPlayer player(String name) {
        return TestGame.GAME.server.getPlayerList().getPlayerByName(name);
    }

    @Test
    void deathWhileTransformedIsCancelledAndABloodlineMayAwakenOnce() {
        transformAs("first");
        // 1000 damage is far above the player's health, so without the cancel the player would
        // die.
        input("/damage Dev 1000");
        assertTrue(PLAYER.isAlive(), "the death is cancelled");
        assertEquals(1f, PLAYER.getHealth(), 0.01f);
        assertFalse(server().isTransformed());
        assertEquals(0f, server().getCurrentEnergy(), 0.01f);
        assertTrue(PLAYER.hasEffect(MobEffects.REGENERATION));

        // Players without forms die and respawn: at 50% each, the first to roll it awakens Leonixon.
        UltramanGlobalData global = UltramanGlobalData.get(TestGame.GAME.server.overworld());
        // With 40 fresh players at 50% each, the chance that none awakens is 0.5^40, about 9e-13,
        // so exactly one awakening is expected.
        int awakened = 0;
        try {
            for (int i = 0; i < 40; i++) {
                input("join Heir" + i);
                ServerPlayer old = player("Heir" + i);
                input("/kill Heir" + i);
                input("tick 20");
                ServerPlayer respawned = player("Heir" + i);
                assertNotSame(old, respawned, "respawned");
                // After the first awakening the form has a global owner, so later heirs must not
                // get it; the final count of 1 checks that.
                if (UltramanEnergyData.getData(respawned).hasUnlockedForm("leonixon_normal")) {
                    awakened++;
                    assertEquals(respawned.getUUID(), global.getOwner("leonixon_normal"));
                    assertEquals("leonixon_normal", UltramanEnergyData.getData(respawned).getUltramanType());
                }
                input("leave Heir" + i);
            }
        } finally {
            // Ownership is cleared even if an assertion fails, since the global data outlives this
            // test.
            global.removeOwner("leonixon_normal");
        }
        assertEquals(1, awakened, "one owner at a time");
    }

    @Test
    void transformedCombatBonusReductionImmunityLandingShockAndJumpBoost() {
        // Jump height measured before transforming, as the baseline for the last check.
        double plainJump = jumpPeak();
        input("/ultraman give first");
        input("key key.ultraman_mod.toggle_beta_capsule");
        input("tick 80");
        assertTrue(server().isTransformed() && server().isFullScale(), "transformed on the ground: a giant");
        ServerLevel level = PLAYER.serverLevel();
        Vec3 start = PLAYER.position();
        // A mob built directly, so its health can be raised to 200 and it survives both the punch
        // and the landing shock.
        UltramanEntity mob = ModEntities.ULTRAMAN.get().create(level);
        mob.setPos(PLAYER.getX() + 2, PLAYER.getY(), PLAYER.getZ());
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
        mob.setHealth(200);
        level.addFreshEntity(mob);
        try {
            input("look -90 0"); // facing +x, the mob
            input("key key.attack");
            input("tick 20");
            // 200 − (1 + 65) = 134.
            assertEquals(134f, mob.getHealth(), 0.01f, "the fist's 1, and Ultraman's melee bonus adds 65");

            float health = PLAYER.getHealth();
            // The selector makes the damage come from the test mob, so it counts as a mob attack.
            String by = " minecraft:mob_attack by @e[type=ultraman_mod:ultraman]";
            assertTrue(input("/damage Dev 9" + by).contains("commands.damage.invulnerable"), "mob hits under 10 are ignored");
            input("/damage Dev 40" + by);
            // 40 damage halved is 20.
            assertEquals(health - 20f, PLAYER.getHealth(), 0.01f, "Ultraman takes half");

            input("/tp 300 20 0");  // away from the spawn: the shock lifts the ground around
            mob.moveTo(302.5, 0, 0.5);  // on the ground beside the landing spot
            // Clears the hurt cooldown left by the punch, which could otherwise absorb the shock's
            // damage.
            mob.invulnerableTime = 0;
            float before = mob.getHealth();
            health = PLAYER.getHealth();
            // Ticks until landing, at most 60; i == 0 forces one tick, since the on-ground flag
            // may still be set just after the teleport.
            for (int i = 0; i < 60 && (i == 0 || !PLAYER.onGround()); i++) input("tick 1");
            assertEquals(health, PLAYER.getHealth(), 0.01f, "no fall damage");
            assertTrue(mob.getHealth() < before, "the landing shock tramples what stands near");

            input("tick");
            assertTrue(jumpPeak() > plainJump + 0.2, "the client's jump gets JUMP_BOOST on top: it peaks higher");
        } finally {
            mob.discard();
            PLAYER.setDeltaMovement(0, 0, 0);
            PLAYER.teleportTo(level, start.x, start.y, start.z, 0f, 0f);
        }
    }

    /** Space once: how high the player's feet rise. */
    private static double jumpPeak() {
        // Assumes the player starts on the ground; the rise is measured from here.
        double ground = PLAYER.getY(), peak = ground;
        input("key key.jump");
        // Takes the height 30 times, one tick apart, keeping the highest; 30 ticks cover the rise
        // and the start of the fall.
        for (int i = 0; i < 30; i++, input("tick")) {
            peak = Math.max(peak, PLAYER.getY());
        }
        return peak - ground;
    }

    @Test
    void transformedInventoryIsLockedFlaggedAndNamedAndStoneModeLocksBothSides() {
        transformAs("jack");
        Inventory inv = PLAYER.getInventory();
        // Slot 3 holds Jack's weapon and slot 4 something that isn't; the transform is already
        // done, so the clearing happens during the next ticks.
        inv.setItem(3, new ItemStack(ModItems.ULTRA_SPARK.get()));
        inv.setItem(4, new ItemStack(ModItems.PLASMA_SPARK.get()));
        try {
            input("tick 10");
            assertTrue(inv.getItem(3).is(ModItems.ULTRA_SPARK.get()), "Jack keeps his weapon");
            assertTrue(inv.getItem(4).isEmpty(), "anything else leaves the inventory");
            // Exactly one dropped Plasma Spark within 3 blocks of the player.
            assertTrue(PLAYER.serverLevel().getEntitiesOfClass(ItemEntity.class, PLAYER.getBoundingBox().inflate(3),
                    e -> e.getItem().is(ModItems.PLASMA_SPARK.get())).size() == 1, "dropped at the player's feet");
            assertTrue(PLAYER.getPersistentData().getBoolean("ultraman_has_jack_weapon"));

            // Infinite energy keeps the player transformed through the 601-tick wait; it is
            // switched off afterwards so the set to 0 below takes effect.
            input("/ultraman energy infinite on");
            input("tick 601");  // the player list's next player-info update, which builds the tab-list names
            input("/ultraman energy infinite off");
            assertNotNull(PLAYER.getTabListDisplayName(), "the tab list shows the Ultraman's name");

            input("/ultraman energy set 0");
            input("tick 2");
            assertTrue(server().isStoneMode() && client().isStoneMode());
            Monster monster = TestGame.monster(PLAYER.serverLevel(), PLAYER.getX() + 2, PLAYER.getY(), PLAYER.getZ());
            input("look -90 0");
            input("key key.attack");
            input("tick 2");
            // Discarded before the assertion; the health read afterwards is still the value it had
            // when last ticked.
            monster.discard();
            assertEquals(monster.getMaxHealth(), monster.getHealth(), 0.01f, "no attacks");
            for (int i = 0; i < 3; i++) input("scroll -1"); // the hotbar down to slot 3, the Ultra Spark
            // The client refuses the use on its own side, so the blocked message appears in the
            // returned text.
            assertTrue(input("key key.use").contains("message.ultraman_mod.stone_mode.blocked"), "client: no item use");
            for (int i = 0; i < 3; i++) input("scroll 1"); // back to slot 0
        } finally {
            // The kept weapon is cleared by hand, and the dropped items near the player are
            // discarded.
            inv.setItem(3, ItemStack.EMPTY);
            PLAYER.serverLevel().getEntitiesOfClass(ItemEntity.class, PLAYER.getBoundingBox().inflate(3)).forEach(ItemEntity::discard);
        }
    }

    private static void untransform() {
        TestGame.untransform();
    }

    @Test
    void bodyDefenseShieldBladeSuperTaroAndLeonixonRageEnd() throws Exception {
        ServerLevel level = PLAYER.serverLevel();
        // The monster stands 3 blocks along +x with 1000 health, so it lasts through the Agul
        // blade hit and is still there for the shield checks; it is killed before Leonixon.
        Monster monster = TestGame.monster(level, PLAYER.getX() + 3, PLAYER.getY(), PLAYER.getZ());
        monster.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        monster.setHealth(1000);
        try {
            transformAs("first");
            TestGame.select(5); // First's slot 5: body defense, while V is held
            input("key key.ultraman_mod.use_ability down");
            input("tick 10");
            float health = PLAYER.getHealth(), energy = server().getCurrentEnergy();
            // One command reused for each defence: 30 points of mob-attack damage.
            String hit = "/damage Dev 30 minecraft:mob_attack by @e[type=aotesw:zba]";
            input(hit);
            assertEquals(health, PLAYER.getHealth(), 0.01f, "body defense takes the hit");
            // 30 damage costs 30 energy at 1 per point.
            assertEquals(energy - 30f, server().getCurrentEnergy(), 0.01f, "paid with 1 energy per point");
            // 400 ticks of cap plus the 140-tick cooldown is 540; 560 leaves a margin.
            input("tick 560"); // past the 20-second cap (400 ticks) and the 140-tick cooldown after it
            assertFalse(server().isBodyDefenseActive(), "the cap ends it while V stays held");
            input("key key.ultraman_mod.use_ability up");
            untransform();

            transformAs("jack");
            input("/give Dev ultraman_mod:ultra_shield");
            assertTrue(PLAYER.getMainHandItem().is(ModItems.ULTRA_SHIELD.get()), "the shield in the empty hand");
            input("look -90 0"); // facing +x, the monster
            input("tick"); // the shield reaches the client's hand
            input("key key.use down");
            input("tick"); // raised
            health = PLAYER.getHealth();
            input(hit);
            assertEquals(health, PLAYER.getHealth(), 0.01f, "the raised Ultra Shield blocks a hit from the front");
            // The block is paid from the stack's own shield health, read back from the held stack.
            assertEquals(70f, UltraShieldItem.getShieldHealth(PLAYER.getMainHandItem()), 0.01f,
                    "the shield pays for it");
            // Turning 180 degrees puts the monster behind, so the same hit now gets through.
            input("look 90 0"); // the monster behind
            input(hit);
            assertTrue(PLAYER.getHealth() < health, "not a hit from behind");
            input("key key.use up");
            // Tossing the shield keeps it off the hand for the forms that follow.
            input("key key.drop"); // Q tosses it
            input("look 0 0");
            untransform();

            transformAs("agul");
            input("key key.ultraman_mod.special_skill_1"); // Z draws Agul's blade
            input("tick 20");
            input("look -90 0");
            float monsterHealth = monster.getHealth();
            input("key key.attack");
            // Ticks until the monster's health first changes, at most 40, so afterHit is read
            // right after the first damage lands.
            for (int i = 0; i < 40 && monster.getHealth() == monsterHealth; i++) input("tick 1");
            float afterHit = monster.getHealth();
            input("tick 3");
            // The blade's extra 4 lands separately, within the next 3 ticks.
            assertEquals(4f, afterHit - monster.getHealth(), 0.01f, "Agul V1's blade adds 4 two ticks later");
            assertTrue(afterHit < monsterHealth);
            untransform();

            transformAs("taro");
            input("/ultraman supertaro");
            assertTrue(server().isSuperTaroMode());
            // 1000 is below the 1200 limit; one tick lets the handler end the mode.
            input("/ultraman energy set 1000");
            input("tick 1");
            assertFalse(server().isSuperTaroMode(), "Super Taro ends below 1200 energy");
            untransform();

            kill(monster); // with no one to chase, the rage wanders
            transformAs("leonixon");
            assertEquals("leonixon_rage", server().getUltramanType(), "Leonixon transforms into its rage");
            input("tick 600");
            assertEquals("leonixon_normal", server().getUltramanType(), "the rage ends after 600 ticks");
            input("tick 1");
            // The client's key mappings; the rage holds movement keys down while it lasts.
            var options = net.minecraft.client.Minecraft.getInstance().options;
            assertFalse(options.keyUp.isDown() || options.keyLeft.isDown() || options.keyRight.isDown(),
                    "the rage lets go of the keys it held");
        } finally {
            monster.discard();
        }
    }

    private static Entity spawn(String id, ServerLevel level, double x, double y, double z) {
        // orElseThrow fails the test at once if the id isn't registered.
        Entity entity = EntityType.byString(id).orElseThrow().create(level);
        entity.moveTo(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    /** The player's killing blow, as /damage deals it (the entity alone of its type alive). */
    private static void kill(Entity entity) {
        // The selector names the type, so every entity of that type takes the damage; the caller
        // must make sure only one is alive. Dealing it as a player attack by the player gives the
        // player credit for the kill.
        input("/damage @e[type=" + entity.getType() + "] 10000 minecraft:player_attack by Dev");
        assertFalse(entity.isAlive());
    }

    /** A right click on the block the player looks at. */
    private static void useBlock() {
        input("key key.use");
    }

    @Test
    void agrAndKemlKillsQualifyAndTheRuinsArenaHoldsTheTemporaryTrigger() {
        ServerLevel overworld = PLAYER.serverLevel();
        ServerLevel mars = TestGame.GAME.server.getLevel(ModDimensions.MARS_LEVEL);
        UltramanGlobalData global = UltramanGlobalData.get(overworld);
        try {
            // The first kill, made while the player holds no form, grants Agul and records the
            // player as its global owner.
            kill(spawn("aotesw:agr", overworld, 3, 0, 0));
            assertTrue(server().hasUnlockedForm("ultraman_agul_v1"), "killing Agr without a form gives Agul");
            assertEquals(PLAYER.getUUID(), global.getOwner("ultraman_agul_v1"));
            Entity second = spawn("aotesw:agr", overworld, 3, 0, 0);
            // A second kill while the player holds the form drops a Quit Light storing it instead.
            kill(second);
            assertTrue(overworld.getEntitiesOfClass(ItemEntity.class, second.getBoundingBox().inflate(2)).stream()
                    .anyMatch(e -> "ultraman_agul_v1".equals(QuitLightItem.getStoredForm(e.getItem()))), "with a form: a Quit Light holding Agul");
            input("/ultraman remove agul");
            global.removeOwner("ultraman_agul_v1");

            // grantTemp returns true when the grant succeeds, and the form is unlocked straight
            // away.
            assertTrue(TempTriggerQualificationHandler.grantTemp(PLAYER));
            assertTrue(server().hasUnlockedForm("ultraman_trigger_multi"));
            // The statue is placed at a fixed spot; the player stands 2 blocks south of it, facing
            // north (yaw 180) and 30 degrees down, so a use hits it.
            BlockPos statue = new BlockPos(1176, 11, 139);
            PLAYER.teleportTo(mars, 1176.5, 11, 141.5, 0f, 0f);
            mars.setBlock(statue, ModBlocks.TRIGGER_BLOCK.get().defaultBlockState(), 3);
            input("tick 1"); // the client follows to Mars
            input("look 180 30"); // at the statue, 2 blocks north
            useBlock();
            assertTrue(TriggerRuinsBattleHandler.isPlayerInBattle(PLAYER.getUUID()), "the statue registers the player's battle");
            // A tick between the uses, so the second click counts as a separate use.
            input("tick 1");
            useBlock();
            input("look 0 0");
            List<Entity> kemls = mars.getEntities((Entity) null, new AABB(statue).inflate(10),
                    e -> e.getType() == EntityType.byString("aotesw:keml").orElseThrow());
            assertEquals(1, kemls.size(), "the next use summons Keml beside the statue, on Mars");
            // Moved 224 blocks away, the player must be pulled back to within 3 blocks of the
            // statue's centre.
            PLAYER.teleportTo(1400, 11, 139);
            input("tick 10");
            assertTrue(PLAYER.position().distanceTo(Vec3.atCenterOf(statue)) < 3, "the arena keeps the player in");
            kill(kemls.get(0));
            // Killing Keml ends the temporary grant and records the player as the form's permanent
            // owner.
            assertFalse(TempTriggerQualificationHandler.hasTempQualification(PLAYER.getUUID()));
            assertEquals(PLAYER.getUUID(), global.getOwner("ultraman_trigger_multi"), "killing Keml makes the grant permanent");
            String said = input("tick 10");
            assertTrue(said.contains("§a卡尔米拉已被击败！你可以离开了。"), said);
            assertFalse(TriggerRuinsBattleHandler.isPlayerInBattle(PLAYER.getUUID()), "the Keml's death frees the arena");
        } finally {
            // clearBattle empties the handler's battle state, so a failed run leaves no battle
            // behind for later tests.
            TriggerRuinsBattleHandler.clearBattle();
            global.removeOwner("ultraman_agul_v1");
            global.removeOwner("ultraman_trigger_multi");
            input("/ultraman remove trigger");
            // Drops near the origin, where the Agr kills took place, are discarded.
            overworld.getEntitiesOfClass(ItemEntity.class, new AABB(BlockPos.ZERO).inflate(10)).forEach(ItemEntity::discard);
        }
    }

    @Test
    void leavingALevelDropsTheClientsUltramanAndTheLandOfLightsFogIsDrawn() {
        transformAs("first");
        input("tick 2");
        // The client-side Ultraman is captured 2 ticks after transforming, so it exists before the
        // dimension change.
        UltramanEntity ultraman = ClientUltramanRenderer.getUltraman(TestGame.GAME.localPlayer);
        PLAYER.teleportTo(TestGame.GAME.server.getLevel(ModDimensions.LAND_OF_LIGHT_LEVEL), 0.5, 10, 0.5, 0f, 0f);
        input("tick 1");
        assertTrue(ultraman.isRemoved(), "the player left the overworld: its client Ultraman goes with it");
        // Read after the frame drawn in the Land of Light; the green channel must be the largest.
        float[] fog = RenderSystem.getShaderFogColor();
        assertTrue(fog[1] > fog[0] && fog[1] > fog[2], "the frame's fog is the Land of Light's green");
    }

    @Test
    void landOfLightBuildsAndProtectsMarsDropsQuantumRealmAndLightRewards() {
        ServerLevel overworld = PLAYER.serverLevel();
        MinecraftServer server = TestGame.GAME.server;
        ServerLevel landOfLight = server.getLevel(ModDimensions.LAND_OF_LIGHT_LEVEL);
        ServerLevel mars = server.getLevel(ModDimensions.MARS_LEVEL);
        try {
            input("/give Dev ultraman_mod:quantum_helmet");
            input("tick"); // the client has it in hand
            input("key key.use"); // worn
            input("key key.sneak down");
            // 100 ticks is 5 s at 20 ticks per second; the extra tick covers the sneak reaching
            // the server one tick late.
            input("tick 101"); // the sneak reaches the server at the first tick's end
            assertEquals(ModDimensions.QUANTUM_REALM_LEVEL, PLAYER.level().dimension(), "5 s of sneaking in the helmet");
            input("key key.sneak up");
            double floating = PLAYER.getY();
            input("key key.jump 20");
            assertTrue(PLAYER.getY() > floating + 1, "Space floats him up");
            input("key key.sneak down");
            // Ticks until back in the overworld, at most 110.
            for (int i = 0; i < 110 && PLAYER.level().dimension() != Level.OVERWORLD; i++) input("tick 1");
            assertEquals(Level.OVERWORLD, PLAYER.level().dimension(), "and 5 s more to come back");
            input("key key.sneak up");
            input("/give Dev ultraman_mod:guts_helmet");
            input("tick");
            input("key key.use"); // worn instead (the Quantum helmet back in hand)
            // Sneaking for 110 ticks, longer than the 5 s that worked with the Quantum helmet.
            input("key key.sneak 110");
            assertEquals(Level.OVERWORLD, PLAYER.level().dimension(), "a GUTS helmet takes him nowhere");

            PLAYER.teleportTo(landOfLight, 0.5, 10, 0.5, 0f, 0f);
            // 40 ticks near the player for the tower to be placed.
            input("tick 40");
            assertTrue(PlasmaSparkTowerData.get(landOfLight).isPlaced(), "the Plasma Spark tower builds near a player");
            PLAYER.teleportTo(1000.5, 10, 1000.5);
            input("tick 40");
            assertTrue(ResearchInstituteData.get(landOfLight).isPlaced(), "and the research institute near its site");
            // Counts Father of Ultra in a box 2 blocks wide and 80 blocks up and down around a
            // fixed point, so a spawn above or below the point still counts.
            assertEquals(1, landOfLight.getEntities((Entity) null, new AABB(new BlockPos(-170, 12, 164)).inflate(2, 80, 2),
                    e -> e.getType() == EntityType.byString("aotesw:fatherultra").orElseThrow()).size(), "Father of Ultra waits at the tower (or below it: the tower is a blank placeholder)");
            BlockPos pos = PLAYER.blockPosition().below();
            landOfLight.setBlock(pos, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
            input("look 0 90"); // down at it
            // 60 ticks is more than the 46 a hand needs, so stone still standing shows that
            // breaking is blocked.
            input("key key.attack 60"); // a hand breaks stone in 46 ticks
            input("look 0 0");
            assertTrue(landOfLight.getBlockState(pos).is(net.minecraft.world.level.block.Blocks.STONE), "nothing breaks in the Land of Light");

            PLAYER.teleportTo(mars, 0.5, 10, 0.5, 0f, 0f);
            Entity kaiju = spawn("aotesw:zba", mars, 2, 10, 0);
            kill(kaiju);
            assertTrue(mars.getEntitiesOfClass(ItemEntity.class, kaiju.getBoundingBox().inflate(2)).stream()
                    .anyMatch(e -> e.getItem().is(ModItems.SPACIUM_MATTER.get())), "kaiju killed on Mars drop spacium matter");

            int y = overworld.getSharedSpawnPos().getY();
            PLAYER.teleportTo(overworld, 0.5, y, 0.5, 0f, 0f);
            Monster monster = TestGame.monster(overworld, 3, y, 0);
            input("/time set night");
            List<LightSpiritEntity> spirits = List.of();
            // Waits up to 4000 ticks for a light spirit to appear next to the monster.
            for (int i = 0; i < 4000 && spirits.isEmpty(); i++) {
                input("tick 1");
                spirits = overworld.getEntitiesOfClass(LightSpiritEntity.class, monster.getBoundingBox().inflate(1));
            }
            assertEquals(1, spirits.size(), "at night a light spirit comes to a monster near the player");
            Entity spirit = spirits.get(0);
            kill(monster);
            // The spirit next to the monster is gone and one reward orb is within 5 blocks of
            // where it stood.
            assertTrue(spirit.isRemoved(), "the nearest light spirit turns into a reward");
            assertEquals(1, overworld.getEntitiesOfClass(LightRewardOrbEntity.class, spirit.getBoundingBox().inflate(5)).size());
            input("tick 40");
            assertEquals(1, PLAYER.getInventory().items.stream().filter(i -> i.is(ModItems.LIGHT_FRAGMENT.get())).mapToInt(ItemStack::getCount).sum(), "the orb flies to the player: one light fragment");
        } finally {
            input("/time set day");
            input("key key.sneak up");
            // Helmets and the held item are cleared so they don't carry over to other tests.
            PLAYER.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            PLAYER.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            // replaceAll removes only light fragments and leaves other stacks in place.
            PLAYER.getInventory().items.replaceAll(i -> i.is(ModItems.LIGHT_FRAGMENT.get()) ? ItemStack.EMPTY : i);
            overworld.getEntitiesOfClass(LightRewardOrbEntity.class, PLAYER.getBoundingBox().inflate(10)).forEach(Entity::discard);
        }
    }

    /** Faults mended: a listening copy slot was ticked by nothing; an online player's temporary grant expiring threw. */
    @Test
    void listeningCopySlotDrainsAndTimesOutAndATemporaryTriggerGrantExpiresOnline() throws Exception {
        transformAs("mebius");
        // Selecting slot 4 and pressing the ability key sets copy slot 0 listening.
        TestGame.select(4); // Mebius's slot 4: copy slot 0
        input("key key.ultraman_mod.use_ability");
        assertTrue(SkillCopyManager.getSlot(PLAYER.getUUID(), 0).isListening());
        float before = server().getCurrentEnergy();
        input("tick 100");
        // 100 ticks × (1 + 0.05) = 105 energy used.
        assertEquals(before - 100 * 1.05f, server().getCurrentEnergy(), 0.1f, "listening costs 0.05 per tick on top");
        input("tick 100");
        // 100 + 100 ticks of listening, when the slot should be idle again.
        assertTrue(SkillCopyManager.getSlot(PLAYER.getUUID(), 0).isIdle(), "listening times out after 200 ticks");
        untransform();
        input("/ultraman remove mebius");

        assertTrue(TempTriggerQualificationHandler.grantTemp(PLAYER));
        // 7210 ticks, waited with the player online, takes the temporary grant past its expiry.
        String said = input("tick 7210");
        assertFalse(TempTriggerQualificationHandler.hasTempQualification(PLAYER.getUUID()));
        assertTrue(server().getUnlockedForms().isEmpty(), "the expired grant takes the form back");
        assertTrue(said.contains("\u7279\u5229\u8fe6"), said);
    }

    /** Fault mended: a Gaia detransformed while rising left its rise phase on the server, which cleared every fall. */
    @Test
    void aGaiaDetransformedWhileRisingTakesItsFall() {
        input("/ultraman give gaia");
        input("/ultraman energy set 3600");
        // The teleport puts the player on open ground at spawn height; ground is recorded right
        // after.
        input("/tp 0.5 " + TestGame.GAME.server.overworld().getSharedSpawnPos().getY() + " 0.5");
        double ground = PLAYER.getY();
        input("key key.ultraman_mod.toggle_beta_capsule"); // on open ground the red ball rises
        // Ticks until the player rises above the ground, at most 100, so the detransform comes
        // during the rise.
        for (int i = 0; i < 100 && PLAYER.getY() <= ground; i++) input("tick 1");
        untransform(); // a double tap on B as it rises: the player flies on up a little, then falls
        // Health below maximum shows that fall damage was applied after the detransform.
        assertTrue(PLAYER.getHealth() < PLAYER.getMaxHealth(), "the fall hurts");
    }

    /** Fault mended: a Gaia out of energy was transformed again in that tick, which put its equipment away for good. */
    @Test
    void aGaiaOutOfEnergyDetransformsAndGetsItsEquipmentBack() {
        // A chestplate gives the transform something to put away and give back.
        PLAYER.setItemSlot(EquipmentSlot.CHEST, new ItemStack(net.minecraft.world.item.Items.IRON_CHESTPLATE));
        try {
            transformAs("gaia");
            assertTrue(PLAYER.getItemBySlot(EquipmentSlot.CHEST).isEmpty(), "put away while transformed");
            input("/ultraman energy set 0");
            // 2 ticks at 0 energy for the detransform to happen.
            input("tick 2");
            assertFalse(server().isTransformed(), "Gaia detransforms when the energy runs out");
            untransform(); // waits out the restore a second later
            assertTrue(PLAYER.getItemBySlot(EquipmentSlot.CHEST).is(net.minecraft.world.item.Items.IRON_CHESTPLATE), "given back");
        } finally {
            PLAYER.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        }
    }
}
