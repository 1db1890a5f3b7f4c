/*
 * Describes a character whose form comes from the player's energy data when built with a player,
 * or otherwise from a settable field that starts at "v1". getFormName feeds getGlowTexturePath, so
 * a change in the player's stored type changes which glow files are looked up on the next call.
 */
package com.melrovan.ultraman.ultraman.gaia;

import com.melrovan.ultraman.client.renderer.layers.GlowLayer;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.ultraman.base.AbstractUltraman;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class UltramanGaia extends AbstractUltraman {
    private static final String ULTRAMAN_NAME = "ultraman_gaia";

    public static final String GAIA_V2_FORM_ID = "ultraman_gaia_v2";
    public static final String GAIA_SV_FORM_ID = "ultraman_gaia_sv";

    private String currentForm = "v1";
    private Player player;

    /**
     * 默认构造函数
     */
    public UltramanGaia() {
        this.currentForm = "v1";
    }

    /**
     * 带玩家参数的构造函数
     */
    public UltramanGaia(Player player) {
        this.player = player;
        this.currentForm = getCurrentFormFromPlayer(player);
    }

    @Override
    public String getUltramanName() {
        return ULTRAMAN_NAME;
    }

    @Override
    public String getFormName() {
        // With a player held, the stored data is re-read on every call, so values passed to
        // setForm are not returned here.
        if (player != null) {
            return getCurrentFormFromPlayer(player);
        }
        return currentForm;
    }

    /**
     * 从玩家数据获取当前形态
     */
    private String getCurrentFormFromPlayer(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            // Null or any type outside the gaia prefix falls back to "v1".
            if (ultramanType == null || !ultramanType.startsWith("ultraman_gaia_")) {
                return "v1";
            }

            // For example "ultraman_gaia_v2" splits into ultraman, gaia and v2, giving "v2";
            // "ultraman_gaia_" yields only two parts because split drops trailing empty strings,
            // so it gives "v1".
            String[] parts = ultramanType.split("_");
            if (parts.length < 3) {
                return "v1";
            }

            return parts[2];
        } catch (Exception e) {
            return "v1";
        }
    }

    /**
     * 设置当前形态
     */
    public void setForm(String form) {
        this.currentForm = form;
    }

    @Override
    public ResourceLocation getGlowTexturePath(GlowLayer layer) {
        String formName = getFormName();
        // Form "v2" gives textures/glow/ultraman_gaia/v2/ultraman_gaia_v2_<suffix>.png in the
        // ultraman_mod namespace.
        String fileName = "ultraman_gaia_" + formName + "_" + layer.getSuffix() + ".png";

        return ResourceLocation.fromNamespaceAndPath(
                "ultraman_mod",
                "textures/glow/ultraman_gaia/" + formName + "/" + fileName
        );
    }
}
