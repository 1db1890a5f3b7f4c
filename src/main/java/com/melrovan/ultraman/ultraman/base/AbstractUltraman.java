/*
 * Derives every asset location from getUltramanName and getFormName, which subclasses supply.
 * Model and texture lookups ask the client resource manager for a form-specific file and otherwise
 * fall back to a name-only file in the same form folder. Animations are shared per name, and glow
 * textures sit in the form folder. Because getFormName is called each time, a subclass whose form
 * changes at runtime gets new paths.
 */
package com.melrovan.ultraman.ultraman.base;

import com.melrovan.ultraman.client.renderer.layers.GlowLayer;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractUltraman implements Ultraman {
    
    @Override
    public ResourceLocation getModelPath() {
        String ultramanName = getUltramanName();
        String formName = getFormName();
        ResourceManager rm = Minecraft.getInstance().getResourceManager();

        ResourceLocation withForm = ResourceLocation.fromNamespaceAndPath(
                "ultraman_mod", "geo/entity/" + ultramanName + "/" + formName + "/" + ultramanName + "_" + formName + ".geo.json");
        if (rm.getResource(withForm).isPresent()) {
            return withForm;
        }

        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "geo/entity/" + ultramanName + "/" + formName + "/" + ultramanName + ".geo.json");
    }

    @Override
    public ResourceLocation getTexturePath() {
        String ultramanName = getUltramanName();
        String formName = getFormName();
        ResourceManager rm = Minecraft.getInstance().getResourceManager();

        ResourceLocation withForm = ResourceLocation.fromNamespaceAndPath(
                "ultraman_mod", "textures/entity/" + ultramanName + "/" + formName + "/" + ultramanName + "_" + formName + ".png");
        if (rm.getResource(withForm).isPresent()) {
            return withForm;
        }

        return ResourceLocation.fromNamespaceAndPath("ultraman_mod", "textures/entity/" + ultramanName + "/" + formName + "/" + ultramanName + ".png");
    }

    @Override
    public ResourceLocation getAnimationPath() {
        // One animation file per name, shared by all of its forms.
        return ResourceLocation.fromNamespaceAndPath(
                "ultraman_mod",
                "animations/entity/" + getUltramanName() + ".animation.json"
        );
    }

    @Override
    public ResourceLocation getGlowTexturePath(GlowLayer layer) {
        String fileName = getUltramanName() + "_" + layer.getSuffix() + ".png";
        return ResourceLocation.fromNamespaceAndPath(
                "ultraman_mod",
                "textures/glow/" + getUltramanName() + "/" + getFormName() + "/" + fileName
        );
    }
    
    /**
     * Gives the same name_form text that UltramanManager uses as its registry key.
     */
    public String getIdentifier() {
        return getUltramanName() + "_" + getFormName();
    }
}
