package com.melrovan.ultraman.registry;

import com.melrovan.ultraman.common.advancement.AllAbilitiesUnlockedTrigger;

import java.util.function.Supplier;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * 标准触发器注册
 * 用于注册成就完成的触发器
 */
public class ModCriteriaTriggers {

    /**
     * 标准触发器注册器
     * 用于注册自定义的标准触发器类型
     */
    public static final DeferredRegister<CriterionTrigger<?>> CRITERION_TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, "ultraman_mod");

    /**
     * 所有能力解锁触发器
     * 用于检测玩家是否解锁了所有能力
     */
    public static final Supplier<AllAbilitiesUnlockedTrigger> ALL_ABILITIES_UNLOCKED =
            CRITERION_TRIGGERS.register("all_abilities_unlocked", AllAbilitiesUnlockedTrigger::new);
}
