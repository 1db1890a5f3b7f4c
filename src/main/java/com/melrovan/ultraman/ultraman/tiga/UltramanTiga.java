/*
 * Describes a character whose form is parsed from the player's energy data type when built with a
 * player, or taken from a settable field that defaults to "multi". With a player, getFormName
 * re-parses on each call, so it follows later changes to the stored type.
 */
package com.melrovan.ultraman.ultraman.tiga;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.ultraman.base.AbstractUltraman;

import net.minecraft.world.entity.player.Player;

public class UltramanTiga extends AbstractUltraman {

    private static final String ULTRAMAN_NAME = "ultraman_tiga";

    // 默认形态
    private String currentForm = "multi";
    private Player player;

    /**
     * 默认构造函数
     */
    public UltramanTiga() {
        this.currentForm = "multi";
    }

    /**
     * 带玩家参数的构造函数（用于动态获取形态）
     */
    public UltramanTiga(Player player) {
        this.player = player;
        this.currentForm = getCurrentFormFromPlayer(player);
    }

    @Override
    public String getUltramanName() {
        return ULTRAMAN_NAME;
    }

    @Override
    public String getFormName() {
        // Player data takes precedence over the field, so setForm matters only for instances built
        // without a player.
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

            // Null or a type lacking the tiga prefix gives the default "multi".
            if (ultramanType == null || !ultramanType.startsWith("ultraman_tiga_")) {
                return "multi";
            }

            // "ultraman_tiga_foo" splits into three parts and gives "foo"; "ultraman_tiga_" leaves
            // two parts after split drops the trailing empty string, so it gives "multi".
            String[] parts = ultramanType.split("_");
            if (parts.length < 3) {
                return "multi";
            }

            return parts[2];
        } catch (Exception e) {
            // Any exception during lookup also falls back to "multi".
            return "multi";
        }
    }

    /**
     * 设置当前形态
     */
    public void setForm(String form) {
        this.currentForm = form;
    }
}
