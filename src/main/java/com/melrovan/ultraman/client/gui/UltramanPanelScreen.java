/*
 * Draws the player's power panel and handles clicks, drags and releases on it. Each frame,
 * renderBg lays down a glass backdrop, the panel art, the energy bar and, when a form of the
 * current series is unlocked, the ability grid, the six-slot skillbar and the form slots. render
 * then adds the rotatable player model and the tooltips. Painting records the hovered ability and
 * form indices in fields, and mouseClicked reads them, so clicks act on whatever the last frame
 * drew under the cursor. Unlock clicks send server messages, and drag-and-drop fills skillbar
 * slots. Skillbar contents are kept as ability ID strings in a static map keyed per world, player
 * and series, and each edit writes them out through SkillbarConfigStorage.
 */
package com.melrovan.ultraman.client.gui;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.client.SkillbarConfigStorage;
import com.melrovan.ultraman.client.ability.Ability;
import com.melrovan.ultraman.client.ability.AbilityRegistry;
import com.melrovan.ultraman.client.ability.UltramanAbilityManager;
import com.melrovan.ultraman.client.ability.UltramanType;
import com.melrovan.ultraman.common.skillcopy.SkillCopyManager;
import com.melrovan.ultraman.common.skillcopy.SkillCopySlot;
import com.melrovan.ultraman.network.LearnGigaSpaciumMessage;
import com.melrovan.ultraman.network.LearnSevenXMessage;
import com.melrovan.ultraman.network.SkillCopyActivateMessage;
import com.melrovan.ultraman.network.UnlockAbilityMessage;
import com.melrovan.ultraman.network.UnlockAgulSvMessage;
import com.melrovan.ultraman.network.UnlockFormMessage;
import com.melrovan.ultraman.network.UnlockGaiaSvMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * 奥特曼菜单界面屏幕
 */
public class UltramanPanelScreen extends AbstractContainerScreen<UltramanPanelMenu> {
    
    // 纹理资源
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/power_interface/red_gui.png");
    
    // 能量条纹理
    private static final ResourceLocation ENERGY_BAR_FRAME = ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/energy/energy_bar_frame.png");
    /**
     * The fill texture is drawn over a sub-range of its width that scales with the energy
     * fraction, and it is tinted by renderEnergyBar rather than coloured in the file.
     */
    private static final ResourceLocation ENERGY_BAR_FILL = ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/energy/energy_bar_fill.png");
    
    // 技能栏纹理
    private static final ResourceLocation SKILLBAR_BACKGROUND = ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/power_interface/skillbar_background.png");
    // 技能框纹理（6张，叠加绘制）
    private static final ResourceLocation SKILLBOX_1 = ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/power_interface/skillbox_1.png");
    private static final ResourceLocation SKILLBOX_2 = ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/power_interface/skillbox_2.png");
    private static final ResourceLocation SKILLBOX_3 = ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/power_interface/skillbox_3.png");
    private static final ResourceLocation SKILLBOX_4 = ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/power_interface/skillbox_4.png");
    private static final ResourceLocation SKILLBOX_5 = ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/power_interface/skillbox_5.png");
    private static final ResourceLocation SKILLBOX_6 = ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/power_interface/skillbox_6.png");

    /**
     * All six box textures are full-panel overlays at the same origin and size, so renderSkillBar
     * draws them in this order on top of one another.
     */
    private static final ResourceLocation[] SKILLBOXES = {SKILLBOX_1, SKILLBOX_2, SKILLBOX_3, SKILLBOX_4, SKILLBOX_5, SKILLBOX_6};
    /** 技能框纹理（在能力排列界面使用） */
    private static final ResourceLocation SKILLBOX = ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/power_interface/skillbox.png");

    
    // GUI尺寸
    private static final int GUI_WIDTH = 600;
    /**
     * Copied into imageWidth/imageHeight by the constructor, so init centres the panel from these
     * sizes and every other offset in this class is relative to that corner.
     */
    private static final int GUI_HEIGHT = 300;

    // 强化光束模式按钮位置
    private static final int BEAM_MODE_BUTTON_X = 470;
    private static final int BEAM_MODE_BUTTON_Y = 75;
    private static final int BEAM_MODE_BUTTON_WIDTH = 60;
    private static final int BEAM_MODE_BUTTON_HEIGHT = 14;

    // 形态槽位UI参数
    private static final int FORM_SLOT_X = 480;
    private static final int FORM_SLOT_Y = 100;
    private static final int FORM_SLOT_SIZE = 28;
    private static final int FORM_SLOT_SPACING = 8;
    /**
     * Set while renderFormSlots paints the form column and read by mouseClicked; -1 means no form
     * slot is under the cursor.
     */
    private int hoveredFormSlot = -1; // 跟踪悬停的形态槽位索引
    
    // 左侧3D奥特曼模型设置
    private static final int PLAYER_MODEL_X_OFFSET = -170; // 相对屏幕中心的X偏移
    private static final int PLAYER_MODEL_Y_OFFSET = 60;   // 相对屏幕中心的Y偏移
    private static final int PLAYER_MODEL_SIZE = 55;       // 模型尺寸
    
    // 玩家模型拖拽变量
    private boolean isDraggingPlayer = false;
    private int lastMouseX = 0;
    private int lastMouseY = 0;
    /**
     * Accumulated rotation from dragging the model, in radians. Yaw has no limit, while
     * mouseDragged clamps pitch to ±0.4 before renderPlayerModel adds the mouse-follow angle.
     */
    private float draggedYaw = 0.0F;
    private float draggedPitch = 0.0F;
    
    // 能力拖拽变量
    private boolean isDraggingAbility = false;
    /**
     * Index into the current type's ability list (not a skillbar slot) for the icon being dragged.
     * It is set on press and reset to -1 on every release path.
     */
    private int draggingAbilityIndex = -1;
    private int dragStartX = 0;
    private int dragStartY = 0;
    
    // 技能栏配置（支持同类型不同模型）
    // key: "worldId_uuid_ultramanType", value: 技能栏配置
    private static final Map<String, String[]> skillbarConfigs = new ConcurrentHashMap<>(); // 存储技能ID
    /**
     * Static like the map, so the stored configs are loaded at most once per run of the client, on
     * the first getSkillbarConfig call.
     */
    private static boolean configLoaded = false;
    /**
     * Slots 0–4 hold ordinary abilities and slot 5 holds only a size-change ability. The placement
     * checks in renderSkillBar and mouseReleased rely on this split.
     */
    private static final int SLOT_COUNT = 6; // 技能栏槽位数量
    
    /**
     * 获取配置key
     */
    private static String getConfigKey(Player player) {
        // A null player gets the fixed key "default". getSkillbarConfig returns before it ever
        // asks for a key in that case.
        if (player == null) return "default";
        String worldId = SkillbarConfigStorage.getWorldId();
        // Only the first 8 characters of the UUID are kept, e.g. "1a2b3c4d-…" becomes "1a2b3c4d".
        // Two players sharing that prefix in one world and series would share a key.
        String playerUUID = player.getUUID().toString().substring(0, 8);
        String ultramanType = "default";
        
        // Any exception while reading the energy data leaves the type part as "default", so the
        // key still forms and the slots fall into a shared bucket.
        try {
            var energyData = UltramanEnergyData.getData(player);
            // 提取奥特曼类型ID
            ultramanType = extractUltramanTypeId(energyData.getUltramanType());
        } catch (Exception e) {
            // 忽略异常
        }
        
        // Example key: worldId "w1", UUID prefix "1a2b3c4d", type "ultraman_seven_x" gives
        // "w1_1a2b3c4d_seven".
        return worldId + "_" + playerUUID + "_" + ultramanType;
    }
    
    /**
     * 从存档key中提取奥特曼类型ID
     * 如 "ultraman_seven_x" -> "seven"，"ultraman_tiga_strong" -> "tiga_strong"
     * 或 "tiga" -> "tiga" （如果已经是简化ID）
     * seven、gaia、agul 系列的各形态共享技能栏
     */
    private static String extractUltramanTypeId(String fullType) {
        // Null or empty input maps to "default", the same fallback getConfigKey uses when the data
        // cannot be read.
        if (fullType == null || fullType.isEmpty()) {
            return "default";
        }
        
        // 如果是完整的mod ID，去掉 "ultraman_" 前缀
        if (fullType.startsWith("ultraman_")) {
            // Strips the 9-character prefix, e.g. "ultraman_gaia_v2" leaves "gaia_v2", which the
            // checks below then fold to "gaia".
            String afterPrefix = fullType.substring("ultraman_".length());
            
            // seven、gaia、agul系列，合并为各自系列ID
            if (afterPrefix.startsWith("seven")) {
                // Each branch matches on a prefix, so any form ID starting with the series name
                // lands in the same bucket, and every form of that series shows the same skillbar.
                return "seven";
            }
            if (afterPrefix.startsWith("gaia")) {
                return "gaia";
            }
            if (afterPrefix.startsWith("agul")) {
                return "agul";
            }
            
            // 其他类型返回去掉 ultraman_ 前缀的部分
            return afterPrefix;
        }
        
        // 如果已经是简化ID（不包含 ultraman_），直接返回
        return fullType;
    }
    
    /**
     * 获取奥特曼共用配置key（用于奥特曼形态间共用技能栏）
     * @deprecated 不再使用
     */
    @Deprecated
    private static String getTigaSharedConfigKey(Player player) {
        // Builds a key from the dimension ID and the full UUID. getConfigKey uses a different
        // layout, so keys from this method never match the stored ones.
        if (player == null || player.level() == null) {
            return "default_tiga_shared";
        }
        String worldName = player.level().dimension().location().toString();
        String playerUUID = player.getUUID().toString();
        return worldName + "_" + playerUUID + "_ultraman_tiga_shared";
    }
    
    
    /**
     * 确保配置已加载
     */
    private static void ensureConfigLoaded() {
        // Runs once. putAll merges the loaded entries into the live map, so any key already
        // created in memory before loading is overwritten by the stored value.
        if (!configLoaded) {
            Map<String, String[]> loaded = SkillbarConfigStorage.loadConfigs();
            skillbarConfigs.putAll(loaded);
            configLoaded = true;
        }
    }
    
    /**
     * 保存配置到文件
     */
    private static void saveConfigToFile() {
        // Hands the whole map to the storage class on every call, so a single slot edit rewrites
        // all players' and types' entries.
        SkillbarConfigStorage.saveConfigs(skillbarConfigs);
    }
    
    /**
     * Applies the fixed 600×300 panel size before init runs, so leftPos/topPos centre that size
     * and not the container default.
     */
    public UltramanPanelScreen(UltramanPanelMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = GUI_WIDTH;
        this.imageHeight = GUI_HEIGHT;
    }
    
    @Override
    protected void init() {
        super.init();
        // Centres the panel. For example, a 854-wide screen gives (854 − 600) / 2 = 127 as the
        // left edge. All widget and hit-test coordinates build on this.
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;

        // 清理已遗忘的能力缓存
        cleanupUnlockedAbilities();

        // 添加强化光束模式按钮
        int buttonX = leftPos + BEAM_MODE_BUTTON_X;
        int buttonY = topPos + BEAM_MODE_BUTTON_Y;

        // The label is chosen from the flag once, when the screen is built. Each press then
        // toggles the flag and rewrites the label from its new value.
        boolean isEnabled = DebugConfig.ENHANCED_BEAM_DESTRUCTION;

        this.addRenderableWidget(Button.builder(
                Component.translatable(isEnabled ? "gui.ultraman_mod.beam_mode.enhanced" : "gui.ultraman_mod.beam_mode.normal"),
                button -> {
                    toggleBeamMode();
                    // Read after toggleBeamMode so the label and sound reflect the value that was
                    // just saved to disk.
                    boolean newState = DebugConfig.ENHANCED_BEAM_DESTRUCTION;
                    button.setMessage(Component.translatable(newState ? "gui.ultraman_mod.beam_mode.enhanced" : "gui.ultraman_mod.beam_mode.normal"));

                    // 播放音效
                    this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                            newState ? SoundEvents.BEACON_ACTIVATE : SoundEvents.BEACON_DEACTIVATE,
                            1.2f));
                })
                .bounds(buttonX, buttonY, BEAM_MODE_BUTTON_WIDTH, BEAM_MODE_BUTTON_HEIGHT)
                .build()
        );
    }

    /**
     * 切换强化光束模式
     */
    private void toggleBeamMode() {
        // Flips the static flag first, so saveBeamModeConfig writes the new value and not the old
        // one.
        DebugConfig.ENHANCED_BEAM_DESTRUCTION = !DebugConfig.ENHANCED_BEAM_DESTRUCTION;
        saveBeamModeConfig();

        if (minecraft.player != null) {
            UltramanMod.LOGGER.info("Beam destruction mode toggled: {}",
                    DebugConfig.ENHANCED_BEAM_DESTRUCTION);
        }
    }

    /**
     * 保存光束模式配置
     */
    private void saveBeamModeConfig() {
        try {
            // The path is relative to the game's working directory, and the file holds exactly
            // "true" or "false".
            File configFile = new File("config/ultraman_beam_mode.txt");
            FileWriter writer = new FileWriter(configFile);
            writer.write(DebugConfig.ENHANCED_BEAM_DESTRUCTION ? "true" : "false");
            writer.close();
        } catch (Exception e) {
            UltramanMod.LOGGER.error("Failed to save beam mode config", e);
        }
    }

    /**
     * 加载光束模式配置
     */
    public static void loadBeamModeConfig() {
        try {
            // loadBeamModeConfig is the read side of saveBeamModeConfig and must use the same
            // relative path.
            File configFile = new File("config/ultraman_beam_mode.txt");
            // A missing file leaves the flag at whatever value it already had.
            if (configFile.exists()) {
                Scanner scanner = new Scanner(configFile);
                if (scanner.hasNextLine()) {
                    String line = scanner.nextLine().trim();
                    // Only the exact first-line text "true" (after trim) enables the mode. Any
                    // other content, including "TRUE", sets it to false.
                    DebugConfig.ENHANCED_BEAM_DESTRUCTION = "true".equals(line);
                }
                scanner.close();
            }
        } catch (Exception e) {
            UltramanMod.LOGGER.error("Failed to load beam mode config", e);
        }
    }
    
    /**
     * hoveredAbilitySlot is reset to -1 before super.render, because painting the ability grid
     * inside renderBg sets it again. Reversing the two steps would leave a stale hover after the
     * cursor leaves the grid.
     */
    @Override
    public void render(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // 重置悬停状态
        hoveredAbilitySlot = -1;
        
        // 渲染GUI
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        
        // 渲染左侧3D奥特曼模型
        renderPlayerModel(guiGraphics, mouseX, mouseY);

        // The drag ghost is drawn after the model so it is not hidden behind it, and the ability
        // tooltip below is skipped during a drag.
        if(isDraggingAbility){
            renderDraggingAbility(guiGraphics, mouseX, mouseY);
            // 拖拽时不显示tooltip，避免遮挡
        }

        // 渲染技能tooltip（鼠标悬停时显示）- 仅当不在拖拽时
        if(!isDraggingAbility) {
            // Reads the hover index that renderAbilityTree recorded earlier in this same frame.
            renderAbilityTooltip(guiGraphics, mouseX, mouseY);
        }

        // 渲染强化光束按钮的悬停提示
        renderBeamModeTooltip(guiGraphics, mouseX, mouseY);

        // 渲染组件提示
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    /**
     * 渲染强化光束按钮的悬停提示
     */
    private void renderBeamModeTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Recomputes the button rectangle from the same constants init used, so the tooltip area
        // matches the widget's bounds.
        int buttonX = leftPos + BEAM_MODE_BUTTON_X;
        int buttonY = topPos + BEAM_MODE_BUTTON_Y;

        // 检查鼠标是否在按钮区域
        if (mouseX >= buttonX && mouseX <= buttonX + BEAM_MODE_BUTTON_WIDTH &&
            mouseY >= buttonY && mouseY <= buttonY + BEAM_MODE_BUTTON_HEIGHT) {

            // The tooltip text follows the live flag, so it updates right after a toggle, while
            // the button label changes in the click handler.
            boolean isEnabled = DebugConfig.ENHANCED_BEAM_DESTRUCTION;
            List<Component> tooltip = new ArrayList<>();

            if (isEnabled) {
                tooltip.add(Component.translatable("gui.ultraman_mod.beam_mode.tooltip.enhanced"));
            } else {
                tooltip.add(Component.translatable("gui.ultraman_mod.beam_mode.tooltip.normal"));
            }

            // Optional.empty() means no item image is attached to the tooltip, only text lines.
            guiGraphics.renderTooltip(this.font, tooltip, Optional.empty(), mouseX, mouseY);
        }
    }
    
    /**
     * 渲染能力tooltip（鼠标悬停时显示）
     */
    private void renderAbilityTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // -1 means the cursor was not over any ability box in this frame.
        if (hoveredAbilitySlot < 0) {
            return; // 没有悬停能力
        }
        
        // 获取玩家和能力
        Player player = this.menu.getPlayer();
        if (player == null) {
            return;
        }
        
        // The hover value is a position in the current type's ability list, so the same number
        // names a different ability after a type change.
        var ability = UltramanAbilityManager.getAbility(player, hoveredAbilitySlot);
        if (ability == null) {
            return;
        }
        
        // 构建tooltip组件列表
        List<Component> tooltip = new ArrayList<>();

        // 能力名称（黄色加粗）
        tooltip.add(ability.getDisplayName().copy().withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD));

        // 能力描述（灰色）
        tooltip.add(ability.getDescriptionComponent().copy().withStyle(ChatFormatting.GRAY));

        // 检查解锁状态
        var energyData = UltramanEnergyData.getData(player);
        // The unlock flag and every later energyData query take the same list index as the hovered
        // box.
        boolean isUnlocked = energyData.isAbilityUnlocked(hoveredAbilitySlot);
        boolean isSizeChange = ability.isSizeChange();

        // 增大变身/缩小变身不显示解锁状态
        if (!isSizeChange) {
            // 空行
            tooltip.add(Component.empty());

            // 解锁状态
            if (isUnlocked) {
                tooltip.add(Component.translatable("gui.ultraman_mod.ability.unlocked")
                    .withStyle(ChatFormatting.GREEN));
            } else {
                tooltip.add(Component.translatable("gui.ultraman_mod.ability.locked")
                    .withStyle(ChatFormatting.RED));

                // 检查是否为千兆斯派修姆光线（"first"类型的第7个能力）
                String ultramanType = energyData.getUltramanType();
                // Index 6 of a type whose ID contains "first" has its own requirement list and is
                // unlocked through LearnGigaSpaciumMessage, not the normal cost path. mouseClicked
                // uses the same test.
                boolean isGigaSpacium = (hoveredAbilitySlot == 6) && ultramanType != null && ultramanType.contains("first");

                if (isGigaSpacium) {
                    // 千兆斯派修姆光线专属解锁要求
                    tooltip.add(Component.translatable("gui.ultraman_mod.giga_spacium.unlock_requirement")
                        .withStyle(ChatFormatting.GOLD));
                    tooltip.add(Component.translatable("gui.ultraman_mod.giga_spacium.req_xp")
                        .withStyle(ChatFormatting.YELLOW));
                    tooltip.add(Component.translatable("gui.ultraman_mod.giga_spacium.req_spacium")
                        .withStyle(ChatFormatting.YELLOW));
                    tooltip.add(Component.translatable("gui.ultraman_mod.giga_spacium.req_skills")
                        .withStyle(ChatFormatting.YELLOW));
                    tooltip.add(Component.translatable("gui.ultraman_mod.unlock.req_near_tower")
                        .withStyle(ChatFormatting.YELLOW));
                } else {
                    // A negative cost marks an ability that cannot be bought with levels.
                    // Otherwise the value is the experience level mouseClicked checks before
                    // sending an unlock.
                    int unlockCost = energyData.getUnlockCost(hoveredAbilitySlot);
                    // 如果解锁成本为负，表示需要特殊解锁方式
                    if (unlockCost < 0) {
                        String currentType = energyData.getUltramanType();
                        // Only a Taro-series type in super mode gets a click prompt for a
                        // negative-cost ability, which matches the isTaroSuperUnlock exception in
                        // mouseClicked.
                        if (currentType != null && (currentType.contains("taro")
                                && energyData.isSuperTaroMode())) {
                            // 超级泰罗模式下可点击解锁
                            tooltip.add(Component.translatable("gui.ultraman_mod.ability.click_to_unlock")
                                .withStyle(ChatFormatting.GREEN));
                        } else if (currentType != null && currentType.contains("taro")) {
                            // 泰罗非超级模式
                            tooltip.add(Component.translatable("gui.ultraman_mod.ability.special_unlock_hint.taro")
                                .withStyle(ChatFormatting.GOLD));
                        } else {
                            tooltip.add(Component.translatable("gui.ultraman_mod.ability.special_unlock_hint")
                                .withStyle(ChatFormatting.GOLD));
                        }
                    } else {
                        // 检查解锁条件
                        String reqForm = energyData.getRequiredFormForAbility(hoveredAbilitySlot);
                        // The missing form is named only as "SV" or "V2", chosen by whether its ID
                        // contains "_sv". mouseClicked shows the same label when it refuses the
                        // click.
                        if (reqForm != null && !energyData.hasUnlockedForm(reqForm)) {
                            // 提示需要先解锁形态
                            String formName = reqForm.contains("_sv") ? "SV" : "V2";
                            // This warning is added in front of the cost line without replacing
                            // it, so a form-gated ability still shows its level price.
                            tooltip.add(Component.translatable("message.ultraman_mod.ability.requires_form", formName)
                                .withStyle(ChatFormatting.RED));
                        }

                        tooltip.add(Component.translatable("gui.ultraman_mod.ability.unlock_cost", unlockCost)
                            .withStyle(ChatFormatting.GOLD));
                        tooltip.add(Component.translatable("gui.ultraman_mod.ability.click_to_unlock")
                            .withStyle(ChatFormatting.AQUA));
                    }
                }
            }
        } // end if (!isSizeChange)
        
        // 渲染tooltip
        guiGraphics.renderTooltip(this.font, tooltip, Optional.empty(), mouseX, mouseY);
    }
    
    /**
     * renderBg runs inside super.render before widgets and tooltips. This order is why the skill
     * grid, energy bar and hover state are ready for render's later steps.
     */
    @Override
    protected void renderBg(@NotNull GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // 先绘制玻璃背景（在UI背景之下）
        int contentX = leftPos + 185;
        // This rectangle is the content window of the panel art. The glass tiles are drawn first
        // so the panel texture, drawn next, frames them.
        int contentY = topPos + 78;
        int contentWidth = 225;
        int contentHeight = 140;
        
        // 使用mc原版玻璃贴图平铺作为背景
        ResourceLocation backgroundTexture = ResourceLocation.withDefaultNamespace("textures/block/tinted_glass.png");
        int tileSize = 16;
        // Adds one tile, and the loop below uses <=, which covers slightly more than the area. For
        // 225×140: 225/16 = 14 → 15 → columns 0..15 = 256 px, and 140/16 = 8 → 9 → rows 0..9 = 160
        // px.
        int tilesX = (contentWidth / tileSize) + 1;
        int tilesY = (contentHeight / tileSize) + 1;
        
        for (int x = 0; x <= tilesX; x++) {
            for (int y = 0; y <= tilesY; y++) {
                guiGraphics.blit(backgroundTexture, 
                    contentX + x * tileSize, 
                    contentY + y * tileSize, 
                    0, 0, 
                    tileSize, tileSize, 
                    tileSize, tileSize);
            }
        }

        // 绘制背景
        guiGraphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight, imageWidth, imageHeight);

        // 检查是否为人类形态（只有人类形态才能显示技能栏）
        Player player = this.menu.getPlayer();
        // When no form of the current series is unlocked (or anything below throws), the ability
        // grid, skillbar and form slots are not drawn. Their hover indices then are not set by
        // this frame.
        boolean hasHumanForm = false;
        if (player != null) {
            try {
                var energyData = UltramanEnergyData.getData(player);

                // 检查是否拥有该系列任意一个形态
                String currentFormId = energyData.getUltramanType();

                // The checks run in this order with contains, so the first series name found in
                // the ID decides which form list is used.
                if (currentFormId != null && currentFormId.contains("trigger")) {
                    // Trigger 系列有任意一个人类形态就显示技能
                    hasHumanForm = energyData.hasUnlockedForm("ultraman_trigger_multi")
                            || energyData.hasUnlockedForm("ultraman_trigger_sky")
                            || energyData.hasUnlockedForm("ultraman_trigger_strong");
                } else if (currentFormId != null && currentFormId.contains("tiga")) {
                    // Tiga 系列有任意一个人类形态就显示技能
                    hasHumanForm = energyData.hasUnlockedForm("ultraman_tiga_multi")
                            || energyData.hasUnlockedForm("ultraman_tiga_sky")
                            || energyData.hasUnlockedForm("ultraman_tiga_strong")
                            || energyData.hasUnlockedForm("ultraman_tiga_glitter");
                } else if (currentFormId != null && currentFormId.contains("dyna")) {
                    // Dyna 系列有任意一个人类形态就显示技能
                    hasHumanForm = energyData.hasUnlockedForm("ultraman_dyna_flash")
                            || energyData.hasUnlockedForm("ultraman_dyna_miracle")
                            || energyData.hasUnlockedForm("ultraman_dyna_strong");
                } else if (currentFormId != null && currentFormId.contains("seven")) {
                    // Seven 系列有任意一个人类形态就显示技能
                    hasHumanForm = energyData.hasUnlockedForm("ultraman_seven_normal")
                            || energyData.hasUnlockedForm("ultraman_seven_x");
                } else {
                    // 其他奥特曼：检查当前形态是否解锁
                    hasHumanForm = energyData.hasUnlockedForm(currentFormId);
                }
            } catch (Exception e) {
                // 忽略异常
            }
        }

        // 渲染技能组
        if (hasHumanForm) {
            // The skillbar goes first so renderFormSlots draws its slots and tooltip on top of it.
            renderSkillBar(guiGraphics, mouseX, mouseY);
            // 渲染形态插槽
            renderFormSlots(guiGraphics, mouseX, mouseY);
        }
        // 渲染能量条
        renderEnergyBar(guiGraphics);
    }
    
    /**
     * 渲染技能栏（能力排列界面）
     */
    private void renderSkillBar(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Draws the skillbar art, the ability grid, the equipped icons and, during a drag, the
        // target highlight. The highlight comes last so it tints over the icons.
        Player player = this.menu.getPlayer();
        if (player == null) return;

        // 渲染技能栏背景、框和选中的技能图标
        int guiX = leftPos;
        int guiY = topPos;
        // Background and box overlays are full-panel images the same size as the GUI, drawn at the
        // panel corner. The slot positions therefore live in the art, and getSkillbarSlotBounds
        // must match them.
        int textureWidth = 600;
        int textureHeight = 300;

        // 背景
        guiGraphics.blit(SKILLBAR_BACKGROUND,
                guiX, guiY,
                0, 0,
                textureWidth, textureHeight,
                textureWidth, textureHeight);

        // 技能框
        for (int i = 0; i < SKILLBOXES.length; i++) {
            // Six stacked full-size overlays. Removing one removes that box's artwork, not a slot,
            // since slots come only from getSkillbarSlotBounds.
            guiGraphics.blit(SKILLBOXES[i],
                    guiX, guiY,
                    0, 0,
                    textureWidth, textureHeight,
                    textureWidth, textureHeight);
        }

        // 渲染能力树（玩家拥有的所有能力）
        renderAbilityTree(guiGraphics, guiX, guiY, mouseX, mouseY);

        // 渲染技能栏图标（装配的能力）
        renderSkillbarIcons(guiGraphics);

        // 拖拽时高亮可用槽位
        if (isDraggingAbility) {
            // -1 when the cursor is over no slot, and then nothing is highlighted.
            int hoveredSlot = getSkillbarSlotAtPosition(mouseX, mouseY);
            // 使用异能列表管理器判断是否为增大/缩小能力
            boolean isSizeChange = UltramanAbilityManager.isSizeChangeAbility(draggingAbilityIndex, player);
            // Same rule as mouseReleased: slot 5 accepts only a size-change ability, and slots 0–4
            // accept everything else. For example, a size-change ability over slot 2 shows red.
            boolean canPlace = (hoveredSlot == 5 && isSizeChange) || (hoveredSlot < 5 && !isSizeChange);

            // 高亮目标槽位
            if (hoveredSlot >= 0) {
                // Uses the shared bounds helper so the tint covers exactly the area that
                // getSkillbarSlotAtPosition will hit on release.
                int[] bounds = getSkillbarSlotBounds(hoveredSlot);
                RenderSystem.enableBlend();
                int highlightColor = canPlace ? 0x8000FF00 : 0x80FF0000; // 绿色或红色半透明
                guiGraphics.fill(bounds[0], bounds[1], bounds[0] + bounds[2], bounds[1] + bounds[3], highlightColor);
                RenderSystem.disableBlend();
            }
        }
    }
    
    /**
     * 渲染技能栏图标（装配的能力）
     */
    private void renderSkillbarIcons(GuiGraphics guiGraphics) {
        // Draws the equipped ability icons and, on the way, clears any slot whose ability is no
        // longer unlocked.
        Player player = this.menu.getPlayer();
        if (player == null) return;

        // Re-reads the config each frame, so edits made through the static API appear at once.
        int[] config = getSkillbarConfig(player);
        var energyData = UltramanEnergyData.getData(player);

        for (int i = 0; i < SLOT_COUNT; i++) {
            // -1 is an empty slot. So is an ID the current type does not know, since
            // abilityIdToIndex returns -1 for it.
            int abilityIndex = config[i];
            if (abilityIndex >= 0) {
                // 检查能力是否已解锁
                if (!energyData.isAbilityUnlocked(abilityIndex)) {
                    // 遗忘的能力自动从技能栏移除
                    config[i] = -1;
                    // Clearing happens during rendering and persists immediately, since
                    // setSkillbarConfig writes the whole config file. The local array is updated
                    // too, so later slots in this loop see the change.
                    setSkillbarConfig(player, config);
                    continue;
                }

                // 获取能力图标
                ResourceLocation abilityIcon = UltramanAbilityManager.getAbilityIcon(player, abilityIndex);
                if (abilityIcon == null) continue;

                // 使用统一的槽位边界计算，确保渲染和点击位置一致
                int[] bounds = getSkillbarSlotBounds(i);
                // Icons use the same bounds as hit-testing, so a drop onto a slot lands where its
                // icon appears.
                int slotX = bounds[0];
                int slotY = bounds[1];
                int slotSize = bounds[2];

                // 渲染能力图标（24像素）
                int iconSize = 24;
                // Centres the 24 px icon in the 25 px slot: (25 − 24) / 2 = 0 px offset from
                // integer division.
                int iconX = slotX + (slotSize - iconSize) / 2;
                int iconY = slotY + (slotSize - iconSize) / 2;

                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                guiGraphics.blit(abilityIcon, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);
                RenderSystem.disableBlend();
            }
        }
    }
    
    /**
     * 渲染形态槽位
     */
    private void renderFormSlots(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Draws one slot per unlockable form of the current series, down the right side, and
        // records which one the cursor is over.
        Player player = this.menu.getPlayer();
        if (player == null) return;

        var energyData = UltramanEnergyData.getData(player);
        String ultramanType = energyData.getUltramanType();
        if (ultramanType == null) return;

        // 根据不同奥特曼类型显示不同的解锁形态
        String[] unlockableForms = getUnlockableForms(ultramanType);
        // Series with no form list (getUnlockableForms returns null) show no slots, and
        // hoveredFormSlot is left as it was.
        if (unlockableForms == null || unlockableForms.length == 0) return;

        // 渲染每个形态槽位
        hoveredFormSlot = -1; // 重置悬停槽位

        // The slot index i is the same index mouseClicked uses to pick the form from a fresh
        // getUnlockableForms call, so both must keep the same order.
        for (int i = 0; i < unlockableForms.length; i++) {
            String formId = unlockableForms[i];
            int slotX = leftPos + FORM_SLOT_X;
            // Vertical stack with a 36 px pitch (28 + 8). For example, slot 1 sits at topPos + 100
            // + 36 = topPos + 136.
            int slotY = topPos + FORM_SLOT_Y + i * (FORM_SLOT_SIZE + FORM_SLOT_SPACING); // 垂直排列，有间隔

            boolean isUnlocked = energyData.hasUnlockedForm(formId);

            // 检查鼠标悬停
            boolean isHovered = mouseX >= slotX && mouseX <= slotX + FORM_SLOT_SIZE &&
                               mouseY >= slotY && mouseY <= slotY + FORM_SLOT_SIZE;

            // The hit test includes the far edges (<=), so a point exactly on the border between a
            // slot and the gap counts as hovered.
            if (isHovered) {
                hoveredFormSlot = i; // 记录悬停的槽位索引
            }

            // 渲染槽位背景框（28px）
            guiGraphics.blit(SKILLBOX,
                    slotX, slotY,
                    0, 0,
                    FORM_SLOT_SIZE, FORM_SLOT_SIZE,
                    24, 24);

            // 渲染形态图标（20px）
            ResourceLocation formIcon = getFormIcon(formId);
            // Form IDs with no switch case get no icon, but the box, lock overlay and hover tint
            // are still drawn.
            if (formIcon != null) {
                int iconSize = 20;
                int iconX = slotX + (FORM_SLOT_SIZE - iconSize) / 2;
                int iconY = slotY + (FORM_SLOT_SIZE - iconSize) / 2;

                RenderSystem.enableBlend();
                guiGraphics.blit(formIcon, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);
                RenderSystem.disableBlend();
            }

            // 未解锁的灰色遮罩
            if (!isUnlocked) {
                RenderSystem.enableBlend();
                guiGraphics.fill(slotX, slotY,
                        slotX + FORM_SLOT_SIZE, slotY + FORM_SLOT_SIZE,
                        0xA0000000); // 半透明黑色

                // 渲染锁定图标
                String lockSymbol = "🔒"; // 锁图标
                // Centres the lock glyph using the font's measured width and line height, so it
                // stays centred if the glyph width changes.
                int lockX = slotX + FORM_SLOT_SIZE / 2 - this.font.width(lockSymbol) / 2;
                int lockY = slotY + FORM_SLOT_SIZE / 2 - this.font.lineHeight / 2;
                guiGraphics.drawString(this.font, lockSymbol, lockX, lockY, 0xFFFFFF, true);
                RenderSystem.disableBlend();
            }

            // 悬停高亮
            if (isHovered) {
                RenderSystem.enableBlend();
                guiGraphics.fill(slotX - 1, slotY - 1,
                        slotX + FORM_SLOT_SIZE + 1, slotY + FORM_SLOT_SIZE + 1,
                        0x40FFFFFF); // 半透明白色高亮
                RenderSystem.disableBlend();
            }
        }

        // 渲染悬停槽位的tooltip（在循环外渲染，避免被覆盖）
        if (hoveredFormSlot >= 0 && hoveredFormSlot < unlockableForms.length) {
            // Drawn after the loop so later slots cannot paint over the tooltip. The bounds check
            // keeps the array index valid.
            renderFormTooltip(guiGraphics, mouseX, mouseY, unlockableForms[hoveredFormSlot], energyData);
        }
    }

    /**
     * 获取奥特曼类型可解锁的形态列表
     * @param ultramanType 奥特曼类型ID
     * @return 可解锁形态ID数组
     */
    private String[] getUnlockableForms(String ultramanType) {
        // Tiga系列
        if (ultramanType.contains("tiga")) {
            // The first series name contained in the type wins, so the order of these checks
            // matters for IDs that could contain two names.
            return new String[]{"ultraman_tiga_sky", "ultraman_tiga_strong"};
        }

        // Dyna系列
        if (ultramanType.contains("dyna")) {
            return new String[]{"ultraman_dyna_miracle", "ultraman_dyna_strong"};
        }

        // Trigger系列
        if (ultramanType.contains("trigger")) {
            return new String[]{"ultraman_trigger_sky", "ultraman_trigger_strong"};
        }

        // Seven系列
        if (ultramanType.contains("seven")) {
            return new String[]{"ultraman_seven_x"};
        }

        // Gaia系列：显示SV形态（SV需要解锁V2）
        if (ultramanType.contains("gaia")) {
            return new String[]{"ultraman_gaia_sv"};
        }

        // 阿古系列：显示V2和SV形态
        if (ultramanType.contains("agul")) {
            return new String[]{"ultraman_agul_v2", "ultraman_agul_sv"};
        }

        // 其他奥特曼不支持形态解锁
        return null;
    }

    /**
     * 获取形态图标
     */
    private ResourceLocation getFormIcon(String formId) {
        // Trigger forms reuse the Tiga sky/strong icons, and Gaia SV and Agul SV share sv.png.
        // Unknown IDs return null and the slot is drawn without an icon.
        return switch (formId) {
            case "ultraman_tiga_sky" -> UltramanMod.prefix("textures/gui/abilities/morphology_tiga_sky.png");
            case "ultraman_tiga_strong" -> UltramanMod.prefix("textures/gui/abilities/morphology_tiga_strong.png");
            case "ultraman_dyna_miracle" -> UltramanMod.prefix("textures/gui/abilities/morphology_dyna_miracle.png");
            case "ultraman_dyna_strong" -> UltramanMod.prefix("textures/gui/abilities/morphology_dyna_strong.png");
            case "ultraman_trigger_sky" -> UltramanMod.prefix("textures/gui/abilities/morphology_tiga_sky.png");
            case "ultraman_trigger_strong" -> UltramanMod.prefix("textures/gui/abilities/morphology_tiga_strong.png");
            case "ultraman_seven_x" -> UltramanMod.prefix("textures/gui/abilities/morphology_seven_x.png");
            case "ultraman_gaia_sv" -> UltramanMod.prefix("textures/gui/abilities/sv.png");
            case "ultraman_agul_v2" -> UltramanMod.prefix("textures/gui/abilities/morphology_agul_v2.png");
            case "ultraman_agul_sv" -> UltramanMod.prefix("textures/gui/abilities/sv.png");
            default -> null;
        };
    }

    /**
     * 获取形态显示名称（用于tooltip）
     */
    private Component getFormDisplayName(String formId) {
        // Unknown form IDs fall back to the raw ID as literal text, so the tooltip and chat line
        // still have a title.
        return switch (formId) {
            case "ultraman_tiga_sky" -> Component.translatable("morphology.ultraman_mod.tiga.sky");
            case "ultraman_tiga_strong" -> Component.translatable("morphology.ultraman_mod.tiga.strong");
            case "ultraman_dyna_miracle" -> Component.translatable("morphology.ultraman_mod.dyna.miracle");
            case "ultraman_dyna_strong" -> Component.translatable("morphology.ultraman_mod.dyna.strong");
            case "ultraman_trigger_sky" -> Component.translatable("morphology.ultraman_mod.trigger.sky");
            case "ultraman_trigger_strong" -> Component.translatable("morphology.ultraman_mod.trigger.strong");
            case "ultraman_seven_x" -> Component.translatable("morphology.ultraman_mod.seven.x");
            case "ultraman_gaia_sv" -> Component.translatable("morphology.ultraman_mod.gaia.sv");
            case "ultraman_agul_v2" -> Component.translatable("morphology.ultraman_mod.agul.v2");
            case "ultraman_agul_sv" -> Component.translatable("morphology.ultraman_mod.agul.sv");
            default -> Component.literal(formId);
        };
    }

    /**
     * 渲染形态槽位的tooltip
     */
    private void renderFormTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY,
                                   String formId, UltramanEnergyData energyData) {
        // Lists the form's name, its lock state and, while it is locked, the requirement lines for
        // that form followed by a click prompt.
        List<Component> tooltip = new ArrayList<>();

        // 形态名称（黄色加粗）
        tooltip.add(getFormDisplayName(formId).copy()
                .withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD));

        // Lock state is re-read here, not passed in, so the tooltip follows the same data the slot
        // overlay used.
        boolean isUnlocked = energyData.hasUnlockedForm(formId);
        tooltip.add(Component.empty()); // 空行

        if (isUnlocked) {
            tooltip.add(Component.translatable("gui.ultraman_mod.ability.unlocked")
                    .withStyle(ChatFormatting.GREEN));
        } else {
            tooltip.add(Component.translatable("gui.ultraman_mod.ability.locked")
                    .withStyle(ChatFormatting.RED));

            // 显示解锁要求
            if (formId.equals("ultraman_seven_x")) {
                // 七式解锁要求
                tooltip.add(Component.translatable("gui.ultraman_mod.seven_x.unlock_requirement")
                        .withStyle(ChatFormatting.GOLD));
                tooltip.add(Component.translatable("gui.ultraman_mod.seven_x.req_xp")
                        .withStyle(ChatFormatting.YELLOW));
                tooltip.add(Component.translatable("gui.ultraman_mod.seven_x.req_spacium")
                        .withStyle(ChatFormatting.YELLOW));
                tooltip.add(Component.translatable("gui.ultraman_mod.seven_x.req_skills")
                        .withStyle(ChatFormatting.YELLOW));
                tooltip.add(Component.translatable("gui.ultraman_mod.unlock.req_near_tower")
                        .withStyle(ChatFormatting.YELLOW));
            } else if (formId.equals("ultraman_gaia_sv")) {
                // Gaia SV 解锁要求
                tooltip.add(Component.translatable("gui.ultraman_mod.unlock.requirements")
                        .withStyle(ChatFormatting.GOLD));
                tooltip.add(Component.translatable("gui.ultraman_mod.gaia_sv.req_v2")
                        .withStyle(ChatFormatting.YELLOW));
                tooltip.add(Component.translatable("gui.ultraman_mod.gaia_sv.req_v2_abilities")
                        .withStyle(ChatFormatting.YELLOW));
                tooltip.add(Component.translatable("gui.ultraman_mod.gaia_sv.req_xp_40")
                        .withStyle(ChatFormatting.YELLOW));
            } else if (formId.equals("ultraman_agul_v2")) {
                // 阿古V2解锁要求
                tooltip.add(Component.translatable("gui.ultraman_mod.ability.unlock_cost", 20)
                        .withStyle(ChatFormatting.GOLD));
            } else if (formId.equals("ultraman_agul_sv")) {
                // 阿古SV解锁要求
                tooltip.add(Component.translatable("gui.ultraman_mod.unlock.requirements")
                        .withStyle(ChatFormatting.GOLD));
                tooltip.add(Component.translatable("gui.ultraman_mod.agul_sv.req_v2")
                        .withStyle(ChatFormatting.YELLOW));
                tooltip.add(Component.translatable("gui.ultraman_mod.agul_sv.req_all_abilities")
                        .withStyle(ChatFormatting.YELLOW));
                tooltip.add(Component.translatable("gui.ultraman_mod.agul_sv.req_xp_40")
                        .withStyle(ChatFormatting.YELLOW));
            } else {
                // 其他形态显示消耗
                tooltip.add(Component.translatable("gui.ultraman_mod.ability.unlock_cost", 15)
                        .withStyle(ChatFormatting.GOLD));
            }

            // The click prompt is added for every locked form, including forms whose requirements
            // the player may not yet meet.
            tooltip.add(Component.translatable("gui.ultraman_mod.ability.click_to_unlock")
                    .withStyle(ChatFormatting.AQUA));
        }

        // Drawn inside renderBg, so it can be overdrawn by later steps in render, such as the
        // player model at z 250.
        guiGraphics.renderTooltip(this.font, tooltip, Optional.empty(), mouseX, mouseY);
    }

    /**
     * Lays out one box per ability of the current type in centred rows of four, draws selection,
     * hover, icon and lock state, and records the hovered index for tooltips and clicks.
     */
    private void renderAbilityTree(GuiGraphics guiGraphics, int baseX, int baseY, int mouseX, int mouseY) {
        Player player = this.menu.getPlayer();
        if (player == null) return;

        // 检测奥特曼类型（确定备用图标）
        var energyData = UltramanEnergyData.getData(player);
        String ultramanType = energyData.getUltramanType();
        // The type ID only picks which enum supplies a fallback icon when the manager has none.
        // Seven and Jack have their own enums, and every other type uses UltramanAbility.
        boolean isSeven = ultramanType.contains("seven");
        boolean isJack = ultramanType.contains("jack");
        boolean isAce = ultramanType.contains("ace");

        // 技能框和图标的尺寸
        int skillboxSize = 24;
        int iconSize = 16;

        // 能力树中心位置
        int centerX = baseX + 300;
        // The grid is centred on the middle of the 600×300 panel: (300, 150) from the corner.
        int centerY = baseY + 150;

        // 原坐标（3列3行）
        int[][] positions = {
            {-80, -60},
            {0, -60},
            {80, -60},
            {-80, 0},
            {0, 0},
            {80, 0},
            {-80, 60},
            {0, 60},
            {80, 60}
        };

        // 获取当前选中的能力索引
        int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();

        // 获取能力数量（从玩家配置获取）
        int abilityCount = UltramanAbilityManager.getAbilityCountFor(player);
        // With no abilities nothing is drawn and hoveredAbilitySlot stays -1, so ability clicks
        // fall through to other handlers.
        if (abilityCount == 0) return; // 没有能力时不渲染

        // 动态计算位置：以中心横向排列，一行最多4个，从上到下换行
        int spacing = 8; // 技能框之间的间距
        // Together with spacing and the 24 px box, each row is laid out at a 32 px pitch.
        int skillsPerRow = 4; // 每行最多4个技能

        // i is used both as the layout position and as the ability index. The hover index recorded
        // below is therefore an ability index, not a grid cell.
        for (int i = 0; i < abilityCount; i++) {
            int displayIndex = i;

            // 动态行列计算：一行最多4个，换行
            int col = i % skillsPerRow;        // 当前列 (0-3)
            // For example, with 6 abilities, i = 5 gives row 1, col 1. That row holds min(4, 6 −
            // 4) = 2 boxes.
            int row = i / skillsPerRow;        // 当前行 (0开始)

            // 计算当前行应该有多少个技能（用于居中）
            int skillsInThisRow = Math.min(skillsPerRow, abilityCount - row * skillsPerRow);

            // 计算该行水平起始位置（让这行居中）
            // 总宽度 = skillsInThisRow * skillboxSize + (skillsInThisRow-1) * spacing
            int rowStartX = centerX - (skillsInThisRow * skillboxSize) / 2 - spacing * (skillsInThisRow - 1) / 2;

            // 计算精确位置（线性排列）
            int skillX = rowStartX + col * (skillboxSize + spacing);
            // Rows step down by 32 px from a row 0 that is vertically centred on centerY. Row 1's
            // top is centerY − 12 + 32. The start x centres each row: 4 boxes give centerX − 48 −
            // 12 (width 120), and 2 boxes give centerX − 24 − 4 (width 56).
            int skillY = centerY - skillboxSize / 2 + row * (skillboxSize + spacing);

            // 从能力管理器获取图标（支持不同类型奥特曼）
            ResourceLocation abilityIcon = UltramanAbilityManager.getAbilityIcon(player, displayIndex);
            // Falls back to the type's enum icon when the manager returns none.
            if (abilityIcon == null) {
                // 备用方案
                if (isSeven) {
                    var ability = UltramanAbilityManager.SevenAbility.fromIndex(displayIndex);
                    abilityIcon = ability.getIconTexture();
                } else if (isJack) {
                    var ability = UltramanAbilityManager.JackAbility.fromIndex(displayIndex);
                    abilityIcon = ability.getIconTexture();
                } else {
                    var ability = UltramanAbilityManager.UltramanAbility.fromIndex(displayIndex);
                    abilityIcon = ability.getIconTexture();
                }
            }

            // 检查是否被选中
            boolean isSelected = (i == selectedAbility);

            // 检查鼠标是否悬停
            boolean isHovered = mouseX >= skillX && mouseX <= skillX + skillboxSize &&
                               mouseY >= skillY && mouseY <= skillY + skillboxSize;

            // 记录悬停的能力槽位索引（用于tooltip）
            if (isHovered) {
                // Because boxes do not overlap, at most one i matches. This value drives
                // renderAbilityTooltip, the Mebius reset and ability unlock/drag in mouseClicked.
                hoveredAbilitySlot = i;
            }

            // 选中高亮
            if (isSelected) {
                RenderSystem.enableBlend();
                guiGraphics.fill(skillX - 3, skillY - 3,
                        skillX + skillboxSize + 3, skillY + skillboxSize + 3,
                        0xFFFFD700); // 金色高亮
                RenderSystem.disableBlend();
            }

            // 悬停效果
            if (isHovered) {
                RenderSystem.enableBlend();
                guiGraphics.fill(skillX - 2, skillY - 2,
                        skillX + skillboxSize + 2, skillY + skillboxSize + 2,
                        0x80FFFFFF); // 白色高亮
                RenderSystem.disableBlend();
            }

            // 渲染技能框（24像素）
            guiGraphics.blit(SKILLBOX,
                    skillX, skillY,
                    0, 0,
                    skillboxSize, skillboxSize,
                    skillboxSize, skillboxSize);

            // 渲染技能图标（16x16，居中在框内）
            int iconX = skillX + (skillboxSize - iconSize) / 2;
            int iconY = skillY + (skillboxSize - iconSize) / 2;

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            guiGraphics.blit(abilityIcon, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);
            RenderSystem.disableBlend();

            // 检查能力是否已解锁
            boolean isUnlocked = energyData.isAbilityUnlocked(displayIndex);

            // 未解锁的灰色遮罩
            if (!isUnlocked) {
                RenderSystem.enableBlend();
                guiGraphics.fill(skillX, skillY,
                        skillX + skillboxSize, skillY + skillboxSize,
                        0xA0000000); // 半透明黑色

                // 渲染锁定图标
                String lockSymbol = "🔒"; // 锁图标
                // The lock glyph is drawn over the 0xA0 black mask so locked abilities read dark
                // with a centred padlock.
                int lockX = skillX + skillboxSize / 2 - this.font.width(lockSymbol) / 2;
                int lockY = skillY + skillboxSize / 2 - this.font.lineHeight / 2;
                guiGraphics.drawString(this.font, lockSymbol, lockX, lockY, 0xFFFFFF, true);
                RenderSystem.disableBlend();
            }
        }
    }
    
    /**
     * 渲染技能栏图标
     */
    private void renderSkillBarIcons(GuiGraphics guiGraphics, int baseX, int baseY) {
        // Draws a horizontal row of the current ability icons at 26 px steps from (80, 140)
        // relative to the given base, with a gold tint behind the selected one.
        Player player = this.menu.getPlayer();
        if (player == null) return;
        
        // 从UltramanAbilityManager获取当前能力数量和选择
        int abilityCount = UltramanAbilityManager.getAbilityCount();
        // The selection index from the manager is compared with i, so the tint marks the ability
        // the manager currently has selected.
        int selectedIndex = UltramanAbilityManager.getSelection().getSelectedIndex();
        
        int iconSize = 16;
        int skillbarStartX = 80;
        int skillbarStartY = 140;
        int skillboxSpacing = 26;

        for (int i = 0; i < abilityCount; i++) {
            // 获取当前选中的能力图标
            ResourceLocation iconTexture = UltramanAbilityManager.getCurrentAbilityIcon(i);
            
            // For example, the third icon (i = 2) sits at baseX + 80 + 52.
            int iconX = baseX + skillbarStartX + i * skillboxSpacing;
            int iconY = baseY + skillbarStartY;
            
            // 选中框高亮
            if (i == selectedIndex) {
                RenderSystem.enableBlend();
                guiGraphics.fill(iconX - 2, iconY - 2,
                        iconX + iconSize + 2, iconY + iconSize + 2,
                        0x80FFD700); // 半透明金色
                RenderSystem.disableBlend();
            }
            
            // 渲染图标（16x16像素）
            guiGraphics.blit(iconTexture, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);
        }
    }
    
    /**
     * 渲染能量条（带颜色渐变效果）
     * 颜色随百分比从红色经橙色、黄色、绿色过渡到蓝色
     */
    private void renderEnergyBar(GuiGraphics guiGraphics) {
        // Draws a tinted, clipped fill whose length is the energy fraction of 89 px, then the
        // frame over it.
        Player player = this.menu.getPlayer();
        if (player == null) return;
        
        var energyData = UltramanEnergyData.getData(player);
        // The inline comment gives the range as 0.0 to 1.0. A value above 1 would widen the fill
        // past 89 px.
        float energyPercentage = energyData.getEnergyPercentage(); // 获取能量百分比 (0.0-1.0)
        
        // 常规能量条渲染
        int barX = leftPos + 415; // 根据能量条框调整X
        int barY = topPos + 40; // 根据能量条框调整Y
        int barWidth = 134; // 根据能量条框调整宽度
        int barHeight = 12; // 根据能量条框调整高度
        // The fill occupies texture columns 42..131 of the 134 px wide image and is drawn at the
        // same offset on screen, so the bar grows from x + 42 to the right.
        int fillWidth = 89;
        int fillStartX = 42;
        
        // 只有当能量大于0时才渲染填充部分
        int displayWidth = (int)(fillWidth * energyPercentage);
        // Integer truncation hides tiny amounts. Below 1/89 (about 1.1%) nothing is drawn, and at
        // 0.5 the width is (int)(44.5) = 44 px.
        if (displayWidth > 0) {
            // 根据能量百分比计算颜色 (RGB值范围0.0-1.0)
            float red, green, blue;
            
            // Each band above 0.2 lerps on t = (p − band start) / 0.2. For example, p = 0.5 gives
            // t = 0.5 and colour (0.5, 1.0, 0.0), halfway from yellow to green. At p = 0.7, t =
            // 0.5 gives (0, 0.75, 0.5).
            if (energyPercentage >= 0.8f) {
                // 80-100%: 蓝色
                red = 0.0f;
                green = 0.5f;
                blue = 1.0f;
            } else if (energyPercentage >= 0.6f) {
                // 60-80%: 绿色 -> 蓝色
                float t = (energyPercentage - 0.6f) / 0.2f;
                // At p = 0.8 this band would reach (0, 0.5, 1.0), which is the flat colour of the
                // top band, so the gradient is continuous at the boundary.
                red = 0.0f;
                green = 1.0f - t * 0.5f;
                blue = t;
            } else if (energyPercentage >= 0.4f) {
                // 40-60%: 黄色 -> 绿色
                float t = (energyPercentage - 0.4f) / 0.2f;
                red = 1.0f - t;
                green = 1.0f;
                blue = 0.0f;
            } else if (energyPercentage >= 0.2f) {
                // 20-40%: 橙色 -> 黄色
                float t = (energyPercentage - 0.2f) / 0.2f;
                red = 1.0f;
                green = 0.5f + t * 0.5f; // 0.5 -> 1.0
                blue = 0.0f;
            } else {
                // 0-20%: 红色 -> 橙色
                float t = energyPercentage / 0.2f;
                red = 1.0f;
                green = t * 0.5f; // 0.0 -> 0.5
                blue = 0.0f;
            }
            
            // 启用混合模式以支持透明度
            RenderSystem.enableBlend();
            // The shader colour multiplies the texture, so the fill image's own colours are
            // tinted, not replaced.
            RenderSystem.setShaderColor(red, green, blue, 1.0f);
            
            // 渲染带颜色的填充部分
            guiGraphics.blit(ENERGY_BAR_FILL, barX + fillStartX, barY,
                    fillStartX, 0, // 纹理起始位置
                    displayWidth, barHeight, // 填充尺寸
                    barWidth, barHeight); // 纹理尺寸
            
            // 重置颜色为白色（避免影响其他渲染）
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            // The colour is reset to white before the frame blit so the frame and later draws are
            // not tinted.
            RenderSystem.disableBlend();
        }
        
        // 渲染框架
        guiGraphics.blit(ENERGY_BAR_FRAME, barX, barY, 0, 0, barWidth, barHeight, barWidth, barHeight);
    }
    
    /**
     * 渲染能力槽位
     */
    private void renderAbilitySlots(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Draws abilities as a 3-column grid of framed 26 px boxes at a 30 px pitch from (230,
        // 100), and records the hovered index like renderAbilityTree does.
        Player player = this.menu.getPlayer();
        if (player == null) return;
        
        var energyData = UltramanEnergyData.getData(player);
        String ultramanType = energyData.getUltramanType();
        
        // 槽位尺寸和间距
        int slotSize = 26;
        int slotPadding = 4;
        int startX = leftPos + 230; // 左边区域
        int startY = topPos + 100;

        // 获取当前选中的能力索引
        int selectedAbility = UltramanAbilityManager.getSelection().getSelectedIndex();

        // 获取能力数量
        int abilityCount = UltramanAbilityManager.getAbilityCountFor(player);
        // An empty list draws nothing and leaves the hover index unchanged.
        if (abilityCount == 0) {
            return;
        }

        // 渲染每个槽位
        for (int i = 0; i < abilityCount; i++) {
            // For example, i = 4 gives row 1, col 1, so the box is at startX + 30, startY + 30.
            int row = i / 3; // 3列布局
            int col = i % 3;

            int slotX = startX + col * (slotSize + slotPadding);
            int slotY = startY + row * (slotSize + slotPadding);

            // 检查是否被选中
            boolean isSelected = (i == selectedAbility);

            // 渲染成就框
            renderAchievementFrame(guiGraphics, slotX, slotY, slotSize, isSelected);

            // 获取当前奥特曼和槽位索引的技能图标
            ResourceLocation abilityIcon = getAbilityIconForSlot(i, ultramanType);

            if (abilityIcon != null) {
                // 渲染技能图标
                int iconSize = 16;
                int iconX = slotX + (slotSize - iconSize) / 2;
                int iconY = slotY + (slotSize - iconSize) / 2;

                guiGraphics.blit(abilityIcon, iconX, iconY, 0, 0,
                                iconSize, iconSize, iconSize, iconSize);
            }

            // 检查鼠标是否悬停在槽位上
            if (mouseX >= slotX && mouseX <= slotX + slotSize &&
                mouseY >= slotY && mouseY <= slotY + slotSize) {

                // Writes the same hover field that render resets, so this grid and
                // renderAbilityTree feed the same tooltip and click logic.
                hoveredAbilitySlot = i;
                guiGraphics.fill(slotX + 2, slotY + 2,
                                slotX + slotSize - 2, slotY + slotSize - 2,
                                0x40FFFFFF); // 半透明白色
            }
        }
    }

    /**
     * 渲染成就框
     */
    private void renderAchievementFrame(GuiGraphics guiGraphics, int x, int y, int size, boolean isSelected) {
        // 背景（棕色）
        guiGraphics.fill(x, y, x + size, y + size, 0xFF8B4513);

        // 边框颜色：选中时为金色，正常为橙色
        int borderColor = isSelected ? 0xFFFFD700 : 0xFFFFA500;
        // Four 2 px strips make the border over the brown fill, and the inner area is then tinted
        // yellow when selected or darkened otherwise.
        int borderThickness = 2;

        // 外边框
        guiGraphics.fill(x, y, x + size, y + borderThickness, borderColor); // 上边框
        guiGraphics.fill(x, y + size - borderThickness, x + size, y + size, borderColor); // 下边框
        guiGraphics.fill(x, y, x + borderThickness, y + size, borderColor); // 左边框
        guiGraphics.fill(x + size - borderThickness, y, x + size, y + size, borderColor); // 右边框

        // 内部高亮（选中时为黄色高亮，否则为半透明黑色）
        int shadowColor = isSelected ? 0x60FFFF00 : 0x80000000;
        // The inner tint is inset by the border width so it never covers the border strips.
        guiGraphics.fill(x + borderThickness, y + borderThickness,
                         x + size - borderThickness, y + size - borderThickness,
                         shadowColor);
    }
    
    /**
     * 获取槽位对应技能的图标
     */
    private ResourceLocation getAbilityIconForSlot(int slotIndex, String ultramanType) {
        // 使用 UltramanAbilityManager 统一管理
        Player player = menu.getPlayer();
        // With no player, the icon comes from the default UltramanAbility enum for that index.
        if (player == null) {
            return UltramanAbilityManager.UltramanAbility.fromIndex(slotIndex).getIconTexture();
        }

        // 从异能管理器获取能力图标（支持不同类型奥特曼）
        ResourceLocation icon = UltramanAbilityManager.getAbilityIcon(player, slotIndex);
        // The manager's per-type icon wins when it has one, and the enum icon is the fallback.
        if (icon != null) {
            return icon;
        }

        // 备用方案
        return UltramanAbilityManager.UltramanAbility.fromIndex(slotIndex).getIconTexture();
    }

    /**
     * Reset to -1 at the start of each render and set by the ability grid painted in renderBg,
     * then read by renderAbilityTooltip and mouseClicked. It is an ability index, not a skillbar
     * slot.
     */
    private int hoveredAbilitySlot = -1; // 跟踪悬停的能力槽位索引

    /**
     * Left empty so the container's default title and inventory labels are not drawn over the
     * panel art.
     */
    protected void renderLabels(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // 不显示任何标签
    }

    /**
     * 渲染拖拽中的能力图标
     */
    private void renderDraggingAbility(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Draws the held ability's 24 px icon centred on the cursor over a 28 px dark square.
        Player player = this.menu.getPlayer();
        if (player == null) return;

        // Falls back to the default UltramanAbility enum icon when the manager has none for this
        // index.
        ResourceLocation abilityIcon = UltramanAbilityManager.getAbilityIcon(player, draggingAbilityIndex);
        if (abilityIcon == null) {
            abilityIcon = UltramanAbilityManager.UltramanAbility.fromIndex(draggingAbilityIndex).getIconTexture();
        }

        // Half of this (12 px) is subtracted from the cursor so the icon's centre, not its corner,
        // follows the mouse.
        int iconSize = 24;

        // 渲染半透明背景
        RenderSystem.enableBlend();
        guiGraphics.fill(mouseX - iconSize / 2 - 2, mouseY - iconSize / 2 - 2,
                mouseX + iconSize / 2 + 2, mouseY + iconSize / 2 + 2,
                0x80000000); // 半透明黑色背景

        // 渲染图标
        guiGraphics.blit(abilityIcon, mouseX - iconSize / 2, mouseY - iconSize / 2,
                0, 0, iconSize, iconSize, iconSize, iconSize);
        RenderSystem.disableBlend();
    }

    /**
     * 获取技能栏槽位的边界（x, y, 宽, 高）
     * 这是一个统一的方法，确保渲染和点击检测使用相同的坐标
     */
    private int[] getSkillbarSlotBounds(int slotIndex) {
        // The single source of slot rectangles. Drawing, highlighting and hit-testing all call it,
        // so moving slots only needs changes here (and in the panel art).
        int slotSize = 25;
        int spacing = 8;

        // skillbar 位置（GUI坐标系）
        int startX = leftPos + 425;
        int startY = topPos + 170;

        // 2行3列布局
        int row = slotIndex / 3;  // 0-1
        // Two rows of three at a 33 px pitch. For example, slot 4 gives row 1, col 1, so it sits
        // at (leftPos + 458, topPos + 203) with size 25. Slot 5, the size-change slot, is the
        // bottom-right one.
        int col = slotIndex % 3;  // 0-2

        // 计算槽位位置
        int slotX = startX + col * (slotSize + spacing);
        int slotY = startY + row * (slotSize + spacing);

        // Returned as {x, y, width, height} in screen coordinates, already offset by the panel
        // corner.
        return new int[]{slotX, slotY, slotSize, slotSize};
    }

    /**
     * 根据屏幕坐标获取技能栏槽位索引
     */
    private int getSkillbarSlotAtPosition(int mouseX, int mouseY) {
        // Edges are inclusive and slots are 8 px apart, so at most one slot matches. The first
        // match in index order is returned.
        for (int i = 0; i < SLOT_COUNT; i++) {
            int[] bounds = getSkillbarSlotBounds(i);
            if (mouseX >= bounds[0] && mouseX <= bounds[0] + bounds[2] &&
                mouseY >= bounds[1] && mouseY <= bounds[1] + bounds[3]) {
                return i;
            }
        }
        // -1 means the point is over no slot. Callers treat this as "drop nowhere" or "nothing to
        // clear".
        return -1;
    }

    /**
     * 渲染左侧3D奥特曼模型
     * 支持鼠标拖拽和移动跟随
     */
    private void renderPlayerModel(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Draws the live player entity at a fixed spot left of centre, turned by mouse position
        // plus any drag rotation.
        Player player = this.menu.getPlayer();
        if (player == null) return;

        // 计算模型位置
        int screenCenterX = this.width / 2;
        int screenCenterY = this.height / 2;

        // Anchored to the screen centre, not leftPos, so the model keeps the same place relative
        // to the middle whatever the panel offset.
        int playerX = screenCenterX + PLAYER_MODEL_X_OFFSET;
        int playerY = screenCenterY + PLAYER_MODEL_Y_OFFSET;

        // 保存玩家原始的身体旋转
        float cachedBodyRot = player.yBodyRot;
        // The live entity is drawn, so its body and head yaw are saved here and restored at the
        // end. Without the restore, the player's real rotation would be left at 0.
        float cachedYHeadRot = player.yHeadRot;

        // 设置模型朝向：身体和头部朝向正面
        player.yBodyRot = 0.0F; // 身体朝向正面（0度）
        player.yHeadRot = 0.0F; // 头部朝向正面（0度）

        // 基础旋转（鼠标跟随 + 固定的俯角0.1）
        int deltaX = mouseX - playerX;
        // The 27 px lift aims the pitch at roughly the model's upper body, not at its feet anchor.
        int deltaY = mouseY - (playerY - 27);

        float sensitivity = 950.0f;
        // atan2 against a large constant gives a gentle response. For example, a cursor 100 px
        // right gives atan2(100, 950) ≈ 0.105 rad (about 6°). Pitch uses twice the constant, so it
        // is half as sensitive.
        float baseYaw = (float) Math.atan2(deltaX, sensitivity);
        float basePitch = (float) Math.atan2(deltaY, sensitivity * 2.0f) + 0.1f;

        // 限制基础旋转范围：yaw ±30°，pitch -15° 到 15°
        float maxYawRotation = 0.523599f;  // ±30度
        float maxPitchRotation = 0.261799f; // ±15度
        // The clamp applies only to the mouse-follow part. The drag rotation is added afterwards,
        // so the final yaw can exceed ±30°.
        baseYaw = Math.max(-maxYawRotation, Math.min(maxYawRotation, baseYaw));
        basePitch = Math.max(-maxPitchRotation, Math.min(maxPitchRotation, basePitch));

        // 拖拽旋转叠加
        float finalYaw = draggedYaw + baseYaw;
        // Drag pitch is already limited to ±0.4 and base pitch to ±0.262, so the final pitch stays
        // within about ±0.66 rad before the flip.
        float finalPitch = draggedPitch + basePitch;

        // 俯仰角加上180度翻转
        float PI = (float) Math.PI;
        float flipAngle = -PI;
        // A half turn of −π about X is added to the pitch before the quaternion is built.
        float totalPitch = flipAngle + finalPitch;

        // 由俯仰角和偏航角组合出四元数
        float cosFlip = (float) Math.cos(totalPitch * 0.5);
        float sinFlip = (float) Math.sin(totalPitch * 0.5);
        float cosYaw = (float) Math.cos(finalYaw * 0.5);
        float sinYaw = (float) Math.sin(finalYaw * 0.5);

        // These components equal the product of an X-axis rotation by totalPitch and a Y-axis
        // rotation by finalYaw, built from half-angle sines and cosines.
        Quaternionf quaternion = new Quaternionf(
            sinFlip * cosYaw,      // x
            cosFlip * sinYaw,      // y
            sinFlip * sinYaw,      // z
            cosFlip * cosYaw       // w
        );

        // 获取玩家缩放
        float playerScale = player.getScale();

        // 渲染玩家实体
        PoseStack poseStack = guiGraphics.pose();
        // push/pop keeps the z-translate and any inverse scale local to this draw.
        poseStack.pushPose();

        // 移动到前景（确保模型在最前面）
        poseStack.translate(0, 0, 250);

        // 如果有缩放，在渲染中心点反向缩放，保持模型显示大小
        if (playerScale != 1.0f) {
            // Scales about the model's anchor point (translate there, scale, translate back), so
            // the anchor stays fixed. For example, a player scale of 2 gives 0.5 here, and the
            // model is drawn at its normal size.
            float centerX = playerX;
            float centerY = playerY;
            poseStack.translate(centerX, centerY, 0);
            float inverseScale = 1.0f / playerScale;
            poseStack.scale(inverseScale, inverseScale, inverseScale);
            poseStack.translate(-centerX, -centerY, 0);
        }

        // 使用 renderEntityInInventory 并直接传入四元数
        InventoryScreen.renderEntityInInventory(guiGraphics, playerX, playerY, PLAYER_MODEL_SIZE,
                new Vector3f(0, 0, 0), quaternion, null, player);

        // Pops before restoring the rotation fields. Both must run on every call, since this
        // method runs each frame.
        poseStack.popPose();

        // 恢复玩家原始的身体旋转状态（避免影响其他渲染）
        player.yBodyRot = cachedBodyRot;
        // Restores the values saved before the draw, so gameplay sees the entity's real body and
        // head yaw again.
        player.yHeadRot = cachedYHeadRot;
    }

    /**
     * 检查鼠标是否在玩家模型区域内
     */
    private boolean isMouseOverPlayer(int mouseX, int mouseY) {
        // Must use the same anchor formula as renderPlayerModel, or the drag area and the drawn
        // model would drift apart.
        int screenCenterX = this.width / 2;
        int screenCenterY = this.height / 2;

        int playerX = screenCenterX + PLAYER_MODEL_X_OFFSET;
        int playerY = screenCenterY + PLAYER_MODEL_Y_OFFSET;

        // 检查是否在模型渲染区域内（增加额外边距）
        int padding = 20; // 额外20像素的边距
        // The box extends 27 + 20 px each side of the anchor and from 75 px above it down to 20 px
        // below. For example, an anchor at x 257 gives x 210..304.
        int left = playerX - PLAYER_MODEL_SIZE / 2 - padding;
        int right = playerX + PLAYER_MODEL_SIZE / 2 + padding;
        int top = playerY - PLAYER_MODEL_SIZE - padding; // 头顶以上
        int bottom = playerY + padding; // 脚底以下

        // Edges are inclusive. The ability and form handlers run before this in mouseClicked, so
        // they take priority where areas overlap.
        return mouseX >= left && mouseX <= right && mouseY >= top && mouseY <= bottom;
    }

    /**
     * 处理鼠标点击（开始拖拽或点击）
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // 左键点击未解锁的形态槽位进行解锁
        if (button == 0 && hoveredFormSlot >= 0) {
            // The form click re-derives the list from the type instead of caching it, so the index
            // is checked against the current list length below.
            Player player = this.menu.getPlayer();
            if (player != null) {
                var energyData = UltramanEnergyData.getData(player);
                String ultramanType = energyData.getUltramanType();
                String[] unlockableForms = getUnlockableForms(ultramanType);

                // If the list is missing or shorter than the hovered index, the click is not
                // handled here and falls through to the later checks.
                if (unlockableForms != null && hoveredFormSlot < unlockableForms.length) {
                    String formId = unlockableForms[hoveredFormSlot];
                    boolean isUnlocked = energyData.hasUnlockedForm(formId);

                    // Each branch below returns true, so an unlocked form's click still falls
                    // through to the skillbar and ability checks.
                    if (!isUnlocked) {
                        // 特殊处理：七式
                        if (formId.equals("ultraman_seven_x")) {
                            // 发送七式学习消息
                            PacketDistributor.sendToServer(
                                new LearnSevenXMessage()
                            );
                            // 关闭GUI
                            this.onClose();
                            // Seven X skips the client-side checks shown for the other forms. The
                            // request is sent and the screen closes without waiting for a reply.
                            return true;
                        }
                        // 特殊处理：Gaia SV解锁
                        else if (formId.equals("ultraman_gaia_sv")) {
                            // 检查是否已解锁V2
                            if (!energyData.hasUnlockedForm("ultraman_gaia_v2")) {
                                // Gaia SV is checked client-side in order: V2 form, then V2
                                // abilities, then level 40. The first failure plays the refusal
                                // sound, shows its message and consumes the click.
                                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0f));
                                player.displayClientMessage(
                                    Component.translatable("message.ultraman_mod.form.need_v2"),
                                    false
                                );
                                return true;
                            }
                            // 检查V2技能是否全部解锁
                            if (!energyData.areV2AbilitiesUnlocked()) {
                                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0f));
                                player.displayClientMessage(
                                    Component.translatable("message.ultraman_mod.gaia_sv.need_v2_abilities"),
                                    false
                                );
                                return true;
                            }
                            // 检查等级
                            if (player.experienceLevel < 40) {
                                // Compares whole experience levels. For example, level 39 fails
                                // and level 40 passes to the send.
                                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0f));
                                player.displayClientMessage(
                                    Component.translatable("message.ultraman_mod.form.need_xp", 40)
                                        .withStyle(ChatFormatting.RED),
                                    false
                                );
                                return true;
                            }
                            // 发送Gaia SV解锁请求
                            PacketDistributor.sendToServer(
                                new UnlockGaiaSvMessage()
                            );
                            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 1.5f));
                            player.displayClientMessage(
                                Component.translatable("message.ultraman_mod.gaia_sv.unlock_success"),
                                false
                            );
                            // The success sound and message play as soon as the request is sent,
                            // before any reply from the server.
                            return true;
                        }
                        // 特殊处理：阿古SV解锁
                        else if (formId.equals("ultraman_agul_sv")) {
                            // 检查是否已解锁V2
                            if (!energyData.hasUnlockedForm("ultraman_agul_v2")) {
                                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0f));
                                player.displayClientMessage(
                                    Component.translatable("message.ultraman_mod.form.need_v2"),
                                    false
                                );
                                return true;
                            }
                            // 检查所有能力是否已解锁
                            if (!energyData.areAllAbilitiesUnlocked()) {
                                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0f));
                                player.displayClientMessage(
                                    Component.translatable("message.ultraman_mod.agul_sv.need_all_abilities"),
                                    false
                                );
                                return true;
                            }
                            // 检查等级
                            if (player.experienceLevel < 40) {
                                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0f));
                                player.displayClientMessage(
                                    Component.translatable("message.ultraman_mod.form.need_xp", 40)
                                        .withStyle(ChatFormatting.RED),
                                    false
                                );
                                return true;
                            }
                            // 发送阿古SV解锁请求
                            PacketDistributor.sendToServer(
                                new UnlockAgulSvMessage()
                            );
                            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 1.5f));
                            player.displayClientMessage(
                                Component.translatable("message.ultraman_mod.agul_sv.unlock_success"),
                                false
                            );
                            // Agul SV follows the same pattern as Gaia SV but requires every
                            // ability unlocked instead of only the V2 set.
                            return true;
                        }
                        // 特殊处理：阿古V2解锁
                        else if (formId.equals("ultraman_agul_v2")) {
                            // 阿古V2需要20级经验
                            if (player.experienceLevel < 20) {
                                // Agul V2 needs level 20, the same figure renderFormTooltip shows.
                                // Changing one without the other makes the tooltip and the check
                                // disagree.
                                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0f));
                                player.displayClientMessage(
                                    Component.translatable("message.ultraman_mod.form.need_xp", 20)
                                        .withStyle(ChatFormatting.RED),
                                    false
                                );
                                return true;
                            }
                            // 发送阿古V2解锁请求
                            PacketDistributor.sendToServer(
                                new UnlockFormMessage(formId)
                            );
                            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 1.5f));
                            player.displayClientMessage(
                                Component.translatable("message.ultraman_mod.agul_v2.unlock_success"),
                                false
                            );
                            return true;
                        }
                        // 其他形态：检查经验值（15级）
                        else if (player.experienceLevel < 15) {
                            // Any other form needs level 15, matching the cost line in
                            // renderFormTooltip's default branch.
                            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0f));
                            player.displayClientMessage(
                                Component.translatable("message.ultraman_mod.ability.unlock_failed", 15)
                                    .withStyle(ChatFormatting.RED),
                                false
                            );
                            return true;
                        }
                        // 发送解锁请求到服务器
                        PacketDistributor.sendToServer(
                            new UnlockFormMessage(formId)
                        );
                        // The chat line appends the form's display name to the success text, using
                        // the same lookup as the tooltip.
                        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 1.5f));
                        player.displayClientMessage(
                            Component.translatable("message.ultraman_mod.form.unlock_success")
                                .append(getFormDisplayName(formId))
                                .withStyle(ChatFormatting.GREEN),
                            false
                        );
                        return true;
                    }
                    // 已解锁的形态不做任何处理
                }
            }
        }

        // 右键点击技能栏槽位清除已装配的能力
        if (button == 1) {
            // Right-click over a filled skillbar slot empties it. An empty slot or a miss falls
            // through to the Mebius reset check.
            int targetSlot = getSkillbarSlotAtPosition((int) mouseX, (int) mouseY);
            Player player = this.menu.getPlayer();

            // 获取配置（玩家为空时所有槽位为空）
            int[] config = getSkillbarConfig(player);

            // 清除槽位
            if (targetSlot >= 0 && config[targetSlot] >= 0) {
                // With a null player getSkillbarConfig returns all -1, so this branch cannot run
                // and setSkillbarConfig's null guard is never reached here.
                config[targetSlot] = -1;
                setSkillbarConfig(player, config);

                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.5f));
                UltramanMod.LOGGER.info("Ability cleared from slot {} and synced to server", targetSlot);
                return true;
            }
        }

        // 右键点击能力槽位重置已复制的技能（梦比优斯技能复制）
        if (button == 1 && hoveredAbilitySlot >= 4 && hoveredAbilitySlot <= 7) {
            // Only reached when the right-click did not clear a skillbar slot. It applies to
            // Mebius-series types and ability indices 4–7.
            Player player = this.menu.getPlayer();
            if (player != null) {
                try {
                    var energyData = UltramanEnergyData.getData(player);
                    if (energyData.getUltramanType() != null && energyData.getUltramanType().contains("mebius")) {
                        // Ability indices 4..7 map to copy slots 0..3. For example, hovering
                        // ability 6 resets copy slot 2.
                        int copySlotIndex = hoveredAbilitySlot - 4; // 4-7 对应槽位 0-3
                        // 检查该槽位是否有已复制的技能
                        SkillCopySlot slot = SkillCopyManager.getSlot(player.getUUID(), copySlotIndex);
                        // Only a slot that already holds a copied skill is reset. Otherwise the
                        // click falls through without a message.
                        if (slot != null && slot.isCopied()) {
                            // 发送重置请求到服务器
                            PacketDistributor.sendToServer(
                                new SkillCopyActivateMessage(
                                    copySlotIndex,
                                    SkillCopyActivateMessage.Action.RESET));
                            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.5f));
                            player.displayClientMessage(
                                Component.translatable("message.ultraman_mod.skill_copy.reset")
                                    .withStyle(ChatFormatting.YELLOW),
                                false
                            );
                            return true;
                        }
                    }
                } catch (Throwable e) {
                    // 忽略异常
                }
            }
        }

        // 左键点击能力槽位解锁/拖拽（如果悬停在能力槽上）
        if (button == 0 && hoveredAbilitySlot >= 0) {
            Player player = this.menu.getPlayer();
            // With a null player the unlock checks are skipped and the code drops straight into
            // starting a drag.
            if (player != null) {
                var energyData = UltramanEnergyData.getData(player);

                // 检查是否已解锁
                boolean isUnlocked = energyData.isAbilityUnlocked(hoveredAbilitySlot);

                // The checks run in this order: Giga Spacium, special negative-cost rule, required
                // form, level. The first that applies consumes the click.
                if (!isUnlocked) {
                    // 检查是否为千兆斯派修姆光线
                    String ultramanType = energyData.getUltramanType();
                    // Same test as the tooltip: index 6 of a "first" type goes through the
                    // dedicated learn message and closes the screen.
                    boolean isGigaSpacium = (hoveredAbilitySlot == 6) && ultramanType != null && ultramanType.contains("first");

                    if (isGigaSpacium) {
                        // 发送学习千兆斯派修姆光线请求
                        PacketDistributor.sendToServer(
                            new LearnGigaSpaciumMessage()
                        );
                        UltramanMod.LOGGER.info("  客户端：请求学习千兆斯派修姆光线");
                        // 关闭GUI
                        this.onClose();
                        return true;
                    }

                    // 检查是否为需要特殊解锁的技能（成本为负）
                    int unlockCostCheck = energyData.getUnlockCost(hoveredAbilitySlot);
                    // A negative cost is refused unless the type is Taro in super mode. That
                    // exception continues to the later checks.
                    if (unlockCostCheck < 0) {
                        String currentType = energyData.getUltramanType();
                        boolean isTaroSuperUnlock = (currentType != null && currentType.contains("taro")
                                && energyData.isSuperTaroMode());
                        // When the super-Taro exception passes, the level check below compares
                        // against a negative cost, which any level meets. For example, level 0 <
                        // −1 is false, so the request is sent.
                        if (!isTaroSuperUnlock) {
                            // 不符合特殊解锁条件
                            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0f));
                            player.displayClientMessage(
                                Component.translatable("message.ultraman_mod.ability.special_unlock_required")
                                    .withStyle(ChatFormatting.GOLD),
                                false
                            );
                            return true;
                        }
                    }

                    // 检查形态依赖
                    String requiredForm = energyData.getRequiredFormForAbility(hoveredAbilitySlot);
                    // The form label is chosen the same way as in the tooltip: an ID containing
                    // "_sv" reads "SV", anything else "V2".
                    if (requiredForm != null && !energyData.hasUnlockedForm(requiredForm)) {
                        // 需要先解锁形态
                        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0f));
                        String formDisplayName = requiredForm.contains("_sv") ? "SV" : "V2";
                        player.displayClientMessage(
                            Component.translatable("message.ultraman_mod.ability.requires_form", formDisplayName)
                                .withStyle(ChatFormatting.RED),
                            false
                        );
                        return true;
                    }

                    // 检查经验值
                    if (player.experienceLevel < energyData.getUnlockCost(hoveredAbilitySlot)) {
                        // Refuses when the player's level is below the cost. For example, a cost
                        // of 10 at level 9 shows the failure message with 10.
                        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0f));
                        player.displayClientMessage(
                            Component.translatable("message.ultraman_mod.ability.unlock_failed",
                                energyData.getUnlockCost(hoveredAbilitySlot))
                                .withStyle(ChatFormatting.RED),
                            false
                        );
                        return true;
                    }

                    // 发送解锁请求到服务器
                    PacketDistributor.sendToServer(
                        new UnlockAbilityMessage(hoveredAbilitySlot)
                    );

                    // 客户端播放解锁成功音效
                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 1.5f));
                    // The success message is shown client-side as soon as the request is sent.
                    player.displayClientMessage(
                        Component.translatable("message.ultraman_mod.ability.unlocked_success",
                            UltramanAbilityManager.getAbilityName(player, hoveredAbilitySlot))
                            .withStyle(ChatFormatting.GREEN),
                        false
                    );
                    UltramanMod.LOGGER.info("  客户端：请求解锁技能 {}", hoveredAbilitySlot);
                    return true;
                }
            }

            // 已解锁的能力，开始拖拽
            isDraggingAbility = true;
            // Reached for an unlocked ability, or with a null player. The drag state holds the
            // ability index until mouseReleased clears it.
            draggingAbilityIndex = hoveredAbilitySlot;
            dragStartX = (int) mouseX;
            dragStartY = (int) mouseY;
            return true;
        }

        // Only reached when no ability or form click handled the press, so the model rotates only
        // from its own area.
        if (button == 0 && isMouseOverPlayer((int) mouseX, (int) mouseY)) {
            isDraggingPlayer = true;
            lastMouseX = (int) mouseX;
            lastMouseY = (int) mouseY;
            return true;
        }
        // Unhandled presses go to the container screen so its normal widget handling, such as the
        // beam button, still works.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * 处理鼠标释放（结束拖拽）
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Every path inside this branch ends the ability drag and returns true, even a drop
        // outside the skillbar.
        if (button == 0 && isDraggingAbility) {
            // 检查是否在拖拽释放时悬停在技能栏槽
            int targetSlot = getSkillbarSlotAtPosition((int) mouseX, (int) mouseY);
            // A drop outside every slot leaves the config unchanged and only clears the drag state
            // below.
            if (targetSlot >= 0) {
                Player player = this.menu.getPlayer();

                // 使用异能列表管理器判断是否为增大/缩小能力
                boolean isSizeChange = UltramanAbilityManager.isSizeChangeAbility(draggingAbilityIndex, player);

                // 检查能力是否已解锁
                var energyData = UltramanEnergyData.getData(player);
                // The unlock state is checked again at drop time, so an ability that was locked
                // during the drag plays the refusal sound and is not placed.
                if (!energyData.isAbilityUnlocked(draggingAbilityIndex)) {
                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0f));
                    isDraggingAbility = false;
                    draggingAbilityIndex = -1;
                    return true;
                }

                // 检查能力是否可以放入目标槽
                // 槽位5只能放增大/缩小能力
                // 其他槽位（0-4）能放除增大/缩小外的能力
                if (targetSlot == 5 && !isSizeChange) {
                    // 槽位5但不是增大/缩小能力，不允许放置
                    isDraggingAbility = false;
                    draggingAbilityIndex = -1;
                    return true;
                }
                // Together with the previous check, this enforces the slot-5 rule: a size-change
                // ability may go only into slot 5, and other abilities only into slots 0–4.
                // Invalid drops are dropped silently.
                if (targetSlot < 5 && isSizeChange) {
                    // 槽位0-4但是增大/缩小能力，不允许放置
                    isDraggingAbility = false;
                    draggingAbilityIndex = -1;
                    return true;
                }

                // 将能力添加到技能栏槽
                if (player != null) {
                    // 获取当前配置
                    int[] config = getSkillbarConfig(player);

                    // 设置槽位配置
                    config[targetSlot] = draggingAbilityIndex;

                    // 保存到文件和内存
                    setSkillbarConfig(player, config);
                }

                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                UltramanMod.LOGGER.info("Ability {} placed in slot {} and saved to config", draggingAbilityIndex, targetSlot);
            }

            // Reached after a successful placement or a miss, so the ghost icon stops drawing on
            // the next frame.
            isDraggingAbility = false;
            draggingAbilityIndex = -1;
            return true;
        }

        // Ends model rotation. The accumulated drag angles are kept, so the model keeps its pose
        // until the next drag.
        if (button == 0 && isDraggingPlayer) {
            isDraggingPlayer = false;
            return true;
        }
        // Other releases go to the container screen so widget release handling still runs.
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * 处理鼠标拖拽
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Rotation uses the change since the last event stored in lastMouseX/Y, not the
        // framework's dragX/dragY.
        if (isDraggingPlayer && button == 0) {
            int currentMouseX = (int) mouseX;
            int currentMouseY = (int) mouseY;

            // 计算拖拽增量
            int dragDeltaX = currentMouseX - lastMouseX;
            // The stored position is updated after each step, so movements add up. A press that
            // starts elsewhere and drags over the model does not rotate it, because
            // isDraggingPlayer stays false.
            int dragDeltaY = currentMouseY - lastMouseY;

            // 将拖拽增量转换为旋转（根据灵敏度调整）
            draggedYaw += dragDeltaX * 0.02f; // yaw 灵敏度
            // 0.02 rad per pixel. For example, a 10 px move right adds 0.2 rad of yaw. Yaw is left
            // unbounded so the model can spin fully, while pitch is clamped to ±0.4 rad.
            draggedPitch += dragDeltaY * 0.02f; // pitch 灵敏度

            // 限制 pitch 范围，避免旋转过度
            draggedPitch = Math.max(-0.4f, Math.min(0.4f, draggedPitch)); // ±0.4弧度

            // 更新最后的鼠标位置
            lastMouseX = currentMouseX;
            lastMouseY = currentMouseY;

            // Consumes the drag so the container does not also treat it as a slot drag.
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * 打开界面时不暂停游戏
     */
    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the panel is open.
        return false;
    }
    
    // ==========================================
    // 技能栏配置 API (支持同类型不同模型)
    // ==========================================
    //
    // 配置系统特性：
    // 1. 存储内容：每个槽位装配的技能ID（String）
    // 2. 实时生效：UI编辑操作立即更新内存和文件
    //
    // 数据流:
    // UI编辑 -> setSkillbarConfig() -> 保存到内存Map -> 通过 SkillbarConfigStorage 写入文件
    // =====
    
    /**
     * 获取玩家的技能栏配置（数字索引）
     *
     * @param player 玩家
     * @return 槽位配置索引数组（-1表示空）
     */
    public static int[] getSkillbarConfig(Player player) {
        // Returns a new all-empty array for a null player, and does not load or touch the stored
        // map.
        if (player == null) {
            return new int[]{-1, -1, -1, -1, -1, -1}; // 所有槽位为空
        }

        // The first call in a session loads the stored configs. Later calls skip this.
        ensureConfigLoaded();
        String key = getConfigKey(player);

        // 获取或创建配置（存储的是ID数组）
        String[] abilityIds = skillbarConfigs.computeIfAbsent(key, k -> new String[SLOT_COUNT]);

        // 根据奥特曼类型转换为索引
        int[] result = new int[SLOT_COUNT];
        // IDs are resolved against the player's current type. An ID that type does not define
        // becomes -1, so one stored entry only fills the slots that type knows.
        UltramanType ultramanType = AbilityRegistry.getType(player);

        for (int i = 0; i < SLOT_COUNT; i++) {
            // A missing key gets a fresh array of six nulls stored in the map, so every slot
            // starts as -1.
            result[i] = abilityIdToIndex(abilityIds[i], ultramanType);
        }
        return result;
    }

    /**
     * 设置玩家的技能栏配置（数字索引）
     *
     * @param player 玩家
     * @param config 槽位配置索引数组（-1表示空）
     */
    private static void setSkillbarConfig(Player player, int[] config) {
        // An array that is not exactly six long is ignored rather than partly written.
        if (player == null || config.length != SLOT_COUNT) {
            return;
        }

        String key = getConfigKey(player);

        // 根据奥特曼类型转换为ID
        String[] abilityIds = new String[SLOT_COUNT];
        UltramanType ultramanType = AbilityRegistry.getType(player);

        for (int i = 0; i < SLOT_COUNT; i++) {
            abilityIds[i] = abilityIndexToId(config[i], ultramanType);
        }

        // Replaces the whole entry with fresh IDs. An index the current type cannot map is stored
        // as null, so the slot reads as empty afterwards.
        skillbarConfigs.put(key, abilityIds);
        saveConfigToFile();
    }

    /**
     * 将能力ID转换为索引
     *
     * @param abilityId 能力ID，null表示空
     * @param ultramanType 奥特曼类型
     * @return 能力索引，-1表示未找到或空
     */
    private static int abilityIdToIndex(String abilityId, UltramanType ultramanType) {
        // Null, empty or an unknown type all give -1, the empty-slot marker used throughout the UI
        // code.
        if (abilityId == null || abilityId.isEmpty() || ultramanType == null) {
            return -1;
        }
        // The index comes from the Ability object the type returns, so a type that reorders its
        // list still gets the right slot contents.
        Ability ability = ultramanType.getAbilityById(abilityId);
        return ability != null ? ability.getIndex() : -1;
    }

    /**
     * 将索引转换为能力ID
     *
     * @param index 能力索引，负数表示空
     * @param ultramanType 奥特曼类型
     * @return 能力ID，null表示空
     */
    private static String abilityIndexToId(int index, UltramanType ultramanType) {
        // Any negative index, not only -1, is stored as an empty slot.
        if (index < 0 || ultramanType == null) {
            return null;
        }
        // The reverse of abilityIdToIndex: an index the type does not define becomes null.
        Ability ability = ultramanType.getAbility(index);
        return ability != null ? ability.getId() : null;
    }
    
    /**
     * 获取指定槽位装配的能力索引
     * 
     * @param player 玩家
     * @param slotIndex 槽位索引 (0-5)
     * @return 能力索引，-1表示空槽
     */
    public static int getSkillInSlot(Player player, int slotIndex) {
        // Out-of-range slots and a null player both return -1 rather than throwing.
        if (player == null || slotIndex < 0 || slotIndex >= SLOT_COUNT) {
            return -1;
        }
        
        // Builds the full six-slot array and picks one entry, so each call also runs the loading
        // and key lookup.
        int[] config = getSkillbarConfig(player);
        return config[slotIndex];
    }
    
    /**
     * 清除技能栏配置
     * 将所有槽位重置为空
     * 
     * @param player 玩家
     */
    public static void clearSkillbarConfig(Player player) {
        // A null player is ignored. Otherwise all six slots are stored as null and the file is
        // rewritten.
        if (player == null) return;
        
        // setSkillbarConfig 会自动保存到文件
        setSkillbarConfig(player, new int[]{-1, -1, -1, -1, -1, -1});
    }

    /**
     * 清理技能栏中已遗忘的能力缓存
     * 在打开GUI时调用，确保技能栏不显示未解锁的能力
     */
    private void cleanupUnlockedAbilities() {
        // Called from init, so slots holding abilities that are no longer unlocked are emptied
        // before the first frame.
        Player player = this.menu.getPlayer();
        if (player == null) return;

        var energyData = UltramanEnergyData.getData(player);
        // Loading the energy data first makes the unlock checks below read the current state.
        energyData.ensureLoaded(player);

        // Works on a copy of the indices, so nothing is written unless a slot actually changes.
        int[] config = getSkillbarConfig(player);
        boolean changed = false;

        for (int i = 0; i < config.length; i++) {
            int abilityIndex = config[i];
            // 如果槽位有能力，但该能力未解锁，则清空
            if (abilityIndex >= 0 && !energyData.isAbilityUnlocked(abilityIndex)) {
                config[i] = -1;
                changed = true;
            }
        }

        // Writes once, after all slots are checked, instead of once per removed ability.
        if (changed) {
            setSkillbarConfig(player, config);
            UltramanMod.LOGGER.info("Cleaned up {} unlocked abilities from skillbar for player {}",
                changed, player.getName().getString());
        }
    }
}
