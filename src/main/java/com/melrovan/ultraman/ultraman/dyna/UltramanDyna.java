/*
 * Supplies the Dyna name and a form, taken either from setForm or, when built with a Player, from
 * the player's UltramanEnergyData type on each getFormName call. All asset paths come from
 * AbstractUltraman.
 */
package com.melrovan.ultraman.ultraman.dyna;

import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.ultraman.base.AbstractUltraman;

import net.minecraft.world.entity.player.Player;

public class UltramanDyna extends AbstractUltraman {
    private static final String ULTRAMAN_NAME = "ultraman_dyna";

    private String currentForm = "flash";
    private Player player;

    public UltramanDyna() {
        this.currentForm = "flash";
    }

    public UltramanDyna(Player player) {
        this.player = player;
        this.currentForm = getCurrentFormFromPlayer(player);
    }

    @Override
    public String getUltramanName() {
        return ULTRAMAN_NAME;
    }

    @Override
    public String getFormName() {
        // A player-bound instance ignores currentForm and re-reads the player's type each time, so
        // setForm only matters when no player is set.
        if (player != null) {
            return getCurrentFormFromPlayer(player);
        }
        return currentForm;
    }

    /**
     * Takes the third underscore-separated part, so "ultraman_dyna_miracle" returns "miracle". A
     * missing, foreign or too-short type, or any exception while reading, gives "flash".
     */
    private String getCurrentFormFromPlayer(Player player) {
        try {
            UltramanEnergyData data = UltramanEnergyData.getData(player);
            String ultramanType = data.getUltramanType();
            if (ultramanType == null || !ultramanType.startsWith("ultraman_dyna_")) {
                return "flash";
            }
            // 格式："ultraman_dyna_flash", "ultraman_dyna_miracle", "ultraman_dyna_strong"
            String[] parts = ultramanType.split("_");
            if (parts.length < 3) {
                return "flash";
            }
            return parts[2]; // flash, miracle, strong
        } catch (Exception e) {
            return "flash";
        }
    }

    public void setForm(String form) {
        this.currentForm = form;
    }
}
