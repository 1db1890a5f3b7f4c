/*
 * Registers seven syncable player attributes and mirrors two of them, block reach and entity
 * reach, onto the vanilla interaction-range attributes. modifyEntityAttributes attaches every
 * custom attribute to players, which is what lets onPlayerTick find them through hasAttribute.
 * Each pre-tick, the custom reach value is compared with the vanilla attribute's base value, and
 * the difference is kept as one transient additive modifier under a fixed id. That modifier is
 * rebuilt only when the wanted difference has moved. Values outside a RangedAttribute's min and
 * max are clamped, so beam range stays within 1.0 to 128.0.
 */
package com.melrovan.ultraman.registry;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public class UltramanAttributes {

	/**
	 * Entries below are only registered once this register has been added to the mod event bus, so
	 * the holders cannot be resolved before that.
	 */
	public static final DeferredRegister<Attribute> REGISTRY = DeferredRegister.create(Registries.ATTRIBUTE, "ultraman_mod");

	/**
	 * 光线射程属性
	 * 默认值：32.0
	 * 范围：1.0 - 128.0
	 */
	public static final Holder<Attribute> BEAM_RANGE = REGISTRY.register(
		"beam_range",
		() -> new RangedAttribute(
			"attribute.ultraman_mod.beam_range",
			32.0, // 默认值
			1.0,   // 最小值
			128.0  // 最大值
		).setSyncable(true)  // 设置为可同步，确保客户端和服务器一致
	);

	/**
	 * 飞行速度属性
	 * 默认值：1.0
	 * 范围：0.1 - 5.0
	 */
	public static final Holder<Attribute> FLIGHT_SPEED = REGISTRY.register(
		"flight_speed",
		() -> new RangedAttribute(
			"attribute.ultraman_mod.flight_speed",
			1.0,  // 默认值
			0.1,  // 最小值
			5.0   // 最大值
		).setSyncable(true)  // 设置为可同步，确保客户端和服务器一致
	);

	/**
	 * 光线伤害属性
	 * 默认值：1.0
	 * 范围：0.1 - 10.0
	 */
	public static final Holder<Attribute> BEAM_DAMAGE = REGISTRY.register(
		"beam_damage",
		() -> new RangedAttribute(
			"attribute.ultraman_mod.beam_damage",
			1.0,  // 默认值
			0.1,  // 最小值
			10.0  // 最大值
		).setSyncable(true)  // 设置为可同步，确保客户端和服务器一致
	);

	/**
	 * 能量回复属性
	 * 默认值：0.1
	 * 范围：0.0 - 5.0
	 */
	public static final Holder<Attribute> ENERGY_REGENERATION = REGISTRY.register(
		"energy_regeneration",
		() -> new RangedAttribute(
			"attribute.ultraman_mod.energy_regeneration",
			0.1,  // 默认值
			0.0,  // 最小值
			5.0   // 最大值
		).setSyncable(true)  // 设置为可同步，确保客户端和服务器一致
	);

	/**
	 * 方块交互距离属性
	 */
	public static final Holder<Attribute> BLOCK_REACH = REGISTRY.register(
		"block_reach",
		() -> new RangedAttribute(
			"attribute.ultraman_mod.block_reach",
			4.5, // 默认值
			0.0, // 最小值
			1024.0 // 最大值
		).setSyncable(true)
	);

	/**
	 * 实体交互距离属性
	 */
	public static final Holder<Attribute> ENTITY_REACH = REGISTRY.register(
		"entity_reach",
		() -> new RangedAttribute(
			"attribute.ultraman_mod.entity_reach",
			3.0, // 默认值
			0.0,
			1024.0
		).setSyncable(true)
	);
	
	/**
	 * 跳跃增强属性
	 * 默认值：0.0（无额外跳跃高度）
	 * 范围：0.0 - 3.0
	 */
	public static final Holder<Attribute> JUMP_BOOST = REGISTRY.register(
		"jump_boost",
		() -> new RangedAttribute(
			"attribute.ultraman_mod.jump_boost",
			0.0,  // 默认值
			0.0,  // 最小值
			3.0   // 最大值
		).setSyncable(true)  // 设置为可同步，确保客户端和服务器一致
	);

	/**
	 * Without these additions a player has none of the custom attributes, hasAttribute in
	 * onPlayerTick returns false, and the reach sync is skipped.
	 */
	@SubscribeEvent
	public static void modifyEntityAttributes(EntityAttributeModificationEvent event) {
		// 为玩家添加自定义属性
		event.add(EntityType.PLAYER, BEAM_RANGE);
		event.add(EntityType.PLAYER, FLIGHT_SPEED);
		event.add(EntityType.PLAYER, BEAM_DAMAGE);
		event.add(EntityType.PLAYER, ENERGY_REGENERATION);
		event.add(EntityType.PLAYER, BLOCK_REACH);
		event.add(EntityType.PLAYER, ENTITY_REACH);
		event.add(EntityType.PLAYER, JUMP_BOOST);
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Pre event) {
		Player player = event.getEntity();
		if (player == null) return;

		try {
			// 同步方块交互距离
			if (player.getAttributes().hasAttribute(BLOCK_REACH)) {
				double blockReach = player.getAttributeValue(BLOCK_REACH);
				AttributeInstance vanillaBlockReach = player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE);
				if (vanillaBlockReach != null) {
					// The id is fixed, so each tick finds and replaces the same modifier instead
					// of stacking a new one.
					ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath("ultraman_mod", "block_reach_sync");
					AttributeModifier currentMod = vanillaBlockReach.getModifier(modifierId);
					// Example: block reach 6.0 against a vanilla base of 4.5 gives +1.5, so the
					// effective vanilla range becomes 4.5 + 1.5 = 6.0.
					double targetDifference = blockReach - vanillaBlockReach.getBaseValue();
					
					// 只有当属性值真正变化时才更新修改器
					if (currentMod != null && Math.abs(currentMod.amount() - targetDifference) > 0.01) {
						vanillaBlockReach.removeModifier(modifierId);
						currentMod = null;
					}
					
					// 只有当差异明显时才应用修改器（避免不必要的操作）
					if (currentMod == null && Math.abs(targetDifference) > 0.1) {
						AttributeModifier newMod = new AttributeModifier(
							modifierId,
							targetDifference,
							AttributeModifier.Operation.ADD_VALUE
						);
						// Transient modifiers are not saved with the player, so after a reload the
						// next tick rebuilds it from the custom attribute.
						vanillaBlockReach.addTransientModifier(newMod);
					}
				}
			}

			// 同步实体交互距离
			if (player.getAttributes().hasAttribute(ENTITY_REACH)) {
				double entityReach = player.getAttributeValue(ENTITY_REACH);
				AttributeInstance vanillaEntityReach = player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
				if (vanillaEntityReach != null) {
					// Entity reach uses its own modifier id, so the two syncs never remove each
					// other's modifier.
					ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath("ultraman_mod", "entity_reach_sync");
					AttributeModifier currentMod = vanillaEntityReach.getModifier(modifierId);
					double targetDifference = entityReach - vanillaEntityReach.getBaseValue();
					
					// 只有当属性值真正变化时才更新修改器
					if (currentMod != null && Math.abs(currentMod.amount() - targetDifference) > 0.01) {
						vanillaEntityReach.removeModifier(modifierId);
						currentMod = null;
					}
					
					// 只有当差异明显时才应用修改器（避免不必要的操作）
					if (currentMod == null && Math.abs(targetDifference) > 0.1) {
						AttributeModifier newMod = new AttributeModifier(
							modifierId,
							targetDifference,
							AttributeModifier.Operation.ADD_VALUE
						);
						vanillaEntityReach.addTransientModifier(newMod);
					}
				}
			}
		} catch (Exception e) {
			// 捕获并记录任何异常，防止单个属性同步失败导致整个tick崩溃
			System.err.println("[UltramanMod] Attribute sync error: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
