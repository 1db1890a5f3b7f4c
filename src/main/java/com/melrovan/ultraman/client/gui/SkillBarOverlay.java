/*
 * Draws a skill bar HUD layer in the bottom-left corner while the local player is transformed.
 * First, render returns early if the GUI is hidden, the player is missing or spectating, or the
 * energy data is untransformed or fails to load. Then renderSkillBar scales the pose stack to 0.7
 * and draws, in order, the background, the stacked slot-box textures and the skill icons. The box
 * and icon passes filter the skill bar config by the same three conditions (index set, ability
 * unlocked, not a size-change ability), so the nth shown icon lands on the nth slot. Each icon may
 * get a selection highlight and a cooldown overlay whose tick values come from per-ability static
 * getters.
 */
package com.melrovan.ultraman.client.gui;

import com.melrovan.ultraman.client.ability.UltramanAbilityManager;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * 技能栏渲染覆盖层
 * 在玩家变身后于屏幕左下角显示技能栏
 */
@OnlyIn(Dist.CLIENT)
public class SkillBarOverlay implements LayeredDraw.Layer {

    /**
     * Single shared instance; the constructor is private, so callers use this one.
     */
    public static final SkillBarOverlay instance = new SkillBarOverlay();

    // 技能栏背景纹理
    private static final ResourceLocation SKILLBAR_BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/skill/skillbar_background.png");

    // 技能盒纹理
    private static final ResourceLocation SKILLBOX_1 =
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/skill/skillbox_1.png");
    private static final ResourceLocation SKILLBOX_2 =
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/skill/skillbox_2.png");
    private static final ResourceLocation SKILLBOX_3 =
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/skill/skillbox_3.png");
    private static final ResourceLocation SKILLBOX_4 =
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/skill/skillbox_4.png");
    private static final ResourceLocation SKILLBOX_5 =
            ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/skill/skillbox_5.png");

    // 技能盒数组
    private static final ResourceLocation[] SKILLBOXES = {
            SKILLBOX_1, SKILLBOX_2, SKILLBOX_3, SKILLBOX_4, SKILLBOX_5
    };

    // 位置和大小配置
    private static final int MARGIN_X = 2; // 技能栏左边距
    /**
     * Used as the energy bar's lower edge measured from the screen bottom; the skill bar top goes
     * SPACING_FROM_ENERGY below it, so on a 240-high GUI the bar starts at y 217.
     */
    private static final int ENERGY_BAR_MARGIN = 25; // 能量条距离屏幕底部
    private static final int SPACING_FROM_ENERGY = 2; // 与能量条的间距
    private static final float ENERGY_BAR_SCALE = 0.8f; // 能量条被缩小的比例
    private static final int ENERGY_BAR_HEIGHT_SCALED = 9; // 能量条高度
    private static final int TEXTURE_WIDTH = 134; // 纹理宽度
    private static final int TEXTURE_HEIGHT = 34; // 纹理高度
    private static final int RENDER_WIDTH = 134; // 渲染宽度
    private static final int RENDER_HEIGHT = 34; // 渲染高度
    private static final int ICON_SIZE = 16; // 图标大小
    /**
     * Slot centres are in unscaled background pixels: slot n (from 0) centres at x = 16 + 26n, y =
     * 17, so the fifth slot sits at x 120 inside the 134-wide texture.
     */
    private static final int SKILLBOX_START_X = 16; // 第一个节点盒中心X（相对于背景）
    private static final int SKILLBOX_SPACING = 26; // 节点盒间距
    private static final int SKILLBOX_CENTER_Y = 17; // 节点盒中心Y（相对于背景）

    /**
     * Private so that the static instance above is the only one created.
     */
    private SkillBarOverlay() {
    }

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();

        // 如果隐藏 GUI，不渲染
        if (mc.options.hideGui) {
            return;
        }

        // Read once here; later helpers read mc.player again on their own.
        Player player = mc.player;

        // 如果玩家不存在或处于旁观模式，不渲染
        if (player == null || player.isSpectator()) {
            return;
        }

        // 检查玩家是否拥有超人数据，以及是否已变身
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        // Any failure while loading or reading the data, including errors, hides the bar for this
        // frame instead of propagating out of the HUD render.
        try {
            energyData.ensureLoaded(player);
            // 只有在已变身状态下才显示技能栏
            if (!energyData.isTransformed()) {
                return;
            }
        } catch (Throwable e) {
            // 数据加载失败时，不显示技能栏
            return;
        }

        // 渲染技能栏
        renderSkillBar(graphics, player);
    }

    /**
     * 渲染技能栏
     */
    private void renderSkillBar(GuiGraphics graphics, Player player) {
        // 获取屏幕尺寸
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        
        // 缩放配置：技能栏和技能盒缩放为70%
        float scale = 0.7f;
        
        // 计算技能栏位置（能量条下方）
        int energyBarBottomY = screenHeight - ENERGY_BAR_MARGIN; // 能量条底部
        int skillBarX = MARGIN_X; // 靠左显示，避免遮挡
        int skillBarY = energyBarBottomY + SPACING_FROM_ENERGY; // 在能量条下方 + 间距

        // 应用缩放到整个技能栏
        graphics.pose().pushPose();
        // Only x and y are scaled, so everything drawn until popPose shrinks: the 134x34
        // background covers about 94x24 screen pixels.
        graphics.pose().scale(scale, scale, 1.0f);
        
        // 调整位置以补偿缩放
        int scaledX = (int)(skillBarX / scale);
        // Dividing by the scale moves the position into the scaled space so it lands back on the
        // intended spot: skillBarY 217 becomes 310, and 310 * 0.7 = 217; the int cast drops
        // fractions, so x 2 stays 2 and is drawn at 1.4.
        int scaledY = (int)(skillBarY / scale);
        
        // 渲染背景
        renderBackground(graphics, scaledX, scaledY);

        // 渲染技能盒
        renderSkillBoxes(graphics, scaledX, scaledY);

        // 渲染选中技能的图标
        renderSkillIcons(graphics, scaledX, scaledY);
        
        // Pops the pose pushed above so the 0.7 scale does not carry into later HUD layers.
        graphics.pose().popPose();
    }

    /**
     * 渲染背景
     */
    private void renderBackground(GuiGraphics graphics, int x, int y) {
        // 背景保持原始大小
        graphics.blit(SKILLBAR_BACKGROUND, x, y, 0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }

    /**
     * 渲染技能盒（只显示已配置的技能盒）
     */
    private void renderSkillBoxes(GuiGraphics graphics, int baseX, int baseY) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // 获取技能栏配置
        int[] skillbarConfig = UltramanPanelScreen.getSkillbarConfig(mc.player);
        // Counting below uses the same three conditions as renderSkillIcons, so the number of
        // layered boxes matches the number of icons; a negative config entry marks an empty slot.
        UltramanEnergyData data = UltramanEnergyData.getData(mc.player);

        // 统计已配置且已解锁的非变身尺寸技能数量
        int configuredCount = 0;
        for (int abilityIndex : skillbarConfig) {
            if (abilityIndex >= 0 && data.isAbilityUnlocked(abilityIndex)
                    && !UltramanAbilityManager.isSizeChangeAbility(abilityIndex, mc.player)) {
                configuredCount++;
            }
        }

        // 如果没有配置任何技能，不渲染技能盒
        if (configuredCount == 0) {
            // With no qualifying skill only the bare background remains; otherwise the loop below
            // draws box textures 1 to count at the same origin and full bar size, so they layer on
            // each other, capped at five even when more skills qualify.
            return;
        }

        // 只渲染已配置的技能盒
        for (int i = 0; i < configuredCount && i < SKILLBOXES.length; i++) {
            // 渲染整个节点盒背景
            graphics.blit(SKILLBOXES[i], baseX, baseY, 0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT, TEXTURE_WIDTH,
                    TEXTURE_HEIGHT);
        }
    }

    /**
     * 渲染技能图标（只显示已配置的技能图标）
     */
    private void renderSkillIcons(GuiGraphics graphics, int baseX, int baseY) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // 获取技能栏配置（始终按配置显示图标）
        int[] skillbarConfig = UltramanPanelScreen.getSkillbarConfig(mc.player);
        UltramanEnergyData data = UltramanEnergyData.getData(mc.player);
        // The selection is compared with raw ability indices from the config, not with slot
        // positions.
        int selectedIndex = UltramanAbilityManager.getSelection().getSelectedIndex();

        // 启用混合以支持透明图标
        RenderSystem.enableBlend();
        // Blending is set once here and re-enabled after each helper that turns it off.
        RenderSystem.defaultBlendFunc();

        // 只渲染已配置且已解锁的非变身尺寸技能图标
        // 跳过的配置项不占用节点盒，后续图标依次前移
        int iconIndex = 0;
        // Slot position advances only for drawn icons, so a config of [-1, 4, 7] with both
        // abilities qualifying puts ability 4 in slot 0 and ability 7 in slot 1.
        for (int i = 0; i < skillbarConfig.length; i++) {
            int abilityIndex = skillbarConfig[i];
            if (abilityIndex < 0 || !data.isAbilityUnlocked(abilityIndex)
                    || UltramanAbilityManager.isSizeChangeAbility(abilityIndex, mc.player)) {
                continue; // 未配置、未解锁、或是变身尺寸技能，跳过
            }

            // 使用当前激活形态对应的技能图标
            ResourceLocation iconLocation = UltramanAbilityManager.getCurrentAbilityIcon(abilityIndex);

            // 计算图标在节点盒中的位置（节点盒图标中心，居中对齐）
            int iconX = baseX + SKILLBOX_START_X + (iconIndex * SKILLBOX_SPACING);
            // iconX and iconY are the slot centre: for slot 2, x = baseX + 16 + 52 = baseX + 68
            // and y = baseY + 17.
            int iconY = baseY + SKILLBOX_CENTER_Y;

            // 计算图标渲染位置（居中对齐）
            int renderX = iconX - ICON_SIZE / 2;
            // Subtracting half of 16 turns the centre into the top-left corner, so the slot 2 icon
            // spans baseX + 60 to baseX + 76.
            int renderY = iconY - ICON_SIZE / 2;

            // 如果是当前选中的技能，渲染选中高亮
            if (abilityIndex == selectedIndex) {
                // 渲染选中高亮背景（稍大一点）
                renderHighlight(graphics, iconX, iconY);
                // renderHighlight ends by disabling blend, so it is turned back on before the icon
                // is drawn.
                RenderSystem.enableBlend();
            }

            // 渲染图标
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            // Resets the shader colour to opaque white so no tint set by earlier draws colours the
            // icon.
            graphics.blit(iconLocation, renderX, renderY, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);

            // 在图标上渲染冷却时间（如果有）
            renderCooldownOverlay(graphics, abilityIndex, renderX, renderY);
            // renderCooldownOverlay disables blend when it draws an overlay, so blend is turned
            // back on for the next icon.
            RenderSystem.enableBlend();

            // 只有在渲染了一个图标后才递增索引
            iconIndex++;
        }

        // 禁用混合
        RenderSystem.disableBlend();
    }

    /**
     * 在图标上渲染冷却时间覆盖层
     */
    private void renderCooldownOverlay(GuiGraphics graphics, int abilityIndex, int iconX, int iconY) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // 检查能力是否有冷却
        UltramanEnergyData data = UltramanEnergyData.getData(mc.player);
        String ultramanType = data.getUltramanType();

        // 根据能力ID获取冷却时间
        var ability = com.melrovan.ultraman.client.ability.UltramanAbilityManager.getAbility(mc.player, abilityIndex);
        // An index with no ability behind it gets no overlay.
        if (ability == null) return;

        // Both stay 0 for any ability not matched below, which the final check treats as no
        // cooldown.
        int cooldownTicks = 0;
        int maxCooldownTicks = 0;

        // 根据能力ID获取冷却时间
        String abilityId = ability.getId();
        // Branches are tested in order, so an id listed after the beam-type test only reaches its
        // own branch when its beam type is NONE.
        if ("cutting_wheel".equals(abilityId)) {
            // 只在非First Ultraman时计算冷却
            boolean isFirstUltraman = ultramanType != null && ultramanType.contains("first");
            // For a type containing "first" both values stay 0 and no overlay is drawn; a null
            // type counts as not first.
            if (!isFirstUltraman) {
                cooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getCuttingWheelCooldownTicks();
                maxCooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getCuttingWheelCooldownDuration();
            }
        } else if ("runbolt".equals(abilityId)) {
            cooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getRunboltCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getRunboltCooldownDuration();
        } else if ("flash_colortimer".equals(abilityId)) {
            cooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getFlashColortimerCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getFlashColortimerCooldownDuration();
        } else if ("flash_colortimer_glitter".equals(abilityId)) {
            cooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getFlashColortimerGlitterCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getFlashColortimerGlitterCooldownDuration();
        } else if ("ultra_guillotine".equals(abilityId)) {
            cooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler
                    .getUltraGuillotineCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler
                    .getUltraGuillotineCooldownDuration();
        } else if ("vertical_guillotine".equals(abilityId)) {
            cooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getVerticalGuillotineCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getVerticalGuillotineCooldownDuration();
        } else if ("ultimate_guillotine".equals(abilityId)) {
            cooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getUltimateGuillotineCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getUltimateGuillotineCooldownDuration();
        } else if (ability.getBeamType() != com.melrovan.ultraman.client.ability.Ability.BeamType.NONE) {
            // 所有光束能力的冷却显示
            cooldownTicks = com.melrovan.ultraman.client.render.BeamExtensionState.getBeamCooldownTicks(mc.player, abilityIndex);
            // Beam cooldown is looked up per player and ability index, but compared against one
            // duration shared by all beams.
            maxCooldownTicks = com.melrovan.ultraman.client.render.BeamExtensionState.getBeamCooldownDuration();
        } else if ("lightning_fist".equals(abilityId)) {
            cooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getLightningFistCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getLightningFistCooldownDuration();
        } else if ("lightning_fist_glitter".equals(abilityId)) {
            cooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getLightningFistGlitterCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getLightningFistGlitterCooldownDuration();
        } else if ("thunder_sprint".equals(abilityId)) {
            // 雷霆冲刺的冷却时间
            cooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getThunderSprintCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getThunderSprintCooldownDuration();
        } else if ("galnate_bomber".equals(abilityId)) {
            // 银河盖炸弹的冷却时间（20秒 = 400 ticks）
            cooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getGalnateCooldownTicks();
            maxCooldownTicks = 400;
        } else if ("revolium_wave".equals(abilityId)) {
            // 革利弹的冷却时间（20秒 = 400 ticks）
            cooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getRevoliumCooldownTicks();
            maxCooldownTicks = 400;
        } else if ("liquidator".equals(abilityId)) {
            // 液化刀术的冷却时间
            cooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getLiquidatorCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getLiquidatorCooldownDuration();
        } else if ("ultra_punch".equals(abilityId)) {
            // 奥特拳的冷却时间
            cooldownTicks = com.melrovan.ultraman.client.ability.UltraPunchHandler.getCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.ability.UltraPunchHandler.getCooldownDuration();
        } else if ("strong_punch".equals(abilityId)) {
            // 强力拳的冷却时间
            cooldownTicks = com.melrovan.ultraman.client.ability.StrongPunchHandler.getCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.ability.StrongPunchHandler.getCooldownDuration();
        } else if ("leo_kick".equals(abilityId)) {
            // 利奥踢腿的冷却时间
            cooldownTicks = com.melrovan.ultraman.client.ability.LeoKickHandler.getCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.ability.LeoKickHandler.getCooldownDuration();
        } else if ("leo_combo_punch".equals(abilityId)) {
            // 双龙爆拳的冷却时间
            cooldownTicks = com.melrovan.ultraman.client.ability.LeoComboPunchHandler.getCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.ability.LeoComboPunchHandler.getCooldownDuration();
        } else if ("body_defense".equals(abilityId)) {
            // 体防的冷却时间
            cooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getBodyDefenseCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getBodyDefenseCooldownDuration();
        } else if ("ultra_barrier".equals(abilityId)) {
            // 结界的冷却时间
            cooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getBarrierCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.input.KeyInputHandler.getBarrierCooldownDuration();
        } else if ("assault_tactics".equals(abilityId) || "spiral_assault".equals(abilityId)) {
            // 突击战术的冷却时间
            cooldownTicks = com.melrovan.ultraman.client.ability.AssaultTacticsHandler.getCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.ability.AssaultTacticsHandler.getCooldownDuration();
        } else if ("sv_shoulder_throw".equals(abilityId) || "shoulder_throw".equals(abilityId)) {
            // SV肩摔的冷却时间
            cooldownTicks = com.melrovan.ultraman.client.ability.SVShoulderThrowHandler.getCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.ability.SVShoulderThrowHandler.getCooldownDuration();
        } else if ("burning_mebius_spin_kick".equals(abilityId)) {
            // 迈比斯旋风踢的冷却时间
            cooldownTicks = com.melrovan.ultraman.client.ability.MebiusSpinKickHandler.getCooldownTicks();
            maxCooldownTicks = com.melrovan.ultraman.client.ability.MebiusSpinKickHandler.getCooldownDuration();
        }

        // 如果技能正在冷却中，显示冷却覆盖层和剩余时间
        if (cooldownTicks > 0 && maxCooldownTicks > 0) {
            // 计算冷却进度（从上到下消失）
            float progress = (float) cooldownTicks / maxCooldownTicks;

            // 启用混合以支持透明覆盖层
            RenderSystem.enableBlend();
            // Blend is needed for the 0xAA alpha of the fill below to show the icon through it.
            RenderSystem.defaultBlendFunc();

            // 计算冷却覆盖层的高度（从上到下消失）
            int overlayHeight = (int) (ICON_SIZE * progress);
            // The overlay is anchored at the icon bottom with height from the remaining fraction:
            // 100 of 400 ticks gives progress 0.25, height 4, from iconY + 12 down, so the dark
            // area shrinks from the top as ticks fall.
            int overlayY = iconY + ICON_SIZE - overlayHeight;

            // 渲染黑色半透明覆盖层（从上到下消失）
            graphics.fill(iconX, overlayY, iconX + ICON_SIZE, iconY + ICON_SIZE,
                    0xAA000000); // 半透明黑色

            // 渲染剩余时间文本
            float remainingSeconds = cooldownTicks / 20.0f;
            // At 20 ticks per second, 100 ticks prints as 5.0; String.format uses the default
            // locale for the decimal mark.
            String cooldownText = String.format("%.1f", remainingSeconds);
            int textWidth = mc.font.width(cooldownText);
            int textX = iconX + (ICON_SIZE - textWidth) / 2;
            // Centres the text in the 16x16 icon from its measured width and the font line height;
            // integer division can shift it left or up by up to one pixel.
            int textY = iconY + (ICON_SIZE - mc.font.lineHeight) / 2;

            // 渲染文本（白色，带阴影）
            graphics.drawString(mc.font, cooldownText, textX, textY, 0xFFFFFFFF, true);

            // 禁用混合
            RenderSystem.disableBlend();
        }
    }

    /**
     * 渲染选中高亮
     */
    private void renderHighlight(GuiGraphics graphics, int centerX, int centerY) {
        // 渲染高亮边框（稍大一点）
        int highlightSize = 20;
        int highlightX = centerX - highlightSize / 2;
        // A 20-pixel square centred on the slot centre extends 2 pixels past each side of the
        // 16-pixel icon.
        int highlightY = centerY - highlightSize / 2;

        // 启用混合
        RenderSystem.enableBlend();
        // Blend lets the 0x80 alpha of the gold fill show what lies beneath; the four 1-pixel
        // border fills drawn after it sit on its outer edge.
        RenderSystem.defaultBlendFunc();

        // 渲染高亮背景（使用半透明的金色）
        graphics.fill(highlightX, highlightY, highlightX + highlightSize, highlightY + highlightSize,
                0x80FFD700);

        // 渲染边框
        int borderColor = 0xFFFFFF00; // 亮黄色边框
        // 上边框
        graphics.fill(highlightX, highlightY, highlightX + highlightSize, highlightY + 1, borderColor);
        // 下边框
        graphics.fill(highlightX, highlightY + highlightSize - 1, highlightX + highlightSize,
                highlightY + highlightSize, borderColor);
        // 左边框
        graphics.fill(highlightX, highlightY, highlightX + 1, highlightY + highlightSize, borderColor);
        // 右边框
        graphics.fill(highlightX + highlightSize - 1, highlightY, highlightX + highlightSize,
                highlightY + highlightSize, borderColor);

        // 禁用混合
        RenderSystem.disableBlend();
    }
}
