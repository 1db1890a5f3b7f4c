/*
 * Client request to switch a transformed Dyna to the form "flash", "miracle" or "strong".
 * handleServer derives the current form from the suffix of the stored type and enforces a fixed
 * order: at most two changes, first from flash to miracle or strong, then back to flash. On
 * success it increments the change count and sets the type to "ultraman_dyna_" plus the form. It
 * then saves the data, reapplies attributes and broadcasts the transform state. Invalid ids are
 * logged, while limit and order violations get a red message to the player.
 */
package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.UltramanTransformHandler;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * 戴拿形态切换请求
 * 发送给服务器，验证并执行形态切换
 */
public record DynaMorphologyChangeMessage(String morphologyId)
        implements CustomPacketPayload {
    public static final Type<DynaMorphologyChangeMessage> ID =
            new Type<>(UltramanMod.prefix("dyna_morphology_change"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DynaMorphologyChangeMessage> CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, DynaMorphologyChangeMessage>() {
                @Override
                public DynaMorphologyChangeMessage decode(RegistryFriendlyByteBuf buf) {
                    String morphologyId = buf.readUtf();
                    return new DynaMorphologyChangeMessage(morphologyId);
                }
                @Override
                public void encode(RegistryFriendlyByteBuf buf, DynaMorphologyChangeMessage msg) {
                    buf.writeUtf(msg.morphologyId);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * 服务器处理：验证形态切换有效性并执行
     */
    public static void handleServer(DynaMorphologyChangeMessage msg, ServerPlayer player) {
        if (player == null) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // This runs before any other check, so players who are untransformed or whose type lacks
        // "dyna" get no reply at all.
        if (!data.isTransformed() || !data.getUltramanType().contains("dyna")) {
            return; // 未变身或不是戴拿
        }

        // 验证形态 ID 有效性
        if (!isValidMorphology(msg.morphologyId)) {
            UltramanMod.LOGGER.warn("Invalid Dyna morphology ID: {}", msg.morphologyId);
            return;
        }

        // 获取当前形态
        String currentType = data.getUltramanType();
        // Any type without the miracle or strong suffix counts as flash. "ultraman_dyna_miracle"
        // gives miracle, while "ultraman_dyna" or "ultraman_dyna_flash" gives flash.
        String currentFormId = "flash";
        if (currentType.endsWith("_miracle")) {
            currentFormId = "miracle";
        } else if (currentType.endsWith("_strong")) {
            currentFormId = "strong";
        }

        // 验证不是重复切换
        if (currentFormId.equals(msg.morphologyId)) {
            return; // 已经是该形态
        }

        int changeCount = data.getDynaFormChangeCount();

        // 检查切换是否超过上限（变身 + 2次 = 3次总变身）
        if (changeCount >= 2) {
            player.sendSystemMessage(
                Component.translatable("message.ultraman_mod.dyna.change_limit")
                    .withStyle(ChatFormatting.RED)
            );
            return;
        }

        // 验证切换顺序：第一次只能从闪亮形态切到奇迹或强壮，第二次必须切回闪亮形态
        boolean isValidTransition = false;
        // At count 0 from strong, a request for miracle leaves isValidTransition false and gets
        // the sequence message.
        if (changeCount == 0) {
            // 第一次切换：可以切到奇迹或强者
            if (currentFormId.equals("flash") && (msg.morphologyId.equals("miracle") || msg.morphologyId.equals("strong"))) {
                isValidTransition = true;
            }
        } else if (changeCount == 1) {
            // 第二次切换：必须切回闪耀形态
            if ((currentFormId.equals("miracle") || currentFormId.equals("strong")) && msg.morphologyId.equals("flash")) {
                isValidTransition = true;
            }
        }

        if (!isValidTransition) {
            player.sendSystemMessage(
                Component.translatable("message.ultraman_mod.dyna.change_sequence")
                    .withStyle(ChatFormatting.RED)
            );
            return;
        }

        // 执行切换
        data.incrementDynaFormChangeCount();

        // 更新奥特曼类型
        String newType = "ultraman_dyna_" + msg.morphologyId;
        data.setUltramanType(newType);

        // 保存文件
        try {
            // A failed save is ignored. The count and type already changed on data stay changed,
            // and the steps below still run.
            data.saveToFile(player);
        } catch (Throwable t) {
        }

        // 重新应用属性
        UltramanTransformHandler.applyServerAttributes(player);

        // 广播变身状态
        UltramanTransformHandler.broadcastTransformState(player, true);

        UltramanMod.LOGGER.info("Player {} switched to Dyna {} form",
            player.getName().getString(), msg.morphologyId);
    }

    /**
     * 验证形态 ID 是否有效
     */
    private static boolean isValidMorphology(String morphologyId) {
        // Only exact, case-sensitive matches pass; "Flash" is rejected.
        return morphologyId.equals("flash") ||
               morphologyId.equals("miracle") ||
               morphologyId.equals("strong");
    }
}
