// Stand-in for Minecraft's MobEffects: the vanilla effects the mod applies or checks.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    /**
     * Minecraft registers each effect and hands out registry holders; these are direct holders
     * made here.
     */
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = Holder.direct(new MobEffect(false));
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = Holder.direct(new MobEffect(true));
    public static final Holder<MobEffect> FIRE_RESISTANCE = Holder.direct(new MobEffect(true));
    public static final Holder<MobEffect> REGENERATION = Holder.direct(new MobEffect(true));
    public static final Holder<MobEffect> WEAKNESS = Holder.direct(new MobEffect(false));
    public static final Holder<MobEffect> WITHER = Holder.direct(new MobEffect(false));
    public static final Holder<MobEffect> LEVITATION = Holder.direct(new MobEffect(false));
    public static final Holder<MobEffect> GLOWING = Holder.direct(new MobEffect(false));
    public static final Holder<MobEffect> UNLUCK = Holder.direct(new MobEffect(false));
}
