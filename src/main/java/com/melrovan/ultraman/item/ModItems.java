/*
 * Declares every item under the "ultraman_mod" namespace through one DeferredRegister. Each static
 * field adds one entry with a supplier, so the item object is built only when the register fires,
 * not when this class loads. Other code reaches items through get(), as MaxEyeSluggerItem does
 * with MAX_EYE_SLUGGER. Block items call ModBlocks' get() inside their suppliers, so the block
 * lookup is deferred in the same way.
 */
package com.melrovan.ultraman.item;

import com.melrovan.ultraman.registry.ModBlocks;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    /**
     * The namespace must match the mod id; registry names become "ultraman_mod:<name>", and
     * translation keys such as item.ultraman_mod.* follow it.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("ultraman_mod");

    // 虚拟变身道具
    public static final DeferredItem<Item> VIRTUAL_ULTRAMAN_ARMOR = ITEMS.register("virtual_ultraman_armor", VirtualUltramanArmor::new);

    // 虚拟贝塔胶囊
    public static final DeferredItem<Item> VIRTUAL_BETA_CAPSULE = ITEMS.register("virtual_beta_capsule", VirtualBetaCapsule::new);
    // 武器物品
    public static final DeferredItem<Item> EYE_SLUGGER = ITEMS.register("eye_slugger",
            () -> new EyeSluggerItem(new Item.Properties()
                    .stacksTo(1)
                    .attributes(EyeSluggerItem.createAttributes())));

    // 迈克斯专用光线枪物品
    public static final DeferredItem<Item> MAX_EYE_SLUGGER = ITEMS.register("max_eye_slugger",
            () -> new MaxEyeSluggerItem(new Item.Properties()
                    .stacksTo(1)
                    .attributes(MaxEyeSluggerItem.createAttributes())));

    /**
     * Only the stack size is set; any behavior lives in CircleArmsItem.
     */
    public static final DeferredItem<Item> CIRCLE_ARMS = ITEMS.register("circle_arms",
            () -> new CircleArmsItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> ULTRA_SPARK = ITEMS.register("ultra_spark",
            () -> new UltraSparkItem(new Item.Properties().stacksTo(1)));
    /**
     * Setting durability also makes vanilla limit the stack to one and track damage up to 250.
     */
    public static final DeferredItem<Item> ULTRA_LANCE = ITEMS.register("ultra_lance",
            () -> new UltraLanceItem(new Item.Properties()
                    .stacksTo(1)
                    .durability(250))); // 250个耐久度
    /**
     * Same 250-point durability as the lance.
     */
    public static final DeferredItem<Item> ULTRA_CROSS = ITEMS.register("ultra_cross",
            () -> new UltraCrossItem(new Item.Properties()
                    .stacksTo(1)
                    .durability(250))); // 250个耐久度
    public static final DeferredItem<Item> ULTRA_SHIELD = ITEMS.register("ultra_shield",
            () -> new UltraShieldItem(new Item.Properties().stacksTo(1)));
    /**
     * Plain Item with no behavior of its own, used by its registry id alone.
     */
    public static final DeferredItem<Item> LIGHT_FRAGMENT = ITEMS.register("light_fragment",
            () -> new Item(new Item.Properties().stacksTo(64)));
    /**
     * No stack size given, so the vanilla default of 64 applies.
     */
    public static final DeferredItem<Item> LIGHT_CORE = ITEMS.register("light_core",
            () -> new Item(new Item.Properties()));
    /**
     * A durability of 16 gives the item 16 uses' worth of damage before breaking.
     */
    public static final DeferredItem<Item> SIGN_BEACON = ITEMS.register("sign_beacon",
            () -> new SignBeaconItem(new Item.Properties().stacksTo(1).durability(16)));

    // 方块物品
    public static final DeferredItem<Item> TIGA_BLOCK_ITEM = ITEMS.register("tiga_block",
            () -> new BlockItem(ModBlocks.TIGA_BLOCK.get(), new Item.Properties()));
    public static final DeferredItem<Item> TRIGGER_BLOCK_ITEM = ITEMS.register("trigger_block",
            () -> new BlockItem(ModBlocks.TRIGGER_BLOCK.get(), new Item.Properties()));
    public static final DeferredItem<Item> CIRCLE_ARMS_BLOCK_ITEM = ITEMS.register("circle_arms_block",
            () -> new BlockItem(ModBlocks.CIRCLE_ARMS_BLOCK.get(), new Item.Properties()));

    /**
     * Unlike most custom classes here, these two stack to 64.
     */
    public static final DeferredItem<Item> PLASMA_SPARK = ITEMS.register("plasma_spark",
            () -> new PlasmaSparkItem(new Item.Properties().stacksTo(64)));
    public static final DeferredItem<Item> SCIENCE_CONSOLE = ITEMS.register("science_console",
            () -> new ScienceConsoleItem(new Item.Properties().stacksTo(64)));

    /**
     * Each entry from here on has its own subclass and a stack of one.
     */
    public static final DeferredItem<Item> SPACE_PENDRAGON = ITEMS.register("space_pendragon",
            () -> new SpacePendragonItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> SPACE_PENDRAGON_KEY = ITEMS.register("space_pendragon_key",
            () -> new SpacePendragonKeyItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> QUIT_LIGHT = ITEMS.register("quit_light",
            () -> new QuitLightItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> SHERLOCK_CAR = ITEMS.register("sherlock_car",
            () -> new SherlockCarItem(new Item.Properties().stacksTo(1)));

    // GUTS 相关物品
    public static final DeferredItem<Item> GUTS_WING_1 = ITEMS.register("guts_wing_1",
            () -> new GutsWing1Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> GUTS_WING_2 = ITEMS.register("guts_wing_2",
            () -> new GutsWing2Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> PLASMA_TYPE_100 = ITEMS.register("plasma_type_100",
            () -> new PlasmaType100Item(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> GUTS_HYPER = ITEMS.register("guts_hyper",
            () -> new GutsHyperItem(new Item.Properties().stacksTo(1)));
    /**
     * The helmet, chestplate and leggings are separate classes, each registered under its own id.
     */
    public static final DeferredItem<Item> GUTS_HELMET = ITEMS.register("guts_helmet",
            () -> new GutsHelmetItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> GUTS_CHESTPLATE = ITEMS.register("guts_chestplate",
            () -> new GutsChestplateItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> GUTS_LEGGINGS = ITEMS.register("guts_leggings",
            () -> new GutsLeggingsItem(new Item.Properties().stacksTo(1)));

    // 研究队装备
    public static final DeferredItem<Item> RESEARCH_TEAM_HELMET = ITEMS.register("research_team_helmet",
            () -> new ResearchTeamHelmetItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> RESEARCH_TEAM_CHESTPLATE = ITEMS.register("research_team_chestplate",
            () -> new ResearchTeamChestplateItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> RESEARCH_TEAM_LEGGINGS = ITEMS.register("research_team_leggings",
            () -> new ResearchTeamLeggingsItem(new Item.Properties().stacksTo(1)));

    // 研究队蓝色制服 - 只有上身和腿部（无头盔）
    public static final DeferredItem<Item> RESEARCH_TEAM_BLUE_SUIT_CHESTPLATE = ITEMS.register("research_team_blue_suit_chestplate",
            () -> new ResearchTeamBlueSuitChestplateItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> RESEARCH_TEAM_BLUE_SUIT_LEGGINGS = ITEMS.register("research_team_blue_suit_leggings",
            () -> new ResearchTeamBlueSuitLeggingsItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> QUANTUM_HELMET = ITEMS.register("quantum_helmet",
            () -> new QuantumHelmetItem(new Item.Properties().stacksTo(1)));
    /**
     * The helmet, chestplate and leggings are registered as three separate classes with a stack of
     * one each.
     */
    public static final DeferredItem<Item> GIG_GUTS_HELMET = ITEMS.register("gig_guts_helmet",
            () -> new GigGutsHelmetItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> GIG_GUTS_CHESTPLATE = ITEMS.register("gig_guts_chestplate",
            () -> new GigGutsChestplateItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> GIG_GUTS_LEGGINGS = ITEMS.register("gig_guts_leggings",
            () -> new GigGutsLeggingsItem(new Item.Properties().stacksTo(1)));

    /**
     * These three materials are plain Items; only the shard sets its stack to 64 explicitly, and
     * the other two get 64 from the vanilla default.
     */
    public static final DeferredItem<Item> PLASMA_SHARD = ITEMS.register("plasma_shard",
            () -> new Item(new Item.Properties().stacksTo(64)));
    public static final DeferredItem<Item> SPACIUM_MATTER = ITEMS.register("spacium_matter",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> PLASMA_CRYSTAL = ITEMS.register("plasma_crystal",
            () -> new Item(new Item.Properties()));
    /**
     * This item has its own subclass and a stack of one.
     */
    public static final DeferredItem<Item> AGUL_GLOW = ITEMS.register("agul_glow",
            () -> new AgulGlowItem(new Item.Properties().stacksTo(1)));

    // 图鉴掌握标记
    public static final DeferredItem<Item> FIRST_MASTERED_ICON = ITEMS.register("first_mastered_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));
    public static final DeferredItem<Item> SEVEN_MASTERED_ICON = ITEMS.register("seven_mastered_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));
    public static final DeferredItem<Item> ACE_MASTERED_ICON = ITEMS.register("ace_mastered_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));
    public static final DeferredItem<Item> TARO_MASTERED_ICON = ITEMS.register("taro_mastered_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));
    public static final DeferredItem<Item> GAIA_MASTERED_ICON = ITEMS.register("gaia_mastered_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));
    public static final DeferredItem<Item> AGUL_MASTERED_ICON = ITEMS.register("agul_mastered_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));

    /**
     * The same plain-icon pattern continues for further forms.
     */
    public static final DeferredItem<Item> TIGA_MASTERED_ICON = ITEMS.register("tiga_mastered_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));
    public static final DeferredItem<Item> TRIGGER_MASTERED_ICON = ITEMS.register("trigger_mastered_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));
    public static final DeferredItem<Item> DYNA_MASTERED_ICON = ITEMS.register("dyna_mastered_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));
    public static final DeferredItem<Item> MAX_MASTERED_ICON = ITEMS.register("max_mastered_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));

    /**
     * The last group of icons follows the same pattern.
     */
    public static final DeferredItem<Item> MEBIUS_MASTERED_ICON = ITEMS.register("mebius_mastered_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));
    public static final DeferredItem<Item> ZOFFY_MASTERED_ICON = ITEMS.register("zoffy_mastered_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));
    public static final DeferredItem<Item> JACK_MASTERED_ICON = ITEMS.register("jack_mastered_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));
    /**
     * The final entry; a field added below it registers after it.
     */
    public static final DeferredItem<Item> LEO_MASTERED_ICON = ITEMS.register("leo_mastered_icon",
            () -> new Item(new Item.Properties().stacksTo(64)));
}
