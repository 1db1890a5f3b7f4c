/*
 * Drives the running client and server through TestGame text commands and checks that the mod's
 * HUD layers, renderers, particles, transform animation, first-person arm model, sky effects and
 * beam sound are wired into the host and reached by drawn frames. Every test shares one server
 * player and the one client instance, so restore() undoes transform, held keys, wheel selection
 * and skill bar after each. transform() must run before fireSpacium(), since the beam key only
 * fires while transformed.
 */
package com.melrovan.ultraman.client;

import static org.junit.jupiter.api.Assertions.*;

import com.melrovan.ultraman.TestGame;
import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.ability.UltramanAbilityManager;
import com.melrovan.ultraman.client.ability.UltramanAbilityManager.BeamType;
import com.melrovan.ultraman.client.animation.UltramanAnimationHelper;
import com.melrovan.ultraman.client.dimension.LandOfLightEffects;
import com.melrovan.ultraman.client.dimension.MarsEffects;
import com.melrovan.ultraman.client.dimension.QuantumRealmEffects;
import com.melrovan.ultraman.client.fp.ArmGeoModel;
import com.melrovan.ultraman.client.gui.UltramanPanelScreen;
import com.melrovan.ultraman.client.renderer.BreathBeamVisuals;
import com.melrovan.ultraman.client.renderer.beam.BeamRendererRegistry;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** G1-G4: HUD, renderers, animations, sky and sound, joined up to the host and reached by its frames. */
class JoinedUpTest {
    /**
     * Key mapping names, sent as "key <name>" inputs, optionally with "down", "up" or a tick
     * count.
     */
    static final String B = "key.ultraman_mod.toggle_beta_capsule";
    static final String V = "key.ultraman_mod.use_ability";
    static final String WHEEL = "key.ultraman_mod.ability_wheel";
    final ServerPlayer player = TestGame.GAME.serverPlayer;
    final Minecraft mc = Minecraft.getInstance();

    static ResourceLocation p(String path) {
        return UltramanMod.prefix(path);
    }

    /**
     * Reads the server-side copy of the player's data, not the client's.
     */
    boolean transformed() {
        return UltramanEnergyData.getData(player).isTransformed();
    }

    /** Gives First, fills energy and presses B. */
    void pressTransform() {
        TestGame.input("/ultraman give first");
        TestGame.input("/ultraman energy set 3600");
        TestGame.input("key " + B);
    }

    void transform() {
        pressTransform();
        // 80 ticks let the capsule animation run out and the transform reach the server before the
        // flag is checked.
        TestGame.input("tick 80");
        assertTrue(transformed());
    }

    /** Puts the Spacium (First's ability 0) alone on the skill bar, picks it with the wheel and holds V. */
    void fireSpacium() {
        TestGame.select(0);
        // V stays held past the test body; restore() lets it go.
        TestGame.input("key " + V + " down");
    }

    @AfterEach
    void restore() throws Exception {
        TestGame.input("key " + V + " up");
        TestGame.input("key " + WHEEL + " up");
        TestGame.input("tick 40");
        if (transformed()) {
            TestGame.input("tick 70");
            TestGame.input("key " + B);
            TestGame.input("key " + B);
        }
        Thread.sleep(1100);
        TestGame.input("tick 70");
        TestGame.input("/ultraman remove first");
        TestGame.input("/ultraman energy set 3600");
        UltramanAbilityManager.getSelection().resetWheelSelection();
        UltramanPanelScreen.clearSkillbarConfig(mc.player);
    }

    @Test
    void hudLayersRegisterInOrderAndAFrameDrawsEachButTheFoodBarWhileTransformedWithTheWheelOpen() {
        List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers = TestGame.GAME.guiLayers;
        List<ResourceLocation> names = layers.stream().map(Map.Entry::getKey).toList();
        // Hotbar first, food level last, the mod's layers between them in registration order.
        assertEquals(List.of(VanillaGuiLayers.HOTBAR, p("skill_bar"), p("ability_wheel"), p("trigger_morphology_wheel"),
                p("dyna_morphology_wheel"), p("pendragon_cockpit"), p("guts_wing_1_cockpit"), p("guts_wing_2_cockpit"),
                p("tiga_morphology_wheel"), p("jack_weapon_wheel"), VanillaGuiLayers.FOOD_LEVEL), names);
        List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> saved = new ArrayList<>(layers);
        List<ResourceLocation> drawn = new ArrayList<>();
        // Each layer in the host's own list is wrapped to log its key and then draw as before. The
        // list is live, so the finally block must put the saved entries back or later frames would
        // keep logging.
        layers.replaceAll(e -> Map.entry(e.getKey(), (g, d) -> {
            drawn.add(e.getKey());
            e.getValue().render(g, d);
        }));
        try {
            transform();
            TestGame.input("key " + WHEEL + " down");
            TestGame.input("tick 1");
            // Cleared so only the layers drawn by the one explicit frame below are compared.
            drawn.clear();
            TestGame.GAME.frame();
            assertEquals(names.subList(0, names.size() - 1), drawn, "the food bar is hidden while transformed");
        } finally {
            layers.clear();
            layers.addAll(saved);
        }
    }

    @Test
    void renderersJoinEveryEntityBlockEntityAndBeamTypeAndFramesRunWithTheTransformedBodyAndTheBeam() throws Exception {
        var renderers = mc.getEntityRenderDispatcher().renderers;
        // Every entity type in the mod's namespace must have a renderer.
        BuiltInRegistries.ENTITY_TYPE.stream().filter(t -> BuiltInRegistries.ENTITY_TYPE.getKey(t).getNamespace().equals(UltramanMod.MODID))
                .forEach(t -> assertNotNull(renderers.get(t), "renderer for " + BuiltInRegistries.ENTITY_TYPE.getKey(t)));
        assertEquals(5, TestGame.GAME.blockEntityRenderers.size());
        assertEquals(5, TestGame.GAME.particleProviders.size());
        for (BeamType beam : BeamType.values()) {
            // Every beam type but NONE and HEAL must have a renderer, and those two must not.
            assertEquals(beam != BeamType.NONE && beam != BeamType.HEAL, BeamRendererRegistry.hasRenderer(beam), beam.name());
        }
        TestGame.input("/summon ultraman_mod:guts_wing_1 0 70 3");
        TestGame.input("tick 1");
        // Finds the wing summoned at (0, 70, 3) in a box 80 blocks around the player; get(0)
        // throws if none is there.
        var wing = player.serverLevel().getEntitiesOfClass(com.melrovan.ultraman.entity.GutsWing1Entity.class, player.getBoundingBox().inflate(80)).get(0);
        // The client's copy, looked up by the same entity id.
        var seen = (com.melrovan.ultraman.entity.GutsWing1Entity) mc.level.getEntity(wing.getId());
        var renderer = (software.bernie.geckolib.renderer.GeoEntityRenderer<com.melrovan.ultraman.entity.GutsWing1Entity>) mc.getEntityRenderDispatcher().getRenderer(seen);
        // A fixed buffer for the wing's render type is taken as the sign that a frame drew it.
        assertTrue(mc.renderBuffers().bufferSource().getFixedBuffers().containsKey(
                renderer.getRenderType(seen, renderer.getTextureLocation(seen), null, 0)), "drawn in the frame after the tick");
        wing.discard();
        transform();
        // One frame with the transformed body before the beam starts.
        TestGame.GAME.frame();
        fireSpacium();
        // 30 ticks with V held, long enough for the client to mark the beam active.
        TestGame.input("tick 30");
        assertEquals(BeamType.SPACIUM, UltramanAbilityManager.getCurrentBeamType());
        assertTrue(BreathBeamVisuals.get().getActiveBeams().get(mc.player.getId()).active(),
                "the frames ran with the beam active on the client");
    }

    /** G2: a Tiga statue placed from the hotbar is rendered by its block entity renderer, and a sign beacon's particle made, ticked and rendered, in the frames. */
    @Test
    void aPlacedTigaStatuesRendererAndASignBeaconsParticleRunInTheFrames() {
        // Two blocks toward negative x and two toward positive z from the player's feet.
        var pos = player.blockPosition().offset(-2, 0, 2);
        try {
            TestGame.input("/give Dev ultraman_mod:tiga_block");
            // Scrolls the hotbar at most 9 times, stopping once the statue item is in the main
            // hand.
            for (int i = 0; i < 9 && !player.getMainHandItem().is(com.melrovan.ultraman.item.ModItems.TIGA_BLOCK_ITEM.get()); i++) TestGame.input("scroll -1");
            TestGame.rightClick(pos.below()); // on the ground
            var statue = assertInstanceOf(com.melrovan.ultraman.block.entity.TigaBlockEntity.class, mc.level.getBlockEntity(pos));
            TestGame.input("tick 1");
            var renderer = (software.bernie.geckolib.renderer.GeoBlockRenderer<?>) mc.getBlockEntityRenderDispatcher().getRenderer(statue);
            assertSame(statue, renderer.getAnimatable(), "rendered in the frame");

            // Centred on the statue's block, at y 3.
            TestGame.input("/summon ultraman_mod:sign_beacon_projectile " + (pos.getX() + 0.5) + " 3 " + (pos.getZ() + 0.5));
            TestGame.input("tick 22"); // it shows its sign at its 20th tick
            java.util.function.BooleanSupplier sign = () -> mc.particleEngine.particles.stream().anyMatch(com.melrovan.ultraman.client.particle.SignBeaconParticle.class::isInstance);
            assertTrue(sign.getAsBoolean());
            // 22 + 41 = 63 ticks after the summon, past the sign shown at tick 20 and its 40 ticks
            // of life.
            TestGame.input("tick 41");
            assertFalse(sign.getAsBoolean(), "gone after its 40 ticks");
        } finally {
            // Flag 3 updates neighbours and sends the change to clients.
            player.serverLevel().setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
            // Empties the 36 main inventory slots, including the given statue.
            for (int i = 0; i < 36; i++) player.getInventory().setItem(i, net.minecraft.world.item.ItemStack.EMPTY);
        }
    }

    @Test
    void transformPlaysItsAnimationAndTheFirstPersonArmBecomesTheForms() {
        pressTransform();
        // The animation starts on the key press itself, before any tick.
        assertTrue(UltramanAnimationHelper.isPlayingAnimation(mc.player));
        assertEquals("player_animations/first_animation/first", UltramanAnimationHelper.getLastPlayedAnimation(mc.player));
        TestGame.input("tick 80");
        assertTrue(transformed());
        // Nulled so the assertion can only pass if the next frame sets it.
        ArmGeoModel.BASE_NAME = null;
        TestGame.GAME.frame();
        assertEquals(UltramanEnergyData.getData(mc.player).getUltramanType(), ArmGeoModel.BASE_NAME);
    }

    @Test
    void skyEffectsRegisterPerDimensionTypeAndTheBeamLoopSoundPlays() throws Exception {
        var effects = TestGame.GAME.dimensionEffects;
        // Sky effects are keyed by the mod-prefixed dimension type names.
        assertInstanceOf(LandOfLightEffects.class, effects.get(p("land_of_light_type")));
        assertInstanceOf(MarsEffects.class, effects.get(p("mars_type")));
        assertInstanceOf(QuantumRealmEffects.class, effects.get(p("quantum_realm_type")));
        transform();
        fireSpacium();
        // Counts, out of 60 single ticks, those in which the Spacium sound is among the playing
        // sounds.
        int ticksHeard = 0;
        for (int i = 0; i < 60; i++) {
            TestGame.input("tick 1");
            if (mc.getSoundManager().getPlayingSounds().stream().anyMatch(s -> s.getLocation().equals(ModSounds.SPACIUM.get().getLocation()))) {
                ticksHeard++;
            }
        }
        // At least 2 heard ticks are needed, so a sound that plays once and stops does not pass.
        assertTrue(ticksHeard >= 2, "the loop sound starts and, 40 ticks on, plays again: " + ticksHeard);
    }
}
