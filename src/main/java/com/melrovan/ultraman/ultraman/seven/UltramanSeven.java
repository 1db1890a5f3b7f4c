/*
 * Describes a character whose form is parsed from the player's energy data type when built with a
 * player, or taken from a settable field that defaults to "normal". Parsing happens once in the
 * constructor and again on each getFormName call, so the result tracks later changes to the
 * player's data.
 */
package com.melrovan.ultraman.ultraman.seven;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.ultraman.base.AbstractUltraman;

import net.minecraft.world.entity.player.Player;

public class UltramanSeven extends AbstractUltraman {

    private static final String ULTRAMAN_NAME = "ultraman_seven";

    // 存储当前形态
    private String currentForm = "normal";
    private Player player;  // 可选：用于动态获取形态

    /**
     * 默认构造函数
     */
    public UltramanSeven() {
        this.currentForm = "normal";
    }

    /**
     * 带玩家参数的构造函数（用于动态获取形态）
     */
    public UltramanSeven(Player player) {
        this.player = player;
        this.currentForm = getCurrentFormFromPlayer(player);
    }

    @Override
    public String getUltramanName() {
        return ULTRAMAN_NAME;
    }

    @Override
    public String getFormName() {
        // 如果有玩家引用，动态获取最新形态
        if (player != null) {
            return getCurrentFormFromPlayer(player);
        }
        // Reached only when built without a player, so setForm has an effect only in that case.
        return currentForm;
    }

    /**
     * 从玩家数据获取当前形态
     */
    private String getCurrentFormFromPlayer(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();

            // 解析 ultraman_seven_xxx 格式
            if (ultramanType == null || !ultramanType.startsWith("ultraman_seven_")) {
                // Null or any type without the seven prefix yields the default "normal".
                return "normal";
            }

            // 分割并获取形态部分
            String[] parts = ultramanType.split("_");
            // "ultraman_seven_foo" gives "foo"; extra segments are ignored, so
            // "ultraman_seven_foo_bar" also gives "foo".
            if (parts.length < 3) {
                return "normal";
            }

            return parts[2];
        } catch (Exception e) {
            // Any exception while reading or parsing the data yields the default instead of
            // propagating to the caller.
            return "normal";
        }
    }

    /**
     * 设置当前形态
     */
    public void setForm(String form) {
        // Has no visible effect when a player is held, since getFormName then reads the player's
        // data.
        this.currentForm = form;
    }
}
