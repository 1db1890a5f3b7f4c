/*
 * Moves an Ultraman form qualification between a player's energy data and this item's custom data
 * when the player right-clicks with it. `use` runs only on the server and picks one of four cases
 * from whether the player holds any forms and whether the item holds a stored form. It then either
 * stores (player to item) or grants (item to player). Both transfer paths update form ownership in
 * `UltramanGlobalData`, save the energy data to file, and send sync packets to the player and to
 * those tracking them. The static helpers read and write the `StoredQualification` and
 * `ExtraForms` keys in the stack's `CUSTOM_DATA` component, and the tooltip shows the same keys.
 */
package com.melrovan.ultraman.item;

import com.melrovan.ultraman.client.renderer.QuitLightItemRenderer;
import com.melrovan.ultraman.common.handlers.TempTriggerQualificationHandler;
import com.melrovan.ultraman.data.UltramanGlobalData;
import com.melrovan.ultraman.item.base.EasyGeoItem;
import com.melrovan.ultraman.network.TransformStateSyncMessage;
import com.melrovan.ultraman.network.UnlockedAbilitiesSyncMessage;
import com.melrovan.ultraman.network.UnlockedFormsSyncMessage;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

/**
 * 集光器
 * 
 * 右键机制：
 * - 有变身资格 + 未储存资格 → 储存资格
 * - 无变身资格 + 已储存资格 → 赋予对应奥特曼资格
 */
public class QuitLightItem extends EasyGeoItem {
    
    // NBT 标签名
    private static final String TAG_STORED_FORM = "StoredQualification";
    /**
     * Kept as a `ListTag` of string tags in the same `CUSTOM_DATA` compound as the stored form. It
     * is written only when non-empty and is removed whenever the item is emptied.
     */
    private static final String TAG_EXTRA_FORMS = "ExtraForms"; // 多形态附加资格
    
    public QuitLightItem(Item.Properties properties) {
        super(properties, "geo/items/quit_light.geo.json", "item/quit_light");
    }
    
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        
        // 客户端直接返回成功，不处理逻辑
        if (level.isClientSide) {
            // The client reports success without checking anything, so the use goes ahead at once.
            // The server runs the real checks below and may still fail.
            return InteractionResultHolder.sidedSuccess(stack, true);
        }
        
        // `ServerPlayer` is needed for the `sendToPlayer` calls in both transfer paths, so any
        // other `Player` on the server side is refused.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.fail(stack);
        }
        
        UltramanEnergyData energyData = UltramanEnergyData.getData(player);
        
        // Loading is requested before the unlocked forms are read, because the four-way choice
        // below depends on them.
        energyData.ensureLoaded(player);
        
        Set<String> playerForms = energyData.getUnlockedForms();
        String storedForm = getStoredForm(stack);
        // An empty string in the tag counts the same as no stored form.
        boolean hasStoredForm = storedForm != null && !storedForm.isEmpty();
        boolean playerHasForms = !playerForms.isEmpty();
        
        // Truth table: player has forms and item is empty means store; player has none and item is
        // full means grant. Both full or both empty only show a message and fail.
        if (playerHasForms && !hasStoredForm) {
            // 情况A：有变身资格 → 储存资格
            // 临时赋予的资格无法用集光器提取
            if (TempTriggerQualificationHandler.hasTempQualification(player.getUUID())) {
                player.displayClientMessage(
                    Component.literal("§c临时资格无法用集光器提取！"), true);
                return InteractionResultHolder.fail(stack);
            }
            
            // 必须处于等身下才能储存资格
            if (energyData.isTransformed()) {
                player.displayClientMessage(
                    Component.translatable("message.ultraman_mod.quit_light.must_detransform"), true);
                return InteractionResultHolder.fail(stack);
            }
            
            // At this point `playerForms` is non-empty, which `getBaseForm` relies on.
            return handleStoreQualification(player, serverPlayer, stack, energyData, playerForms, level, hand);
        } 
        else if (!playerHasForms && hasStoredForm) {
            // 情况B：无变身资格 + 已储存资格 → 赋予资格
            return handleGrantQualification(player, serverPlayer, stack, energyData, level, hand);
        }
        else if (playerHasForms && hasStoredForm) {
            // 已有资格且物品已储存资格，无法操作
            player.displayClientMessage(
                Component.translatable("message.ultraman_mod.quit_light.already_has_form"), true);
            // Nothing changes here, because the player would have to give up their forms before
            // taking the stored one.
            return InteractionResultHolder.fail(stack);
        }
        else {
            // 无资格也无储存对象，无事发生
            player.displayClientMessage(
                Component.translatable("message.ultraman_mod.quit_light.both_empty"), true);
            return InteractionResultHolder.fail(stack);
        }
    }
    
    /**
     * 处理储存资格逻辑
     */
    private InteractionResultHolder<ItemStack> handleStoreQualification(Player player, ServerPlayer serverPlayer, 
            ItemStack stack, UltramanEnergyData energyData, Set<String> playerForms, Level level, InteractionHand hand) {
        
        // 确定要存储的"基础形态"
        // 优先检查多形态（如tiga_multi），因为玩家可能同时拥有基础形态和多形态
        String formToStore = getBaseForm(playerForms);
        
        // 从全局资源池释放
        if (level instanceof ServerLevel serverLevel) {
            // Ownership is released only when the level is a `ServerLevel`, so the stored form
            // becomes free for whoever later receives it from any collector.
            UltramanGlobalData globalData = UltramanGlobalData.get(serverLevel);
            globalData.removeOwner(formToStore);
        }
        
        // 收集与基础形态相关的附加形态
        Set<String> extraForms = new HashSet<>();
        // Example: for forms {ultraman_tiga_multi, ultraman_tiga_sky, ultraman_tiga_strong}, the
        // base is ultraman_tiga_multi and the extras are the sky and strong forms. Forms outside
        // the base's series are not saved, and because all forms are cleared next, the player
        // loses them.
        for (String form : playerForms) {
            if (!form.equals(formToStore)) {
                // 检查是否是基础形态的附加形态（同系列的其他形态）
                if (isRelatedExtraForm(formToStore, form)) {
                    extraForms.add(form);
                }
            }
        }
        
        // 移除所有变身形态资格
        energyData.clearUnlockedForms();
        // 同时清除永久附加形态标签，避免玩家仍保留“额外形态”标签
        energyData.setPermanentExtraFormsFromSync(new HashSet<>());
        
        // 将形态写入物品NBT
        setStoredForm(stack, formToStore);
        // An empty set removes the `ExtraForms` key rather than writing an empty list.
        setExtraForms(stack, extraForms);
        
        // 保存能量数据
        energyData.saveToFile(player);
        
        // 同步给客户端
        TransformStateSyncMessage transformSyncMsg = 
            new TransformStateSyncMessage(
                player.getId(),
                false, // 变身状态改为false（已等身）
                energyData.isFullScale(),
                "", // 变身形态清空
                player.isFallFlying()
            );
        // NeoForge's tracking send does not include the player themself, so the second send is
        // needed for the player's own client. The message reports untransformed with an empty
        // form, which matches the check in `use`.
        PacketDistributor.sendToPlayersTrackingEntity(player, transformSyncMsg);
        PacketDistributor.sendToPlayer(serverPlayer, transformSyncMsg);
        
        // 同步形态数据给客户端
        var syncMessage = new UnlockedFormsSyncMessage(
            player.getId(), 
            energyData.getUnlockedForms(), 
            energyData.getPermanentExtraForms()
        );
        // The sets sent here are now empty, so clients drop every form and extra-form tag for this
        // player.
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMessage);
        PacketDistributor.sendToPlayer(serverPlayer, syncMessage);
        
        // 提示
        player.displayClientMessage(
            Component.translatable("message.ultraman_mod.quit_light.stored_success", 
                getFormDisplayName(formToStore)).withStyle(ChatFormatting.GOLD), true);
        
        // Passing true also sends the swing to the player's own client.
        player.swing(hand, true);
        // With false this returns CONSUME. The stack keeps its count, since only its components
        // were changed in place.
        return InteractionResultHolder.sidedSuccess(stack, false);
    }
    
    /**
     * 处理赋予资格逻辑
     */
    private InteractionResultHolder<ItemStack> handleGrantQualification(Player player, ServerPlayer serverPlayer, 
            ItemStack stack, UltramanEnergyData energyData, Level level, InteractionHand hand) {
        
        // Never null here, because `use` only takes this path after seeing a non-empty stored
        // form.
        String formToGrant = getStoredForm(stack);
        
        // 检查全局资源
        if (level instanceof ServerLevel serverLevel) {
            UltramanGlobalData globalData = UltramanGlobalData.get(serverLevel);
            // If another player owns the form, this returns before anything is changed, so the
            // item keeps its stored data.
            if (globalData.isTaken(formToGrant)) {
                // 资格已被占用，无法赋予
                player.displayClientMessage(
                    Component.translatable("message.ultraman_mod.quit_light.form_taken")
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(stack);
            }
            
            // 设置全局占用
            globalData.setOwner(formToGrant, player.getUUID());
        }
        
        // 给予玩家资格
        energyData.unlockForm(formToGrant);
        
        // 自动设置变身形态为储存的资格类型
        energyData.setUltramanType(formToGrant);
        
        // 恢复附加资格
        Set<String> extraForms = getExtraForms(stack);
        // Each extra is unlocked and also recorded as a permanent extra form, mirroring what the
        // store path cleared.
        for (String extraForm : extraForms) {
            energyData.unlockForm(extraForm);
        }
        energyData.setPermanentExtraFormsFromSync(extraForms);
        
        // 特殊处理：盖亚V1→V2，艾古V1→V2（只切换type，不切换unlockedForms）
        if (formToGrant.equals("ultraman_gaia_v1") && energyData.hasUnlockedForm("ultraman_gaia_v2")) {
            // 从V1切换到V2
            formToGrant = "ultraman_gaia_v2";
            energyData.setUltramanType(formToGrant);
        } else if (formToGrant.equals("ultraman_agul_v1") && energyData.hasUnlockedForm("ultraman_agul_v2")) {
            // 从V1切换到V2
            formToGrant = "ultraman_agul_v2";
            energyData.setUltramanType(formToGrant);
        }
        
        // 清除物品中的存储数据
        clearStoredForm(stack);
        clearExtraForms(stack);
        
        // 保存能量数据
        energyData.saveToFile(player);
        
        // 立即同步变身状态给客户端
        TransformStateSyncMessage transformSyncMsg = 
            new TransformStateSyncMessage(
                player.getId(),
                energyData.isTransformed(),
                energyData.isFullScale(),
                formToGrant,                      // 变身形态为刚获得的资格
                player.isFallFlying()
            );
        // The message carries the current transformed flag and the granted form, which is the V2
        // id when the switch above applied.
        PacketDistributor.sendToPlayersTrackingEntity(player, transformSyncMsg);
        PacketDistributor.sendToPlayer(serverPlayer, transformSyncMsg);
        
        // 同步形态数据给客户端
        var syncMessage = new UnlockedFormsSyncMessage(
            player.getId(), 
            energyData.getUnlockedForms(), 
            energyData.getPermanentExtraForms()
        );
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMessage);
        PacketDistributor.sendToPlayer(serverPlayer, syncMessage);
        
        // 同步能力数据给客户端
        var abilitiesSyncMessage = new UnlockedAbilitiesSyncMessage(
            player.getId(), 
            energyData.getUnlockedAbilities()
        );
        // Ability data goes only to the player's own client, unlike the form and transform
        // messages, which also reach trackers.
        PacketDistributor.sendToPlayer(serverPlayer, abilitiesSyncMessage);
        
        // 提示
        player.displayClientMessage(
            Component.translatable("message.ultraman_mod.quit_light.granted_success", 
                getFormDisplayName(formToGrant)).withStyle(ChatFormatting.GREEN), true);
        
        player.swing(hand, true);
        return InteractionResultHolder.sidedSuccess(stack, false);
    }
    
    // ==================== NBT操作 ====================
    
    /**
     * 设置储存的形态
     */
    public static void setStoredForm(ItemStack stack, String formId) {
        // A null or empty id empties the slot instead of storing a blank value.
        if (formId == null || formId.isEmpty()) {
            clearStoredForm(stack);
            return;
        }
        
        // `CustomData` is immutable. `update` returns a changed copy that must be set back on the
        // stack, and `getOrDefault` covers stacks that have no component yet.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CustomData updated = data.update(tag -> tag.putString(TAG_STORED_FORM, formId));
        stack.set(DataComponents.CUSTOM_DATA, updated);
    }
    
    /**
     * 获取储存的形态
     */
    @Nullable
    public static String getStoredForm(ItemStack stack) {
        // Returns null when the component or the key is missing. `copyTag` copies the whole
        // compound on every call.
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return null;
        }
        
        CompoundTag tag = data.copyTag();
        return tag.contains(TAG_STORED_FORM) ? tag.getString(TAG_STORED_FORM) : null;
    }
    
    /**
     * 清除储存的形态
     */
    public static void clearStoredForm(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return;
        }
        
        CompoundTag tag = data.copyTag();
        // Only this key is removed and other custom keys are kept. The component is rewritten only
        // when the key was present.
        if (tag.contains(TAG_STORED_FORM)) {
            tag.remove(TAG_STORED_FORM);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }
    
    /**
     * 检查是否有储存的形态
     */
    public static boolean hasStoredForm(ItemStack stack) {
        // This is the same non-null, non-empty test that `use` applies.
        String form = getStoredForm(stack);
        return form != null && !form.isEmpty();
    }
    
    /**
     * 获取基础形态（用于存储）
     */
    private static String getBaseForm(Set<String> forms) {
        // 优先查找多形态（如tiga_multi），确保存储时使用正确的多形态id
        
        // 第一优先级：检查特定的多形态
        if (forms.contains("ultraman_tiga_multi")) {
            // Exact multi-form ids win first, so a player holding both ultraman_tiga_sky and
            // ultraman_tiga_multi always stores ultraman_tiga_multi.
            return "ultraman_tiga_multi";
        }
        if (forms.contains("ultraman_dyna_flash")) {
            return "ultraman_dyna_flash";
        }
        
        // 第二优先级：检查包含特定关键词的多形态
        for (String form : forms) {
            if (form.contains("trigger")) return "ultraman_trigger_multi";
            if (form.contains("tiga")) return "ultraman_tiga_multi";
            if (form.contains("dyna")) return "ultraman_dyna_flash";
        }
        
        // 如果没有多形态，返回第一个形态
        return forms.iterator().next();
    }
    
    /**
     * 检查extraForm是否是baseForm的相关形态（同系列）
     */
    private static boolean isRelatedExtraForm(String baseForm, String extraForm) {
        // 特殊处理：Trigger系列
        // 如果基础形态是Trigger系列，只保存Trigger的附加形态
        if (baseForm.contains("trigger")) {
            // Each series matches by substring and leaves out its own base id. For example, base
            // ultraman_trigger_multi with ultraman_trigger_sky gives true.
            return extraForm.contains("trigger") && !extraForm.equals("ultraman_trigger_multi");
        }
        
        // 特殊处理：Tiga系列
        if (baseForm.contains("tiga")) {
            return extraForm.contains("tiga") && !extraForm.equals("ultraman_tiga_multi");
        }
        
        // 特殊处理：Dyna系列
        if (baseForm.contains("dyna")) {
            return extraForm.contains("dyna") && !extraForm.equals("ultraman_dyna_flash");
        }
        
        // 特殊处理：盖亚系列（所有盖亚相关形态）
        if (baseForm.contains("gaia")) {
            // Gaia bases come from the fallback in `getBaseForm`. If the base picked is
            // ultraman_gaia_v2, then ultraman_gaia_v1 returns false and is not saved.
            return extraForm.contains("gaia") && !extraForm.equals("ultraman_gaia_v1");
        }
        
        // 特殊处理：艾古系列
        if (baseForm.contains("agul")) {
            return extraForm.contains("agul") && !extraForm.equals("ultraman_agul_v1");
        }
        
        // 其他形态：不保存附加资格
        return false;
    }
    
    /**
     * 设置附加资格列表
     */
    public static void setExtraForms(ItemStack stack, Set<String> forms) {
        if (forms == null || forms.isEmpty()) {
            clearExtraForms(stack);
            return;
        }
        
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CustomData updated = data.update(tag -> {
            // A fresh list replaces any earlier `ExtraForms` value completely.
            ListTag listTag = new ListTag();
            for (String form : forms) {
                listTag.add(StringTag.valueOf(form));
            }
            tag.put(TAG_EXTRA_FORMS, listTag);
        });
        stack.set(DataComponents.CUSTOM_DATA, updated);
    }
    
    /**
     * 获取附加资格列表
     */
    public static Set<String> getExtraForms(ItemStack stack) {
        // An empty set is returned, never null, when nothing is stored.
        Set<String> result = new HashSet<>();
        
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return result;
        }
        
        CompoundTag tag = data.copyTag();
        
        if (tag.contains(TAG_EXTRA_FORMS)) {
            // The list is read with element type 8, the string tag id. Vanilla returns an empty
            // list when the stored list holds another type.
            ListTag listTag = tag.getList(TAG_EXTRA_FORMS, 8); // 8 = String type
            for (int i = 0; i < listTag.size(); i++) {
                result.add(listTag.getString(i));
            }
        }
        
        return result;
    }
    
    /**
     * 清除附加资格列表
     */
    public static void clearExtraForms(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return;
        }
        
        CompoundTag tag = data.copyTag();
        if (tag.contains(TAG_EXTRA_FORMS)) {
            tag.remove(TAG_EXTRA_FORMS);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }
    
    /**
     * 获取形态的显示名称（返回可翻译的组件）
     */
    private Component getFormDisplayName(String fullFormId) {
        // 形态ID到模组内翻译键的映射
        String translationKey = switch (fullFormId != null ? fullFormId.toLowerCase() : "") {
            // Input is lowercased before matching, so "ULTRAMAN_TIGA_MULTI" also maps to the
            // tiga_multi key. Unmatched ids fall through to null.
            case "ultraman_first_normal" -> "ultraman.ultraman_mod.first";
            case "ultraman_seven_normal" -> "ultraman.ultraman_mod.seven";
            case "ultraman_jack_normal" -> "ultraman.ultraman_mod.jack";
            case "ultraman_ace_normal" -> "ultraman.ultraman_mod.ace";
            case "ultraman_taro_normal" -> "ultraman.ultraman_mod.taro";
            case "ultraman_leo_normal" -> "ultraman.ultraman_mod.leo";
            case "ultraman_tiga_multi" -> "ultraman.ultraman_mod.tiga_multi";
            case "ultraman_tiga_sky" -> "ultraman.ultraman_mod.tiga_sky";
            case "ultraman_tiga_strong" -> "ultraman.ultraman_mod.tiga_strong";
            case "ultraman_trigger_multi" -> "ultraman.ultraman_mod.trigger_multi";
            case "ultraman_trigger_sky" -> "ultraman.ultraman_mod.trigger_sky";
            case "ultraman_trigger_strong" -> "ultraman.ultraman_mod.trigger_strong";
            case "ultraman_dyna_flash" -> "ultraman.ultraman_mod.dyna_flash";
            case "ultraman_dyna_strong" -> "ultraman.ultraman_mod.dyna_strong";
            case "ultraman_dyna_miracle" -> "ultraman.ultraman_mod.dyna_miracle";
            case "ultraman_zoffy_normal" -> "ultraman.ultraman_mod.zoffy";
            case "leonixon_normal" -> "ultraman.ultraman_mod.leonixon";
            case "ultraman_gaia_v1" -> "ultraman.ultraman_mod.gaia";
            case "ultraman_gaia_v2" -> "ultraman.ultraman_mod.gaia_v2";
            case "ultraman_gaia_sv" -> "ultraman.ultraman_mod.gaia_sv";
            case "ultraman_agul_v1" -> "ultraman.ultraman_mod.agul";
            case "ultraman_agul_v2" -> "ultraman.ultraman_mod.agul_v2";
            case "ultraman_agul_sv" -> "ultraman.ultraman_mod.agul_sv";
            case "ultraman_max_normal" -> "ultraman.ultraman_mod.max";
            default -> null;
        };
        
        if (translationKey != null) {
            return Component.translatable(translationKey);
        }
        
        // 找不到翻译则使用原始ID
        return Component.literal(fullFormId != null ? fullFormId : "");
    }
    
    @Override
    public void appendHoverText(ItemStack stack, @Nullable Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        String storedForm = getStoredForm(stack);
        
        // Extras are listed only under a stored base form, each on an indented "  + " line in set
        // iteration order.
        if (storedForm != null && !storedForm.isEmpty()) {
            tooltip.add(Component.translatable("tooltip.ultraman_mod.quit_light.stored", 
                getFormDisplayName(storedForm)).withStyle(ChatFormatting.GOLD));
            
            // 显示附加资格
            Set<String> extraForms = getExtraForms(stack);
            if (!extraForms.isEmpty()) {
                for (String extraForm : extraForms) {
                    tooltip.add(Component.literal("  + ")
                        .append(getFormDisplayName(extraForm))
                        .withStyle(ChatFormatting.AQUA));
                }
            }
        } else {
            tooltip.add(Component.translatable("tooltip.ultraman_mod.quit_light.empty")
                .withStyle(ChatFormatting.GRAY));
        }
        
        // The superclass lines come after this item's own lines.
        super.appendHoverText(stack, context, tooltip, flag);
    }
    
    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private QuitLightItemRenderer renderer;
            
            @Override
            public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // The renderer is built on first request and reused by this provider afterwards.
                if (renderer == null) {
                    renderer = new QuitLightItemRenderer();
                }
                return renderer;
            }
        });
    }
}
