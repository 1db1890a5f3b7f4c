/*
 * Overwrites the library's two capability checks so both always return true, making the
 * player-animation library treat bending as enabled and available.
 */
package com.melrovan.ultraman.mixin.client.bendylib;

import dev.kosmx.playerAnim.impl.Helper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

@Mixin(value = Helper.class, remap = false)
public class PlayerAnimHelperMixin {
    @Overwrite
    public static boolean isBendEnabled() {
        return true;
    }

    @Overwrite
    public static boolean isBendyLibPresent() {
        return true;
    }
}
