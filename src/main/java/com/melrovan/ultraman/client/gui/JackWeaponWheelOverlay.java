/*
 * Shows a radial weapon wheel on the HUD while the local player is transformed into a form whose
 * type contains "jack", and picks one of four weapons from the direction of the mouse. open() sets
 * the shared active flag, resets the selection and frees the cursor. Each frame while active,
 * render() turns the cursor angle into a slice index stored in wheelSelection, then draws the
 * ring, dividers, weapon name and icons. selectWeapon() returns that index and closes the wheel.
 * render() also switches itself off if a screen opens, the mouse is grabbed or the transformation
 * ends.
 */
package com.melrovan.ultraman.client.gui;

import com.melrovan.ultraman.entity.projectile.ThrownJackWeaponEntity;
import com.melrovan.ultraman.item.ModItems;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class JackWeaponWheelOverlay implements LayeredDraw.Layer {
    /**
     * Single shared instance, so every caller reads and writes the same active flag and selection.
     */
    public static final JackWeaponWheelOverlay instance = new JackWeaponWheelOverlay();

    private final Vector4f lineColor = new Vector4f(0.2f, 0.6f, 1.0f, 1.0f);
    private final Vector4f radialButtonColor = new Vector4f(0.01f, 0.05f, 0.1f, 0.6f);
    private final Vector4f highlightColor = new Vector4f(0.3f, 0.7f, 1.0f, 0.7f);
    /**
     * Radii of the drawn ring in GUI units; text positions above and below the ring are also
     * measured from ringOuterEdge.
     */
    private final float ringInnerEdge = 35;
    private final float ringOuterEdge = 85;

    public boolean active = false;
    /**
     * Index into WEAPONS; open() resets it to 0 and render() changes it only when the cursor is
     * outside the dead zone.
     */
    private int wheelSelection = 0;

    private static class WeaponInfo {
        final String id;
        final String translationKey;
        final Item item;

        WeaponInfo(String id, String translationKey, Item item) {
            this.id = id;
            this.translationKey = translationKey;
            this.item = item;
        }
    }

    /**
     * Array order is slice order, clockwise from the top: index 0 is the top slice and index 1 the
     * right one. The items are resolved when the class loads, so the class must not be loaded
     * before these items exist.
     */
    private static final WeaponInfo[] WEAPONS = {
        new WeaponInfo("ultra_spark", "item.ultraman_mod.ultra_spark", ModItems.ULTRA_SPARK.get()),
        new WeaponInfo("ultra_lance", "item.ultraman_mod.ultra_lance", ModItems.ULTRA_LANCE.get()),
        new WeaponInfo("ultra_cross", "item.ultraman_mod.ultra_cross", ModItems.ULTRA_CROSS.get()),
        new WeaponInfo("ultra_shield", "item.ultraman_mod.ultra_shield", ModItems.ULTRA_SHIELD.get())
    };

    /**
     * Opens only for a present, transformed player; in glitter mode it shows an action-bar message
     * (the true flag) and stays closed.
     */
    public void open() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        
        if (player == null) {
            return;
        }
        
        // 检查是否变身为杰克奥特曼
        if (!isJackTransformed(player)) {
            return;
        }

        // 检查是否处于闪耀模式
        try {
            // Any error while reading the energy data is swallowed, and the wheel then opens as if
            // not in glitter mode.
            com.melrovan.ultraman.registry.attachments.UltramanEnergyData energyData = 
                com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
            if (energyData.isInGlitterMode()) {
                player.displayClientMessage(
                    net.minecraft.network.chat.Component.literal("§6闪耀模式期间无法使用特殊技能！"), 
                    true
                );
                return;
            }
        } catch (Throwable ignored) {}

        // With the selection reset to 0, opening and selecting without moving the mouse returns
        // the top weapon. Releasing the mouse lets the cursor move and keeps render's grab check
        // from closing the wheel.
        this.active = true;
        this.wheelSelection = 0;
        mc.mouseHandler.releaseMouse();
    }

    /**
     * Does nothing while inactive, so the mouse is grabbed again only when this wheel released it.
     */
    public void close() {
        if (!this.active) return;
        this.active = false;
        Minecraft mc = Minecraft.getInstance();
        mc.mouseHandler.grabMouse();
    }

    /**
     * Returns -1 when the wheel is not open or there is no player; otherwise the last slice chosen
     * in render(), closing the wheel in both open cases.
     */
    public int selectWeapon() {
        if (!this.active) return -1;
        
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        
        if (player == null) {
            this.close();
            return -1;
        }
        
        int selectedIndex = this.wheelSelection;
        this.close();
        
        return selectedIndex;
    }

    /**
     * Any out-of-range index, including the -1 from selectWeapon(), gives an empty string.
     */
    public static String getWeaponDisplayName(int index) {
        if (index >= 0 && index < WEAPONS.length) {
            return Component.translatable(WEAPONS[index].translationKey).getString();
        }
        return "";
    }

    @Override
    public void render(GuiGraphics guiHelper, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        
        // The wheel stays active while hidden here; it simply draws nothing this frame.
        if (mc.options.hideGui || player == null || player.isSpectator() || !this.active) {
            return;
        }
        
        // 再次检查是否还是杰克奥特曼变身状态
        if (!isJackTransformed(player)) {
            this.close();
            return;
        }

        // Clears the flag directly instead of calling close(), so the mouse is not grabbed again
        // while a screen or something else already owns it.
        if (mc.screen != null || mc.mouseHandler.isMouseGrabbed()) {
            this.active = false;
            return;
        }

        int screenWidth = guiHelper.guiWidth();
        int screenHeight = guiHelper.guiHeight();

        PoseStack pose = guiHelper.pose();
        pose.pushPose();

        // Moves the origin to the GUI centre; every draw call below uses coordinates relative to
        // (0, 0).
        int x = screenWidth / 2;
        int y = screenHeight / 2;
        pose.translate(x, y, 0);

        x = 0;
        y = 0;

        // Centre and cursor use raw window pixels, because the mouse position is in that space, so
        // the dead zone below is measured in pixels rather than GUI units.
        Vec2 center = new Vec2(mc.getWindow().getScreenWidth() * 0.5f, mc.getWindow().getScreenHeight() * 0.5f);
        Vec2 mouse = new Vec2((float) mc.mouseHandler.xpos(), (float) mc.mouseHandler.ypos());

        int clipCount = WEAPONS.length;
        double deltaLength = Math.toRadians(360.0 / clipCount);

        // atan2 with y growing downward gives 0 at the right and grows clockwise; adding π/2 puts
        // 0 at the top and adding half a slice centres each slice on its direction. With 4 slices,
        // straight up gives -π/2+π/2+π/4 = π/4, bucket 0; right gives 3π/4, bucket 1; left gives
        // 7π/4, bucket 3.
        float theta = (getAngle(mouse, center) + Mth.HALF_PI + ((float) deltaLength * 0.5f)) % 6.283f;
        // 取模结果可能为负，需回到 [0, 2π) 区间
        if (theta < 0) {
            theta += 6.283f;
        }
        // The clamp keeps the index in range if rounding of 6.283 against the slice width pushes
        // the quotient up to clipCount.
        int bucket = (int) Mth.clamp(theta / deltaLength, 0, clipCount - 1);

        // Within 35 pixels of the centre the previous selection is kept, so the wheel does not
        // flicker near the middle.
        if (mouse.distanceToSqr(center) >= 35 * 35) {
            this.wheelSelection = bucket;
        }

        // Order matters: backgrounds first, then divider lines, then text and icons so they sit on
        // top.
        drawRadialBackgrounds(guiHelper, x, y, this.wheelSelection, clipCount);
        drawDividingLines(guiHelper, x, y, clipCount);
        drawWeaponInfo(guiHelper, x, y, this.wheelSelection);
        drawWeaponLabels(guiHelper, x, y, deltaLength);

        pose.popPose();
    }

    /**
     * Each slice is split into four quads so its arc looks rounded; with 4 slices that is 16
     * quads.
     */
    private void drawRadialBackgrounds(GuiGraphics guiGraphics, float centerX, float centerY, int selectedIndex, int sliceCount) {
        float offsetRadians = Mth.HALF_PI;
        // Despite its name, halfAngleDelta holds one full slice angle; the start offset is minus a
        // quarter turn and minus half a slice, so slice 0 is centred on the top.
        int fullRingSegments = sliceCount * 4;
        float angleDelta = Mth.TWO_PI / fullRingSegments;
        float halfAngleDelta = Mth.TWO_PI / sliceCount;

        for (int i = 0; i < fullRingSegments; i++) {
            // With 4 slices, quad 0 spans -3π/4 to -5π/8, and quads 0 to 3 together cover -3π/4 to
            // -π/4, centred on straight up, matching bucket 0 in render().
            float angleFrom1 = i * angleDelta - (offsetRadians + halfAngleDelta / 2);
            float angleTo1 = (i + 1) * angleDelta - (offsetRadians + halfAngleDelta / 2);

            float aInX = Mth.cos(angleFrom1) * ringInnerEdge;
            float aInY = Mth.sin(angleFrom1) * ringInnerEdge;

            float bInX = Mth.cos(angleTo1) * ringInnerEdge;
            float bInY = Mth.sin(angleTo1) * ringInnerEdge;

            float aOutX = Mth.cos(angleFrom1) * ringOuterEdge;
            float aOutY = Mth.sin(angleFrom1) * ringOuterEdge;

            float bOutX = Mth.cos(angleTo1) * ringOuterEdge;
            float bOutY = Mth.sin(angleTo1) * ringOuterEdge;

            // Integer division maps four consecutive quads to one slice: for 4 slices, quads 4 to
            // 7 give (4..7)*4/16 = 1.
            var isHighlighted = ((i * sliceCount) / fullRingSegments) == selectedIndex;
            Vector4f colour = isHighlighted ? highlightColor : radialButtonColor;

            VertexConsumer builder = guiGraphics.bufferSource().getBuffer(RenderType.gui());
            Matrix4f mat = guiGraphics.pose().last().pose();

            // Inner vertices use the colour's alpha and outer ones alpha 0, so each segment fades
            // out toward the outer edge; vertices go inner-from, inner-to, outer-to, outer-from.
            builder.addVertex(mat, centerX + aInX, centerY + aInY, 0).setColor(colour.x(), colour.y(), colour.z(), colour.w());
            builder.addVertex(mat, centerX + bInX, centerY + bInY, 0).setColor(colour.x(), colour.y(), colour.z(), colour.w());
            builder.addVertex(mat, centerX + bOutX, centerY + bOutY, 0).setColor(colour.x(), colour.y(), colour.z(), 0);
            builder.addVertex(mat, centerX + aOutX, centerY + aOutY, 0).setColor(colour.x(), colour.y(), colour.z(), 0);
        }
    }

    /**
     * Draws one thin fading wedge per slice boundary, using the same start offset as the
     * backgrounds.
     */
    private void drawDividingLines(GuiGraphics guiHelper, float centerX, float centerY, int sliceCount) {
        float offsetRadians = Mth.HALF_PI;
        float angleDelta = Mth.TWO_PI / sliceCount;

        for (int i = 0; i < sliceCount; i++) {
            float lineLength = 8.0f * Mth.DEG_TO_RAD;

            // Each wedge is 8 degrees wide and starts a quarter of that before the boundary, so a
            // quarter lies before it and three quarters after.
            float angleFrom = i * angleDelta - (offsetRadians + angleDelta / 2) - lineLength * 0.25f;
            float angleTo = angleFrom + lineLength;

            float aInX = Mth.cos(angleFrom) * ringInnerEdge;
            float aInY = Mth.sin(angleFrom) * ringInnerEdge;

            float bInX = Mth.cos(angleTo) * ringInnerEdge;
            float bInY = Mth.sin(angleTo) * ringInnerEdge;

            // The lines reach 1.2 times the outer radius, 102 units, past the ring before fading
            // out.
            float aOutX = Mth.cos(angleFrom) * (ringOuterEdge * 1.2f);
            float aOutY = Mth.sin(angleFrom) * (ringOuterEdge * 1.2f);

            float bOutX = Mth.cos(angleTo) * (ringOuterEdge * 1.2f);
            float bOutY = Mth.sin(angleTo) * (ringOuterEdge * 1.2f);

            Vector4f colour = lineColor;
            VertexConsumer builder = guiHelper.bufferSource().getBuffer(RenderType.gui());
            Matrix4f mat = guiHelper.pose().last().pose();

            builder.addVertex(mat, centerX + aInX, centerY + aInY, 0).setColor(colour.x(), colour.y(), colour.z(), colour.w());
            builder.addVertex(mat, centerX + bInX, centerY + bInY, 0).setColor(colour.x(), colour.y(), colour.z(), colour.w());
            builder.addVertex(mat, centerX + bOutX, centerY + bOutY, 0).setColor(colour.x(), colour.y(), colour.z(), 0);
            builder.addVertex(mat, centerX + aOutX, centerY + aOutY, 0).setColor(colour.x(), colour.y(), colour.z(), 0);
        }
    }

    /**
     * Draws the selected weapon's name 110 units above the centre and a hint 100 units below;
     * wheelSelection is always a valid index here.
     */
    private void drawWeaponInfo(GuiGraphics guiHelper, float centerX, float centerY, int selectedIndex) {
        Font font = Minecraft.getInstance().font;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        
        WeaponInfo currentWeapon = WEAPONS[selectedIndex];
        
        // 检查当前选中的武器是否为投掷武器且正在世界中
        boolean isThrownWeaponInWorld = false;
        // Only the lance and the cross are looked up in the world; the other weapons always show
        // their name.
        if (player != null && (currentWeapon.item == ModItems.ULTRA_LANCE.get() || 
                             currentWeapon.item == ModItems.ULTRA_CROSS.get())) {
            isThrownWeaponInWorld = hasThrownWeaponInWorld(player, currentWeapon.item);
        }
        
        Component text;
        // When the chosen throwable is still out in the world, a red italic warning replaces the
        // name and the early return also hides the hint.
        if (isThrownWeaponInWorld) {
            // 显示明显的未收回警告
            text = Component.translatable("message.ultraman_mod.weapon.not_returned")
                           .withStyle(style -> style.withItalic(true));
            
            int width = font.width(text);
            guiHelper.drawString(
                font,
                text,
                (int) (centerX - width / 2),
                (int) (centerY - ringOuterEdge - 25),
                0xFF5555,
                true
            );
            return;
        } else {
            // 正常显示武器名称
            text = Component.translatable(currentWeapon.translationKey).withStyle(style -> style.withBold(true));
            
            int width = font.width(text);
            guiHelper.drawString(
                font,
                text,
                (int) (centerX - width / 2),
                (int) (centerY - ringOuterEdge - 25),
                0xFFFFFF,
                true
            );
        }
        
        // 绘制操作提示
        text = Component.translatable("gui.ultraman_mod.jack_weapon_wheel.hint");
        int width = font.width(text);
        guiHelper.drawString(
            font,
            text,
            (int) (centerX - width / 2),
            (int) (centerY + ringOuterEdge + 15),
            0x55FFFF,
            true
        );
    }

    /**
     * Places each owned weapon's icon at radius 60, between the inner and outer edges, at angle i
     * times one slice, clockwise from the top as in render().
     */
    private void drawWeaponLabels(GuiGraphics guiHelper, float centerX, float centerY, double deltaLength) {
        float innerEdge = 60;
        int width = 16;
        
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        
        if (player == null) {
            return;
        }
        
        for (int i = 0; i < WEAPONS.length; i++) {
            WeaponInfo weapon = WEAPONS[i];
            
            // 检查玩家是否有这个武器
            if (!playerHasWeapon(player, weapon.item)) {
                continue; // 跳过玩家没有的武器
            }
            
            // Unowned weapons are skipped but their slice can still be selected; sin for x and
            // minus cos for y put angle 0 at the top.
            float theta = (float) (i * deltaLength);
            float x = (float) (Math.sin(theta) * innerEdge);
            float y = (float) (-Math.cos(theta) * innerEdge);

            int dx = (int) (centerX + x - width / 2);
            int dy = (int) (centerY + y - width / 2);

            // 选中状态高亮
            if (i == wheelSelection) {
                // Highlight box with 3 units of padding and semi-transparent blue, drawn before
                // the icon so it sits behind it.
                guiHelper.fill(dx - 3, dy - 3, dx + width + 3, dy + width + 3, 0x8022A7F0);
            }

            ItemStack stack = new ItemStack(weapon.item);
            guiHelper.renderItem(stack, dx, dy);
            guiHelper.renderItemDecorations(mc.font, stack, dx, dy);
            
            // 如果是光刃斩且在冷却中，绘制冷却覆盖层
            if (i == 0 && weapon.item == ModItems.ULTRA_SPARK.get()) {
                // Only slot 0, when it holds the spark item, gets a cooldown overlay.
                renderUltraSparkCooldown(guiHelper, player, dx, dy, width);
            }
        }
    }
    
    /**
     * 渲染光刃斩的冷却时间覆盖层
     */
    private void renderUltraSparkCooldown(GuiGraphics graphics, LocalPlayer player, int x, int y, int size) {
        if (player == null) return;
        com.melrovan.ultraman.registry.attachments.UltramanEnergyData data = com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
        if (!data.isInUltraSparkCooldown()) return;
        
        // The remaining time assumes the stored last-use time is in milliseconds on the same wall
        // clock; the overlay disappears once 20 seconds have passed.
        long currentTime = System.currentTimeMillis();
        long lastUseTime = data.getLastUltraSparkUseTime();
        long cooldownDuration = 20000; // 20秒冷却
        long cooldownRemaining = cooldownDuration - (currentTime - lastUseTime);
        
        if (cooldownRemaining <= 0) return;
        
        // Example: used 5000 ms ago, remaining is 15000, progress 0.75, so the overlay is int(16 *
        // 0.75) = 12 pixels high and the label reads 15.0.
        float cooldownProgress = (float) cooldownRemaining / cooldownDuration;
        
        // 绘制半透明覆盖层（从下往上缩小的效果）
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        
        // 计算显示高度（冷却进度决定遮罩高度）
        int overlayHeight = (int)(size * cooldownProgress);
        // The overlay is anchored to the icon's bottom edge, so its top edge moves down as the
        // cooldown runs out.
        int overlayY = y + size - overlayHeight;
        
        // 绘制半透明的黑色覆盖层
        graphics.fill(x, overlayY, x + size, y + size, 0xAA000000);
        
        // 绘制剩余时间文字
        float remainingSeconds = (float) cooldownRemaining / 1000f;
        String timeText = String.format("%.1f", remainingSeconds);
        
        Minecraft mc = Minecraft.getInstance();
        int textWidth = mc.font.width(timeText);
        int textX = x + (size - textWidth) / 2;
        int textY = y + (size - mc.font.lineHeight) / 2;
        
        graphics.drawString(mc.font, timeText, textX, textY, 0xFFFFFFFF, true);
        
        RenderSystem.disableBlend();
    }

    /**
     * Returns the angle of a around b in radians, from -π to π, in window coordinates where y
     * points down.
     */
    private float getAngle(Vec2 a, Vec2 b) {
        float x = a.x - b.x;
        float y = a.y - b.y;
        return (float) Math.atan2(y, x);
    }
    
    /**
     * A weapon counts as owned if any inventory slot or the offhand holds it, or, for the lance
     * and cross, if one thrown by this player is in the world; any error counts as not owned.
     */
    private boolean playerHasWeapon(LocalPlayer player, Item weaponItem) {
        if (player == null || weaponItem == null) {
            return false;
        }
        
        try {
            var inventory = player.getInventory();
            
            // 检查主背包
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                var stack = inventory.getItem(i);
                if (stack.is(weaponItem)) {
                    return true;
                }
            }
            
            // 检查副手
            var offhand = inventory.offhand.get(0);
            if (offhand.is(weaponItem)) {
                return true;
            }
            
            // 长枪和十字镖被投掷到世界中时也算作持有
            if (weaponItem == ModItems.ULTRA_LANCE.get() || weaponItem == ModItems.ULTRA_CROSS.get()) {
                return hasThrownWeaponInWorld(player, weaponItem);
            }
            
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 检查世界中玩家是否有该武器的投掷实体
     */
    private boolean hasThrownWeaponInWorld(LocalPlayer player, Item weaponItem) {
        // Searches the client's entities within 200 blocks on every side of the player for a
        // thrown weapon entity owned by this player that holds the given item.
        try {
            Level level = player.level();
            var entities = level.getEntitiesOfClass(
                ThrownJackWeaponEntity.class,
                player.getBoundingBox().inflate(200.0),
                entity -> {
                    var owner = entity.getOwner();
                    // Ownership is matched by UUID; an entity whose owner is null does not count.
                    if (owner != null && owner.getUUID().equals(player.getUUID())) {
                        var weaponStack = entity.getWeaponItem();
                        return weaponStack.is(weaponItem);
                    }
                    return false;
                }
            );
            return !entities.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检查玩家是否变身为杰克奥特曼
     */
    private boolean isJackTransformed(LocalPlayer player) {
        // Transformed players match when their type string contains the lowercase substring
        // "jack"; a null type or any error means not transformed.
        try {
            com.melrovan.ultraman.registry.attachments.UltramanEnergyData data = 
                com.melrovan.ultraman.registry.attachments.UltramanEnergyData.getData(player);
            
            if (!data.isTransformed()) {
                return false;
            }
            
            String ultramanType = data.getUltramanType();
            return ultramanType != null && ultramanType.contains("jack");
        } catch (Exception e) {
            return false;
        }
    }
}
