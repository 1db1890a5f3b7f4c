/*
 * A chestplate armor item with diamond material stats that is drawn with a GeckoLib model and
 * texture. It registers no animation controllers, so nothing in its animation file plays through
 * it. It keeps its own instance cache and, unlike VirtualBetaCapsule, does not register itself as
 * a synced animatable, so triggerAnim calls are not synced for it.
 */
package com.melrovan.ultraman.item;

import com.melrovan.ultraman.UltramanMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 虚拟奥特曼护甲
 */
public class VirtualUltramanArmor extends ArmorItem implements GeoItem
{
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public VirtualUltramanArmor()
    {
        // Diamond material supplies the defense, toughness and durability values; stacking is
        // limited to one.
        super(ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, new Properties().stacksTo(1));
    }

    @Override
    public void registerControllers(software.bernie.geckolib.animation.AnimatableManager.ControllerRegistrar controllerRegistrar)
    {
        // 不注册动画控制器
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache()
    {
        return cache;
    }

    @Override
    public ResourceLocation getModelResource()
    {
        return UltramanMod.prefix("geo/entity/ultraman_first/normal/ultraman_first.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource()
    {
        return UltramanMod.prefix("textures/entity/ultraman_first/normal/ultraman_first.png");
    }

    @Override
    public ResourceLocation getAnimationResource()
    {
        return UltramanMod.prefix("animations/entity/ultraman_first.animation.json");
    }
}
