/*
 * Abstract base for items that each own a GeckoLib instance cache and register themselves as
 * synced animatables, leaving the rest of IGeoItem to subclasses.
 */
package com.melrovan.ultraman.item.base;

import com.melrovan.ultraman.interfaces.IGeoItem;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class BaseGeoItem extends Item implements IGeoItem
{
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public BaseGeoItem(Item.Properties properties) {
        super(properties);

        // Runs in the constructor, so each subclass instance is registered as soon as it is built.
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
