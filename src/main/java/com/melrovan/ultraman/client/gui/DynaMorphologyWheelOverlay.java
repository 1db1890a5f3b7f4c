/*
 * Shows a radial wheel for choosing among the player's unlocked Dyna forms and reports which one
 * was picked. A caller uses open() to build the list of forms and free the cursor, render() each
 * frame to map the mouse angle to a slot and draw the ring, and selectMorphology() to read the
 * pick and close. The list, the selected index and the active flag are instance state shared by
 * all three. Slot 0 sits at the top and slots run clockwise, and the hit test, background,
 * dividers and icons all use that same layout.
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
 * 奥特曼戴拿专属的形态选择轮盘
 */
public class DynaMorphologyWheelOverlay implements LayeredDraw.Layer {

    /**
     * Single shared instance; the open/closed state and the selection live on it.
     */
    public static final DynaMorphologyWheelOverlay instance = new DynaMorphologyWheelOverlay();

    // 配色方案
    private final Vector4f lineColor = new Vector4f(0.8f, 0.8f, 0.8f, 1.0f);
    /**
     * Dark, 60% opaque fill for slots that are not selected.
     */
    private final Vector4f radialButtonColor = new Vector4f(0.1f, 0.1f, 0.1f, 0.6f);
    /**
     * Lighter, 70% opaque fill for the selected slot's segments.
     */
    private final Vector4f highlightColor = new Vector4f(0.9f, 0.9f, 0.9f, 0.7f);

    // 形态信息
    public enum DynaMorphology {
        /**
         * The declaration order here is the order of the slots, clockwise from the top.
         */
        FLASH("flash", "morphology_dyna_flash.png"),
        MIRACLE("miracle", "morphology_dyna_miracle.png"),
        STRONG("strong", "morphology_dyna_strong.png");

        public final String id;
        public final String iconPath;

        DynaMorphology(String id, String iconPath) {
            this.id = id;
            this.iconPath = iconPath;
        }

        /**
         * Any index outside 0..size-1, including negatives, gives FLASH rather than throwing.
         */
        public static DynaMorphology fromIndex(int index) {
            if (index >= 0 && index < values().length) {
                return values()[index];
            }
            return FLASH;
        }

        /**
         * An unknown or null id matches nothing and falls back to FLASH.
         */
        public static DynaMorphology fromId(String id) {
            for (DynaMorphology morphology : values()) {
                if (morphology.id.equals(id)) {
                    return morphology;
                }
            }
            return FLASH;
        }
    }

    // 轮盘参数
    private final float ringInnerEdge = 40.0f;
    /**
     * Both ring radii are in GUI-scaled units, measured from the screen centre after render()
     * translates the pose.
     */
    private final float ringOuterEdge = 90.0f;

    /**
     * Public so callers can test it; render() draws nothing while it is false.
     */
    public boolean active = false;
    /**
     * Index into availableMorphologies, not into DynaMorphology.values(), so the two differ
     * whenever a form in the middle is locked.
     */
    private int wheelSelection = 0;
    /**
     * Rebuilt on every open(); selectMorphology() and the draw methods read it.
     */
    private List<DynaMorphology> availableMorphologies = new ArrayList<>();

    /**
     * Does nothing unless a player exists and is transformed into Dyna.
     */
    public void open() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        // 检查是否是戴拿
        if (!isDynaTransformed(player)) return;

        // 确定可用的形态
        updateAvailableMorphologies(player);

        // Kept as a guard, although updateAvailableMorphologies() always adds FLASH in both of its
        // branches.
        if (availableMorphologies.isEmpty()) return;

        // Selection starts on the player's current form, or slot 0 if that form is not in the
        // list.
        active = true;

        // 根据当前形态设置初始选择
        String currentForm = getCurrentDynaMorphology(player);
        wheelSelection = 0;
        for (int i = 0; i < availableMorphologies.size(); i++) {
            if (availableMorphologies.get(i).id.equals(currentForm)) {
                wheelSelection = i;
                break;
            }
        }

        // The cursor has to be released, because render() closes the wheel on any frame where the
        // mouse is still grabbed.
        mc.mouseHandler.releaseMouse();
    }

    /**
     * Calling close() twice is harmless because of the active check.
     */
    public void close() {
        if (!active) return;
        active = false;

        Minecraft mc = Minecraft.getInstance();
        // The mouse is grabbed again only when no screen is open, so a screen that opened keeps
        // its cursor.
        if (mc.screen == null) {
            mc.mouseHandler.grabMouse();
        }
    }

    /**
     * 更新可用的形态列表
     */
    private void updateAvailableMorphologies(LocalPlayer player) {
        // FLASH is always added first, and the other forms follow in enum order if their form id
        // "ultraman_dyna_<id>" is unlocked.
        availableMorphologies.clear();

        // Any failure, even an Error, leaves a list that holds FLASH alone. If the failure comes
        // after FLASH was already added, FLASH can appear twice.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);

            // Flash形态总是可用
            for (DynaMorphology morphology : DynaMorphology.values()) {
                if (morphology == DynaMorphology.FLASH) {
                    availableMorphologies.add(morphology);
                } else {
                    // 检查其他形态是否已解锁
                    String formId = "ultraman_dyna_" + morphology.id;
                    if (data.hasUnlockedForm(formId)) {
                        availableMorphologies.add(morphology);
                    }
                }
            }
        } catch (Throwable e) {
            // 出错时只提供默认形态
            availableMorphologies.add(DynaMorphology.FLASH);
        }
    }

    /**
     * 选择形态
     */
    public String selectMorphology() {
        // Returns the id of the form to switch to, or null when nothing should change. Every path
        // closes the wheel.
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        if (player == null) {
            close();
            return null;
        }

        // This guards against the list changing after the last render set wheelSelection.
        if (availableMorphologies.isEmpty() || wheelSelection >= availableMorphologies.size()) {
            close();
            return null;
        }

        DynaMorphology selected = availableMorphologies.get(wheelSelection);
        String currentForm = getCurrentDynaMorphology(player);

        // Picking the form the player already has gives null, so the caller does not need to
        // request a switch.
        if (selected.id.equals(currentForm)) {
            // 已经是当前形态
            close();
            return null;
        }

        close();
        return selected.id;
    }

    /**
     * 获取当前选择
     */
    public int getWheelSelection() {
        return wheelSelection;
    }

    /**
     * The order of the checks decides whether the wheel closes or only skips a frame. A hidden GUI
     * or spectator mode skips drawing but leaves the wheel active.
     */
    @Override
    public void render(GuiGraphics guiHelper, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        if (mc.options.hideGui || player == null || player.isSpectator() || !active) {
            return;
        }

        // Losing the Dyna transformation while the wheel is open closes it.
        if (!isDynaTransformed(player)) {
            close();
            return;
        }

        // Any open screen, or a mouse that has been grabbed again, ends the wheel.
        if (mc.screen != null || mc.mouseHandler.isMouseGrabbed()) {
            close();
            return;
        }

        int screenWidth = guiHelper.guiWidth();
        int screenHeight = guiHelper.guiHeight();
        PoseStack poseStack = guiHelper.pose();

        // The pose is translated to the GUI centre, so every draw helper works around the origin.
        // popPose() at the end undoes this.
        poseStack.pushPose();
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        poseStack.translate(centerX, centerY, 0);

        // Once the pose is translated, the draw helpers are given a centre of (0, 0).
        centerX = 0;
        centerY = 0;

        // 计算鼠标位置和选择
        Vec2 screenCenter = new Vec2(mc.getWindow().getScreenWidth() * 0.5f, mc.getWindow().getScreenHeight() * 0.5f);
        // Mouse and centre are both in raw window pixels, not GUI units. The angle comes out the
        // same, but the 1600 threshold below is in window pixels.
        Vec2 mousePos = new Vec2((float) mc.mouseHandler.xpos(), (float) mc.mouseHandler.ypos());

        int totalMorphologies = availableMorphologies.size();
        if (totalMorphologies == 0) {
            close();
            return;
        }

        // Adding π/2 moves "straight up", which atan2 gives as -π/2 when y points down, to 0.
        // Adding half a slot puts slot 0's centre at the top. The double modulo then wraps the
        // result into [0, 2π). With 3 slots (2.094 rad each), a mouse to the right gives 0 + 1.57
        // + 1.047 = 2.617, and 2.617 / 2.094 = 1.25, which is slot 1.
        double radiansPerMorphology = Math.toRadians(360.0 / totalMorphologies);
        // 将角度归一到 [0, 2π) 区间
        float mouseRotation = ((getAngle(mousePos, screenCenter) + 1.57f + (float)radiansPerMorphology * 0.5f) % 6.283f + 6.283f) % 6.283f;
        // The clamp keeps the index in range when the rounded 6.283 lets the ratio reach
        // totalMorphologies.
        int newSelection = (int) Mth.clamp(mouseRotation / radiansPerMorphology, 0, totalMorphologies - 1);

        // Inside a 40-pixel radius (40² = 1600) the previous selection is kept, so small moves
        // near the centre do not flicker between slots.
        if (mousePos.distanceToSqr(screenCenter) >= 1600.0f) {
            wheelSelection = newSelection;
        }

        // 绘制轮盘背景
        drawRadialBackgrounds(guiHelper, centerX, centerY, wheelSelection, totalMorphologies);

        // 绘制分割线
        drawDividingLines(guiHelper, centerX, centerY, totalMorphologies);

        // 绘制形态信息
        drawMorphologyInfo(guiHelper, centerX, centerY, wheelSelection);

        // 绘制图标
        drawMorphologyIcons(guiHelper, centerX, centerY, radiansPerMorphology);

        // The helpers draw in this order so that the icons end up on top of the segments and
        // dividers.
        poseStack.popPose();
    }

    /**
     * 绘制轮盘背景
     */
    private void drawRadialBackgrounds(GuiGraphics guiGraphics, float centerX, float centerY, int selectedIndex, int totalMorphologies) {
        // Uses the same offset as the hit test: rotated back by π/2 plus half a slot, so that slot
        // 0 is centred at the top.
        float quarterCircle = (float) (Math.PI / 2.0);
        // Each slot is split into 4 quads so that the ring looks rounded.
        int segments = totalMorphologies * 4;
        float radiansPerSegment = (float) (2.0 * Math.PI) / segments;
        float radiansPerMorphology = (float) (2.0 * Math.PI) / totalMorphologies;

        for (int i = 0; i < segments; i++) {
            float beginRadians = i * radiansPerSegment - (quarterCircle + radiansPerMorphology / 2.0f);
            float endRadians = ((i + 1) * radiansPerSegment) - (quarterCircle + radiansPerMorphology / 2.0f);

            // 计算扇形的四个顶点
            float x1Inner = Mth.cos(beginRadians) * ringInnerEdge;
            float y1Inner = Mth.sin(beginRadians) * ringInnerEdge;
            float x2Inner = Mth.cos(endRadians) * ringInnerEdge;
            float y2Inner = Mth.sin(endRadians) * ringInnerEdge;
            float x1Outer = Mth.cos(beginRadians) * ringOuterEdge;
            float y1Outer = Mth.sin(beginRadians) * ringOuterEdge;
            float x2Outer = Mth.cos(endRadians) * ringOuterEdge;
            float y2Outer = Mth.sin(endRadians) * ringOuterEdge;

            // i * n / (4n) works out to i / 4 in integer division, which gives the slot of segment
            // i. With 3 slots, segment 5 gives 15 / 12 = 1.
            boolean isHighlighted = (i * totalMorphologies / segments) == selectedIndex;
            Vector4f color = isHighlighted ? highlightColor : radialButtonColor;

            // 绘制扇形
            VertexConsumer vertexConsumer = guiGraphics.bufferSource().getBuffer(RenderType.gui());
            // Four vertices are emitted per quad into the gui render type. The colour is opaque at
            // the inner edge and fades to alpha 0 at the outer edge.
            Matrix4f m = guiGraphics.pose().last().pose();

            vertexConsumer.addVertex(m, centerX + x1Inner, centerY + y1Inner, 0).setColor(color.x(), color.y(), color.z(), color.w());
            vertexConsumer.addVertex(m, centerX + x2Inner, centerY + y2Inner, 0).setColor(color.x(), color.y(), color.z(), color.w());
            vertexConsumer.addVertex(m, centerX + x2Outer, centerY + y2Outer, 0).setColor(color.x(), color.y(), color.z(), 0f);
            vertexConsumer.addVertex(m, centerX + x1Outer, centerY + y1Outer, 0).setColor(color.x(), color.y(), color.z(), 0f);
        }
    }

    /**
     * 绘制分割线
     */
    private void drawDividingLines(GuiGraphics guiHelper, float centerX, float centerY, int totalMorphologies) {
        // Draws one thin wedge at each slot boundary, using the same base offset as the
        // background.
        float quarterCircle = (float) (Math.PI / 2.0);
        float radiansPerMorphology = (float) (2.0 * Math.PI) / totalMorphologies;

        for (int i = 0; i < totalMorphologies; i++) {
            // 8 degrees wide. Subtracting a quarter of it from the start makes the wedge run from
            // 2° before the boundary to 6° after it.
            float lineWidth = (float) Math.toRadians(8);
            float beginRadians = i * radiansPerMorphology - (quarterCircle + radiansPerMorphology / 2.0f) - lineWidth / 4;
            float endRadians = beginRadians + lineWidth;

            float x1Inner = Mth.cos(beginRadians) * ringInnerEdge;
            float y1Inner = Mth.sin(beginRadians) * ringInnerEdge;
            float x2Inner = Mth.cos(endRadians) * ringInnerEdge;
            float y2Inner = Mth.sin(endRadians) * ringInnerEdge;
            // The outer end reaches 1.2 × 90 = 108 units, past the ring, and fades out there.
            float x1Outer = Mth.cos(beginRadians) * ringOuterEdge * 1.2f;
            float y1Outer = Mth.sin(beginRadians) * ringOuterEdge * 1.2f;
            float x2Outer = Mth.cos(endRadians) * ringOuterEdge * 1.2f;
            float y2Outer = Mth.sin(endRadians) * ringOuterEdge * 1.2f;

            Vector4f color = lineColor;

            VertexConsumer vertexConsumer = guiHelper.bufferSource().getBuffer(RenderType.gui());
            Matrix4f m = guiHelper.pose().last().pose();

            vertexConsumer.addVertex(m, centerX + x1Inner, centerY + y1Inner, 0).setColor(color.x(), color.y(), color.z(), color.w());
            vertexConsumer.addVertex(m, centerX + x2Inner, centerY + y2Inner, 0).setColor(color.x(), color.y(), color.z(), color.w());
            vertexConsumer.addVertex(m, centerX + x2Outer, centerY + y2Outer, 0).setColor(color.x(), color.y(), color.z(), 0f);
            vertexConsumer.addVertex(m, centerX + x1Outer, centerY + y1Outer, 0).setColor(color.x(), color.y(), color.z(), 0f);
        }
    }

    /**
     * 绘制形态信息文本
     */
    private void drawMorphologyInfo(GuiGraphics guiHelper, float centerX, float centerY, int selectedIndex) {
        Font font = Minecraft.getInstance().font;

        // Returns quietly if the index no longer fits the list.
        if (selectedIndex >= availableMorphologies.size()) return;

        DynaMorphology morphology = availableMorphologies.get(selectedIndex);

        // 绘制选中的形态名称
        Component title = Component.translatable("morphology.ultraman_mod.dyna." + morphology.id)
            .withStyle(style -> style.withBold(true));
        int titleWidth = font.width(title);
        // The title is centred horizontally at y = -(90 + 30) = -120, above the ring.
        guiHelper.drawString(font, title, (int) (centerX - titleWidth / 2), (int) (centerY - ringOuterEdge - 30), 0xFFFFFF, true);

        // 绘制提示
        Component hint = Component.translatable("gui.ultraman_mod.morphology_wheel.hint");
        int hintWidth = font.width(hint);
        // The grey hint sits 20 units below the ring, at y = 110.
        guiHelper.drawString(font, hint, (int) (centerX - hintWidth / 2), (int) (centerY + ringOuterEdge + 20), 0xAAAAAA, true);
    }

    /**
     * 绘制形态图标
     */
    private void drawMorphologyIcons(GuiGraphics guiHelper, float centerX, float centerY, double radiansPerMorphology) {
        // The icons sit midway through the ring: (90 + 40) / 2 = 65 units out.
        float radius = (ringOuterEdge + ringInnerEdge) / 2.0f;
        int iconSize = 24;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        for (int i = 0; i < availableMorphologies.size(); i++) {
            DynaMorphology morphology = availableMorphologies.get(i);
            // Using sin for x and -cos for y puts slot 0 at the top and moves clockwise, which
            // matches how render() maps the mouse to a slot.
            float angle = (float) (i * radiansPerMorphology);
            float x = (float) (Math.sin(angle) * radius);
            float y = (float) (-Math.cos(angle) * radius); // 上方是负y

            int iconX = (int) (centerX + x - iconSize / 2);
            int iconY = (int) (centerY + y - iconSize / 2);

            // 高亮当前选中
            if (i == wheelSelection) {
                // A half-transparent white square that extends 3 units beyond the 24×24 icon on
                // every side.
                guiHelper.fill(iconX - 3, iconY - 3, iconX + iconSize + 3, iconY + iconSize + 3, 0x80FFFFFF);
            }

            // 绘制图标
            ResourceLocation iconTexture = ResourceLocation.fromNamespaceAndPath(
                "ultraman_mod",
                "textures/gui/abilities/" + morphology.iconPath
            );
            // Draws the whole texture at 24×24, taking the texture's own size to be 24×24.
            guiHelper.blit(iconTexture, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);
        }

        RenderSystem.disableBlend();
    }

    /**
     * 计算两点之间的角度
     */
    private float getAngle(Vec2 from, Vec2 to) {
        // Arguments are (mouse, centre), so the angle is that of the mouse as seen from the
        // centre. It is in radians in (-π, π], with y pointing down.
        float dx = from.x - to.x;
        float dy = from.y - to.y;
        return (float) Math.atan2(dy, dx);
    }

    /**
     * 检查是否是戴拿变身状态
     */
    private boolean isDynaTransformed(LocalPlayer player) {
        // Any exception counts as "not Dyna". The only test is that the type contains "dyna"
        // somewhere.
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            if (!data.isTransformed()) return false;

            String ultramanType = data.getUltramanType();
            return ultramanType != null && ultramanType.contains("dyna");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取当前戴拿形态
     */
    private String getCurrentDynaMorphology(LocalPlayer player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);

            String ultramanType = data.getUltramanType();
            // A type without "dyna_" gives the default form "flash".
            if (ultramanType == null || !ultramanType.contains("dyna_")) {
                return "flash"; // 默认
            }

            // Takes the third piece split on "_". For "ultraman_dyna_miracle" that is "miracle".
            // Fewer than three pieces gives "flash".
            String[] parts = ultramanType.split("_");
            if (parts.length < 3) return "flash";

            return parts[2]; // 返回form部分
        } catch (Exception e) {
            return "flash";
        }
    }
}
