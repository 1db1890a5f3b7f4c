/*
 * A consumable that, on the server, lets a player whose current form or unlocked forms contain
 * "gaia" move along the Gaia V2 line. If "ultraman_gaia_v2" is not yet unlocked, it unlocks it and
 * switches a current "ultraman_gaia_v1" form to it. Otherwise it sets the SV ready flag once. Each
 * successful path saves the player data, syncs to the client, plays a level-up sound, shows a chat
 * message and consumes one item outside creative. Failures show an action-bar message and keep the
 * item.
 */
package com.melrovan.ultraman.item;

import com.melrovan.ultraman.network.TransformStateSyncMessage;
import com.melrovan.ultraman.network.UnlockedFormsSyncMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

public class AgulGlowItem extends Item {
    public AgulGlowItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.getItemInHand(hand);
        
        // The client returns success at once so the hand swings, and it never touches player data;
        // every check and change below runs on the server only.
        if (level.isClientSide) {
            return InteractionResultHolder.sidedSuccess(itemStack, true);
        }

        // 1. 检查玩家数据。只要当前变身是 gaia 类型，就直接允许使用。
        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // This runs before any field is read, so the type and unlocked-forms checks below see
        // whatever it loads.
        data.ensureLoaded(player);
        String currentType = data.getUltramanType();
        // This is a substring match, so any type such as "ultraman_gaia_v1" passes. A null type
        // falls through to the unlocked-forms scan below.
        boolean isGaia = currentType != null && currentType.contains("gaia");

        // 如果当前没有处于 gaia 变身中，则检查是否拥有任何 gaia 形态的解锁记录（作为备用校验）
        if (!isGaia) {
            for (String form : data.getUnlockedForms()) {
                if (form.contains("gaia")) {
                    isGaia = true;
                    break;
                }
            }
        }

        // The player is neither in a Gaia form nor holds any unlocked Gaia form. The true flag
        // shows the text above the hotbar instead of in chat.
        if (!isGaia) {
            player.displayClientMessage(Component.translatable("message.ultraman_mod.agul_glow.not_gaia"), true);
            return InteractionResultHolder.fail(itemStack);
        }

        // 处理 SV 进度
        if (data.hasUnlockedForm("ultraman_gaia_v2")) {
            // Failing here keeps the item when the flag is already set, so using it again cannot
            // burn more items.
            if (data.isGaiaSvReady()) {
                player.displayClientMessage(Component.translatable("message.ultraman_mod.agul_glow.sv_already_ready"), true);
                return InteractionResultHolder.fail(itemStack);
            }

            // 修改 SV 准备状态（不强制转成 V2 状态，只置为可用状态）
            data.setGaiaSvReady(true);
            // Data is saved before the sync packet is built, so the file and the client copy
            // match.
            data.saveToFile(player);

            // 同步到客户端
            if (player instanceof ServerPlayer sp) {
                // Only the unlocked-forms list goes out, and only to the owner, because the
                // transform type is not changed on this path.
                UnlockedFormsSyncMessage syncMsg = new UnlockedFormsSyncMessage(
                        sp.getId(),
                        data.getUnlockedForms(),
                        data.getPermanentExtraForms()
                );
                PacketDistributor.sendToPlayer(sp, syncMsg);
            }

            // 播放等级提升音效
            level.playSound(null, player.getX(), player.getY(), player.getZ(), 
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 2.0f);

            // 发送聊天栏信息
            player.displayClientMessage(Component.translatable("message.ultraman_mod.agul_glow.sv_ready"), false);

            if (!player.isCreative()) {
                itemStack.shrink(1);
            }
            return InteractionResultHolder.sidedSuccess(itemStack, false);
        }

        // 如果还没拥有 gaia_v2，则解锁它
        data.unlockForm("ultraman_gaia_v2");
        
        // 如果当前变身型号是 gaia_v1，直接切换到 v2
        if (currentType != null && currentType.equals("ultraman_gaia_v1")) {
            // Only the exact "ultraman_gaia_v1" type is switched. Any other Gaia type keeps its
            // type and only gains the V2 unlock.
            data.setUltramanType("ultraman_gaia_v2");
        }
        
        data.saveToFile(player);

        // 同步变身状态到客户端 (包括 ultraman type 和飞行状态)
        if (player instanceof ServerPlayer sp) {
            TransformStateSyncMessage transformSyncMsg = new TransformStateSyncMessage(
                    sp.getId(),
                    data.isTransformed(),
                    data.isFullScale(),
                    data.getUltramanType(),
                    sp.isFallFlying()
            );
            // The transform state goes to tracking players as well as the owner, since the type
            // change is visible to others. The unlocked-forms list at 115 goes to the owner only.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(sp, transformSyncMsg);

            // 同步解锁形态列表
            UnlockedFormsSyncMessage syncMsg = new UnlockedFormsSyncMessage(
                    sp.getId(),
                    data.getUnlockedForms(),
                    data.getPermanentExtraForms()
            );
            PacketDistributor.sendToPlayer(sp, syncMsg);
        }

        // 播放等级提升音效
        level.playSound(null, player.getX(), player.getY(), player.getZ(), 
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.5f);
        
        // 发送聊天栏信息
        player.displayClientMessage(Component.translatable("message.ultraman_mod.agul_glow.success"), false);

        // 扣除物品
        if (!player.isCreative()) {
            itemStack.shrink(1);
        }

        return InteractionResultHolder.sidedSuccess(itemStack, false);
    }
}
