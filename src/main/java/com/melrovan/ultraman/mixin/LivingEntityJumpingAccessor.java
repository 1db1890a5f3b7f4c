package com.melrovan.ultraman.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// 通过 Accessor 访问 LivingEntity 的 jumping 字段
@Mixin(LivingEntity.class)
public interface LivingEntityJumpingAccessor {
    /**
     * Exposes LivingEntity's jumping field read-only; no setter is declared.
     */
    @Accessor("jumping")
    boolean ultramanmod$isJumping();
}
