/*
 * Describes a character whose form is held in a settable field; both constructors start it at
 * "normal", and getFormName returns the field as it stands, whether or not a player was passed in.
 */
package com.melrovan.ultraman.ultraman.max;

import com.melrovan.ultraman.ultraman.base.AbstractUltraman;

import net.minecraft.world.entity.player.Player;

public class UltramanMax extends AbstractUltraman {

    private static final String ULTRAMAN_NAME = "ultraman_max";

    // 默认形态
    private String currentForm = "normal";
    private Player player;

    /**
     * 默认构造函数
     */
    public UltramanMax() {
        this.currentForm = "normal";
    }

    /**
     * 带玩家参数的构造函数
     */
    public UltramanMax(Player player) {
        this.player = player;
        this.currentForm = "normal";  // 默认使用normal模型
    }

    @Override
    public String getUltramanName() {
        return ULTRAMAN_NAME;
    }

    @Override
    public String getFormName() {
        return currentForm;
    }

    /**
     * 设置当前形态
     */
    public void setForm(String form) {
        // The value is stored as given and returned unchanged by getFormName.
        this.currentForm = form;
    }
}
