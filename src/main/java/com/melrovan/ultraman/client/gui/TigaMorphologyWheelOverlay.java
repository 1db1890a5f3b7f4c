/*
 * Shows a client-side radial wheel for switching the player's Tiga morphology. open() first checks
 * that the player is transformed into a Tiga type and is not in glitter mode. It then rebuilds the
 * list of unlocked morphologies, preselects the current one and frees the cursor. While active is
 * set, render() maps the cursor angle to a slice each frame and draws the ring, the divider lines,
 * the title and hint text, and the icons. selectMorphology() reads the shared selection, closes
 * the wheel and regrabs the cursor, so open() must run before render() or selection can do
 * anything. The list is rebuilt only in open().
 */
package com.melrovan.ultraman.client.gui;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec2;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class TigaMorphologyWheelOverlay implements LayeredDraw.Layer {
    
    // ==================== 形态定义 ====================
    
    public enum TigaMorphology {
        MULTI("multi", "morphology_tiga_multi.png"),
        SKY("sky", "morphology_tiga_sky.png"),
        STRONG("strong", "morphology_tiga_strong.png");
        
        public final String id;
        public final String iconPath;
        
        TigaMorphology(String id, String iconPath) {
            this.id = id;
            this.iconPath = iconPath;
        }
        
        /**
         * An out-of-range index, including a negative one, falls back to MULTI rather than
         * throwing.
         */
        public static TigaMorphology fromIndex(int index) {
            if (index >= 0 && index < values().length) {
                return values()[index];
            }
            return MULTI;
        }
        
        /**
         * An unknown id falls back to MULTI, and so does a null one, because equals(null) is false
         * for every entry.
         */
        public static TigaMorphology fromId(String id) {
            for (TigaMorphology morphology : values()) {
                if (morphology.id.equals(id)) {
                    return morphology;
                }
            }
            return MULTI;
        }
    }
    
    // ==================== 核心状态 ====================
    
    public static final TigaMorphologyWheelOverlay instance = new TigaMorphologyWheelOverlay();
    
    // ==================== 渲染常量 ====================
    
    private final Vector4f lineColor = new Vector4f(0.8F, 0.8F, 0.8F, 1.0F);
    /**
     * Slice fill colours are RGBA floats in 0..1; the highlight is lighter and more opaque than
     * the normal fill.
     */
    private final Vector4f radialButtonColor = new Vector4f(0.1F, 0.1F, 0.1F, 0.6F);
    private final Vector4f highlightColor = new Vector4f(0.9F, 0.9F, 0.9F, 0.7F);
    
    /**
     * Inner and outer ring radii are in GUI units around the translated centre, so each slice
     * spans 50 units radially.
     */
    private final float ringInnerEdge = 40.0F;
    private final float ringOuterEdge = 90.0F;
    
    // ==================== 状态变量 ====================
    
    public boolean active = false;
    private int wheelSelection = 0;  // 可用形态列表中的索引
    /**
     * Filled in enum declaration order, so MULTI is always at index 0 and slice order matches the
     * wheel layout.
     */
    private List<TigaMorphology> availableMorphologies = new ArrayList<>();
    
    // ==================== 公共方法 ====================
    
    public void open() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        
        if (player == null) {
            return;
        }
        
        // 检查是否为 Tiga 变身状态
        if (!isTigaTransformed(player)) {
            return;
        }
        
        // 检查是否在耀光模式
        try {
            // If the energy data lookup throws, the glitter check is skipped and the wheel still
            // opens.
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (data.isInGlitterMode()) {
                player.displayClientMessage(
                    Component.translatable("message.ultraman_mod.tiga.glitter_form_locked")
                        .withStyle(ChatFormatting.GOLD), 
                    true
                );
                return;
            }
        } catch (Throwable ignored) {
            // UltramanEnergyData 访问失败，不影响主流程
        }
        
        // 更新可用形态列表
        updateAvailableMorphologies(player);
        
        if (availableMorphologies.isEmpty()) {
            return;
        }
        
        // Set before the selection loop, but the cursor is released only at the end, after a valid
        // list is known.
        this.active = true;
        
        // 设置当前形态为默认选中
        String currentForm = getCurrentTigaMorphology(player);
        // If the current form is not in the unlocked list, the selection stays on index 0, which
        // is MULTI.
        wheelSelection = 0; // 默认选中 MULTI
        for (int i = 0; i < availableMorphologies.size(); i++) {
            if (availableMorphologies.get(i).id.equals(currentForm)) {
                wheelSelection = i;
                break;
            }
        }
        
        // Releasing the cursor lets mouse movement steer the wheel; close() grabs it back.
        mc.mouseHandler.releaseMouse();
    }
    
    /**
     * Example: with only STRONG unlocked, the list becomes [MULTI, STRONG], so selection index 1
     * means STRONG.
     */
    private void updateAvailableMorphologies(LocalPlayer player) {
        availableMorphologies.clear();
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            // 总是添加 MULTI（基础形态）
            availableMorphologies.add(TigaMorphology.MULTI);
            
            // 检查其他形态是否解锁
            for (TigaMorphology morphology : TigaMorphology.values()) {
                if (morphology == TigaMorphology.MULTI) {
                    continue;
                }
                // 构造形态ID
                String formId = "ultraman_tiga_" + morphology.id;
                // Unlock ids take the form "ultraman_tiga_" plus the enum id, such as
                // "ultraman_tiga_sky", the same shape that getCurrentTigaMorphology() parses.
                if (data.hasUnlockedForm(formId)) {
                    availableMorphologies.add(morphology);
                }
            }
        } catch (Throwable ignored) {
            // UltramanEnergyData 不可用，默认只添加 MULTI
            availableMorphologies.add(TigaMorphology.MULTI);
        }
    }
    
    /**
     * Calling this when already closed does nothing, so the cursor is grabbed at most once per
     * opening.
     */
    public void close() {
        if (!this.active) {
            return;
        }
        this.active = false;
        Minecraft mc = Minecraft.getInstance();
        mc.mouseHandler.grabMouse();
    }
    
    /**
     * Returns null, and still closes, when there is no player, the stored index is out of range,
     * or the chosen form is the one already active; otherwise it returns the enum id, such as
     * "sky".
     */
    public String selectMorphology() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        
        if (player == null) {
            close();
            return null;
        }
        
        // Guards against the stored index outliving a shorter list.
        if (availableMorphologies.isEmpty() || wheelSelection >= availableMorphologies.size()) {
            close();
            return null;
        }
        
        TigaMorphology selected = availableMorphologies.get(wheelSelection);
        
        // 检查是否尝试选择相同形态
        String currentForm = getCurrentTigaMorphology(player);
        if (selected.id.equals(currentForm)) {
            close();
            return null;
        }
        
        close();
        return selected.id;
    }
    
    public int getWheelSelection() {
        return wheelSelection;
    }
    
    // ==================== 渲染 ====================
    
    @Override
    public void render(GuiGraphics guiHelper, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        
        // Only frames where the wheel is active and the GUI is visible draw anything; the
        // transform check below runs every frame.
        if (mc.options.hideGui || player == null || player.isSpectator() || !this.active) {
            return;
        }
        
        // 检查是否仍然处于 Tiga 变身状态
        if (!isTigaTransformed(player)) {
            close();
            return;
        }
        
        // Leaving this way clears active without calling close(), so the cursor is not grabbed
        // again here.
        if (mc.screen != null || mc.mouseHandler.isMouseGrabbed()) {
            // The open screen or the existing grab already owns the cursor, so it is not grabbed again.
            this.active = false;
            return;
        }
        
        int screenWidth = guiHelper.guiWidth();
        int screenHeight = guiHelper.guiHeight();
        PoseStack poseStack = guiHelper.pose();
        
        poseStack.pushPose();
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        // All drawing after this point uses coordinates relative to the screen centre, which is
        // why both centre values are reset to 0.
        poseStack.translate(centerX, centerY, 0.0F);
        
        centerX = 0;
        centerY = 0;
        
        // The cursor position is in raw window pixels, so the centre is taken from the window size
        // rather than the scaled GUI size.
        Vec2 screenCenter = new Vec2(mc.getWindow().getScreenWidth() * 0.5F, mc.getWindow().getScreenHeight() * 0.5F);
        Vec2 mousePos = new Vec2((float) mc.mouseHandler.xpos(), (float) mc.mouseHandler.ypos());
        
        int totalMorphologies = availableMorphologies.size();
        if (totalMorphologies == 0) {
            close();
            return;
        }
        
        double radiansPerMorphology = Math.toRadians(360.0 / totalMorphologies);
        // The atan2 angle has y pointing down, so straight up is about -1.57; adding 1.57 moves up
        // to 0, and adding half a slice centres slice 0 on the top. With 3 slices (2.094 rad
        // each), up gives about 1.046, which is index 0; right gives 2.617, index 1; left gives
        // 5.759, index 2.
        float mouseRotation = (getAngle(mousePos, screenCenter) + 1.57F + (float)radiansPerMorphology * 0.5F) % 6.283F;
        // 取模结果可能为负，折回到一整圈内
        if (mouseRotation < 0.0F) {
            mouseRotation += 6.283F;
        }
        // The clamp keeps a rounding edge near the 6.283 wrap from yielding index 3 with 3 slices.
        int newSelection = (int)Mth.clamp(mouseRotation / radiansPerMorphology, 0.0, totalMorphologies - 1);
        
        // 鼠标移出中心区域才更新选择
        if (mousePos.distanceToSqr(screenCenter) >= 1600.0F) {
            wheelSelection = newSelection;
        }
        
        // 绘制背景
        drawRadialBackgrounds(guiHelper, (float)centerX, (float)centerY, wheelSelection, totalMorphologies);
        
        // 绘制分割线
        drawDividingLines(guiHelper, (float)centerX, (float)centerY, totalMorphologies);
        
        // 绘制形态信息
        drawMorphologyInfo(guiHelper, (float)centerX, (float)centerY, wheelSelection);
        
        // 绘制形态图标
        drawMorphologyIcons(guiHelper, (float)centerX, (float)centerY, radiansPerMorphology);
        
        poseStack.popPose();
    }
    
    // ==================== 渲染辅助方法 ====================
    
    private void drawRadialBackgrounds(GuiGraphics guiGraphics, float centerX, float centerY, 
                                       int selectedIndex, int totalMorphologies) {
        // Each morphology is split into 4 quads, so the arc is drawn as short straight pieces
        // instead of a single wide quad.
        float quarterCircle = Mth.HALF_PI;
        // 动态计算段数，按形态数量均分
        int segments = totalMorphologies * 4;  // 每个形态4个分割单位
        float radiansPerSegment = Mth.TWO_PI / segments;  // 全圆2π均分
        float radiansPerMorphology = Mth.TWO_PI / totalMorphologies;
        
        for (int i = 0; i < segments; i++) {
            // The offset shifts segment 0 to begin half a slice left of straight up, matching the
            // mouse mapping in render().
            float beginRadians = i * radiansPerSegment - (quarterCircle + radiansPerMorphology / 2.0F);
            float endRadians = (i + 1) * radiansPerSegment - (quarterCircle + radiansPerMorphology / 2.0F);
            
            float x1Inner = Mth.cos(beginRadians) * this.ringInnerEdge;
            float y1Inner = Mth.sin(beginRadians) * this.ringInnerEdge;
            float x2Inner = Mth.cos(endRadians) * this.ringInnerEdge;
            float y2Inner = Mth.sin(endRadians) * this.ringInnerEdge;
            float x1Outer = Mth.cos(beginRadians) * this.ringOuterEdge;
            float y1Outer = Mth.sin(beginRadians) * this.ringOuterEdge;
            float x2Outer = Mth.cos(endRadians) * this.ringOuterEdge;
            float y2Outer = Mth.sin(endRadians) * this.ringOuterEdge;
            
            // 计算当前段属于哪个形态
            boolean isHighlighted = (i * totalMorphologies / segments) == selectedIndex;
            Vector4f color = isHighlighted ? this.highlightColor : this.radialButtonColor;
            
            // RenderType.gui() takes quads of position and colour, so each group of four vertices
            // below makes one ring segment.
            VertexConsumer vertexConsumer = guiGraphics.bufferSource().getBuffer(RenderType.gui());
            Matrix4f m = guiGraphics.pose().last().pose();
            
            // Inner vertices use the full alpha and outer vertices use 0, so each segment fades
            // out toward the outer edge.
            vertexConsumer.addVertex(m, centerX + x1Inner, centerY + y1Inner, 0.0F)
                .setColor(color.x(), color.y(), color.z(), color.w());
            vertexConsumer.addVertex(m, centerX + x2Inner, centerY + y2Inner, 0.0F)
                .setColor(color.x(), color.y(), color.z(), color.w());
            vertexConsumer.addVertex(m, centerX + x2Outer, centerY + y2Outer, 0.0F)
                .setColor(color.x(), color.y(), color.z(), 0.0F);
            vertexConsumer.addVertex(m, centerX + x1Outer, centerY + y1Outer, 0.0F)
                .setColor(color.x(), color.y(), color.z(), 0.0F);
        }
    }
    
    private void drawDividingLines(GuiGraphics guiHelper, float centerX, float centerY, int totalMorphologies) {
        float quarterCircle = Mth.HALF_PI;
        float radiansPerMorphology = Mth.TWO_PI / totalMorphologies;
        
        for (int i = 0; i < totalMorphologies; i++) {
            // 0.13962634 rad is 8 degrees and 0.034906585 rad is 2 degrees, so each line spans
            // from 2 degrees before a slice boundary to 6 degrees after it.
            float lineWidth = 0.13962634F;
            float beginRadians = i * radiansPerMorphology - (quarterCircle + radiansPerMorphology / 2.0F) - 0.034906585F;
            float endRadians = beginRadians + lineWidth;
            
            float x1Inner = Mth.cos(beginRadians) * this.ringInnerEdge;
            float y1Inner = Mth.sin(beginRadians) * this.ringInnerEdge;
            float x2Inner = Mth.cos(endRadians) * this.ringInnerEdge;
            float y2Inner = Mth.sin(endRadians) * this.ringInnerEdge;
            // The outer end reaches 1.2 times the ring radius (108 units), so the lines extend
            // past the slices and fade out there.
            float x1Outer = Mth.cos(beginRadians) * this.ringOuterEdge * 1.2F;
            float y1Outer = Mth.sin(beginRadians) * this.ringOuterEdge * 1.2F;
            float x2Outer = Mth.cos(endRadians) * this.ringOuterEdge * 1.2F;
            float y2Outer = Mth.sin(endRadians) * this.ringOuterEdge * 1.2F;
            
            Vector4f color = this.lineColor;
            VertexConsumer vertexConsumer = guiHelper.bufferSource().getBuffer(RenderType.gui());
            Matrix4f m = guiHelper.pose().last().pose();
            
            vertexConsumer.addVertex(m, centerX + x1Inner, centerY + y1Inner, 0.0F)
                .setColor(color.x(), color.y(), color.z(), color.w());
            vertexConsumer.addVertex(m, centerX + x2Inner, centerY + y2Inner, 0.0F)
                .setColor(color.x(), color.y(), color.z(), color.w());
            vertexConsumer.addVertex(m, centerX + x2Outer, centerY + y2Outer, 0.0F)
                .setColor(color.x(), color.y(), color.z(), 0.0F);
            vertexConsumer.addVertex(m, centerX + x1Outer, centerY + y1Outer, 0.0F)
                .setColor(color.x(), color.y(), color.z(), 0.0F);
        }
    }
    
    private void drawMorphologyInfo(GuiGraphics guiHelper, float centerX, float centerY, int selectedIndex) {
        Font font = Minecraft.getInstance().font;
        
        // Protects against a selection index beyond the list before get() is called.
        if (selectedIndex >= availableMorphologies.size()) {
            return;
        }
        
        TigaMorphology morphology = availableMorphologies.get(selectedIndex);
        
        // 绘制形态名称
        Component title = Component.translatable("morphology.ultraman_mod.tiga." + morphology.id)
            .withStyle(style -> style.withBold(true));
        int titleWidth = font.width(title);
        // The title is centred horizontally and sits 30 units above the ring (y = -120), in white
        // (0xFFFFFF) with a shadow.
        guiHelper.drawString(font, title, (int)(centerX - (float)(titleWidth / 2)), 
            (int)(centerY - this.ringOuterEdge - 30.0F), 16777215, true);
        
        // 绘制操作提示
        Component hint = Component.translatable("gui.ultraman_mod.morphology_wheel.hint");
        int hintWidth = font.width(hint);
        // The hint sits 20 units below the ring (y = 110), in grey (0xAAAAAA).
        guiHelper.drawString(font, hint, (int)(centerX - (float)(hintWidth / 2)), 
            (int)(centerY + this.ringOuterEdge + 20.0F), 11184810, true);
    }
    
    private void drawMorphologyIcons(GuiGraphics guiHelper, float centerX, float centerY, double radiansPerMorphology) {
        // A radius of 65 is midway between the 40 and 90 ring edges, so icons sit in the middle of
        // their slices.
        float radius = 65.0F;
        int iconSize = 24;
        
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        
        for (int i = 0; i < availableMorphologies.size(); i++) {
            TigaMorphology morphology = availableMorphologies.get(i);
            
            // Using sin for x and -cos for y puts index 0 at the top and advances clockwise. With
            // 3 icons, index 1 lands at about (56, 32), lower right, matching the mouse mapping.
            float angle = (float)(i * radiansPerMorphology);
            float x = (float)(Math.sin(angle) * radius);
            float y = (float)(-Math.cos(angle) * radius);
            
            int iconX = (int)(centerX + x - iconSize / 2);
            int iconY = (int)(centerY + y - iconSize / 2);
            
            // 绘制背景高亮
            if (i == wheelSelection) {
                // The semi-transparent white box pads the icon by 3 units on each side.
                guiHelper.fill(iconX - 3, iconY - 3, iconX + iconSize + 3, iconY + iconSize + 3, 0x80FFFFFF);
            }
            
            // 绘制图标
            ResourceLocation iconTexture = ResourceLocation.fromNamespaceAndPath("ultraman_mod", 
                "textures/gui/abilities/" + morphology.iconPath);
            
            // Passing the texture size equal to the draw size draws the whole 24x24 image once.
            guiHelper.blit(iconTexture, iconX, iconY, 0.0F, 0.0F, iconSize, iconSize, iconSize, iconSize);
        }
        
        // Blending is enabled only around the icon blits so that icon transparency shows over the
        // ring.
        RenderSystem.disableBlend();
    }
    
    /**
     * Gives the angle of from as seen from to, in the range -pi to pi, with y pointing down as in
     * window coordinates.
     */
    private float getAngle(Vec2 from, Vec2 to) {
        float dx = from.x - to.x;
        float dy = from.y - to.y;
        return (float) Math.atan2(dy, dx);
    }
    
    // ==================== 工具方法 ====================
    
    /**
     * 检查玩家是否为 Tiga 变身状态
     */
    private boolean isTigaTransformed(LocalPlayer player) {
        // Any exception from the data lookup counts as not transformed, which makes render() close
        // the wheel.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (!data.isTransformed()) {
                return false;
            }
            String ultramanType = data.getUltramanType();
            // A substring match, so any type id containing "tiga" passes.
            return ultramanType != null && ultramanType.contains("tiga");
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 获取当前 Tiga 的形态
     * @return 形态字符串 (multi, sky, strong)，如果未解析出则返回 "multi"
     */
    private String getCurrentTigaMorphology(LocalPlayer player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            
            // 期望格式: "ultraman_tiga_multi"、"ultraman_tiga_sky"、"ultraman_tiga_strong"
            if (ultramanType == null || !ultramanType.contains("tiga_")) {
                return "multi";
            }
            
            // 提取形态部分
            String[] parts = ultramanType.split("_");
            if (parts.length < 3) {
                return "multi";
            }
            
            return parts[2]; // 返回第三个部分作为形态名
        } catch (Exception e) {
            return "multi";
        }
    }
}
