/*
 * Turns right-clicks into beacon projectiles tied to the player's form data and a world-wide pool
 * of forms. use() does all its work on the server. It refuses a fully worn stack, then sends
 * off-hand use to useOffhand, which launches a summon-mode beacon without checking or spending
 * levels. Main-hand use goes to useMainhand, which requires no unlocked forms and a non-empty
 * pool. A crouching main-hand use pre-rolls a form and saves it in the stack's custom data; a
 * normal main-hand use spends that saved form, or a fresh random one, on a beacon. Three small
 * helpers read, write and remove the saved form, and the tooltip displays it.
 */
package com.melrovan.ultraman.item;

import com.melrovan.ultraman.data.UltramanGlobalData;
import com.melrovan.ultraman.entity.projectile.SignBeaconProjectile;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * 信号信标道具：
 * 主手使用：消耗 10 经验等级，发射信标（优先使用已预选的形态，否则随机）。
 * 副手使用：发射召唤模式的信标，不消耗经验等级。
 * 按住 Shift 主手：预选下一次主手将使用的形态，消耗 1 经验等级。
 */
public class SignBeaconItem extends Item {
    /**
     * Key in the stack's custom data that holds the pre-rolled form id between a crouching use and
     * the next normal main-hand use.
     */
    private static final String TAG_PENDING_FORM = "PendingQualification";

    /**
     * Experience levels taken by a normal main-hand use; creative players skip both the check and
     * the deduction.
     */
    private static final int COST_ROLL = 10;
    /**
     * Levels taken by a crouching pre-roll.
     */
    private static final int COST_PRE_ROLL = 1;
    private static final int COST_SUMMON_ENEMY = 10;

    public SignBeaconItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Client calls return success straight away, so the swing shows at once; every check, cost
        // and spawn below runs only on the server.
        if (level.isClientSide) {
            return InteractionResultHolder.sidedSuccess(stack, true);
        }

        // A stack counts as used up once its damage reaches its max damage. For example, with max
        // 5 and damage 5 the use fails with a message. Items with max damage 0 never hit this
        // check.
        if (stack.getMaxDamage() > 0 && stack.getDamageValue() >= stack.getMaxDamage()) {
            player.displayClientMessage(Component.translatable("item.ultraman_mod.sign_beacon.used_up"), true);
            return InteractionResultHolder.fail(stack);
        }

        // The off-hand path skips the unlocked-form and pool conditions and all level costs.
        if (hand == InteractionHand.OFF_HAND) {
            return useOffhand(level, player, stack);
        }
        return useMainhand(level, player, stack, hand);
    }

    private InteractionResultHolder<ItemStack> useOffhand(Level level, Player player, ItemStack stack) {
        if (!player.isCreative()) {
        }

        if (stack.isDamageableItem()) {
            // Costs one point of durability taken from the off-hand slot; hurtAndBreak may break
            // the stack if this was its last point.
            stack.hurtAndBreak(1, player, EquipmentSlot.OFFHAND);
        }

        SignBeaconProjectile beacon = new SignBeaconProjectile(level, player);
        beacon.setSignStyle(resolveStyle(stack));
        // Summon mode is set and no desired form id is set, unlike the main-hand beacon.
        beacon.setSummonMode(true);
        // Launched straight up at 0.35 blocks per tick, with no horizontal motion.
        beacon.setDeltaMovement(0.0, 0.35, 0.0);
        level.addFreshEntity(beacon);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.SIGN_BEACON_USE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        player.swing(InteractionHand.OFF_HAND, true);
        player.awardStat(Stats.ITEM_USED.get(this));
        return InteractionResultHolder.sidedSuccess(stack, false);
    }

    private InteractionResultHolder<ItemStack> useMainhand(Level level, Player player, ItemStack stack, InteractionHand hand) {
        // 条件1：仅当玩家尚未解锁任何形态时能使用
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        // Loads the player's stored form data before reading it, so the unlocked-form check below
        // sees the saved list.
        energyData.ensureLoaded(player);
        if (!energyData.getUnlockedForms().isEmpty()) {
            player.displayClientMessage(Component.translatable("message.ultraman_mod.sign_beacon.already_unlocked"), true);
            return InteractionResultHolder.fail(stack);
        }

        // 条件2：光之国形态池不为空（有空余形态可供随机）
        UltramanGlobalData globalData = UltramanGlobalData.get((ServerLevel) level);
        // Refills the pool if it is missing before the empty check, so a world without the pool
        // yet doesn't report it empty.
        globalData.refillLightCountryPoolIfMissing();
        if (globalData.isLightCountryPoolEmpty()) {
            player.displayClientMessage(Component.translatable("message.ultraman_mod.sign_beacon.pool_empty"), true);
            return InteractionResultHolder.fail(stack);
        }

        // Shift + 主手：预选随机形态，消耗 1 等级
        if (player.isCrouching()) {
            // The level check runs before any form is picked, so a player at level 0 gets only the
            // requirement message and the stack keeps any earlier pending form.
            if (!player.isCreative() && player.experienceLevel < COST_PRE_ROLL) {
                player.displayClientMessage(Component.translatable("container.enchant.level.requirement",
                        Integer.valueOf(COST_PRE_ROLL)), true);
                return InteractionResultHolder.fail(stack);
            }

            List<String> pool = globalData.getLightCountryPool();
            if (pool.isEmpty()) {
                player.displayClientMessage(Component.translatable("message.ultraman_mod.sign_beacon.pool_empty"), true);
                return InteractionResultHolder.fail(stack);
            }
            // Draws uniformly from the current pool. The result overwrites any form already
            // pending on this stack, and another 1-level roll is charged.
            String selected = pool.get(level.getRandom().nextInt(pool.size()));
            setPendingForm(stack, selected);

            if (!player.isCreative()) {
                // A player at level 3 drops to level 2 after the pending form is stored.
                player.giveExperienceLevels(-COST_PRE_ROLL);
            }
            player.displayClientMessage(Component.translatable(
                    "message.ultraman_mod.sign_beacon.pending_selected",
                    getFormDisplayName(selected),
                    Integer.valueOf(COST_PRE_ROLL)), true);
            player.swing(hand, true);
            return InteractionResultHolder.sidedSuccess(stack, false);
        }

        // 主手普通使用：发射信标，消耗 10 等级
        if (!player.isCreative() && player.experienceLevel < COST_ROLL) {
            player.displayClientMessage(Component.translatable("container.enchant.level.requirement",
                    Integer.valueOf(COST_ROLL)), true);
            return InteractionResultHolder.fail(stack);
        }

        String chosenForm = getPendingForm(stack);
        // A saved form that is no longer in the pool is erased, and a random form is drawn
        // instead; the level already spent on the pre-roll is not refunded.
        if (chosenForm != null && !globalData.getLightCountryPool().contains(chosenForm)) {
            clearPendingForm(stack);
            chosenForm = null;
        }
        if (chosenForm == null) {
            List<String> pool = globalData.getLightCountryPool();
            if (pool.isEmpty()) {
                player.displayClientMessage(Component.translatable("message.ultraman_mod.sign_beacon.pool_empty"), true);
                return InteractionResultHolder.fail(stack);
            }
            chosenForm = pool.get(level.getRandom().nextInt(pool.size()));
        }
        // Runs on every successful path, so no stack keeps a pending form after firing a beacon,
        // whether or not one was used.
        clearPendingForm(stack);

        if (!player.isCreative()) {
            player.giveExperienceLevels(-COST_ROLL);
        }

        if (stack.isDamageableItem()) {
            stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }

        // 设置 awaitingQualification -> true
        energyData.setAwaitingQualification(true);

        // The beacon carries the chosen form id. This runs after the level cost, durability loss
        // and awaiting-qualification flag have all been applied to the player and stack.
        SignBeaconProjectile beacon = new SignBeaconProjectile(level, player);
        beacon.setSignStyle(resolveStyle(stack));
        beacon.setDesiredFormId(chosenForm);
        beacon.setSummonMode(false);
        beacon.setDeltaMovement(0.0, 0.35, 0.0);
        level.addFreshEntity(beacon);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.SIGN_BEACON_USE.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        player.swing(hand, true);
        player.awardStat(Stats.ITEM_USED.get(this));
        return InteractionResultHolder.sidedSuccess(stack, false);
    }

    private void setPendingForm(ItemStack stack, String formId) {
        if (formId == null) {
            clearPendingForm(stack);
            return;
        }
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // update works on a copy of the tag and returns new data, so the result must be set back
        // on the stack for the change to persist. Other custom-data keys are kept.
        CustomData updated = data.update(tag -> tag.putString(TAG_PENDING_FORM, formId));
        stack.set(DataComponents.CUSTOM_DATA, updated);
    }

    private String getPendingForm(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return null;
        }
        CompoundTag tag = data.copyTag();
        // Reads from a copied tag; a stack without custom data or without the key yields null.
        return tag.contains(TAG_PENDING_FORM) ? tag.getString(TAG_PENDING_FORM) : null;
    }

    private void clearPendingForm(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return;
        }
        CompoundTag tag = data.copyTag();
        // Writes back only when the key exists, so stacks without a pending form are left as they
        // are.
        if (!tag.contains(TAG_PENDING_FORM)) {
            return;
        }
        tag.remove(TAG_PENDING_FORM);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private Component getFormDisplayName(String fullFormId) {
        // Matches on the lowercased id. For example, "Ultraman_Leo_Normal" maps to the key
        // "ultraman.ultraman_mod.leo". Any id outside these ten cases is shown as a literal in its
        // original case, and null is shown as an empty literal.
        String key = switch (fullFormId == null ? "" : fullFormId.toLowerCase()) {
            case "ultraman_first_normal" -> "ultraman.ultraman_mod.first";
            case "ultraman_seven_normal" -> "ultraman.ultraman_mod.seven";
            case "ultraman_jack_normal" -> "ultraman.ultraman_mod.jack";
            case "ultraman_ace_normal" -> "ultraman.ultraman_mod.ace";
            case "ultraman_taro_normal" -> "ultraman.ultraman_mod.taro";
            case "ultraman_leo_normal" -> "ultraman.ultraman_mod.leo";
            case "ultraman_zoffy_normal" -> "ultraman.ultraman_mod.zoffy";
            case "ultraman_max_normal" -> "ultraman.ultraman_mod.max";
            case "ultraman_gaia_v1" -> "ultraman.ultraman_mod.gaia";
            case "ultraman_agul_v1" -> "ultraman.ultraman_mod.agul";
            default -> null;
        };
        return key != null
                ? Component.translatable(key)
                : Component.literal(fullFormId == null ? "" : fullFormId);
    }

    private String resolveStyle(ItemStack stack) {
        return "ultraman";
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable Item.TooltipContext context,
                                 List<Component> tooltip, TooltipFlag flag) {
        String pending = getPendingForm(stack);
        // The pending-form line is added ahead of whatever the superclass appends; an empty stored
        // id adds no line.
        if (pending != null && !pending.isEmpty()) {
            tooltip.add(Component.translatable("tooltip.ultraman_mod.sign_beacon.pending",
                    getFormDisplayName(pending)));
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
