/*
 * Chooses the GeckoLib geometry and texture for the first-person arm from the local player's
 * ultraman type string, which is read from the energy attachment each time a resource is
 * requested. The type is split at its last underscore into a name and a form, and those parts
 * build candidate asset paths that exists() probes in a fixed order. resolveModelOrNull returns
 * null when no geometry is found, so callers can skip rendering. getModelResource runs the same
 * probe but falls back to its first candidate, and textures fall back to TEXTURE.
 */
package com.melrovan.ultraman.client.fp;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ArmGeoModel extends GeoModel<ArmState> {
    public static String BASE_NAME = "ultraman_first_normal";
    /**
     * This equals the alternative texture path built for the default type ultraman_first_normal,
     * so the fallback matches what that type resolves to anyway.
     */
    public static ResourceLocation TEXTURE = UltramanMod.prefix("textures/entity/ultraman_first/normal/ultraman_first.png");
    /**
     * getAnimationResource returns this as is; ArmState registers no controllers, so nothing is
     * animated from it.
     */
    public static ResourceLocation ANIM = null;

    /**
     * Get the player's current ultraman type from attachment
     */
    private static String getCurrentUltramanType() {
        // No player, a null or empty type, and any exception from the attachment lookup all yield
        // the same default, so callers always receive a non-empty string.
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) {
                return "ultraman_first_normal";
            }

            UltramanEnergyData data = UltramanEnergyData.getData(mc.player);
            String ultramanType = data.getUltramanType();

            if (ultramanType == null || ultramanType.isEmpty()) {
                return "ultraman_first_normal";
            }

            return ultramanType;
        } catch (Exception e) {
            return "ultraman_first_normal";
        }
    }

    /**
     * Check if resource exists
     */
    public static boolean exists(ResourceLocation rl) {
        // Throwable is caught, not just Exception, so any failure in the resource manager counts
        // as missing; true means the manager returned a present Optional.
        try {
            return Minecraft.getInstance().getResourceManager().getResource(rl).isPresent();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Extract ultra name from ultra_form format (e.g., "ultraman_first" from "ultraman_first_normal")
     */
    private static String ultra() {
        // Each call reads the attachment anew. Example: ultraman_first_normal has its last
        // underscore at index 14, giving ultraman_first; a type with no underscore, or whose only
        // underscore is at index 0, is returned whole.
        String fullName = getCurrentUltramanType();
        int lastUnderscore = fullName.lastIndexOf('_');
        return lastUnderscore > 0 ? fullName.substring(0, lastUnderscore) : fullName;
    }

    /**
     * Extract form name from ultra_form format (e.g., "normal" from "ultraman_first_normal")
     */
    private static String form() {
        String fullName = getCurrentUltramanType();
        int lastUnderscore = fullName.lastIndexOf('_');
        // Example: ultraman_first_normal gives normal. With no underscore, an underscore only at
        // index 0, or a trailing underscore, the form is default, so the probed paths use a
        // default folder.
        return (lastUnderscore > 0 && lastUnderscore < fullName.length() - 1) ? fullName.substring(lastUnderscore + 1) : "default";
    }

    /**
     * Resolve model location with fallback support - returns null if no model found
     */
    public static ResourceLocation resolveModelOrNull() {
        // The four candidates are probed in order and the first that exists wins; for
        // ultraman_first_normal the first is
        // geo/entity/ultraman_first/normal/ultraman_first_normal.geo.json under the mod prefix. A
        // null result makes renderArm and renderFull draw nothing.
        String currentType = getCurrentUltramanType();
        String ultramanName = ultra();
        String formName = form();

        // Try new structure first: geo/entity/{ultraman_name}/{form}/{full_ultraman_type}.geo.json
        String fullFileName = currentType + ".geo.json";
        ResourceLocation primary = UltramanMod.prefix("geo/entity/" + ultramanName + "/" + formName + "/" + fullFileName);
        if (exists(primary)) {
            return primary;
        }

        // Try alternative with ultra name: geo/entity/{ultraman_name}/{form}/{ultraman_name}.geo.json
        String shortFileName = ultramanName + ".geo.json";
        ResourceLocation alternative = UltramanMod.prefix("geo/entity/" + ultramanName + "/" + formName + "/" + shortFileName);
        if (exists(alternative)) {
            return alternative;
        }

        // Try legacy structure: geo/{full_ultraman_type}.geo.json
        ResourceLocation legacyA = UltramanMod.prefix("geo/" + currentType + ".geo.json");
        if (exists(legacyA)) {
            return legacyA;
        }

        // Try legacy structure: geo/entity/{full_ultraman_type}.geo.json
        ResourceLocation legacyB = UltramanMod.prefix("geo/entity/" + currentType + ".geo.json");
        if (exists(legacyB)) {
            return legacyB;
        }

        return null;
    }

    @Override
    public ResourceLocation getModelResource(ArmState animatable) {
        // Probes in the same order as resolveModelOrNull, but when nothing exists it returns the
        // primary path, so GeckoLib receives a location that may not load.
        String currentType = getCurrentUltramanType();
        String ultramanName = ultra();
        String formName = form();

        // Try new structure first: geo/entity/{ultraman_name}/{form}/{full_ultraman_type}.geo.json
        String fullFileName = currentType + ".geo.json";
        ResourceLocation primary = UltramanMod.prefix("geo/entity/" + ultramanName + "/" + formName + "/" + fullFileName);
        if (exists(primary)) {
            return primary;
        }

        // Try alternative with ultra name: geo/entity/{ultraman_name}/{form}/{ultraman_name}.geo.json
        String shortFileName = ultramanName + ".geo.json";
        ResourceLocation alternative = UltramanMod.prefix("geo/entity/" + ultramanName + "/" + formName + "/" + shortFileName);
        if (exists(alternative)) {
            return alternative;
        }

        // Try legacy structure: geo/{full_ultraman_type}.geo.json
        ResourceLocation legacyA = UltramanMod.prefix("geo/" + currentType + ".geo.json");
        if (exists(legacyA)) {
            return legacyA;
        }

        // Try legacy structure: geo/entity/{full_ultraman_type}.geo.json
        ResourceLocation legacyB = UltramanMod.prefix("geo/entity/" + currentType + ".geo.json");
        if (exists(legacyB)) {
            return legacyB;
        }

        // Final fallback - return primary even if it doesn't exist
        return primary;
    }

    @Override
    public ResourceLocation getTextureResource(ArmState animatable) {
        // Textures try only the two entity-folder candidates; when neither exists the fixed
        // TEXTURE is used whatever the current type is.
        String currentType = getCurrentUltramanType();
        String ultramanName = ultra();
        String formName = form();

        // Try new structure first: textures/entity/{ultraman_name}/{form}/{full_ultraman_type}.png
        String fullFileName = currentType + ".png";
        ResourceLocation primary = UltramanMod.prefix("textures/entity/" + ultramanName + "/" + formName + "/" + fullFileName);
        if (exists(primary)) {
            return primary;
        }

        // Try alternative with ultra name: textures/entity/{ultraman_name}/{form}/{ultraman_name}.png
        String shortFileName = ultramanName + ".png";
        ResourceLocation alternative = UltramanMod.prefix("textures/entity/" + ultramanName + "/" + formName + "/" + shortFileName);
        if (exists(alternative)) {
            return alternative;
        }

        // Fallback to default
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ArmState animatable) {
        return ANIM;
    }
}
