package com.melrovan.ultraman.client.animation;

import net.minecraft.client.player.AbstractClientPlayer;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The GeckoLib animatable that stands for one client player, so a player can be drawn with a geo
 * model (PlayerAnimationModel picks its files from the player's Ultraman). Each player carries one,
 * made on first use by PlayerMixin.
 */
public class AnimatablePlayerLayer implements GeoAnimatable {
    private final AbstractClientPlayer player;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public AnimatablePlayerLayer(AbstractClientPlayer player) {
        this.player = player;
    }

    public AbstractClientPlayer getPlayer() {
        return player;
    }

    /**
     * The layer registers no controllers of its own.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Animations run on the player's own tick count.
     */
    @Override
    public double getTick(Object relatedObject) {
        return player.tickCount;
    }
}
