/*
 * Sets up the mod on both client and server. The constructor attaches the deferred registers and
 * event listeners to the mod event bus, which handles loading and registration, and to the game
 * bus (NeoForge.EVENT_BUS), which handles runtime events such as ticks and logouts. It then
 * registers the common config and, on the client only, the client render and input handlers.
 * Common setup queues registry initialisation for the main thread. The creative tab's item list
 * and the prefix helper are shared with the rest of the mod.
 */
package com.melrovan.ultraman;

import com.melrovan.ultraman.event.ModEventBusEvents;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.ModBlockEntities;
import com.melrovan.ultraman.registry.ModBlocks;
import com.melrovan.ultraman.registry.ModChunkGenerators;
import com.melrovan.ultraman.registry.ModCriteriaTriggers;
import com.melrovan.ultraman.registry.ModEntities;
import com.melrovan.ultraman.registry.ModLootModifiers;
import com.melrovan.ultraman.registry.ModMenuTypes;
import com.melrovan.ultraman.registry.ModParticles;
import com.melrovan.ultraman.registry.ModRecipes;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.ModStructures;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * The loader builds this class for the MODID mod and passes the mod event bus and container to the
 * constructor.
 */
@Mod(UltramanMod.MODID)
public class UltramanMod
{
    /**
     * Namespace for the registers below and for prefix(), so every id they create has the form
     * ultraman_mod:path.
     */
    public static final String MODID = "ultraman_mod";
    /**
     * Shared logger, also used by UltramanModClient.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * These registers hold entries only as suppliers. Nothing reaches the game registries until
     * register(modEventBus) attaches them in the constructor.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = 
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * The icon and displayItems lambdas run only when the tab is built or shown, after
     * registration. That is why they can call get() on ModItems holders, which would not be bound
     * at class initialisation.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> PLASMA_SPARK_TAB = CREATIVE_MODE_TABS.register("plasma_spark_tab", () -> CreativeModeTab.builder()
        .title(Component.translatable("itemGroup.ultraman_mod.plasma_spark_tab"))
        .icon(() -> new ItemStack(ModItems.PLASMA_SPARK.get()))
        .displayItems((parameters, output) -> {
            // The accept order here is the order the items appear in the tab.
            output.accept(ModItems.PLASMA_SPARK.get());
            output.accept(ModItems.SCIENCE_CONSOLE.get());
            output.accept(ModItems.SPACE_PENDRAGON.get());
            output.accept(ModItems.SPACE_PENDRAGON_KEY.get());
            output.accept(ModItems.QUIT_LIGHT.get());
            output.accept(ModItems.SHERLOCK_CAR.get());
            output.accept(ModItems.GUTS_WING_1.get());
            output.accept(ModItems.GUTS_WING_2.get());
            output.accept(ModItems.GUTS_HYPER.get());
            output.accept(ModItems.GUTS_HELMET.get());
            output.accept(ModItems.GUTS_CHESTPLATE.get());
            output.accept(ModItems.GUTS_LEGGINGS.get());
            output.accept(ModItems.RESEARCH_TEAM_HELMET.get());
            output.accept(ModItems.RESEARCH_TEAM_CHESTPLATE.get());
            output.accept(ModItems.RESEARCH_TEAM_LEGGINGS.get());
            output.accept(ModItems.RESEARCH_TEAM_BLUE_SUIT_CHESTPLATE.get());
            output.accept(ModItems.RESEARCH_TEAM_BLUE_SUIT_LEGGINGS.get());
            output.accept(ModItems.QUANTUM_HELMET.get());
            output.accept(ModItems.GIG_GUTS_HELMET.get());
            output.accept(ModItems.GIG_GUTS_CHESTPLATE.get());
            output.accept(ModItems.GIG_GUTS_LEGGINGS.get());
            output.accept(ModItems.PLASMA_SHARD.get());
            output.accept(ModItems.SPACIUM_MATTER.get());
            output.accept(ModItems.PLASMA_CRYSTAL.get());
            output.accept(ModItems.LIGHT_FRAGMENT.get());
            output.accept(ModItems.LIGHT_CORE.get());
            output.accept(ModItems.AGUL_GLOW.get());
            output.accept(ModItems.PLASMA_TYPE_100.get());
            // SIGN_BEACON also appears in the vanilla tools tab through addCreative.
            output.accept(ModItems.SIGN_BEACON.get());
        })
        .build());

    /**
     * Runs once at mod construction, before the registry events fire. Each DeferredRegister must
     * be attached here, or its entries are silently never registered.
     */
    public UltramanMod(IEventBus modEventBus, ModContainer modContainer)
    {
        // 注册通用设置事件
        modEventBus.addListener(this::commonSetup);

        // 注册方块
        BLOCKS.register(modEventBus);
        // The local BLOCKS register and ModBlocks.BLOCKS are separate registers, and each needs
        // its own attach call.
        ModBlocks.BLOCKS.register(modEventBus);
        
        // 注册方块实体
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);

        // 注册物品
        ITEMS.register(modEventBus);
        // As with blocks, the local ITEMS register and ModItems.ITEMS are attached separately.
        ModItems.ITEMS.register(modEventBus);

        // 注册实体
        ModEntities.ENTITIES.register(modEventBus);
        // The attribute register and modifyEntityAttributes go on the mod bus. onPlayerTick goes
        // on NeoForge.EVENT_BUS because player tick events are game-bus events.
        com.melrovan.ultraman.registry.UltramanAttributes.REGISTRY.register(modEventBus);
        modEventBus.addListener(com.melrovan.ultraman.registry.UltramanAttributes::modifyEntityAttributes);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.melrovan.ultraman.registry.UltramanAttributes::onPlayerTick);

        // 注册音效
        ModSounds.SOUNDS.register(modEventBus);

        // 注册粒子类型
        ModParticles.PARTICLES.register(modEventBus);

        // 注册 Loot Modifiers
        ModLootModifiers.LOOT_MODIFIERS.register(modEventBus);

        // 注册菜单类型
        ModMenuTypes.MENU_TYPES.register(modEventBus);

        // 注册实体属性
        modEventBus.addListener(ModEventBusEvents::registerAttributes);

        // 注册网络包
        modEventBus.addListener(com.melrovan.ultraman.network.NetworkHandler::init);

        // 将 DeferredRegister 注册到模组事件总线
        CREATIVE_MODE_TABS.register(modEventBus);

        // 注册数据附件
        com.melrovan.ultraman.registry.attachments.UltramanDataAttachments.ATTACHMENT_TYPES.register(modEventBus);

        // 注册配方
        ModRecipes.RECIPE_SERIALIZERS.register(modEventBus);
        // Serializers and recipe types are separate registers, so both must be attached for custom
        // recipes to load.
        ModRecipes.RECIPE_TYPES.register(modEventBus);

        // 注册触发器
        ModCriteriaTriggers.CRITERION_TRIGGERS.register(modEventBus);

        // 注册世界生成
        ModChunkGenerators.register(modEventBus);
        // Structure types and structure piece types are attached together alongside the chunk
        // generators above.
        ModStructures.STRUCTURE_TYPES.register(modEventBus);
        ModStructures.STRUCTURE_PIECE_TYPES.register(modEventBus);

        // 注册通用可用事件（服务器和游戏事件）到游戏总线
        
        // 注册自定义事件处理器
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(this);
        // Passing a Class subscribes only its static @SubscribeEvent methods. register(this) above
        // subscribes instance methods such as onServerStarting.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(com.melrovan.ultraman.common.handlers.LeonixonRageHandler.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(com.melrovan.ultraman.common.handlers.SuperTaroHandler.class);
        // Calls SkillCopyManager.tick with the level from each post-phase LevelTickEvent.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(net.neoforged.neoforge.event.tick.LevelTickEvent.Post.class, e -> com.melrovan.ultraman.common.skillcopy.SkillCopyManager.tick(e.getLevel()));
        // Clears per-player state by UUID when a player logs out while the server keeps running.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent.class, e -> com.melrovan.ultraman.common.skillcopy.SkillCopyManager.cleanupPlayer(e.getEntity().getUUID()));
        // cleanupAll runs when the server begins stopping, covering players still online at that
        // point.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(net.neoforged.neoforge.event.server.ServerStoppingEvent.class, e -> com.melrovan.ultraman.common.skillcopy.SkillCopyManager.cleanupAll());
        // 注册 GUTS 套装腿部装备事件处理器
        com.melrovan.ultraman.event.GutsLeggingsEquipmentEvents.register();
        // 注册 CAT/SSSS 研究组腿部装备事件处理器
        com.melrovan.ultraman.event.ResearchTeamLeggingsEquipmentEvents.register();
        // 注册新研究组蓝色制服腿部装备事件处理器
        com.melrovan.ultraman.event.ResearchTeamBlueSuitLeggingsEquipmentEvents.register();
        // BuildCreativeModeTabContentsEvent is a mod-bus event, so the listener is added to
        // modEventBus and not to NeoForge.EVENT_BUS.
        modEventBus.addListener(this::addCreative);

        // 注册我们的配置选项，以便玩家可以修改它们
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // 客户端事件注册
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // These references sit inside the dist check, so the client classes are only loaded
            // when the physical side is the client.
            com.melrovan.ultraman.client.UltramanClientEvents.registerModEvents(modEventBus);
            com.melrovan.ultraman.client.event.ClientRenderEvents.register();
            com.melrovan.ultraman.client.event.ClientArmRenderEvents.register();
            com.melrovan.ultraman.client.event.ClientFlightEvents.register();
            
            // 注册键盘和鼠标输入处理器
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.melrovan.ultraman.client.input.KeyInputHandler::onKeyInput);
            // Each KeyInputHandler method subscribes to the event type of its own parameter, all
            // on the game bus.
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.melrovan.ultraman.client.input.KeyInputHandler::onClientTick);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.melrovan.ultraman.client.input.KeyInputHandler::onMouseScroll);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.melrovan.ultraman.client.input.KeyInputHandler::onMouseClick);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.melrovan.ultraman.client.input.KeyInputHandler::onAttackKeyWhileWheel);
        }
    }

    /**
     * Runs during the parallel setup phase. enqueueWork defers each task to the main thread, away
     * from other mods' setup work.
     */
    private void commonSetup(FMLCommonSetupEvent event)
    {
        if (FMLEnvironment.dist == Dist.CLIENT)
        {
        }
        
        // 初始化超人数据注册表
        event.enqueueWork(com.melrovan.ultraman.ultraman.UltramanManager::registerUltramen);
        event.enqueueWork(com.melrovan.ultraman.client.ability.AbilityRegistry::init);
    }

    // 将自定义物品添加到创造模式标签页
    private void addCreative(BuildCreativeModeTabContentsEvent event)
    {
        // Only the vanilla tools-and-utilities tab gets an extra entry. All other tabs pass
        // through unchanged.
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(ModItems.SIGN_BEACON);
        }
    }

    // 在服务器开始时你可以做某些事情
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event)
    {
    }
    
    /**
     * 创建命名空间为本模组的资源位置
     */
    public static ResourceLocation prefix(String path) {
        // For example, prefix("beam") yields ultraman_mod:beam.
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
