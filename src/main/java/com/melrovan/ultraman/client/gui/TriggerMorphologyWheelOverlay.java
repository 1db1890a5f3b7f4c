/*
 * Draws a radial wheel in the middle of the HUD that lets a transformed Trigger player pick one of
 * the unlocked forms with the mouse. open() builds the list of unlocked forms, preselects the
 * current form and frees the cursor. Each frame, render() maps the cursor angle to a slot, then
 * draws the ring, the dividers, the title and the icons. selectMorphology() closes the wheel and
 * returns the chosen form id, or null when nothing should change. The shared state is the active
 * flag, the form list and the selected index, so open() must run before render() or
 * selectMorphology() can act.
 */
package com.melrovan.ultraman.client.gui;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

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

/**
 * One shared instance serves as both the HUD layer and the target of the open, select and close
 * calls.
 */
public class TriggerMorphologyWheelOverlay implements LayeredDraw.Layer {
    public static final TriggerMorphologyWheelOverlay instance = new TriggerMorphologyWheelOverlay();
    
    // 颜色和渲染参数
    private final Vector4f lineColor = new Vector4f(0.8f, 0.8f, 0.8f, 1.0f);
    private final Vector4f radialButtonColor = new Vector4f(0.1f, 0.1f, 0.1f, 0.6f);
    private final Vector4f highlightColor = new Vector4f(0.9f, 0.9f, 0.9f, 0.7f);
    /**
     * The ring radii are in GUI-scaled units, measured from the translated screen centre.
     */
    private final float ringInnerEdge = 40.0f;
    private final float ringOuterEdge = 90.0f;
    
    /**
     * The wheel draws only while this flag is set, and it is cleared again by close(), by render()
     * or by selectMorphology().
     */
    public boolean active = false;
    /**
     * This is an index into availableMorphologies, not into the enum values, so a given index can
     * mean different forms for different players.
     */
    private int wheelSelection = 0; // 当前选中的形态（使用转轮选择，而非按键绑定）
    /**
     * This list is rebuilt on every open(); its order follows the enum order, and slot 0 is drawn
     * at the top of the wheel.
     */
    private List<TriggerMorphology> availableMorphologies = new ArrayList<>();
    
    // 定义Trigger的三种形态
    public enum TriggerMorphology {
        MULTI("multi", "morphology_tiga_multi.png"),
        SKY("sky", "morphology_tiga_sky.png"),
        STRONG("strong", "morphology_tiga_strong.png");
        
        public final String id;
        public final String iconPath;
        
        TriggerMorphology(String id, String iconPath) {
            this.id = id;
            this.iconPath = iconPath;
        }
        
        /**
         * An index outside 0..2 falls back to MULTI rather than throwing.
         */
        public static TriggerMorphology fromIndex(int index) {
            if (index >= 0 && index < values().length) {
                return values()[index];
            }
            return MULTI; // 默认返回多重形态
        }
        
        // 通过ID获取形态
        public static TriggerMorphology fromId(String id) {
            for (TriggerMorphology morphology : values()) {
                if (morphology.id.equals(id)) {
                    return morphology;
                }
            }
            return MULTI; // 默认返回多重形态
        }
    }
    
    /**
     * The player must be transformed into a Trigger and have at least one form available,
     * otherwise the wheel stays closed and the mouse is left grabbed.
     */
    public void open() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            return;
        }
        
        // 首先检查玩家是否为Trigger
        if (!isTriggerTransformed(player)) {
            // 如果不是Trigger则不打开形态转轮
            return;
        }
        
        updateAvailableMorphologies(player);
        
        // 如果没有可用形态则不打开
        if (availableMorphologies.isEmpty()) {
            return;
        }
        
        active = true;
        
        // 获取玩家当前形态类型
        String currentForm = getCurrentTriggerMorphology(player);
        
        // 根据当前形态设置初始转轮选择
        wheelSelection = 0; // 默认选择第一个
        
        // If the current form is not in the unlocked list, the selection stays on slot 0.
        for (int i = 0; i < availableMorphologies.size(); i++) {
            if (availableMorphologies.get(i).id.equals(currentForm)) {
                wheelSelection = i;
                break;
            }
        }
        
        // 释放鼠标以便与转轮交互
        mc.mouseHandler.releaseMouse();
    }
    
    /**
     * MULTI is always added; SKY and STRONG are added only when the energy data reports the form
     * id "ultraman_trigger_sky" or "ultraman_trigger_strong" as unlocked.
     */
    private void updateAvailableMorphologies(LocalPlayer player) {
        availableMorphologies.clear();
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            // 检查每种形态是否已解锁
            for (TriggerMorphology morphology : TriggerMorphology.values()) {
                if (morphology == TriggerMorphology.MULTI) {
                    // 多重形态默认始终解锁
                    availableMorphologies.add(morphology);
                } else {
                    // 其他形态需要检查是否已解锁
                    String formId = "ultraman_trigger_" + morphology.id;
                    if (data.hasUnlockedForm(formId)) {
                        availableMorphologies.add(morphology);
                    }
                }
            }
        } catch (Throwable e) {
            // 默认至少包含多重形态
            availableMorphologies.add(TriggerMorphology.MULTI);
        }
    }
    
    /**
     * The mouse is re-grabbed only when the wheel was active, so repeated calls do nothing.
     */
    public void close() {
        if (!active) {
            return;
        }
        
        active = false;
        Minecraft mc = Minecraft.getInstance();
        mc.mouseHandler.grabMouse();
    }
    
    /**
     * The wheel closes on every path. The result is null when there is no player, when the
     * selection is out of range, or when the selected form is already the current one.
     */
    public String selectMorphology() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            close();
            return null;
        }
        
        // 获取选中的形态ID
        if (!availableMorphologies.isEmpty() && wheelSelection < availableMorphologies.size()) {
            TriggerMorphology selected = availableMorphologies.get(wheelSelection);
            
            // 如果选择的与当前形态相同，不发送切换请求
            String currentForm = getCurrentTriggerMorphology(player);
            if (selected.id.equals(currentForm)) {
                close();
                return null;
            }
            
            // 关闭转轮
            close();
            
            // 返回选中的形态ID
            return selected.id;
        } else {
            // 无可用形态或选择无效
            close();
            return null;
        }
    }
    
    public int getWheelSelection() {
        return wheelSelection;
    }
    
    public void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Nothing is drawn while the GUI is hidden, for spectators, or when the wheel is not open.
        if (mc.options.hideGui || player == null || player.isSpectator() || !active) {
            return;
        }
        
        // 检查玩家是否仍然是Trigger，如果不是则关闭转轮
        if (!isTriggerTransformed(player)) {
            close();
            return;
        }
        
        // If a screen opened or the mouse was grabbed again, only the flag is cleared; going
        // through close() would grab the mouse a second time.
        if (mc.screen != null || mc.mouseHandler.isMouseGrabbed()) {
            active = false;
            return;
        }
        
        int screenWidth = guiGraphics.guiWidth();
        int screenHeight = guiGraphics.guiHeight();
        PoseStack poseStack = guiGraphics.pose();
        poseStack.pushPose();
        
        // 设置渲染中心为屏幕中心
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        // After this translate, all drawing uses the origin as the wheel centre, which is why
        // centerX and centerY are reset to 0.
        poseStack.translate(centerX, centerY, 0.0F);
        
        // 计算指针角度和选中项
        centerX = 0;
        centerY = 0;
        // The cursor position and this centre are both in raw window pixels, so the angle stays
        // correct at any GUI scale, even though drawing uses scaled units.
        Vec2 screenCenter = new Vec2(mc.getWindow().getScreenWidth() * 0.5f, mc.getWindow().getScreenHeight() * 0.5f);
        Vec2 mousePos = new Vec2((float)mc.mouseHandler.xpos(), (float)mc.mouseHandler.ypos());
        
        // 确保必须有可用的形态列表
        int totalMorphologies = availableMorphologies.size();
        if (totalMorphologies == 0) {
            close();
            return;
        }
        
        // 计算每个按钮的角度 (360度 / 按钮数量)
        double radiansPerMorphology = Math.toRadians(360.0 / totalMorphologies);
        
        // 计算鼠标与屏幕中心的角度
        float mouseRotation = (getAngle(mousePos, screenCenter) + 1.57F + (float)radiansPerMorphology * 0.5F + 6.283F) % 6.283F;
        // The clamp guards against float rounding that would push the value to totalMorphologies.
        int newSelection = (int)Mth.clamp(mouseRotation / radiansPerMorphology, 0.0, totalMorphologies - 1);
        
        // 如果鼠标距离中心足够远，则更新选择
        if (mousePos.distanceToSqr(screenCenter) >= 1600.0F) {
            wheelSelection = newSelection;
        }
        
        // 渲染背景圈和分隔线
        drawRadialBackgrounds(guiGraphics, centerX, centerY, wheelSelection, totalMorphologies);
        drawDividingLines(guiGraphics, centerX, centerY, totalMorphologies);
        
        // 渲染选中的形态名称和提示
        drawMorphologyInfo(guiGraphics, centerX, centerY, wheelSelection);
        
        // 渲染形态图标
        drawMorphologyIcons(guiGraphics, centerX, centerY, radiansPerMorphology);
        
        poseStack.popPose();
    }
    
    /**
     * The ring is split into four quads per form, so that the arcs look smooth. Inner corners use
     * the full colour alpha and outer corners use alpha 0, so each quad fades outward.
     */
    private void drawRadialBackgrounds(GuiGraphics guiGraphics, float centerX, float centerY, int selectedIndex, int totalMorphologies) {
        float quarterCircle = (float)Math.PI / 2.0f;
        int segments = totalMorphologies * 4;
        float radiansPerSegment = (float)Math.PI * 2.0f / segments;
        float radiansPerMorphology = (float)Math.PI * 2.0f / totalMorphologies;
        
        for(int i = 0; i < segments; i++) {
            // Subtracting π/2 plus half a slot starts segment 0 at the left edge of the top slot,
            // which matches the angle mapping in render().
            float beginRadians = i * radiansPerSegment - (quarterCircle + radiansPerMorphology / 2.0F);
            float endRadians = (i + 1) * radiansPerSegment - (quarterCircle + radiansPerMorphology / 2.0F);
            
            float x1Inner = Mth.cos(beginRadians) * ringInnerEdge;
            float y1Inner = Mth.sin(beginRadians) * ringInnerEdge;
            float x2Inner = Mth.cos(endRadians) * ringInnerEdge;
            float y2Inner = Mth.sin(endRadians) * ringInnerEdge;
            float x1Outer = Mth.cos(beginRadians) * ringOuterEdge;
            float y1Outer = Mth.sin(beginRadians) * ringOuterEdge;
            float x2Outer = Mth.cos(endRadians) * ringOuterEdge;
            float y2Outer = Mth.sin(endRadians) * ringOuterEdge;
            
            // Because segments is always 4 × totalMorphologies, this is i / 4 in integer division.
            // With 3 forms, segments 8 to 11 belong to slot 2.
            boolean isHighlighted = (i * totalMorphologies / segments) == selectedIndex;
            Vector4f color = isHighlighted ? highlightColor : radialButtonColor;
            
            // The gui render type takes four vertices per quad, in the order inner-begin,
            // inner-end, outer-end, outer-begin.
            final VertexConsumer vertexConsumer = guiGraphics.bufferSource().getBuffer(RenderType.gui());
            final Matrix4f m = guiGraphics.pose().last().pose();
            
            vertexConsumer.addVertex(m, centerX + x1Inner, centerY + y1Inner, 0.0F).setColor(color.x(), color.y(), color.z(), color.w());
            vertexConsumer.addVertex(m, centerX + x2Inner, centerY + y2Inner, 0.0F).setColor(color.x(), color.y(), color.z(), color.w());
            vertexConsumer.addVertex(m, centerX + x2Outer, centerY + y2Outer, 0.0F).setColor(color.x(), color.y(), color.z(), 0.0F);
            vertexConsumer.addVertex(m, centerX + x1Outer, centerY + y1Outer, 0.0F).setColor(color.x(), color.y(), color.z(), 0.0F);
        }
    }
    
    /**
     * One thin wedge is drawn near each slot boundary. It reaches 1.2 times the outer radius and
     * fades to transparent at its outer end.
     */
    private void drawDividingLines(GuiGraphics guiGraphics, float centerX, float centerY, int totalMorphologies) {
        float quarterCircle = (float)Math.PI / 2.0f;
        float radiansPerMorphology = (float)Math.PI * 2.0f / totalMorphologies;
        
        for(int i = 0; i < totalMorphologies; i++) {
            float lineWidth = 0.13962634F;
            // The wedge starts slightly before the boundary angle used in drawRadialBackgrounds
            // and spans lineWidth radians.
            float beginRadians = i * radiansPerMorphology - (quarterCircle + radiansPerMorphology / 2.0F) - 0.034906585F;
            float endRadians = beginRadians + lineWidth;
            
            float x1Inner = Mth.cos(beginRadians) * ringInnerEdge;
            float y1Inner = Mth.sin(beginRadians) * ringInnerEdge;
            float x2Inner = Mth.cos(endRadians) * ringInnerEdge;
            float y2Inner = Mth.sin(endRadians) * ringInnerEdge;
            float x1Outer = Mth.cos(beginRadians) * ringOuterEdge * 1.2F;
            float y1Outer = Mth.sin(beginRadians) * ringOuterEdge * 1.2F;
            float x2Outer = Mth.cos(endRadians) * ringOuterEdge * 1.2F;
            float y2Outer = Mth.sin(endRadians) * ringOuterEdge * 1.2F;
            
            Vector4f color = lineColor;
            
            final VertexConsumer vertexConsumer = guiGraphics.bufferSource().getBuffer(RenderType.gui());
            final Matrix4f m = guiGraphics.pose().last().pose();
            
            vertexConsumer.addVertex(m, centerX + x1Inner, centerY + y1Inner, 0.0F).setColor(color.x(), color.y(), color.z(), color.w());
            vertexConsumer.addVertex(m, centerX + x2Inner, centerY + y2Inner, 0.0F).setColor(color.x(), color.y(), color.z(), color.w());
            vertexConsumer.addVertex(m, centerX + x2Outer, centerY + y2Outer, 0.0F).setColor(color.x(), color.y(), color.z(), 0.0F);
            vertexConsumer.addVertex(m, centerX + x1Outer, centerY + y1Outer, 0.0F).setColor(color.x(), color.y(), color.z(), 0.0F);
        }
    }
    
    /**
     * The title is drawn 120 units above the centre (outer radius 90 plus 30), and the hint 110
     * units below it, each centred horizontally by its text width.
     */
    private void drawMorphologyInfo(GuiGraphics guiGraphics, float centerX, float centerY, int selectedIndex) {
        // 渲染选中形态的名称和提示
        Font font = Minecraft.getInstance().font;
        
        // 确保有可用的形态
        if (selectedIndex >= availableMorphologies.size()) {
            return;
        }
        
        TriggerMorphology morphology = availableMorphologies.get(selectedIndex);
        Component title = Component.translatable("morphology.ultraman_mod.trigger." + morphology.id).withStyle(style -> style.withBold(true));
        int titleWidth = font.width(title);
        
        // 显示形态名称在中心上方
        guiGraphics.drawString(font, title, (int)(centerX - titleWidth / 2), (int)(centerY - ringOuterEdge - 30), 0xFFFFFF, true);
        
        // 显示操作提示在中心下方
        Component hint = Component.translatable("gui.ultraman_mod.trigger_morphology_wheel.hint");
        int hintWidth = font.width(hint);
        guiGraphics.drawString(font, hint, (int)(centerX - hintWidth / 2), (int)(centerY + ringOuterEdge + 20), 0xAAAAAA, true);
    }
    
    /**
     * Icons sit on the middle circle of the ring, at radius (40 + 90) / 2 = 65. Using sin for x
     * and -cos for y puts slot 0 at the top and moves clockwise, which matches the hit test in
     * render().
     */
    private void drawMorphologyIcons(GuiGraphics guiGraphics, float centerX, float centerY, double radiansPerMorphology) {
        // 绘制形态图标
        float radius = (ringInnerEdge + ringOuterEdge) / 2.0f;
        int iconSize = 24;
        
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        
        for (int i = 0; i < availableMorphologies.size(); i++) {
            TriggerMorphology morphology = availableMorphologies.get(i);
            float angle = (float)(i * radiansPerMorphology);
            float x = (float)(Math.sin(angle) * radius);
            float y = (float)(-Math.cos(angle) * radius);
            
            int iconX = (int)(centerX + x - iconSize / 2);
            int iconY = (int)(centerY + y - iconSize / 2);
            
            // 如果是选中的形态，绘制高亮背景
            if (i == wheelSelection) {
                // The selected icon gets a translucent white square that extends 3 units beyond
                // the icon on every side.
                guiGraphics.fill(iconX - 3, iconY - 3, iconX + iconSize + 3, iconY + iconSize + 3, 0x80FFFFFF);
            }
            
            // 绘制形态图标
            ResourceLocation iconTexture = ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/gui/abilities/" + morphology.iconPath);
            // The whole 24×24 texture is drawn at a size of 24×24, so each icon file is expected
            // to be exactly that size.
            guiGraphics.blit(iconTexture, iconX, iconY, 0.0F, 0.0F, iconSize, iconSize, iconSize, iconSize);
        }
        
        RenderSystem.disableBlend();
    }
    
    /**
     * This returns the angle of from as seen from to. Screen y grows downward, so a larger angle
     * means clockwise on screen, and straight up gives -π/2.
     */
    private float getAngle(Vec2 from, Vec2 to) {
        float dx = from.x - to.x;
        float dy = from.y - to.y;
        return (float)Math.atan2(dy, dx);
    }
    
    // 检查玩家是否已变身为Trigger
    private boolean isTriggerTransformed(LocalPlayer player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (!data.isTransformed()) {
                return false;
            }
            
            // 检查是否是Trigger
            String ultramanType = data.getUltramanType();
            // A substring test is used, so any type id that contains "trigger" counts as a
            // Trigger.
            return ultramanType != null && ultramanType.contains("trigger");
        } catch (Exception e) {
            return false;
        }
    }
    
    // 获取当前Trigger形态
    private String getCurrentTriggerMorphology(LocalPlayer player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            
            if (ultramanType == null || !ultramanType.contains("trigger_")) {
                return "multi"; // 默认多重形态
            }
            
            // 格式为 ultraman_trigger_[form]
            String[] parts = ultramanType.split("_");
            if (parts.length < 3) {
                return "multi";
            }
            
            return parts[2]; // 返回形态部分
        } catch (Exception e) {
            return "multi";
        }
    }
}
