/*
 * Handles client-only registration for the mod. The loader builds this class only on the client,
 * next to the common UltramanMod for the same MODID. The constructor registers a config screen
 * factory and five mod-bus listeners. onClientSetup loads the beam config and, on the main thread,
 * registers some entity renderers through the vanilla EntityRenderers map and a player-animation
 * layer factory. The event-based listeners register the remaining entity and block-entity
 * renderers, add layers to the player renderers, bind menu types to screens, and attach sprite
 * sets to particle types.
 */
package com.melrovan.ultraman;

import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.client.animation.UltramanAdjustmentModifier;
import com.melrovan.ultraman.client.animation.UltramanAnimations;
import com.melrovan.ultraman.client.gui.ScienceConsoleScreen;
import com.melrovan.ultraman.client.gui.UltramanPanelScreen;
import com.melrovan.ultraman.client.particle.SignBeaconParticle;
import com.melrovan.ultraman.client.particle.SimpleAnimatedParticle;
import com.melrovan.ultraman.client.particle.SlicedEntityParticle;
import com.melrovan.ultraman.client.renderer.GaiaPhantomRenderer;
import com.melrovan.ultraman.client.renderer.GuillotineLightningRenderer;
import com.melrovan.ultraman.client.renderer.GutsWing1Renderer;
import com.melrovan.ultraman.client.renderer.GutsWing2Renderer;
import com.melrovan.ultraman.client.renderer.HandheldCuttingWheelRenderer;
import com.melrovan.ultraman.client.renderer.PlasmaSparkOrbRenderer;
import com.melrovan.ultraman.client.renderer.PlasmaType100Renderer;
import com.melrovan.ultraman.client.renderer.RevoliumBlackHoleRenderer;
import com.melrovan.ultraman.client.renderer.SherlockCarRenderer;
import com.melrovan.ultraman.client.renderer.SpacePendragonRenderer;
import com.melrovan.ultraman.client.renderer.UltraBrotherOrbRenderer;
import com.melrovan.ultraman.client.renderer.WhiteHoleRenderer;
import com.melrovan.ultraman.client.renderer.WhiteRiftRenderer;
import com.melrovan.ultraman.entity.projectile.GutsHyperBulletRenderer;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * dist = CLIENT stops this class from being constructed on a dedicated server. The common
 * UltramanMod constructor still runs on both sides.
 */
@Mod(value = UltramanMod.MODID, dist = Dist.CLIENT)
public class UltramanModClient
{
    /**
     * The loader supplies the constructor arguments by type, so this parameter order differs from
     * UltramanMod's without harm.
     */
    public UltramanModClient(ModContainer container, IEventBus modEventBus) {
        // 客户端配置界面（原版 GUI 配置）
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        // 注册客户端事件
        modEventBus.addListener(UltramanModClient::onClientSetup);
        // Each static method is subscribed to the event type of its single parameter, and all fire
        // on the mod bus during loading.
        modEventBus.addListener(UltramanModClient::onRegisterRenderers);
        modEventBus.addListener(UltramanModClient::onAddLayers);
        modEventBus.addListener(UltramanModClient::onRegisterMenuScreens);
        modEventBus.addListener(UltramanModClient::onRegisterParticleProviders);
    }

    /**
     * 客户端初始化
     */
    static void onClientSetup(FMLClientSetupEvent event) {
        // 加载客户端配置
        UltramanPanelScreen.loadBeamModeConfig();
        // Logged after loadBeamModeConfig so the output shows the beam destruction flag in effect
        // at the end of client setup.
        UltramanMod.LOGGER.info("Beam destruction mode loaded: {}", DebugConfig.ENHANCED_BEAM_DESTRUCTION);

        // Entity renderers registered here go through the vanilla EntityRenderers map. The others
        // go through RegisterRenderers in onRegisterRenderers, so an entity type should be bound
        // on only one of the two paths. enqueueWork runs this block on the main thread rather than
        // during parallel setup.
        event.enqueueWork(() -> {
            // 注册实体渲染器
            net.minecraft.client.renderer.entity.EntityRenderers.register(com.melrovan.ultraman.registry.ModEntities.ULTRAMAN.get(), com.melrovan.ultraman.client.renderer.UltramanRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.register(com.melrovan.ultraman.registry.ModEntities.CUTTING_WHEEL_PROJECTILE.get(), com.melrovan.ultraman.entity.projectile.CuttingWheelRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.register(com.melrovan.ultraman.registry.ModEntities.ULTRA_GUILLOTINE_PROJECTILE.get(), com.melrovan.ultraman.client.renderer.UltraGuillotineRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.register(com.melrovan.ultraman.registry.ModEntities.VERTICAL_GUILLOTINE_PROJECTILE.get(), com.melrovan.ultraman.entity.projectile.VerticalGuillotineRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.register(com.melrovan.ultraman.registry.ModEntities.EYE_SLUGGER_PROJECTILE.get(), com.melrovan.ultraman.entity.projectile.EyeSluggerRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.register(com.melrovan.ultraman.registry.ModEntities.ULTRA_BARRIER.get(), com.melrovan.ultraman.client.renderer.UltraBarrierRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.register(com.melrovan.ultraman.registry.ModEntities.THROWN_JACK_WEAPON.get(), com.melrovan.ultraman.client.renderer.ThrownJackWeaponRenderer::new);
            // LIGHT_REWARD_ORB 和 LIGHT_SPIRIT 使用 LightGlowRenderer（下方已注册）
            net.minecraft.client.renderer.entity.EntityRenderers.register(com.melrovan.ultraman.registry.ModEntities.ULTRA_SPARK_PROJECTILE.get(), com.melrovan.ultraman.entity.projectile.UltraSparkRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.register(com.melrovan.ultraman.registry.ModEntities.RUNBOLT_PROJECTILE.get(), com.melrovan.ultraman.entity.projectile.RunboltRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.register(com.melrovan.ultraman.registry.ModEntities.SKY_ARROW_PROJECTILE.get(), com.melrovan.ultraman.entity.projectile.SkyArrowRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.register(com.melrovan.ultraman.registry.ModEntities.GALNATE_PROJECTILE.get(), com.melrovan.ultraman.entity.projectile.GalnateRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.register(com.melrovan.ultraman.registry.ModEntities.LIQUIDATOR_PROJECTILE.get(), com.melrovan.ultraman.entity.projectile.LiquidatorRenderer::new);
            // The flash colortimer projectile and its glitter variant are separate entity types,
            // and each gets its own renderer.
            net.minecraft.client.renderer.entity.EntityRenderers.register(com.melrovan.ultraman.registry.ModEntities.FLASH_COLORTIMER_PROJECTILE.get(), com.melrovan.ultraman.entity.projectile.FlashColortimerRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.register(com.melrovan.ultraman.registry.ModEntities.FLASH_COLORTIMER_GLITTER_PROJECTILE.get(), com.melrovan.ultraman.entity.projectile.FlashColortimerGlitterRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.register(com.melrovan.ultraman.registry.ModEntities.THUNDER_SPRINT_TRAIL.get(), com.melrovan.ultraman.client.renderer.entity.ThunderSprintTrailRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.register(com.melrovan.ultraman.registry.ModEntities.REVOLIUM_PROJECTILE.get(), com.melrovan.ultraman.entity.projectile.RevoliumRenderer::new);
            
            // 注册动画数据工厂
            PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                    UltramanAnimations.ANIMATION_RESOURCE,
                    1000, // 优先级
                    player -> {
                        // The factory runs once per player object, so each player gets a fresh
                        // layer and modifier, with no shared animation state.
                        ModifierLayer<IAnimation> layer = new ModifierLayer<>();
                        
                        // 添加调整器修改器
                        var modifier = UltramanAdjustmentModifier.createDefault(player);
                        // Only the local player's modifier is kept in the static INSTANCE, for
                        // code that needs the local adjustment. When a new LocalPlayer object is
                        // created, its modifier replaces the stored one. Remote players' modifiers
                        // are never stored.
                        if (player instanceof net.minecraft.client.player.LocalPlayer) {
                            UltramanAdjustmentModifier.INSTANCE = modifier;
                        }
                        // Index 0 puts the adjustment modifier first in this layer's modifier
                        // list.
                        layer.addModifier(modifier, 0);
                        
                        // The player animation library attaches the returned layer to the player
                        // under ANIMATION_RESOURCE at priority 1000.
                        return layer;
                    }
            );
        });
    }

    /**
     * 注册实体和方块实体渲染器
     */
    static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // 方块实体渲染器
        event.registerBlockEntityRenderer(com.melrovan.ultraman.registry.ModBlockEntities.TIGA_BLOCK_ENTITY.get(), com.melrovan.ultraman.client.renderer.block.TigaBlockRenderer::new);
        // Each block entity type is bound to a renderer constructor, and the renderer is built
        // from the context the event supplies.
        event.registerBlockEntityRenderer(com.melrovan.ultraman.registry.ModBlockEntities.TRIGGER_BLOCK_ENTITY.get(), com.melrovan.ultraman.client.renderer.block.TriggerBlockRenderer::new);
        event.registerBlockEntityRenderer(com.melrovan.ultraman.registry.ModBlockEntities.CIRCLE_ARMS_BLOCK_ENTITY.get(), com.melrovan.ultraman.client.renderer.block.CircleArmsBlockRenderer::new);
        event.registerBlockEntityRenderer(com.melrovan.ultraman.registry.ModBlockEntities.PLASMA_SPARK_BLOCK_ENTITY.get(), com.melrovan.ultraman.client.renderer.block.PlasmaSparkBlockRenderer::new);
        // Science console block entities get their own renderer, separate from the
        // ScienceConsoleScreen bound to its menu in onRegisterMenuScreens.
        event.registerBlockEntityRenderer(com.melrovan.ultraman.registry.ModBlockEntities.SCIENCE_CONSOLE_BLOCK_ENTITY.get(), com.melrovan.ultraman.client.renderer.block.ScienceConsoleBlockRenderer::new);

        // 实体渲染器
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.SIGN_BEACON_PROJECTILE.get(), com.melrovan.ultraman.entity.projectile.SignBeaconRenderer::new);
        // SPACE_PENDRAGON 使用 SpacePendragonRenderer（下方已注册）
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.SUMMON_RED_ORB.get(), com.melrovan.ultraman.entity.projectile.SummonRedOrbRenderer::new);
        
        // 光域实体使用 LightGlowRenderer
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.LIGHT_SPIRIT.get(), com.melrovan.ultraman.client.renderer.LightGlowRenderer::new);
        // LIGHT_SPIRIT and LIGHT_REWARD_ORB use the same renderer class, but each entity type
        // receives its own instance from the constructor reference.
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.LIGHT_REWARD_ORB.get(), com.melrovan.ultraman.client.renderer.LightGlowRenderer::new);

        // 力量球实体渲染器
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.PLASMA_SPARK_ORB.get(), PlasmaSparkOrbRenderer::new);
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.ULTRA_BROTHER_ORB.get(), UltraBrotherOrbRenderer::new);
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.REVOLIUM_BLACK_HOLE.get(), RevoliumBlackHoleRenderer::new);
        
        // 空间潘多拉车和白色裂痕/白洞实体渲染器
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.SPACE_PENDRAGON.get(), SpacePendragonRenderer::new);
        // The white rift and white hole are distinct entity types with separate renderers.
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.WHITE_RIFT.get(), WhiteRiftRenderer::new);
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.WHITE_HOLE.get(), WhiteHoleRenderer::new);
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.REVOLIUM_BLACK_HOLE.get(), RevoliumBlackHoleRenderer::new);
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.SHERLOCK_CAR.get(), SherlockCarRenderer::new);
        // The two GUTS Wing variants each get their own renderer class.
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.GUTS_WING_1.get(), GutsWing1Renderer::new);
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.GUTS_WING_2.get(), GutsWing2Renderer::new);
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.PLASMA_TYPE_100.get(), PlasmaType100Renderer::new);
        // GutsHyperBulletRenderer lives in the projectile package, next to other renderers
        // registered in onClientSetup.
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.GUTS_HYPER_BULLET.get(), GutsHyperBulletRenderer::new);
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.GAIA_PHANTOM.get(), GaiaPhantomRenderer::new);
        event.registerEntityRenderer(com.melrovan.ultraman.registry.ModEntities.LEONIXON_RAGE.get(), com.melrovan.ultraman.client.renderer.entity.LeonixonRageEntityRenderer::new);
    }

    /**
     * 添加玩家渲染层
     */
    static void onAddLayers(EntityRenderersEvent.AddLayers event)
    {
        // getSkins lists each player model type, such as the default and slim arms. Each type has
        // its own PlayerRenderer, so the layers have to be added once per type.
        event.getSkins().forEach(s -> {
            // getSkin returns the renderer for that model type. The raw type is Player-based, so
            // it needs the instanceof check before layers are added.
            EntityRenderer<? extends Player> render = event.getSkin(s);

            // The check skips anything that is not a PlayerRenderer, including a null result.
            if (render instanceof PlayerRenderer) {
                PlayerRenderer playerRender = (PlayerRenderer) render;

                // Layers render in the order they are added, so the handheld cutting wheel layer
                // is drawn before the guillotine lightning afterimage.
                playerRender.addLayer(new HandheldCuttingWheelRenderer(playerRender));
                // 添加闪光切断模式的雷电残影渲染层
                playerRender.addLayer(new GuillotineLightningRenderer(playerRender));
            }
        });
    }

    /**
     * 注册菜单屏幕
     */
    static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        // Binds each menu type to a screen constructor. When the server opens a menu of this type,
        // the client builds the matching screen from the menu, player inventory and title.
        event.register(
                com.melrovan.ultraman.registry.ModMenuTypes.ULTRAMAN_PANEL_MENU.get(),
                (menu, inventory, title) -> new UltramanPanelScreen(menu, inventory, title)
        );
        // The science console menu gets its own screen, built from the same three arguments.
        event.register(
                com.melrovan.ultraman.registry.ModMenuTypes.SCIENCE_CONSOLE_MENU.get(),
                (menu, inventory, title) -> new ScienceConsoleScreen(menu, inventory, title)
        );
    }

    /**
     * 注册粒子提供者
     */
    static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // registerSpriteSet hands each provider the sprite set loaded for that particle type's id,
        // and the provider uses it to animate or pick frames.
        event.registerSpriteSet(
                com.melrovan.ultraman.registry.ModParticles.SLICE.get(),
                SlicedEntityParticle.Provider::new
        );
        // The sign beacon particle has its own provider class.
        event.registerSpriteSet(
                com.melrovan.ultraman.registry.ModParticles.SIGN_BEACON.get(),
                SignBeaconParticle.Provider::new
        );
        // 注册攻击粒子
        event.registerSpriteSet(
                com.melrovan.ultraman.registry.ModParticles.ATTACK.get(),
                SimpleAnimatedParticle.Provider::new
        );
        // ATTACK, ATTACK_ONE and FINAL_ATTACK share SimpleAnimatedParticle.Provider. They differ
        // only in the sprite set each registration supplies.
        event.registerSpriteSet(
                com.melrovan.ultraman.registry.ModParticles.ATTACK_ONE.get(),
                SimpleAnimatedParticle.Provider::new
        );
        // FINAL_ATTACK reuses the same provider, with its own sprite set.
        event.registerSpriteSet(
                com.melrovan.ultraman.registry.ModParticles.FINAL_ATTACK.get(),
                SimpleAnimatedParticle.Provider::new
        );
    }
}
