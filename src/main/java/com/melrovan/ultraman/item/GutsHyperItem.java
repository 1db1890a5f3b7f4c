/*
 * A ranged weapon item that fires one bullet per use: the server builds a
 * GutsHyperBulletProjectile, places it at a point offset from the player's eyes and launches it
 * along the direction given by ProjectileOffsetUtil. Rendering goes through a plain GeckoLib
 * GeoItemRenderer around GutsHyperItemModel, built lazily inside the render provider. No animation
 * controllers are registered.
 */
package com.melrovan.ultraman.item;

import com.melrovan.ultraman.client.model.GutsHyperItemModel;
import com.melrovan.ultraman.entity.projectile.GutsHyperBulletProjectile;
import com.melrovan.ultraman.util.ProjectileOffsetUtil;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * GUTS 超级枪：右键沿视线射出一发 GutsHyperBulletProjectile（命中即爆的低威力子弹）。
 * 手持时用 GutsHyperItemModel 直接渲染，没有专门的渲染器。
 */
public class GutsHyperItem extends Item implements GeoItem {
    /**
     * Per-item GeckoLib animation cache, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public GutsHyperItem(Properties properties) {
        super(properties);
        // Done once in the constructor because this single Item instance serves every stack of the
        // gun.
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The stack is returned as is: use() never shrinks or damages it, so firing costs nothing
        // and has no cooldown here.
        ItemStack itemStack = player.getItemInHand(hand);

        // The bullet is spawned on the server only; the client just swings.
        if (!level.isClientSide) {
            GutsHyperBulletProjectile bullet = new GutsHyperBulletProjectile(level, player);
            // Starts half a block ahead of the eyes so it does not hit the shooter's own box.
            ProjectileOffsetUtil.ProjectileOffsetResult offset =
                    ProjectileOffsetUtil.calculateOffsetPosition(player, 0.0, 0.0, 0.5);
            bullet.setPos(offset.startPosition());
            // Start point and direction come from the same offset result, so the bullet leaves
            // from the offset point along the player's aim.
            bullet.shoot(offset.shootDirection());
            level.addFreshEntity(bullet);
        }

        // Gives success on the client, so the hand swings, and consume on the server.
        return InteractionResultHolder.sidedSuccess(itemStack, level.isClientSide);
    }

    /**
     * With no controller added, GeckoLib has nothing to animate and the model is drawn in its
     * static pose.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 无需动画
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private GeoItemRenderer<GutsHyperItem> renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // Built on first request and reused afterwards.
                if (this.renderer == null) {
                    this.renderer = new GeoItemRenderer<>(new GutsHyperItemModel());
                }
                return this.renderer;
            }
        });
    }
}
