package com.melrovan.ultraman.mixin;

import com.melrovan.ultraman.client.DebugConfig;
import com.melrovan.ultraman.item.ModItems;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks item pickup while transformed (unless DebugConfig allows it).
 */
@Mixin(ItemEntity.class)
public abstract class ItemEntityPickupMixin {

    /**
     * Shadowed so the handler can read the stack this ItemEntity carries.
     */
    @Shadow public abstract ItemStack getItem();

    /**
     * Cancel pickup when transformed (again unless DebugConfig.ALLOW_INVENTORY_WHILE_TRANSFORMED is true),
     * except allow Seven to pick up Eye Slugger.
     */
    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void ultramanmod$blockPickupWhenTransformed(Player player, CallbackInfo ci) {
        // A null player leaves vanilla pickup untouched.
        if (player == null) return;
        try {
            // Debug mode: allow inventory access while transformed
            if (DebugConfig.ALLOW_INVENTORY_WHILE_TRANSFORMED) return;
            // Only transformed players are blocked; untransformed players pick up normally.
            if (!UltramanEnergyData.getData(player).isTransformed()) return;

            // Allow Seven to pick up Eye Slugger
            String ultramanType = UltramanEnergyData.getData(player).getUltramanType();
            ItemStack itemStack = getItem();
            // The case-sensitive substring match means every type name containing "seven" keeps
            // the Eye Slugger exception.
            if (ultramanType != null && ultramanType.contains("seven") && itemStack.is(ModItems.EYE_SLUGGER.get())) {
                return;
            }

            // Cancelling at HEAD skips all of playerTouch. If anything above throws, this is never
            // reached and vanilla pickup goes ahead.
            ci.cancel();
        } catch (Throwable ignored) {
        }
    }
}
