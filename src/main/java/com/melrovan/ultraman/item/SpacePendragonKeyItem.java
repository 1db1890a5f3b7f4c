/*
 * Binds a key item to a SpacePendragonEntity and reads that binding back from the stack. On the
 * server, interactLivingEntity picks a cockpit id, asks the ship to accept it through tryBind, and
 * only on success writes the ship UUID and cockpit id into the stack's custom data. The two static
 * getters read those UUIDs back and return null when either the data component or the key is
 * absent. The GeckoLib hooks supply an instance cache, register no controllers and build the item
 * renderer lazily.
 */
package com.melrovan.ultraman.item;

import com.melrovan.ultraman.client.renderer.SpacePendragonKeyRenderer;
import com.melrovan.ultraman.entity.SpacePendragonEntity;

import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 太空潘德拉肯钥匙。
 * <p>
 * 对太空潘德拉肯右键：把飞船绑定到钥匙的驾驶舱，并在钥匙里记下飞船 UUID 与驾驶舱 ID。
 * 空白钥匙沿用飞船已绑定的驾驶舱，飞船也未绑定时新建一个驾驶舱 ID。
 * 之后带着钥匙潜行空手右键飞船即可进入驾驶舱（见 SpacePendragonEntity）。
 */
public class SpacePendragonKeyItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Written together with the cockpit key, and only after tryBind succeeds, so a key holding one
     * normally holds the other.
     */
    private static final String TAG_PENDRAGON_UUID = "pendragon_uuid";
    /**
     * ExitCockpitMessage reads this same key when it falls back to the key in the inventory.
     */
    private static final String TAG_COCKPIT_ID = "cockpit_id";

    public SpacePendragonKeyItem(Properties properties) {
        super(properties);
    }

    /**
     * SpacePendragonEntity passes on key clicks, so the binding happens here.
     */
    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!(target instanceof SpacePendragonEntity pendragon)) {
            return InteractionResult.PASS;
        }
        // The binding is made on the server; the client only swings.
        if (player.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        // The key's own cockpit wins; a blank key adopts the ship's current cockpit, so tryBind
        // then matches. A blank key on an unbound ship gets a fresh random id.
        UUID cockpitId = getCockpitId(stack);
        if (cockpitId == null) {
            cockpitId = pendragon.isBound() ? pendragon.getBoundCockpitId() : UUID.randomUUID();
        }

        // A ship already bound to another cockpit keeps it, and the key is left unchanged.
        if (!pendragon.tryBind(cockpitId)) {
            player.displayClientMessage(Component.translatable("message.ultraman_mod.pendragon.bound_to_other"), true);
            return InteractionResult.FAIL;
        }

        // These effectively final copies let the update lambda capture them, since cockpitId is
        // reassigned above.
        UUID boundCockpitId = cockpitId;
        UUID pendragonUUID = pendragon.getUUID();
        // Starting from the existing custom data keeps any other tags on the stack; update yields
        // a new CustomData that set stores back.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        stack.set(DataComponents.CUSTOM_DATA, data.update(tag -> {
            tag.putUUID(TAG_PENDRAGON_UUID, pendragonUUID);
            tag.putUUID(TAG_COCKPIT_ID, boundCockpitId);
        }));

        // A key that is already bound is rewritten here too, so clicking the same ship again just
        // repeats the same write.
        player.displayClientMessage(Component.translatable("message.ultraman_mod.pendragon.key_bound"), true);
        return InteractionResult.SUCCESS;
    }

    /**
     * 钥匙绑定的太空潘德拉肯 UUID，未绑定时为 null
     */
    @Nullable
    public static UUID getPendragonUUID(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return null;
        }
        // The getters read from a copied tag, so looking up a binding never changes the stack.
        CompoundTag tag = data.copyTag();
        return tag.hasUUID(TAG_PENDRAGON_UUID) ? tag.getUUID(TAG_PENDRAGON_UUID) : null;
    }

    /**
     * 钥匙对应的驾驶舱 ID，未绑定时为 null
     */
    @Nullable
    public static UUID getCockpitId(ItemStack stack) {
        // A stack without custom data counts as a blank key, which makes interactLivingEntity fall
        // back to the ship or a new id.
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return null;
        }
        CompoundTag tag = data.copyTag();
        return tag.hasUUID(TAG_COCKPIT_ID) ? tag.getUUID(TAG_COCKPIT_ID) : null;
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
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private SpacePendragonKeyRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // Built on first request and reused for every later stack this provider serves.
                if (this.renderer == null) {
                    this.renderer = new SpacePendragonKeyRenderer();
                }
                return this.renderer;
            }
        });
    }
}
