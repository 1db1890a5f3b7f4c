/*
 * Releases a Space Pendragon entity beside the block the player is looking at, and draws the item
 * with GeckoLib. use() traces the player's view. A miss passes. The client reports success without
 * spawning. On the server, permission checks run before the entity is spawned on the face that was
 * hit. One item is taken only when an entity comes back from the spawn. The renderer is built
 * lazily inside the provider and is never touched by the use logic.
 */
package com.melrovan.ultraman.item;

import com.melrovan.ultraman.client.renderer.SpacePendragonItemRenderer;
import com.melrovan.ultraman.registry.ModEntities;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 太空潘德拉肯召唤道具。
 * <p>
 * 右键对准方块：在被瞄准方块的相邻位置放出一艘太空潘德拉肯（成功时消耗一个道具）。
 * 未瞄准方块时不做任何事。放出的飞船尚未绑定驾驶舱，需用钥匙绑定（见 SpacePendragonKeyItem）。
 */
public class SpacePendragonItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SpacePendragonItem(Properties properties) {
        super(properties);
        // Registers this item with GeckoLib as a synced singleton animatable, even though it
        // registers no controllers.
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private SpacePendragonItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // Built on first request and reused afterwards.
                if (this.renderer == null) {
                    this.renderer = new SpacePendragonItemRenderer();
                }
                return this.renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 无需动画
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Returning PASS here lets a right-click on a block fall through to use(), so both cases
        // take the same path.
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand interactionHand) {
        ItemStack itemStack = player.getItemInHand(interactionHand);
        // SOURCE_ONLY stops the trace at fluid source blocks, so the vehicle can also be placed on top
        // of still water.
        HitResult hitResult = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);

        // Hitting air or a fluid that is not a source leaves the stack untouched and lets other
        // handlers act.
        if (hitResult.getType() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.pass(itemStack);
        } else if (!(level instanceof ServerLevel)) {
            // The client only reports success; spawning and consuming the item happen on the
            // server alone.
            return InteractionResultHolder.success(itemStack);
        } else {
            BlockHitResult blockHitResult = (BlockHitResult) hitResult;
            BlockPos blockPos = blockHitResult.getBlockPos();
            // Checks whether the player may interact at this position, for example outside
            // protected areas.
            if (!level.mayInteract(player, blockPos)) {
                return InteractionResultHolder.fail(itemStack);
            } else if (player.mayUseItemAt(blockPos, blockHitResult.getDirection(), itemStack)) {
                // Hitting the top face of the block at (0, 64, 0) gives the spawn position (0, 65,
                // 0).
                BlockPos spawnPos = blockPos.relative(blockHitResult.getDirection());
                EntityType<?> entityType = ModEntities.SPACE_PENDRAGON.get();
                // The stack is passed so its data can be applied to the entity, and the two true
                // flags adjust the entity's height at the spawn position.
                Entity entity = entityType.spawn((ServerLevel) level, itemStack, player, spawnPos, MobSpawnType.SPAWN_EGG, true, true);
                // A null entity means the spawn failed, and the item is then kept.
                if (entity != null) {
                    itemStack.shrink(1);
                    level.gameEvent(player, GameEvent.ENTITY_PLACE, blockPos);
                }
                // CONSUME is returned even when the spawn failed.
                return InteractionResultHolder.consume(itemStack);
            } else {
                return InteractionResultHolder.fail(itemStack);
            }
        }
    }
}
