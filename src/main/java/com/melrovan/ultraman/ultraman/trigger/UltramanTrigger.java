/*
 * Describes a character whose form is set only through setForm, starting at "multi", and is used
 * both as the reported form and as the folder and file segment of its glow textures.
 */
package com.melrovan.ultraman.ultraman.trigger;

import com.melrovan.ultraman.client.renderer.layers.GlowLayer;
import com.melrovan.ultraman.ultraman.base.AbstractUltraman;

import net.minecraft.resources.ResourceLocation;

public class UltramanTrigger extends AbstractUltraman {

    private static final String ULTRAMAN_NAME = "ultraman_trigger";

    /**
     * Read by both getFormName and getGlowTexturePath, so setForm changes the reported form and
     * the glow folder together.
     */
    private String form = "multi";

    public void setForm(String form) {
        this.form = form;
    }

    @Override
    public String getUltramanName() {
        return ULTRAMAN_NAME;
    }

    @Override
    public String getFormName() {
        return form;
    }

    @Override
    public ResourceLocation getAnimationPath() {
        // 使用迪迦的动画文件
        return ResourceLocation.fromNamespaceAndPath(
                "ultraman_mod",
                "animations/entity/ultraman_tiga.animation.json"
        );
    }

    @Override
    public ResourceLocation getGlowTexturePath(GlowLayer layer) {
        // 构建文件名：ultraman_trigger_xxx_suffix.png
        String fileName = "ultraman_trigger" + "_" + form + "_" + layer.getSuffix() + ".png";

        // Form "multi" gives
        // textures/glow/ultraman_trigger/multi/ultraman_trigger_multi_<suffix>.png in the
        // ultraman_mod namespace.
        return ResourceLocation.fromNamespaceAndPath(
                "ultraman_mod",
                "textures/glow/" + ULTRAMAN_NAME + "/" + form + "/" + fileName
        );
    }

}
