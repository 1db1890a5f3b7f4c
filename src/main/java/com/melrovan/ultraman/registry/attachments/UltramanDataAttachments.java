/*
 * Registers two player data attachments: energy data, and an equipment snapshot that NeoForge
 * serializes and carries over when a player dies and respawns.
 */
package com.melrovan.ultraman.registry.attachments;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class UltramanDataAttachments {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "ultraman_mod");

    /**
     * No copyOnDeath here, so after respawn this attachment starts again from a fresh
     * UltramanEnergyData.
     */
    public static final Supplier<AttachmentType<UltramanEnergyData>> ENERGY = ATTACHMENT_TYPES.register("energy", () ->
            AttachmentType.serializable(UltramanEnergyData::new).build());

    /**
     * 用于缓存玩家在奥特曼化时的原始装备。
     * copyOnDeath() 确保这个数据在玩家死亡重生后不会丢失。
     */
    public static final Supplier<AttachmentType<UltramanEquipmentData>> EQUIPMENT = ATTACHMENT_TYPES.register("equipment_snapshot", () ->
        AttachmentType.serializable(UltramanEquipmentData::new).copyOnDeath().build());
}
