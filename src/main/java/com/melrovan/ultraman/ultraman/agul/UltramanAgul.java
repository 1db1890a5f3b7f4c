/*
 * Supplies the Agul name and a form, taken either from setForm or, when built with a Player, from
 * the player's UltramanEnergyData type string on each getFormName call. The form feeds the
 * inherited model and texture lookups. It also feeds this class's own glow path, which, unlike the
 * base version, puts the form into the file name.
 */
package com.melrovan.ultraman.ultraman.agul;

import com.melrovan.ultraman.client.renderer.layers.GlowLayer;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.ultraman.base.AbstractUltraman;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class UltramanAgul extends AbstractUltraman {
    private static final String ULTRAMAN_NAME = "ultraman_agul";

    /**
     * These ids use the same name_form pattern that getCurrentFormFromPlayer splits apart.
     */
    public static final String AGUL_V2_FORM_ID = "ultraman_agul_v2";
    public static final String AGUL_SV_FORM_ID = "ultraman_agul_sv";

    private String currentForm = "v1";
    private Player player;

    public UltramanAgul() {
        this.currentForm = "v1";
    }

    public UltramanAgul(Player player) {
        this.player = player;
        this.currentForm = getCurrentFormFromPlayer(player);
    }

    @Override
    public String getUltramanName() {
        return ULTRAMAN_NAME;
    }

    @Override
    public String getFormName() {
        // A player-bound instance re-reads the form on each call, so it follows the player's
        // current type. setForm has no visible effect while a player is set.
        if (player != null) {
            return getCurrentFormFromPlayer(player);
        }
        return currentForm;
    }

    /**
     * Splits on underscores and takes the third part, so "ultraman_agul_sv" gives
     * ["ultraman","agul","sv"] and returns "sv". "ultraman_agul_" splits into only two parts,
     * because trailing empty strings are dropped, and falls back to "v1". A missing or foreign
     * type, or any exception, also gives "v1".
     */
    private String getCurrentFormFromPlayer(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType == null || !ultramanType.startsWith("ultraman_agul_")) {
                return "v1";
            }
            // 格式："ultraman_agul_v1", "ultraman_agul_v2", "ultraman_agul_sv"
            String[] parts = ultramanType.split("_");
            if (parts.length < 3) {
                return "v1";
            }
            return parts[2]; // v1, v2, sv
        } catch (Exception e) {
            return "v1";
        }
    }

    public void setForm(String form) {
        this.currentForm = form;
    }

    @Override
    public ResourceLocation getGlowTexturePath(GlowLayer layer) {
        String formName = getFormName();
        // For form v2 and a layer suffix s this builds
        // textures/glow/ultraman_agul/v2/ultraman_agul_v2_s.png.
        String fileName = "ultraman_agul_" + formName + "_" + layer.getSuffix() + ".png";
        return ResourceLocation.fromNamespaceAndPath("ultraman_mod",
                "textures/glow/ultraman_agul/" + formName + "/" + fileName);
    }
}
