/*
 * Draws a radial ability picker over the HUD while a transformed player holds it open, and turns
 * the cursor's direction into a choice among the skillbar's configured abilities. open() frees the
 * mouse and sets the wheel active. Each render frame first checks that the player is still
 * transformed and that nothing else holds the mouse. It then works out the hovered position from
 * the cursor angle and draws sector backgrounds, divider lines, the hovered ability's name with a
 * key hint, and icons with cooldown overlays. close() maps the hovered position back to an ability
 * index, applies it locally, sends it to the server and grabs the mouse again. Positions count
 * only skillbar entries that are non-negative and not the size-change ability, and each helper
 * repeats that same filter so that sectors, icons and names line up.
 */
package com.melrovan.ultraman.client.gui;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.client.ability.Ability;
import com.melrovan.ultraman.client.ability.AssaultTacticsHandler;
import com.melrovan.ultraman.client.ability.LeoComboPunchHandler;
import com.melrovan.ultraman.client.ability.LeoKickHandler;
import com.melrovan.ultraman.client.ability.MebiusSpinKickHandler;
import com.melrovan.ultraman.client.ability.SVShoulderThrowHandler;
import com.melrovan.ultraman.client.ability.StrongPunchHandler;
import com.melrovan.ultraman.client.ability.UltraPunchHandler;
import com.melrovan.ultraman.client.ability.UltramanAbilityManager;
import com.melrovan.ultraman.client.ability.UltramanAbilityManager.JackAbility;
import com.melrovan.ultraman.client.ability.UltramanAbilityManager.SevenAbility;
import com.melrovan.ultraman.client.ability.UltramanAbilityManager.TigaAbility;
import com.melrovan.ultraman.client.ability.UltramanAbilityManager.UltramanAbility;
import com.melrovan.ultraman.client.input.KeyInputHandler;
import com.melrovan.ultraman.client.input.ModKeyBindings;
import com.melrovan.ultraman.client.render.BeamExtensionState;
import com.melrovan.ultraman.client.renderer.ClientUltramanRenderer;
import com.melrovan.ultraman.network.AbilitySelectionMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec2;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector4f;

public class UltramanAbilityWheelOverlay implements LayeredDraw.Layer {
  /**
   * Single shared instance; open, close and render all read and change its active flag and
   * wheelSelection.
   */
  public static final UltramanAbilityWheelOverlay instance = new UltramanAbilityWheelOverlay();

  /**
   * RGBA colours as 0–1 floats for divider lines, unselected sectors and the hovered sector; the
   * quads below keep the alpha only at their inner edge and fade to 0 outward.
   */
  private final Vector4f lineColor = new Vector4f(1f, 0.2f, 0.1f, 1f);
  private final Vector4f radialButtonColor = new Vector4f(0.1f, 0.03f, 0.01f, 0.6f);
  private final Vector4f highlightColor = new Vector4f(1f, 0.3f, 0.2f, 0.7f);

  /**
   * Ring radii in GUI units from the screen centre: sectors span 30 to 80, dividers reach 1.2 × 80
   * = 96, and icons sit at 55.
   */
  private final float ringInnerEdge = 30f;
  private final float ringOuterEdge = 80f;

  /**
   * True between open() and close(); render returns at once while it is false.
   */
  public boolean active = false;
  /**
   * A position among the configured abilities, not an ability index; -1 when the current selection
   * is not on the wheel, which leaves no sector highlighted, no title drawn, and a warning on
   * close.
   */
  private int wheelSelection = 0;  

  /**
   * Leaves active false when there is no player or the player is not transformed, so the wheel
   * does not open.
   */
  public void open() {
    Minecraft mc = Minecraft.getInstance();
    LocalPlayer player = mc.player;
   
    if (player == null) {
            return;
    }
   
    if (!ClientUltramanRenderer.isPlayerTransformed(player)){
            return;
    }
   
    // The value set here holds only until a render frame gets past its early checks and recomputes
    // it from the cursor, so it is what close() commits if the wheel closes before such a frame.
    active = true;
    // Start with the current skillbar selection.
    wheelSelection = getPositionOfAbility(UltramanPanelScreen.getSkillbarConfig(player), UltramanAbilityManager.getSelection().getSelectedIndex());

                    // Frees the cursor for aiming; in vanilla this also moves it to the window
                    // centre, so the first frame falls in the 30-pixel dead zone and shows the
                    // current selection.
                    mc.mouseHandler.releaseMouse();
            }

            /**
             * Every path that closes the wheel commits the hovered position, so the closes
             * triggered from render (lost transformation, another screen, mouse grabbed, empty
             * skillbar) also select an ability when the position resolves; with no player it only
             * grabs the mouse again.
             */
            public void close() {
                    active = false;
                    var mc = Minecraft.getInstance();
                    if (mc.player == null) {
                            mc.mouseHandler.grabMouse();
                            return;
                    }
                    // The wheel selection is a position among the configured abilities;
                    // resolve it to the actual ability index.
                    int[] config = UltramanPanelScreen.getSkillbarConfig(mc.player);
                    // Gives -1 when wheelSelection is -1 or lies past the configured count, for
                    // example after the skillbar has shrunk.
                    int idx = getConfiguredAbilityAtIndex(config, wheelSelection);
                    if (idx >= 0) {
                            // The local selection and the packet both carry the ability index, not
                            // the wheel position.
                            UltramanAbilityManager.getSelection().setSelectedIndexThroughWheel(idx);
                            PacketDistributor.sendToServer(new AbilitySelectionMessage(idx));
                    } else {
                            UltramanMod.LOGGER.warn("No valid ability index found");
                    }
                    // Runs on both outcomes so the game gets mouse control back after the wheel
                    // closes, unless another screen is now open and keeps the cursor.
                    if (mc.screen == null) {
                            mc.mouseHandler.grabMouse();
                    }
            }

  @Override
  public void render(GuiGraphics guiHelper, DeltaTracker deltaTracker) {
    Minecraft mc = Minecraft.getInstance();
    LocalPlayer player = mc.player;
    // These checks skip drawing but leave active true, so the wheel is still open when the GUI
    // shows again.
    if (mc.options.hideGui || player == null || player.isSpectator()) return;
    
    if (!active) return;
    
    if (!ClientUltramanRenderer.isPlayerTransformed(player)){
            close();
            return;
    }
    
    // The wheel needs a free cursor and no screen; once a screen opens or something grabs the
    // mouse, the wheel closes and commits the hovered choice.
    if (mc.screen != null || mc.mouseHandler.isMouseGrabbed()) {
            close();
            return;
    }

            // Width and height are int GUI sizes, so the translation uses the centre rounded down,
            // and every draw below is relative to it; that is why mouseX and mouseY stay 0 and are
            // passed as the centre.
            var width = guiHelper.guiWidth();
            var height = guiHelper.guiHeight();

            var poseStack = guiHelper.pose();
            poseStack.pushPose();
            poseStack.translate(width / 2, height / 2, 0);
            int mouseX = 0;
            int mouseY = 0;

            // Hit-testing uses window coordinates, the raw cursor position against the window
            // centre, so it does not depend on GUI scale.
            Vec2 screenCenter = new Vec2(
                            mc.getWindow().getScreenWidth() * 0.5F,
                            mc.getWindow().getScreenHeight() * 0.5F);
            Vec2 mousePos = new Vec2(
                            (float) mc.mouseHandler.xpos(),
                            (float) mc.mouseHandler.ypos());

            // Read on every frame, so a skillbar change reshapes the wheel on the next frame.
            int[] config = UltramanPanelScreen.getSkillbarConfig(player);
            // Wheel only shows abilities configured in the skillbar,
            // excluding the size-change ability.
            int totalAbilities = getConfiguredAbilityCount(config);
            if (totalAbilities == 0) {
                    // No configured abilities: close the wheel.
                    close();
                    return;
            }
            double radiansPerAbility = Math.toRadians(360.0 / totalAbilities);
            // atan2 in y-down space puts straight up near -1.57; adding 1.57 makes up 0, the half
            // slice centres each sector on its direction, and +6.283 then % 6.283 wraps into
            // 0..2π. With 4 abilities (slice 1.571), cursor up gives 0.785/1.571 = 0.5 → position
            // 0, and cursor right gives (0 + 1.57 + 0.785 + 6.283) % 6.283 = 2.355 → 1.5 →
            // position 1, so positions run clockwise from the top.
            float rads = (getAngle(mousePos, screenCenter) + 1.57f + (float) radiansPerAbility * 0.5f + 6.283f) % 6.283f;
            // The clamp keeps the slightly rounded constants from ever yielding totalAbilities or
            // a negative position.
            wheelSelection = (int) Mth.clamp(rads / radiansPerAbility, 0, totalAbilities - 1);

            // A squared distance, so 900 means within 30 window pixels of the centre, where the
            // angle is unstable; the current selection is used instead, and that may be -1.
            float range = mousePos.distanceToSqr(screenCenter);
            if (range < 900) {
                    // If mouse is located in center, use current selection
                    wheelSelection = getPositionOfAbility(config, UltramanAbilityManager.getSelection().getSelectedIndex());
            }

            // The draw order sets the layering: backgrounds, then dividers over them, then text
            // and icons on top.
            this.drawRadialBackgrounds(guiHelper, mouseX, mouseY, wheelSelection, totalAbilities);
            this.drawDividingLines(guiHelper, mouseX, mouseY, totalAbilities);
            this.drawAbilityInfo(guiHelper, mouseX, mouseY, wheelSelection, config);
            // Pass config so icons are drawn only for configured abilities.
            this.drawAbilityIcons(guiHelper, mouseX, mouseY, radiansPerAbility, config);

            // Pairs with pushPose; every early return above happens before the push, so the stack
            // stays balanced.
            poseStack.popPose();
  }

  /**
   * Must use the same filter as getConfiguredAbilityAtIndex and drawAbilityIcons, or the sector
   * count, positions and icon placement disagree; config {3, -1, 5} with no size-change entry
   * gives 2.
   */
  private int getConfiguredAbilityCount(int[] config) {
          // Count only configured skill slots, excluding the size-change ability.
          Player player = Minecraft.getInstance().player;
          int count = 0;
          for (int i = 0; i < config.length; i++) {
                  if (config[i] >= 0 && !UltramanAbilityManager.isSizeChangeAbility(config[i], player)) count++;
          }
          return count;
  }

  private void drawRadialBackgrounds(GuiGraphics guiGraphics, float centerX, float centerY,int selectedIndex, int totalAbilities) {
    float quarterCircle = Mth.PI / 2;
    // Four quads per ability keep the arc smooth; (i * total) / slices is integer i / 4, so slices
    // 0–3 belong to position 0, 4–7 to position 1, and so on.
    final int slices = totalAbilities * 4;
    float radiansPerSegment = Mth.PI * 2 / slices;
    float radPerAbility = Mth.TWO_PI / totalAbilities;
    for (int i = 0; i < slices; i++) {
      // Shifting by -(π/2 + half a sector) centres position 0 straight up, which matches the hit
      // test in render and the icon placement; with 4 abilities, slices 0–3 span -135° to -45°,
      // the top quarter.
      float r1 = i * radiansPerSegment - (quarterCircle + radPerAbility / 2);
      float r2 = (i + 1) * radiansPerSegment - (quarterCircle + radPerAbility / 2);
      // Corners go inner r1, inner r2, outer r2, outer r1, tracing each quad in order around its
      // edge.
      float x1 = Mth.cos(r1) * ringInnerEdge;
      float y1 = Mth.sin(r1) * ringInnerEdge;
      float x2 = Mth.cos(r2) * ringInnerEdge;
      float y2 = Mth.sin(r2) * ringInnerEdge;
      float x3 = Mth.cos(r2) * ringOuterEdge;
      float y3 = Mth.sin(r2) * ringOuterEdge;
      float x4 = Mth.cos(r1) * ringOuterEdge;
      float y4 = Mth.sin(r1) * ringOuterEdge;
      // Only the four slices of the hovered position use the highlight colour; a selectedIndex of
      // -1 matches none.
      boolean inRange = ((i * totalAbilities) / slices) == selectedIndex;
      Vector4f controlColor = inRange ? this.highlightColor : this.radialButtonColor;

                        VertexConsumer vertexConsumer = guiGraphics.bufferSource().getBuffer(RenderType.gui());
                        var m = guiGraphics.pose().last().pose();
                        vertexConsumer
                                        .addVertex(m, centerX + x1, centerY + y1, 0)
                                        .setColor(controlColor.x(), controlColor.y(), controlColor.z(), controlColor.w());
                        vertexConsumer
                                        .addVertex(m, centerX + x2, centerY + y2, 0)
                                        .setColor(controlColor.x(), controlColor.y(), controlColor.z(), controlColor.w());
                        vertexConsumer
                                        .addVertex(m, centerX + x3, centerY + y3, 0)
                                        .setColor(controlColor.x(), controlColor.y(), controlColor.z(), 0);
                        vertexConsumer
                                        .addVertex(m, centerX + x4, centerY + y4, 0)
                                        .setColor(controlColor.x(), controlColor.y(), controlColor.z(), 0);


    }
  }

  private void drawDividingLines(GuiGraphics guiHelper, float centerX, float centerY, int totalAbilities) {
          float quarterCircle = Mth.PI / 2;
          // Line i sits on the start edge of position i's sector, using the same offset as
          // drawRadialBackgrounds, so dividers fall between sectors.
          float radPerAbility = Mth.TWO_PI / totalAbilities;
          for (int i = 0; i < totalAbilities; i++) {
                  float divAngle = 8;
                  // 360 / 8 is 45, so lineWidth is 2π / 45, which is 8 degrees in radians.
                  float lineWidth = Mth.PI * 2 / (360 / divAngle);
                  // The boundary angle minus lineWidth/4, so each line spans from 2° before the
                  // boundary to 6° after it.
                  float r1 = i * radPerAbility - (quarterCircle + radPerAbility / 2) - lineWidth / 4;
                  float r2 = r1 + lineWidth;

                  float x1 = Mth.cos(r1) * ringInnerEdge;
                  float y1 = Mth.sin(r1) * ringInnerEdge;
                  float x2 = Mth.cos(r2) * ringInnerEdge;
                  float y2 = Mth.sin(r2) * ringInnerEdge;
                  // Outer ends reach 1.2 × 80 = 96, past the sectors, and fade to alpha 0 like the
                  // backgrounds.
                  float x3 = Mth.cos(r2) * ringOuterEdge * 1.2f;
                  float y3 = Mth.sin(r2) * ringOuterEdge * 1.2f;
                  float x4 = Mth.cos(r1) * ringOuterEdge * 1.2f;
                  float y4 = Mth.sin(r1) * ringOuterEdge * 1.2f;

                  Vector4f controlColor = this.lineColor;

                  VertexConsumer vertexConsumer = guiHelper.bufferSource().getBuffer(RenderType.gui());
                  var m = guiHelper.pose().last().pose();
                  vertexConsumer
                                  .addVertex(m, centerX + x1, centerY + y1, 0)
                                  .setColor(controlColor.x(), controlColor.y(), controlColor.z(), controlColor.w());
                  vertexConsumer
                                  .addVertex(m, centerX + x2, centerY + y2, 0)
                                  .setColor(controlColor.x(), controlColor.y(), controlColor.z(), controlColor.w());
                  vertexConsumer
                                  .addVertex(m, centerX + x3, centerY + y3, 0)
                                  .setColor(controlColor.x(), controlColor.y(), controlColor.z(), 0);
                  vertexConsumer
                                  .addVertex(m, centerX + x4, centerY + y4, 0)
                                  .setColor(controlColor.x(), controlColor.y(), controlColor.z(), 0);


          }
  }

  private void drawAbilityInfo(GuiGraphics guiHelper, float centerX, float centerY, int selectedIndex, int[] config) {
          var font = Minecraft.getInstance().font;
          Player player = Minecraft.getInstance().player;
          // Draws no title or hint when the hovered position does not resolve, including the -1
          // dead-zone case.
          int abilityIdx = getConfiguredAbilityAtIndex(config, selectedIndex);
          if (abilityIdx < 0) return;
          
          Component title;
          // query player's current ultraman type, then return target abilities' displayname
          try {
                  UltramanEnergyData data = UltramanEnergyData.getData(player);
                  String ultramanType = data.getUltramanType();
                  
          // Tests run in this order on substrings of the type, and the first match wins. Seven and
          // Jack names come straight from their enums; every later branch asks the ability
          // registry first and falls back to an enum by index.
          if (ultramanType.contains("seven")) {
                  SevenAbility sa = SevenAbility.fromIndex(abilityIdx);
                  title = sa.getDisplayName().copy().withStyle(style -> style.withBold(true));
          } else if (ultramanType.contains("jack")) {
                  JackAbility ja = JackAbility.fromIndex(abilityIdx);
                  title = ja.getDisplayName().copy().withStyle(style -> style.withBold(true));
      } else if (ultramanType.contains("ace")) {
// Resolve through the registry first; fall back to UltramanAbility.fromIndex.
Ability ability = UltramanAbilityManager.getAbility(player, abilityIdx);
if (ability != null) {
        title = ability.getDisplayName().copy().withStyle(style -> style.withBold(true));
} else {
        UltramanAbility ua = UltramanAbility.fromIndex(abilityIdx);
        title = ua.getDisplayName().copy().withStyle(style -> style.withBold(true));
}
} else if (ultramanType.contains("tiga") || ultramanType.contains("trigger")) {
                  // Tiga-type falls back to the TigaAbility enum.
                  Ability ability = UltramanAbilityManager.getAbility(player, abilityIdx);
                  if (ability != null) {
                          title = ability.getDisplayName().copy().withStyle(style -> style.withBold(true));
                  } else {
                          // Tiga and Trigger differ from the other registry branches only in this
                          // fallback, which uses TigaAbility instead of UltramanAbility.
                          TigaAbility ta = TigaAbility.fromIndex(abilityIdx);
                          title = ta.getDisplayName().copy().withStyle(style -> style.withBold(true));
                  }
              } else if (ultramanType.contains("taro")) {
                      Ability ability = UltramanAbilityManager.getAbility(player, abilityIdx);
                      if (ability != null) {
                              title = ability.getDisplayName().copy().withStyle(style -> style.withBold(true));
                      } else {
                              UltramanAbility ua = UltramanAbility.fromIndex(abilityIdx);
                              title = ua.getDisplayName().copy().withStyle(style -> style.withBold(true));
                      }
              } else if (ultramanType.contains("dyna")) {
                  Ability ability = UltramanAbilityManager.getAbility(player, abilityIdx);
                  if (ability != null) {
                          title = ability.getDisplayName().copy().withStyle(style -> style.withBold(true));
                  } else {
                          UltramanAbility ua = UltramanAbility.fromIndex(abilityIdx);
                          title = ua.getDisplayName().copy().withStyle(style -> style.withBold(true));
                  }
          } else if (ultramanType.contains("ultraman_leo")) {
                  Ability ability = UltramanAbilityManager.getAbility(player, abilityIdx);
                  if (ability != null) {
                          title = ability.getDisplayName().copy().withStyle(style -> style.withBold(true));
                  } else {
                          // Fallback only for slots without a registry entry
                          UltramanAbility ua = UltramanAbility.fromIndex(abilityIdx);
                          title = ua.getDisplayName().copy().withStyle(style -> style.withBold(true));
                  }
          } else if (ultramanType.contains("zoffy")) {
                  Ability ability = UltramanAbilityManager.getAbility(player, abilityIdx);
                  if (ability != null) {
                          title = ability.getDisplayName().copy().withStyle(style -> style.withBold(true));
                  } else {
                          UltramanAbility ua = UltramanAbility.fromIndex(abilityIdx);
                          title = ua.getDisplayName().copy().withStyle(style -> style.withBold(true));
                  }
           } else {
                  // Types that match none of the names above take the same
                  // registry-then-UltramanAbility path.
                  Ability ability = UltramanAbilityManager.getAbility(player,abilityIdx);
                  if (ability != null) {
                          title = ability.getDisplayName().copy().withStyle(style -> style.withBold(true));
                  } else {
                          UltramanAbility ua = UltramanAbility.fromIndex(abilityIdx);
                          title = ua.getDisplayName().copy().withStyle(style -> style.withBold(true));
                  }
                  }
    } catch (Throwable ignored) {
                  // fall back to UltramanAbility on any failure
                  UltramanAbility ability = UltramanAbility.fromIndex(abilityIdx);
                  // Any Throwable raised while reading the data or resolving a name above lands
                  // here, and the name then comes from UltramanAbility by index.
                  title = ability.getDisplayName().copy().withStyle(style -> style.withBold(true));
          }

    int titleWidth = font.width(title);
    // The current bindings of the wheel key and the use-ability key are passed as translation
    // arguments, so the hint follows any rebinding.
    Component hintText = Component.translatable("gui.ultraman_mod.ability_wheel.hint",
        ModKeyBindings.ABILITY_WHEEL_KEY.getTranslatedKeyMessage(),
        ModKeyBindings.USE_ABILITY_KEY.getTranslatedKeyMessage());

    int hintWidth = font.width(hintText);

    // The title is centred 25 units above the outer edge (y = -105) and the hint 15 below it (y =
    // 95); halving widths as integers can shift odd widths by half a unit.
    guiHelper.drawString(font,
            title,
            (int) (centerX - (titleWidth / 2)),
            (int) (centerY - ringOuterEdge - 25),
        0xFFFFFF,
        true
    );

    guiHelper.drawString(font,
            hintText,
            (int) (centerX - (hintWidth / 2)),
            (int) (centerY + ringOuterEdge + 15),
        0xFFFF55,
        true
    );
  }

  // The position of an ability index in the configured-only ability list, or -1.
  private int getPositionOfAbility(int[] config, int abilityIdx) {
          // Walks positions until one fails to resolve and returns the first position that holds
          // abilityIdx, so duplicates count once. The result is -1 when abilityIdx is absent,
          // negative or filtered out as size-change.
          for (int p = 0; getConfiguredAbilityAtIndex(config, p) >= 0; p++) {
                  if (getConfiguredAbilityAtIndex(config, p) == abilityIdx) return p;
          }
          return -1;
  }

  // Returns ability index at position `index` in the configured-only ability list.
  // Skips the size-change ability.
  private int getConfiguredAbilityAtIndex(int[] config, int index) {
          // With config {3, -1, 5, 7} and 7 the size-change ability, index 0 → 3, 1 → 5, 2 → -1; a
          // negative index always gives -1 because count starts at 0.
          Player player = Minecraft.getInstance().player;
          int count = 0;
          for (int i = 0; i < config.length; i++) {
                  int abilityIdx = config[i];
                  if (abilityIdx >= 0 && !UltramanAbilityManager.isSizeChangeAbility(abilityIdx, player)) {
                          if (count == index) return abilityIdx;
                          count++;
                  }
          }
          return -1;
  }

  // Draw only configured ability icons, laid out around the wheel.
  // Icons are placed by position among the configured abilities, not by ability index.
  private void drawAbilityIcons(GuiGraphics guiHelper, float centerX, float centerY, double rads, int[] config) {
          // Get currently selected ability index from skillbar for highlight
          int currentSelection = UltramanAbilityManager.getSelection().getSelectedIndex();

          // A radius of 55 puts icon centres between the ring edges at 30 and 80.
          float iconDist = 55;
          int iconSize = 16;

          RenderSystem.enableBlend();
          RenderSystem.defaultBlendFunc();

          int drawn = 0;
          Player player = Minecraft.getInstance().player;
          // This loop repeats the filter in getConfiguredAbilityAtIndex; drawn counts only the
          // kept entries, so it equals the position that the sectors and hit test use.
          for (int i = 0; i < config.length; i++) {
                  int abilityIdx = config[i];
                  if (abilityIdx < 0 || UltramanAbilityManager.isSizeChangeAbility(abilityIdx, player)) continue;

                  // The angle is measured clockwise from up: sin gives x and -cos gives y in
                  // y-down GUI space, so drawn 0 sits at (0, -55) and, with 4 abilities, drawn 1
                  // at (55, 0), which matches render's hit test.
                  float angle = (float) (drawn * rads);
                  float drawX = (float) (Math.sin(angle) * iconDist);
                  float drawY = (float) (-Math.cos(angle) * iconDist);

                  // Subtracting half the icon size centres the 16-unit icon on its point.
                  int iconX = (int) (centerX + drawX - (iconSize / 2));
                  int iconY = (int) (centerY + drawY - (iconSize / 2));

                  // Highlight based on skillbar selection (abilityIdx), not wheel selection (i)
                  if (abilityIdx == currentSelection) {
                          // A translucent red frame (alpha 0x80), 2 units wider on each side,
                          // marks the active skillbar ability whether or not it is hovered.
                          guiHelper.fill(
                                          iconX - 2,
                                          iconY - 2,
                                          iconX + iconSize + 2,
                                          iconY + iconSize + 2,
                                          0x80FF0000);
                  }

                  ResourceLocation abilityIcon = UltramanAbilityManager.getCurrentAbilityIcon(abilityIdx);

                  guiHelper.blit(
                                  abilityIcon,
                                  iconX, iconY,
                                  0, 0,
                                  iconSize, iconSize,
                                  iconSize, iconSize);

                  // Render cooldown overlay if ability is on cooldown.
                  renderCooldownOverlay(guiHelper, abilityIdx, iconX, iconY, iconSize);
                  // renderCooldownOverlay may turn blending off on its way out, so it is switched
                  // back on before the next icon.
                  RenderSystem.enableBlend();
                  drawn++;
          }

          RenderSystem.disableBlend();
  }

  /**
   * Renders a dark overlay on the ability icon whose height follows the remaining
   * cooldown, plus the cooldown time text, when the ability is on cooldown.
   */
  private void renderCooldownOverlay(GuiGraphics graphics, int abilityIdx, int iconX, int iconY, int iconSize) {
          Minecraft mc = Minecraft.getInstance();
          if (mc.player == null) return;

          // The type is used only to skip the cutting_wheel overlay for types containing "first".
          UltramanEnergyData data = UltramanEnergyData.getData(mc.player);
          String ultramanType = data.getUltramanType();

          // Abilities with no registry entry get no overlay.
          Ability ability = UltramanAbilityManager.getAbility(mc.player, abilityIdx);
          if (ability == null) return;

          // Zeros mean no overlay, and any id not matched below keeps them.
          int cooldownTicks = 0;
          int cooldownDuration = 0;

          // Ids are tested in order and the first match wins: named ids above the beam test use
          // their own timers even if they carry a beam type, while ids listed after it reach their
          // branch only when their beam type is NONE.
          String abilityId = ability.getId();

          // Get the appropriate cooldown based on ability ID
          if ("cutting_wheel".equals(abilityId)) {
                  // No cooldown shown for First Ultraman
                  boolean isFirstUltraman = ultramanType != null && ultramanType.contains("first");
                  if (!isFirstUltraman) {
                          cooldownTicks = KeyInputHandler.getCuttingWheelCooldownTicks();
                          cooldownDuration = KeyInputHandler.getCuttingWheelCooldownDuration();
                  }
          } else if ("runbolt".equals(abilityId)) {
                  cooldownTicks = KeyInputHandler.getRunboltCooldownTicks();
                  cooldownDuration = KeyInputHandler.getRunboltCooldownDuration();
          } else if ("flash_colortimer".equals(abilityId)) {
                  cooldownTicks = KeyInputHandler.getFlashColortimerCooldownTicks();
                  cooldownDuration = KeyInputHandler.getFlashColortimerCooldownDuration();
          } else if ("flash_colortimer_glitter".equals(abilityId)) {
                  cooldownTicks = KeyInputHandler.getFlashColortimerGlitterCooldownTicks();
                  cooldownDuration = KeyInputHandler.getFlashColortimerGlitterCooldownDuration();
          } else if ("ultra_guillotine".equals(abilityId)) {
                  cooldownTicks = KeyInputHandler.getUltraGuillotineCooldownTicks();
                  cooldownDuration = KeyInputHandler.getUltraGuillotineCooldownDuration();
          } else if ("vertical_guillotine".equals(abilityId)) {
                  cooldownTicks = KeyInputHandler.getVerticalGuillotineCooldownTicks();
                  cooldownDuration = KeyInputHandler.getVerticalGuillotineCooldownDuration();
          } else if ("ultimate_guillotine".equals(abilityId)) {
                  cooldownTicks = KeyInputHandler.getUltimateGuillotineCooldownTicks();
                  cooldownDuration = KeyInputHandler.getUltimateGuillotineCooldownDuration();
          } else if (ability.getBeamType() != Ability.BeamType.NONE) {
                  // Beam abilities use the shared beam cooldown system
                  cooldownTicks = BeamExtensionState.getBeamCooldownTicks(mc.player, abilityIdx);
                  // Beam ticks are looked up per ability index, while the full duration is one
                  // shared value.
                  cooldownDuration = BeamExtensionState.getBeamCooldownDuration();
          } else if ("lightning_fist".equals(abilityId)) {
                  cooldownTicks = KeyInputHandler.getLightningFistCooldownTicks();
                  cooldownDuration = KeyInputHandler.getLightningFistCooldownDuration();
          } else if ("lightning_fist_glitter".equals(abilityId)) {
                  cooldownTicks = KeyInputHandler.getLightningFistGlitterCooldownTicks();
                  cooldownDuration = KeyInputHandler.getLightningFistGlitterCooldownDuration();
          } else if ("thunder_sprint".equals(abilityId)) {
                  cooldownTicks = KeyInputHandler.getThunderSprintCooldownTicks();
                  cooldownDuration = KeyInputHandler.getThunderSprintCooldownDuration();
          } else if ("galnate_bomber".equals(abilityId)) {
                  cooldownTicks = KeyInputHandler.getGalnateCooldownTicks();
                  // A fixed 400 ticks, 20 seconds at 20 ticks per second, in place of a getter;
                  // revolium_wave uses the same figure.
                  cooldownDuration = 400;
          } else if ("revolium_wave".equals(abilityId)) {
                  cooldownTicks = KeyInputHandler.getRevoliumCooldownTicks();
                  cooldownDuration = 400;
          } else if ("liquidator".equals(abilityId)) {
                  cooldownTicks = KeyInputHandler.getLiquidatorCooldownTicks();
                  cooldownDuration = KeyInputHandler.getLiquidatorCooldownDuration();
          } else if ("ultra_punch".equals(abilityId)) {
                  cooldownTicks = UltraPunchHandler.getCooldownTicks();
                  cooldownDuration = UltraPunchHandler.getCooldownDuration();
          } else if ("strong_punch".equals(abilityId)) {
                  cooldownTicks = StrongPunchHandler.getCooldownTicks();
                  cooldownDuration = StrongPunchHandler.getCooldownDuration();
          } else if ("leo_kick".equals(abilityId)) {
                  cooldownTicks = LeoKickHandler.getCooldownTicks();
                  cooldownDuration = LeoKickHandler.getCooldownDuration();
          } else if ("leo_combo_punch".equals(abilityId)) {
                  cooldownTicks = LeoComboPunchHandler.getCooldownTicks();
                  cooldownDuration = LeoComboPunchHandler.getCooldownDuration();
          } else if ("body_defense".equals(abilityId)) {
                  cooldownTicks = KeyInputHandler.getBodyDefenseCooldownTicks();
                  cooldownDuration = KeyInputHandler.getBodyDefenseCooldownDuration();
          } else if ("ultra_barrier".equals(abilityId)) {
                  cooldownTicks = KeyInputHandler.getBarrierCooldownTicks();
                  cooldownDuration = KeyInputHandler.getBarrierCooldownDuration();
          } else if ("assault_tactics".equals(abilityId) || "spiral_assault".equals(abilityId)) {
                  // Shared Assault Tactics cooldown
                  cooldownTicks = AssaultTacticsHandler.getCooldownTicks();
                  cooldownDuration = AssaultTacticsHandler.getCooldownDuration();
          } else if ("sv_shoulder_throw".equals(abilityId) || "shoulder_throw".equals(abilityId)) {
                  // Shared Shoulder Throw cooldown
                  cooldownTicks = SVShoulderThrowHandler.getCooldownTicks();
                  cooldownDuration = SVShoulderThrowHandler.getCooldownDuration();
          } else if ("burning_mebius_spin_kick".equals(abilityId)) {
                  cooldownTicks = MebiusSpinKickHandler.getCooldownTicks();
                  cooldownDuration = MebiusSpinKickHandler.getCooldownDuration();
          }

          // Only render if on cooldown
          if (cooldownTicks <= 0 || cooldownDuration <= 0) {
                  // Checking the duration as well keeps the division below from dividing by zero.
                  return;
          }

          // Calculate progress from full to empty (1.0 = full cooldown, 0.0 = ready)
          float cooldownProgress = (float) cooldownTicks / cooldownDuration;

          RenderSystem.enableBlend();
          RenderSystem.defaultBlendFunc();

          // Draw dark overlay with shrinking height
          int overlayHeight = (int) (iconSize * cooldownProgress);
          // With 100 of 400 ticks left, progress is 0.25 and the height is (int)(16 × 0.25) = 4,
          // so the dark band covers the bottom 4 units from iconY + 12. Truncation means less than
          // 1/16 left draws no band, though the text still shows.
          int overlayY = iconY + iconSize - overlayHeight; // Start from bottom, grow upward

          // Semi-transparent black: 0xAA000000
          graphics.fill(iconX, overlayY, iconX + iconSize, iconY + iconSize, 0xAA000000);

          // Calculate remaining seconds and render text
          float remainingSeconds = cooldownTicks / 20.0f;
          // At 20 ticks per second, 100 ticks gives 5.0, shown with one decimal.
          String cooldownText = String.format("%.1f", remainingSeconds);

          // Center the text on the icon
          int textWidth = mc.font.width(cooldownText);
          // When the text is wider than the icon the offset goes negative, so the text overhangs
          // both sides evenly.
          int textX = iconX + (iconSize - textWidth) / 2;
          int textY = iconY + (iconSize - mc.font.lineHeight) / 2;

          // Draw white text with shadow
          graphics.drawString(mc.font, cooldownText, textX, textY, 0xFFFFFFFF, true);

          // Leaves blending off; drawAbilityIcons switches it back on after each call.
          RenderSystem.disableBlend();
  }

  // Return angle of vector (v1 - v2)
  private float getAngle(Vec2 v1, Vec2 v2) {
    // atan2 returns -π..π; with window y pointing down, angles grow clockwise, 0 points right and
    // -π/2 points straight up.
    float dx = v1.x - v2.x;
    float dy = v1.y - v2.y;

    return (float) Math.atan2(dy, dx);
  }
}
