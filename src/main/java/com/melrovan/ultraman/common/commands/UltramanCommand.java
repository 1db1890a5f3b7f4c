/*
 * Registers the operator-only /ultraman, /gaia and /agul command trees and implements each
 * subcommand as a private static handler that acts on one player and returns an int result. For
 * multi-target selectors, the command nodes call the handler once per resolved player and sum the
 * results. Most handlers fetch the player's UltramanEnergyData and call ensureLoaded. They then
 * change flags, forms or energy, save with saveToFile, and send sync packets to the player and to
 * those tracking them. Form ownership is also recorded world-wide in UltramanGlobalData, which the
 * give, remove, release and owners paths read and clear. A set of switch tables converts short
 * form names to full IDs, to translation keys and back.
 */
package com.melrovan.ultraman.common.commands;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.SuperTaroHandler;
import com.melrovan.ultraman.common.handlers.UltramanTransformHandler;
import com.melrovan.ultraman.data.UltramanGlobalData;
import com.melrovan.ultraman.entity.projectile.EyeSluggerProjectile;
import com.melrovan.ultraman.network.BeamStateMessage;
import com.melrovan.ultraman.network.BeamStateSyncMessage;
import com.melrovan.ultraman.network.DetransformGlowMessage;
import com.melrovan.ultraman.network.EnergySyncMessage;
import com.melrovan.ultraman.network.GlitterEnergySyncMessage;
import com.melrovan.ultraman.network.SoundSyncMessage;
import com.melrovan.ultraman.network.StoneModeMessage;
import com.melrovan.ultraman.network.TransformStateSyncMessage;
import com.melrovan.ultraman.network.UnlockedAbilitiesSyncMessage;
import com.melrovan.ultraman.network.UnlockedFormsSyncMessage;
import com.melrovan.ultraman.registry.ModBlocks;
import com.melrovan.ultraman.registry.ModSounds;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;
import com.melrovan.ultraman.ultraman.UltramanManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Subscribes the static onRegisterCommands listener to the event bus, so the whole command tree is
 * registered whenever the server fires RegisterCommandsEvent; nothing here needs an instance.
 */
@EventBusSubscriber(modid = "ultraman_mod")
public class UltramanCommand {

    // 可用的奥特曼形态（简短名称）
    private static final String[] AVAILABLE_FORMS = {
            "first", "seven", "jack", "zoffy", "ace", "taro", "tiga", "dyna", "cosmos", "leonixon", "trigger", "leo", "gaia", "agul", "max", "mebius"
    };

    /**
     * Maps a short name to the full form ID that giveForm unlocks and records as owned. Every
     * entry of AVAILABLE_FORMS has a case here, and the two lists must be kept in step, because
     * giveForm first checks the array and then this switch.
     */
    private static final String getFullFormId(String shortForm) {
        // The input is lowercased first, so "Tiga" and "TIGA" both map to "ultraman_tiga_multi".
        return switch (shortForm.toLowerCase()) {
            case "first" -> "ultraman_first_normal";
            case "seven" -> "ultraman_seven_normal";
            case "jack" -> "ultraman_jack_normal";
            case "zoffy" -> "ultraman_zoffy_normal";
            case "ace" -> "ultraman_ace_normal";
            case "taro" -> "ultraman_taro_normal";
            // Families with several variants map to one starting variant: tiga to multi, dyna to
            // flash, trigger to multi, gaia and agul to v1. That base ID is the key under which
            // ownership is stored and checked.
            case "tiga" -> "ultraman_tiga_multi";
            case "dyna" -> "ultraman_dyna_flash";
            case "cosmos" -> "cosmos_luna";
            case "leonixon" -> "leonixon_normal";
            case "trigger" -> "ultraman_trigger_multi";
            case "leo" -> "ultraman_leo_normal";
            case "gaia" -> "ultraman_gaia_v1";
            case "agul" -> "ultraman_agul_v1";
            case "max" -> "ultraman_max_normal";
            case "mebius" -> "ultraman_mebius_normal";

            // Unknown names give null. giveForm, removeForm, releaseForm and listOwners test for
            // it, and the give and remove branches use it to decide whether the first word is
            // really a player name.
            default -> null;
        };
    }

    // 获取奥特曼的显示名称
    private static final String getDisplayName(String shortForm) {
        // Picks a per-family translation key for a short name. Variants are not distinguished
        // here, so both "tiga" and any tiga variant the caller means show the same family name.
        String key = switch (shortForm.toLowerCase()) {
            case "first" -> "ultraman.ultraman_mod.first";
            case "seven" -> "ultraman.ultraman_mod.seven";
            case "jack" -> "ultraman.ultraman_mod.jack";
            case "zoffy" -> "ultraman.ultraman_mod.zoffy";
            case "ace" -> "ultraman.ultraman_mod.ace";
            case "taro" -> "ultraman.ultraman_mod.taro";
            case "tiga" -> "ultraman.ultraman_mod.tiga";
            case "dyna" -> "ultraman.ultraman_mod.dyna";
            case "cosmos" -> "ultraman.ultraman_mod.cosmos";
            case "leonixon" -> "ultraman.ultraman_mod.leonixon";
            case "trigger" -> "ultraman.ultraman_mod.trigger";
            case "leo" -> "ultraman.ultraman_mod.leo";
            case "gaia" -> "ultraman.ultraman_mod.gaia";
            case "agul" -> "ultraman.ultraman_mod.agul";
            case "max" -> "ultraman.ultraman_mod.max";
            case "mebius" -> "ultraman.ultraman_mod.mebius";
            default -> null;
        };
        // The key is resolved to a plain String on the server at call time, and that String is
        // sent in messages, not a translatable component. An unknown name comes back unchanged,
        // e.g. "foo" is shown as "foo".
        return key != null ? Component.translatable(key).getString() : shortForm;
    }

    // 获取奥特曼的显示名称（从完整ID）
    private static final String getDisplayNameFromFullId(String fullFormId) {
        // Like getDisplayName, but keyed by the full ID, so variants such as ultraman_tiga_sky or
        // ultraman_gaia_v2 get their own keys. listForms and the replacement notice in giveForm
        // use it to name stored form IDs.
        String key = switch (fullFormId.toLowerCase()) {
            case "ultraman_first_normal" -> "ultraman.ultraman_mod.first";
            case "ultraman_seven_normal" -> "ultraman.ultraman_mod.seven";
            case "ultraman_jack_normal" -> "ultraman.ultraman_mod.jack";
            case "ultraman_zoffy_normal" -> "ultraman.ultraman_mod.zoffy";
            case "ultraman_ace_normal" -> "ultraman.ultraman_mod.ace";
            case "ultraman_taro_normal" -> "ultraman.ultraman_mod.taro";
            case "ultraman_tiga_multi" -> "ultraman.ultraman_mod.tiga_multi";
            case "ultraman_tiga_sky" -> "ultraman.ultraman_mod.tiga_sky";
            case "ultraman_tiga_strong" -> "ultraman.ultraman_mod.tiga_strong";
            case "ultraman_dyna_flash" -> "ultraman.ultraman_mod.dyna_flash";
            case "ultraman_dyna_miracle" -> "ultraman.ultraman_mod.dyna_miracle";
            case "ultraman_dyna_strong" -> "ultraman.ultraman_mod.dyna_strong";
            case "cosmos_luna" -> "ultraman.ultraman_mod.cosmos";
            case "leonixon_normal" -> "ultraman.ultraman_mod.leonixon";
            case "ultraman_trigger_multi" -> "ultraman.ultraman_mod.trigger_multi";
            case "ultraman_trigger_sky" -> "ultraman.ultraman_mod.trigger_sky";
            case "ultraman_trigger_strong" -> "ultraman.ultraman_mod.trigger_strong";
            case "ultraman_leo_normal" -> "ultraman.ultraman_mod.leo";
            case "ultraman_gaia_v1" -> "ultraman.ultraman_mod.gaia";
            case "ultraman_gaia_v2" -> "ultraman.ultraman_mod.gaia_v2";
            case "ultraman_gaia_sv" -> "ultraman.ultraman_mod.gaia_sv";
            case "ultraman_agul_v1" -> "ultraman.ultraman_mod.agul";
            case "ultraman_agul_v2" -> "ultraman.ultraman_mod.agul_v2";
            case "ultraman_agul_sv" -> "ultraman.ultraman_mod.agul_sv";
            case "ultraman_max_normal" -> "ultraman.ultraman_mod.max";
            case "ultraman_mebius_normal" -> "ultraman.ultraman_mod.mebius";
            default -> null;
        };
        // IDs without a case, for example ultraman_tiga_glitter, are shown as the raw ID string
        // rather than a translated name.
        return key != null ? Component.translatable(key).getString() : fullFormId;
    }

    /**
     * 根据完整资格ID获取对应的简短形态名称
     */
    private static String getShortFormFromFullId(String fullFormId) {
        // Collapses any family variant back to its short family name. The unlocked-form suggestion
        // provider uses it to turn stored IDs into words the remove command accepts.
        return switch (fullFormId.toLowerCase()) {
            case "ultraman_first_normal" -> "first";
            case "ultraman_seven_normal" -> "seven";
            case "ultraman_jack_normal" -> "jack";
            case "ultraman_zoffy_normal" -> "zoffy";
            case "ultraman_ace_normal" -> "ace";
            case "ultraman_taro_normal" -> "taro";
            // All tiga variants, including glitter, collapse to "tiga". A player holding both
            // ultraman_tiga_multi and ultraman_tiga_sky therefore yields "tiga" twice, and the
            // caller de-duplicates.
            case "ultraman_tiga_multi", "ultraman_tiga_sky", "ultraman_tiga_strong", "ultraman_tiga_glitter" -> "tiga";
            case "ultraman_dyna_flash", "ultraman_dyna_miracle", "ultraman_dyna_strong" -> "dyna";
            case "cosmos_luna" -> "cosmos";
            case "leonixon_normal" -> "leonixon";
            case "ultraman_trigger_multi", "ultraman_trigger_sky", "ultraman_trigger_strong" -> "trigger";
            case "ultraman_leo_normal" -> "leo";
            case "ultraman_gaia_v1", "ultraman_gaia_v2", "ultraman_gaia_sv" -> "gaia";
            case "ultraman_agul_v1", "ultraman_agul_v2", "ultraman_agul_sv" -> "agul";
            case "ultraman_max_normal" -> "max";
            case "ultraman_mebius_normal" -> "mebius";
            // Null for IDs outside these families; the suggestion provider skips such IDs.
            default -> null;
        };
    }

    /**
     * Translation key naming the transformer item for a short form, used only in the message the
     * player gets on a successful give.
     */
    private static final String getTransformerName(String shortForm) {
        String key = switch (shortForm.toLowerCase()) {
            case "first" -> "transformer.ultraman_mod.first";
            case "seven" -> "transformer.ultraman_mod.seven";
            case "jack" -> "transformer.ultraman_mod.jack";
            case "zoffy" -> "transformer.ultraman_mod.zoffy";
            case "ace" -> "transformer.ultraman_mod.ace";
            case "taro" -> "transformer.ultraman_mod.taro";
            case "tiga" -> "transformer.ultraman_mod.tiga";
            case "dyna" -> "transformer.ultraman_mod.dyna";
            case "cosmos" -> "transformer.ultraman_mod.cosmos";
            case "leonixon" -> "transformer.ultraman_mod.leonixon";
            case "trigger" -> "transformer.ultraman_mod.trigger";
            case "leo" -> "transformer.ultraman_mod.leo";
            case "gaia" -> "transformer.ultraman_mod.gaia";
            case "agul" -> "transformer.ultraman_mod.agul";
            case "max" -> "transformer.ultraman_mod.max";
            case "mebius" -> "transformer.ultraman_mod.mebius";

            // Unknown names fall back to a default key instead of null, so this method always
            // returns a resolved string.
            default -> "transformer.ultraman_mod.default";
        };
        // Resolved on the server into a plain String, just as getDisplayName does.
        return Component.translatable(key).getString();
    }

    // 补全建议：所有可用形态简称
    private static final SuggestionProvider<CommandSourceStack> FORM_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(AVAILABLE_FORMS, builder);

    // 仅为 remove patterns 提供建议：只返回目标在线且拥有的奥特曼形态简称
    private static final SuggestionProvider<CommandSourceStack> TARGET_UNLOCKED_FORM_SUGGESTIONS = (ctx, builder) -> {
        // Suggests only the short family names the single target already holds, for the remove
        // <player> <form> branch. It reads the parsed "player" argument from the suggestion
        // context, and when that is absent or unresolvable, falls back to all of AVAILABLE_FORMS.
        Collection<ServerPlayer> targets;
        try {
            // At suggestion time the selector may not resolve to a player yet; getPlayers then
            // throws and the catch below returns the full list.
            targets = EntityArgument.getPlayers(ctx, "player");
        } catch (Exception ex) {
            // 如果未提供或无法解析目标，则回退到完整列表建议
            return SharedSuggestionProvider.suggest(AVAILABLE_FORMS, builder);
        }

        // A selector that matches zero or several players has no single inventory to read, so the
        // full list is suggested instead.
        if (targets.size() != 1) {
            return SharedSuggestionProvider.suggest(AVAILABLE_FORMS, builder);
        }

        var player = targets.iterator().next();
        // Loads the target's data before reading unlocked forms, the same order every handler
        // below follows.
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);
        var unlocked = data.getUnlockedForms();
        // 将完整ID映射为简短名称，且仅限 AVAILABLE_FORMS
        ArrayList<String> list = new ArrayList<>();
        // Walks the stored full IDs and maps each to its family name.
        for (String fullId : unlocked) {
            String shortId = getShortFormFromFullId(fullId);
            // Null mappings are dropped and duplicates are skipped. For example,
            // {ultraman_tiga_multi, ultraman_tiga_sky, ultraman_gaia_v1} suggests ["tiga",
            // "gaia"].
            if (shortId != null && !list.contains(shortId)) list.add(shortId);
        }
        // The list order follows the iteration order of the unlocked-form set.
        return SharedSuggestionProvider.suggest(list, builder);
    };

    /**
     * Builds the three root commands. The requires(hasPermission(2)) on each root gates every
     * child node, so none of the subcommands below can run below operator level 2.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The dispatcher receives three separate register calls: "ultraman", "gaia" and "agul".
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // /ultraman give <form> [player]
        // /ultraman remove <form> [player]
        // /ultraman list [player]
        // /ultraman stone exit [player]
        dispatcher.register(Commands.literal("ultraman")
                .requires(source -> source.hasPermission(2)) // 权限级别2(OP)
                .then(Commands.literal("give")
                        .then(Commands.argument("form", StringArgumentType.word())
                                .suggests(FORM_SUGGESTIONS)
                                .executes(ctx -> giveForm(ctx.getSource(), ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "form")))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> {
                                            // Handles give <form> <player>. The first word parsed
                                            // as the form and the second as a player selector, but
                                            // input typed in player-then-form order can arrive
                                            // here too.
                                            String form = StringArgumentType.getString(ctx, "form");
                                            // A plain player name given first parses here too, as the form, and
                                            // this branch wins: then the form is the last word
                                            ServerPlayer named = getFullFormId(form) == null ? ctx.getSource().getServer().getPlayerList().getPlayerByName(form) : null;
                                            // When the first word is not a known form and names an
                                            // online player, that player is the target and the
                                            // form is taken from the raw input after the last
                                            // space. For input "ultraman give NAME tiga", form is
                                            // "NAME", getFullFormId("NAME") is null,
                                            // getPlayerByName finds the player, and the last word
                                            // "tiga" is given.
                                            if (named != null) return giveForm(ctx.getSource(), named, ctx.getInput().substring(ctx.getInput().lastIndexOf(' ') + 1));
                                            // Only reached when the first word was a real form or
                                            // no online player has that name. The selector is then
                                            // resolved normally and can throw if it matches
                                            // nobody.
                                            Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                            // The command result is the number of players who
                                            // actually received the form, because giveForm returns
                                            // 1 on success and 0 on any refusal.
                                            int count = 0;
                                            for (ServerPlayer p : targets) {
                                                count += giveForm(ctx.getSource(), p, form);
                                            }
                                            return count;
                                        })))
                        // 支持将 player 放在 form 之前： /ultraman give <player> <form>
                        .then(Commands.argument("player", EntityArgument.players())
                                .then(Commands.argument("form", StringArgumentType.word())
                                        .suggests(FORM_SUGGESTIONS)
                                        .executes(ctx -> {
                                            // Handles the player-first order. Here the parser
                                            // already put each word in its intended argument, so
                                            // no name fallback is needed.
                                            String form = StringArgumentType.getString(ctx, "form");
                                            Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                            int count = 0;
                                            for (ServerPlayer p : targets) {
                                                count += giveForm(ctx.getSource(), p, form);
                                            }
                                            return count;
                                        }))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("form", StringArgumentType.word())
                                .suggests(FORM_SUGGESTIONS)
                                .executes(ctx -> removeForm(ctx.getSource(), ctx.getSource().getPlayerOrException(),
                                        StringArgumentType.getString(ctx, "form")))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> {
                                            // Same name fallback as the give branch: if the first
                                            // word is not a form but an online player's name, the
                                            // last word of the input is treated as the form to
                                            // remove.
                                            String form = StringArgumentType.getString(ctx, "form");
                                            // A plain player name given first parses here too, as the form, and
                                            // this branch wins: then the form is the last word
                                            ServerPlayer named = getFullFormId(form) == null ? ctx.getSource().getServer().getPlayerList().getPlayerByName(form) : null;
                                            // The raw input is re-read because the parsed "form"
                                            // argument holds the player's name in this case.
                                            if (named != null) return removeForm(ctx.getSource(), named, ctx.getInput().substring(ctx.getInput().lastIndexOf(' ') + 1));
                                            Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                            int count = 0;
                                            for (ServerPlayer p : targets) {
                                                count += removeForm(ctx.getSource(), p, form);
                                            }
                                            return count;
                                        })))
                        // 支持将 player 放在 form 之前： /ultraman remove <player> <form>
                        // 仅建议目标当前已解锁的资格
                        .then(Commands.argument("player", EntityArgument.players())
                                .then(Commands.argument("form", StringArgumentType.word())
                                        .suggests(TARGET_UNLOCKED_FORM_SUGGESTIONS)
                                        .executes(ctx -> {
                                            // The player-first remove branch. Its form suggestions
                                            // come from TARGET_UNLOCKED_FORM_SUGGESTIONS, so only
                                            // families the target holds are offered.
                                            String form = StringArgumentType.getString(ctx, "form");
                                            Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                            int count = 0;
                                            for (ServerPlayer p : targets) {
                                                count += removeForm(ctx.getSource(), p, form);
                                            }
                                            return count;
                                        }))))
                .then(Commands.literal("list")
                        .executes(ctx -> listForms(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> {
                                    // The result is the total number of unlocked forms across all
                                    // targets, since listForms returns each player's set size.
                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                    int count = 0;
                                    for (ServerPlayer p : targets) {
                                        count += listForms(ctx.getSource(), p);
                                    }
                                    return count;
                                })))
                .then(Commands.literal("release")
                        .then(Commands.argument("form", StringArgumentType.word())
                                .suggests(FORM_SUGGESTIONS)
                                .executes(ctx -> releaseForm(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "form")))))
                .then(Commands.literal("owners")
                        .executes(ctx -> listOwners(ctx.getSource())))
                // /ultraman stone exit [player]
                // /ultraman stone time <player> <seconds>
                .then(Commands.literal("stone")
                        .then(Commands.literal("exit")
                                .executes(ctx -> exitStoneMode(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> {
                                            // Each target leaves stone mode independently. Players
                                            // who are not in stone mode add 0 and get a failure
                                            // line.
                                            Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                            int count = 0;
                                            for (ServerPlayer p : targets) {
                                                count += exitStoneMode(ctx.getSource(), p);
                                            }
                                            return count;
                                        })))
                        .then(Commands.literal("time")
                                .then(Commands.argument("player", EntityArgument.players())
                                        .then(Commands.argument("seconds", IntegerArgumentType.integer(0, 7200))
                                                .executes(ctx -> {
                                                    // The argument is bounded to 0..7200 seconds, so the
                                                    // tick value computed later is at most 144000 and
                                                    // cannot overflow an int.
                                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                                    // A value of 0 is accepted and means leave stone
                                                    // mode in setStoneTime, not a zero-length stone.
                                                    int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
                                                    int count = 0;
                                                    for (ServerPlayer p : targets) {
                                                        count += setStoneTime(ctx.getSource(), p, seconds);
                                                    }
                                                    return count;
                                                })))))
                // /ultraman skill unlockall [player] - 解锁所有技能
                // /ultraman skill clearunlocks [player] - 清除所有已解锁技能
                .then(Commands.literal("skill")
                        .then(Commands.literal("unlockall")
                                .executes(ctx -> unlockAllAbilities(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> {
                                            // Sums 1 per target, since unlockAllAbilities always
                                            // returns 1.
                                            Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                            int count = 0;
                                            for (ServerPlayer p : targets) {
                                                count += unlockAllAbilities(ctx.getSource(), p);
                                            }
                                            return count;
                                        })))
                        .then(Commands.literal("clearunlocks")
                                .executes(ctx -> clearUnlockedAbilities(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> {
                                            // Sums 1 per target, since clearUnlockedAbilities
                                            // always returns 1.
                                            Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                            int count = 0;
                                            for (ServerPlayer p : targets) {
                                                count += clearUnlockedAbilities(ctx.getSource(), p);
                                            }
                                            return count;
                                        })))
                )
                // /ultraman energy get [player]
                // /ultraman energy set <value> [player]
                // /ultraman energy add <delta> [player]
                // /ultraman energy remove <delta> [player]
                .then(Commands.literal("energy")
                        .then(Commands.literal("get")
                                .executes(ctx -> getEnergy(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> {
                                            // The result is the sum of the targets' current energy
                                            // values, each truncated to int.
                                            Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                            int count = 0;
                                            for (ServerPlayer p : targets) {
                                                count += getEnergy(ctx.getSource(), p);
                                            }
                                            return count;
                                        })))
                        .then(Commands.literal("set")
                                .then(Commands.argument("value", FloatArgumentType.floatArg(0))
                                        .executes(ctx -> {
                                            // floatArg(0) rejects negative values at parse time;
                                            // setEnergy still clamps to the upper bound.
                                            float v = FloatArgumentType.getFloat(ctx, "value");
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            return setEnergy(ctx.getSource(), p, v);
                                        })
                                        .then(Commands.argument("player", EntityArgument.players())
                                                .executes(ctx -> {
                                                    float v = FloatArgumentType.getFloat(ctx, "value");
                                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                                    int count = 0;
                                                    for (ServerPlayer p : targets) {
                                                        count += setEnergy(ctx.getSource(), p, v);
                                                    }
                                                    return count;
                                                }))))
                        .then(Commands.literal("add")
                                .then(Commands.argument("delta", FloatArgumentType.floatArg())
                                        .executes(ctx -> {
                                            // The delta has no lower bound, so a negative value
                                            // such as -50 lowers energy. addEnergy clamps the
                                            // result to at least 0.
                                            float d = FloatArgumentType.getFloat(ctx, "delta");
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            return addEnergy(ctx.getSource(), p, d);
                                        })
                                        .then(Commands.argument("player", EntityArgument.players())
                                                .executes(ctx -> {
                                                    float d = FloatArgumentType.getFloat(ctx, "delta");
                                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                                    int count = 0;
                                                    for (ServerPlayer p : targets) {
                                                        count += addEnergy(ctx.getSource(), p, d);
                                                    }
                                                    return count;
                                                }))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("delta", FloatArgumentType.floatArg(0))
                                        .executes(ctx -> {
                                            // Negative deltas are rejected by floatArg(0); the
                                            // amount is subtracted in removeEnergy.
                                            float d = FloatArgumentType.getFloat(ctx, "delta");
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            return removeEnergy(ctx.getSource(), p, d);
                                        })
                                        .then(Commands.argument("player", EntityArgument.players())
                                                .executes(ctx -> {
                                                    float d = FloatArgumentType.getFloat(ctx, "delta");
                                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                                    int count = 0;
                                                    for (ServerPlayer p : targets) {
                                                        count += removeEnergy(ctx.getSource(), p, d);
                                                    }
                                                    return count;
                                                }))))
                        .then(Commands.literal("infinite")
                                .then(Commands.literal("on")
                                        .executes(ctx -> setInfiniteEnergy(ctx.getSource(), ctx.getSource().getPlayerOrException(), true))
                                        .then(Commands.argument("player", EntityArgument.players())
                                                .executes(ctx -> {
                                                    // Turns on infinite energy for each target, which
                                                    // also refills them immediately.
                                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                                    int count = 0;
                                                    for (ServerPlayer p : targets) {
                                                        count += setInfiniteEnergy(ctx.getSource(), p, true);
                                                    }
                                                    return count;
                                                })))
                                .then(Commands.literal("off")
                                        .executes(ctx -> setInfiniteEnergy(ctx.getSource(), ctx.getSource().getPlayerOrException(), false))
                                        .then(Commands.argument("player", EntityArgument.players())
                                                .executes(ctx -> {
                                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                                    int count = 0;
                                                    for (ServerPlayer p : targets) {
                                                        count += setInfiniteEnergy(ctx.getSource(), p, false);
                                                    }
                                                    return count;
                                                })))
                                .then(Commands.literal("status")
                                        .executes(ctx -> getInfiniteStatus(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                                        .then(Commands.argument("player", EntityArgument.players())
                                                .executes(ctx -> {
                                                    // Each target adds 1 if infinite energy is on, so
                                                    // the result counts how many targets have it
                                                    // enabled.
                                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                                    int count = 0;
                                                    for (ServerPlayer p : targets) {
                                                        count += getInfiniteStatus(ctx.getSource(), p);
                                                    }
                                                    return count;
                                                }))))
                )
                // /ultraman glitter get [player]
                // /ultraman glitter set <value> [player]
                // /ultraman glitter add <delta> [player]
                // /ultraman glitter clear [player]
                .then(Commands.literal("glitter")
                        .then(Commands.literal("get")
                                .executes(ctx -> getGlitterEnergy(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> {
                                            // Sums the targets' glitter energy values.
                                            Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                            int count = 0;
                                            for (ServerPlayer p : targets) {
                                                count += getGlitterEnergy(ctx.getSource(), p);
                                            }
                                            return count;
                                        })))
                        .then(Commands.literal("set")
                                .then(Commands.argument("value", IntegerArgumentType.integer(0, 3600))
                                        .executes(ctx -> {
                                            // Bounded to 0..3600 at parse time, the same ceiling
                                            // that getGlitterEnergy prints.
                                            int v = IntegerArgumentType.getInteger(ctx, "value");
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            return setGlitterEnergy(ctx.getSource(), p, v);
                                        })
                                        .then(Commands.argument("player", EntityArgument.players())
                                                .executes(ctx -> {
                                                    int v = IntegerArgumentType.getInteger(ctx, "value");
                                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                                    int count = 0;
                                                    for (ServerPlayer p : targets) {
                                                        count += setGlitterEnergy(ctx.getSource(), p, v);
                                                    }
                                                    return count;
                                                }))))
                        .then(Commands.literal("add")
                                .then(Commands.argument("delta", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            // The lower bound of 1 rules out zero or negative
                                            // additions.
                                            int d = IntegerArgumentType.getInteger(ctx, "delta");
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            return addGlitterEnergy(ctx.getSource(), p, d);
                                        })
                                        .then(Commands.argument("player", EntityArgument.players())
                                                .executes(ctx -> {
                                                    int d = IntegerArgumentType.getInteger(ctx, "delta");
                                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                                    int count = 0;
                                                    for (ServerPlayer p : targets) {
                                                        count += addGlitterEnergy(ctx.getSource(), p, d);
                                                    }
                                                    return count;
                                                }))))
                        .then(Commands.literal("clear")
                                .executes(ctx -> clearGlitterEnergy(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> {
                                            // Clearing has no transformed requirement, unlike set
                                            // and add.
                                            Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                            int count = 0;
                                            for (ServerPlayer p : targets) {
                                                count += clearGlitterEnergy(ctx.getSource(), p);
                                            }
                                            return count;
                                        })))
                )
                // /ultraman supertaro [player]
                .then(Commands.literal("supertaro")
                        .executes(ctx -> activateSuperTaroCommand(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> {
                                    // Each target is checked and handled separately. Targets who
                                    // are not taro, or are already in that mode, add 0.
                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                    int count = 0;
                                    for (ServerPlayer p : targets) {
                                        count += activateSuperTaroCommand(ctx.getSource(), p);
                                    }
                                    return count;
                                })))
        );
        
        // /gaia - 盖亚变身形态管理
        dispatcher.register(Commands.literal("gaia")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("unlock")
                        .executes(ctx -> unlockGaiaForm(ctx.getSource(), ctx.getSource().getPlayerOrException(), "v2"))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> {
                                    // Both gaia unlock paths pass the fixed string "v2"; the
                                    // command offers no other form to unlock.
                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                    int count = 0;
                                    for (ServerPlayer p : targets) {
                                        count += unlockGaiaForm(ctx.getSource(), p, "v2");
                                    }
                                    return count;
                                })))
                .then(Commands.literal("reset")
                        .executes(ctx -> resetGaiaForm(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> {
                                    // Reset takes no form argument and always falls back to V1.
                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                    int count = 0;
                                    for (ServerPlayer p : targets) {
                                        count += resetGaiaForm(ctx.getSource(), p);
                                    }
                                    return count;
                                })))
        );
        
        // /agul - 阿古茹变身形态管理
        dispatcher.register(Commands.literal("agul")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("unlock")
                        .executes(ctx -> unlockAgulForm(ctx.getSource(), ctx.getSource().getPlayerOrException(), "v2"))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> {
                                    // Without a further word, "v2" is unlocked. Brigadier prefers
                                    // an exactly matching literal over an argument, so a next word
                                    // of "sv" always takes the sv branch and is never read as a
                                    // player name.
                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                    int count = 0;
                                    for (ServerPlayer p : targets) {
                                        count += unlockAgulForm(ctx.getSource(), p, "v2");
                                    }
                                    return count;
                                }))
                        .then(Commands.literal("sv")
                                .executes(ctx -> unlockAgulForm(ctx.getSource(), ctx.getSource().getPlayerOrException(), "sv"))
                                .then(Commands.argument("player", EntityArgument.players())
                                        .executes(ctx -> {
                                            // The sv unlock; unlockAgulForm refuses it unless V2
                                            // is already unlocked.
                                            Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                            int count = 0;
                                            for (ServerPlayer p : targets) {
                                                count += unlockAgulForm(ctx.getSource(), p, "sv");
                                            }
                                            return count;
                                        }))))
                .then(Commands.literal("reset")
                        .executes(ctx -> resetAgulForm(ctx.getSource(), ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.players())
                                .executes(ctx -> {
                                    // Resets agul to V1 for each target.
                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "player");
                                    int count = 0;
                                    for (ServerPlayer p : targets) {
                                        count += resetAgulForm(ctx.getSource(), p);
                                    }
                                    return count;
                                })))
        );
    }

    /**
     * Grants a family's base form to one player and replaces any forms they held. It validates the
     * name, checks the registry and global ownership, force-detransforms if needed, and releases
     * the old forms. It then unlocks the new base form, restores same-family permanent extras,
     * records the new owner, saves and syncs. Returns 1 on success and 0 on any refusal.
     */
    private static int giveForm(CommandSourceStack src, ServerPlayer player, String shortForm) {
        // 验证输入的形态是否有效
        boolean isAvailable = false;
        // A case-insensitive linear match against AVAILABLE_FORMS, so only the names in that array
        // can be given.
        for (String available : AVAILABLE_FORMS) {
            if (available.equalsIgnoreCase(shortForm)) {
                isAvailable = true;
                break;
            }
        }
        
        // Unknown names are refused before any data is read or changed.
        if (!isAvailable) {
            src.sendFailure(Component.translatable("commands.ultraman.give.unknown_form", shortForm));
            return 0;
        }

        String fullFormId = getFullFormId(shortForm);
        if (fullFormId == null) {
            src.sendFailure(Component.translatable("commands.ultraman.give.invalid_form", shortForm));
            return 0;
        }

        // 验证奥特曼是否在注册表中
        var ultraman = UltramanManager.getUltraman(fullFormId);
        // A form missing from UltramanManager's registry is refused, even when the name table
        // knows it.
        if (ultraman.isEmpty()) {
            src.sendFailure(Component.translatable("commands.ultraman.give.not_registered", fullFormId));
            return 0;
        }

        // 检查资格是否已被占用
        var globalData = UltramanGlobalData.get(player.serverLevel());
        // The ownership check uses the base ID. If the same player already owns it, the code falls
        // through to the per-player checks below.
        if (globalData.isTaken(fullFormId)) {
            UUID ownerUUID = globalData.getOwner(fullFormId);
            // Ownership by another UUID is what triggers the online/offline branch below.
            if (!ownerUUID.equals(player.getUUID())) {
                // 资格被其他玩家占用
                ServerPlayer onlineOwner = player.getServer().getPlayerList().getPlayer(ownerUUID);
                // An online owner blocks the grant, and nothing has been changed at that point.
                if (onlineOwner != null) {
                    src.sendFailure(Component.translatable("command.ultraman_mod.grant.already_owned", 
                            onlineOwner.getGameProfile().getName()));
                    return 0;
                } else {
                    // 持有者离线，但资格仍然锁定在全局数据中
                    // 管理员可以通过此命令释放并转移给新玩家
                    // 移除旧的资格锁定
                    globalData.removeOwner(fullFormId);
                    // An offline owner's global lock was just dropped, so the grant continues. The
                    // offline player's own saved data is not touched here.
                    src.sendSuccess(() -> Component.translatable("command.ultraman_mod.grant.released_old"), false);
                }
            }
        }

        var data = UltramanEnergyData.getData(player);
        // Player data is loaded only after the global checks pass.
        data.ensureLoaded(player);
        
        // 玩家已拥有此资格
        if (data.hasUnlockedForm(fullFormId)) {
            // Giving a form the player already has fails without touching data, so repeating a
            // give does not reset the player's forms.
            src.sendFailure(Component.translatable("commands.ultraman.give.already_has",
                    player.getGameProfile().getName(), getDisplayName(shortForm)));
            return 0;
        }
        
        // 检查玩家是否已拥有其他奥特曼资格 - 替换逻辑
        Set<String> currentForms = data.getUnlockedForms();
        // Any existing form is replaced, not added to: a player ends up holding the new family's
        // base form plus that family's permanent extras only.
        if (!currentForms.isEmpty()) {
            // 如果正在变身，先强制退出变身状态
            if (data.isTransformed()) {
                // Detransform happens before the old forms are cleared. Any exception in the
                // teardown is swallowed so that the replacement still goes ahead.
                try {
                    data.setTransformed(false);
                    UltramanTransformHandler.onTransformEnd(player);
                    // The equipment restore is scheduled with the same 1000L delay that
                    // removeForm, releaseForm and exitStoneMode use.
                    UltramanTransformHandler.scheduleEquipmentRestore(player, 1000L);
                    
                    // 同步变身状态到客户端
                    var syncMsg = new TransformStateSyncMessage(
                            player.getId(), 
                            false, // isTransformed
                            data.isFullScale(), // isFullScale
                            data.getUltramanType(), // ultramanType
                            false // isFlying
                    );
                    // Tracking players do not include the player themselves, so the same message
                    // is also sent directly to the player on the next line.
                    PacketDistributor.sendToPlayersTrackingEntity(player, syncMsg);
                    PacketDistributor.sendToPlayer(player, syncMsg);
                } catch (Throwable ignored) {}
            }
            
            // 记录旧资格名称用于提示
            StringBuilder oldFormNames = new StringBuilder();
            // The counter only controls comma placement: "A" for one form, "A, B" for two.
            int count = 0;
            // Each old form's global lock is released while its display name is collected, so
            // other players can claim those forms afterwards.
            for (String oldFormId : currentForms) {
                if (count > 0) oldFormNames.append(", ");
                oldFormNames.append(getDisplayNameFromFullId(oldFormId));
                count++;
                
                // 释放旧资格（从全局数据中）
                globalData.removeOwner(oldFormId);
            }
            // Captured as a local because the sendSuccess lambda below needs an effectively final
            // value.
            String oldFormsDisplay = oldFormNames.toString();
            
            // 清除所有旧资格（保留永久额外形态）
            data.clearUnlockedForms();
            
            // 通知管理员与玩家
            src.sendSuccess(() -> Component.translatable("command.ultraman_mod.grant.old_removed",
                    player.getGameProfile().getName(), oldFormsDisplay), true);
            player.sendSystemMessage(Component.translatable("command.ultraman_mod.grant.lost_old", oldFormsDisplay));
        }

        // 设置新资格
        data.unlockForm(fullFormId);
        // The player's current type becomes the new base form. The V2 check below may override it.
        data.setUltramanType(fullFormId);
        
        // 重建额外的永久形态（过滤与当前主形态相关的）
        for (String extraForm : data.getPermanentExtraForms()) {
            // Permanent extras are re-unlocked only when they share a family substring with the
            // new form. Giving "tiga" (ultraman_tiga_multi) restores an extra ultraman_tiga_sky
            // but not ultraman_gaia_v2.
            if (extraForm.contains("gaia") && fullFormId.contains("gaia")) {
                data.unlockForm(extraForm);
            } else if (extraForm.contains("agul") && fullFormId.contains("agul")) {
                data.unlockForm(extraForm);
            } else if (extraForm.contains("tiga") && fullFormId.contains("tiga")) {
                data.unlockForm(extraForm);
            } else if (extraForm.contains("trigger") && fullFormId.contains("trigger")) {
                data.unlockForm(extraForm);
            } else if (extraForm.contains("dyna") && fullFormId.contains("dyna")) {
                data.unlockForm(extraForm);
            }
        }
        
        // 如果是盖亚V1，检查是否有V2，如果有则设置默认为V2
        if (fullFormId.equals("ultraman_gaia_v1") && data.hasUnlockedForm("ultraman_gaia_v2")) {
            // A gaia V2 extra restored by the loop above becomes the active type. fullFormId is
            // updated only so that the transform sync below names V2.
            data.setUltramanType("ultraman_gaia_v2");
            fullFormId = "ultraman_gaia_v2"; // 更新用于同步的形态ID
        }
        // 如果是阿古茹V1，检查是否有V2，如果有则设置默认为V2
        else if (fullFormId.equals("ultraman_agul_v1") && data.hasUnlockedForm("ultraman_agul_v2")) {
            // The same preference applies to agul: if V2 was restored from the extras, it becomes
            // the active type.
            data.setUltramanType("ultraman_agul_v2");
            fullFormId = "ultraman_agul_v2"; // 更新用于同步的形态ID
        }
        
        // 设置新的全局所有者（基础ID，与其它检查一致）
        globalData.setOwner(getFullFormId(shortForm), player.getUUID());
        
        // The owner was just recorded under getFullFormId(shortForm), the base ID, not the
        // possibly updated fullFormId. Giving gaia with a V2 extra therefore records
        // ultraman_gaia_v1 as owned while the player is set to V2.
        UltramanMod.LOGGER.info("  授予资格 {} 给玩家 {}, 保留的技能解锁数: {}, 永久额外形态数: {}", 
                fullFormId, player.getName().getString(), 
                data.getUnlockedAbilities().size(),
                data.getPermanentExtraForms().size());
        
        // 保存到文件
        data.saveToFile(player);

        // 同步变身状态确保客户端保存的形态ID也更新
        var transformSyncMsg = new TransformStateSyncMessage(player.getId(), 
                data.isTransformed(), data.isFullScale(), 
                fullFormId, player.isFallFlying());
        // Keeps the transformed flag as it now stands (false if it was cleared above) and only
        // pushes the new form ID to the client and its trackers.
        PacketDistributor.sendToPlayersTrackingEntity(player, transformSyncMsg);
        PacketDistributor.sendToPlayer(player, transformSyncMsg);
        
        // 同步已解锁形态到客户端
        var syncMessage = new UnlockedFormsSyncMessage(
                player.getId(),
                data.getUnlockedForms(),
                data.getPermanentExtraForms()
        );
        // Sends both the unlocked set and the permanent extras, so clients rebuild their form list
        // from the server's current view.
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMessage);
        PacketDistributor.sendToPlayer(player, syncMessage);
        
        // 同步已解锁技能到客户端
        var abilitiesSyncMessage = new UnlockedAbilitiesSyncMessage(
                player.getId(),
                data.getUnlockedAbilities()
        );
        // Ability unlocks go only to the player; trackers never receive them anywhere in this
        // class.
        PacketDistributor.sendToPlayer(player, abilitiesSyncMessage);

        // 成功反馈
        src.sendSuccess(() -> Component.translatable("command.ultraman_mod.grant.success",
                player.getGameProfile().getName(), getDisplayName(shortForm)), true);
        // The player gets a separate message naming the form and its transformer from the two
        // translation tables.
        player.sendSystemMessage(Component.translatable("command.ultraman_mod.grant.received",
                getDisplayName(shortForm), getTransformerName(shortForm)));
        // Only the full success path returns 1, which is what the multi-target loops count.
        return 1;
    }

    /**
     * Takes a family away from one player. It accepts the call if they hold the base form or, for
     * tiga, trigger and dyna, any variant. It force-detransforms if they are transformed into a
     * related form. It then clears forms and the matching global locks, saves and syncs. Returns 1
     * on success, 0 otherwise.
     */
    private static int removeForm(CommandSourceStack src, ServerPlayer player, String shortForm) {
        // The short name is turned into the base ID. Every family check below runs on substrings
        // of that ID.
        String fullFormId = getFullFormId(shortForm);
        if (fullFormId == null) {
            src.sendFailure(Component.translatable("commands.ultraman.remove.invalid_form", shortForm));
            return 0;
        }

        // Loaded before the ownership checks below read the unlocked set.
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);

        // 支持特利迦、迪迦、戴拿系列的部分形态移除
        boolean hasAnyForm = data.hasUnlockedForm(fullFormId);
        // For tiga, trigger and dyna, holding any variant counts, so a player with only
        // ultraman_tiga_sky can still have "tiga" removed. Gaia and agul fall through with only
        // the base ID checked.
        if (!hasAnyForm && fullFormId.contains("trigger")) {
            hasAnyForm = data.hasUnlockedForm("ultraman_trigger_multi") ||
                         data.hasUnlockedForm("ultraman_trigger_sky") ||
                         data.hasUnlockedForm("ultraman_trigger_strong");
        } else if (!hasAnyForm && fullFormId.contains("tiga")) {
            hasAnyForm = data.hasUnlockedForm("ultraman_tiga_multi") ||
                         data.hasUnlockedForm("ultraman_tiga_sky") ||
                         data.hasUnlockedForm("ultraman_tiga_strong");
        } else if (!hasAnyForm && fullFormId.contains("dyna")) {
            hasAnyForm = data.hasUnlockedForm("ultraman_dyna_flash") ||
                         data.hasUnlockedForm("ultraman_dyna_strong") ||
                         data.hasUnlockedForm("ultraman_dyna_miracle");
        }
        // Refused without side effects when the player holds nothing from the family.
        if (!hasAnyForm) {
            src.sendFailure(Component.translatable("commands.ultraman.remove.no_qualification",
                    player.getGameProfile().getName(), getDisplayName(shortForm)));
            return 0;
        }

        // Recorded so the player is told separately that they were forced out of their
        // transformation.
        boolean wasTransformed = false;
        // 如果正在以相关形态变身，先强制退出并恢复装备
        String currentForm = data.getUltramanType();
        // Related means the same base ID or the same family substring. Removing "tiga" while the
        // current type is ultraman_tiga_strong counts, and so does removing "gaia" while on
        // ultraman_gaia_v2.
        boolean isRelatedForm = currentForm != null && (
                currentForm.equals(fullFormId) ||
                (fullFormId.contains("trigger") && currentForm.contains("trigger")) ||
                (fullFormId.contains("tiga") && currentForm.contains("tiga")) ||
                (fullFormId.contains("dyna") && currentForm.contains("dyna")) ||
                (fullFormId.contains("gaia") && currentForm.contains("gaia")) ||
                (fullFormId.contains("agul") && currentForm.contains("agul"))
        );
        // Only a transformed player with a related type is detransformed; other players keep their
        // state.
        if (data.isTransformed() && isRelatedForm) {
            wasTransformed = true;
            try {
                data.setTransformed(false);
                UltramanTransformHandler.onTransformEnd(player);
                UltramanTransformHandler.scheduleEquipmentRestore(player, 1000L);
                var syncMsg = new TransformStateSyncMessage(player.getId(), false, data.isFullScale(), data.getUltramanType(), false);
                PacketDistributor.sendToPlayersTrackingEntity(player, syncMsg);
                PacketDistributor.sendToPlayer(player, syncMsg);
                // Saved inside the teardown so that the detransformed state is stored even before
                // the form changes below. Any exception here is swallowed and removal continues.
                data.saveToFile(player);
            } catch (Throwable ignored) {}
        }

        // 如果是迪迦/特利迦/戴拿系列相关，清除所有已解锁形态与永久额外形态
        if (fullFormId.contains("trigger") || fullFormId.contains("tiga") || fullFormId.contains("dyna")) {
            // For these three families every unlocked form and every permanent extra is wiped, not
            // only the family's entries.
            data.clearUnlockedForms();
            data.setPermanentExtraFormsFromSync(new HashSet<>());
            UltramanMod.LOGGER.info("[UltramanCommand] 已清空所有迪迦/戴拿形态，当前形态数: {}", data.getUnlockedForms().size());
        } else {
            // 其它奥特曼移除对应形态（盖亚/阿古茹同时移除V2/SV）
            data.removeForm(fullFormId);
            // Gaia and agul also lose their V2 and SV entries from both the unlocked set and the
            // permanent extras.
            if (fullFormId.contains("gaia") || fullFormId.contains("agul")) {
                String family = fullFormId.contains("gaia") ? "ultraman_gaia_" : "ultraman_agul_";
                data.removeForm(family + "v2");
                data.removeForm(family + "sv");
                // The extras set is edited and then written back through
                // setPermanentExtraFormsFromSync, so the change takes effect whether the getter
                // returns the live set or a copy.
                Set<String> extras = data.getPermanentExtraForms();
                extras.remove(family + "v2");
                extras.remove(family + "sv");
                data.setPermanentExtraFormsFromSync(extras);
            }
        }

        // Saved after all form changes and before the global locks are released and clients are
        // synced.
        data.saveToFile(player); // 立即持久化玩家数据
        // 同步移除/清空的结果到全局数据
        var globalData = UltramanGlobalData.get(player.serverLevel());
        // Releases the base ID's lock, then any variant IDs of the family; removeOwner is called
        // even for IDs that may never have been recorded.
        globalData.removeOwner(fullFormId);
        if (fullFormId.contains("trigger")) {
            // The three listed variants are released for each of tiga, trigger and dyna, matching
            // the IDs checked in hasAnyForm.
            globalData.removeOwner("ultraman_trigger_multi");
            globalData.removeOwner("ultraman_trigger_sky");
            globalData.removeOwner("ultraman_trigger_strong");
        } else if (fullFormId.contains("tiga")) {
            globalData.removeOwner("ultraman_tiga_multi");
            globalData.removeOwner("ultraman_tiga_sky");
            globalData.removeOwner("ultraman_tiga_strong");
        } else if (fullFormId.contains("dyna")) {
            globalData.removeOwner("ultraman_dyna_flash");
            globalData.removeOwner("ultraman_dyna_strong");
            globalData.removeOwner("ultraman_dyna_miracle");
        } else if (fullFormId.contains("gaia") || fullFormId.contains("agul")) {
            // For gaia and agul the V2 and SV locks are released, mirroring the data removal
            // above.
            String family = fullFormId.contains("gaia") ? "ultraman_gaia_" : "ultraman_agul_";
            globalData.removeOwner(family + "v2");
            globalData.removeOwner(family + "sv");
        }

        // 同步客户端
        var syncMessage = new UnlockedFormsSyncMessage(
                player.getId(),
                data.getUnlockedForms(),
                data.getPermanentExtraForms()
        );
        // Sent to trackers and to the player, as in giveForm.
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMessage);
        PacketDistributor.sendToPlayer(player, syncMessage);
        
        // 同步已解锁技能到客户端
        var abilitiesSyncMessage = new UnlockedAbilitiesSyncMessage(
                player.getId(),
                data.getUnlockedAbilities()
        );
        PacketDistributor.sendToPlayer(player, abilitiesSyncMessage);

        // 反馈
        src.sendSuccess(() -> Component.translatable("command.ultraman_mod.revoke.success",
                player.getGameProfile().getName(), getDisplayName(shortForm)), true);
        // The forced-detransform notice comes before the loss notice, and only when the teardown
        // above ran.
        if (wasTransformed) {
            player.sendSystemMessage(Component.translatable("command.ultraman_mod.revoke.forced_detransform"));
        }
        player.sendSystemMessage(Component.translatable("command.ultraman_mod.revoke.lost",
                getDisplayName(shortForm)));
        // Success counts 1 per player in the multi-target loop.
        return 1;
    }

    /**
     * Prints the target's unlocked forms as one comma-joined line under a header and returns the
     * number of forms, which the multi-target loop sums.
     */
    private static int listForms(CommandSourceStack src, ServerPlayer player) {
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);
        Set<String> unlockedForms = data.getUnlockedForms();
        
        // The header is sent even when the list below turns out to be empty.
        src.sendSuccess(() -> Component.translatable("command.ultraman_mod.list.header", player.getGameProfile().getName()), false);
        
        // An empty set gets a "none" line and returns 0, so such a player adds nothing to the
        // total.
        if (unlockedForms.isEmpty()) {
            src.sendSuccess(() -> Component.translatable("command.ultraman_mod.list.none"), false);
            return 0;
        }
        
        StringBuilder sb = new StringBuilder();
        int count = 0;
        // Each stored ID is named through getDisplayNameFromFullId; unknown IDs show as the raw
        // ID.
        for (String formId : unlockedForms) {
            String displayName = getDisplayNameFromFullId(formId);
            if (count > 0) sb.append(", ");
            sb.append(displayName);
            count++;
        }
        
        src.sendSuccess(() -> Component.translatable("command.ultraman_mod.list.current", sb.toString()), false);
        // Returns the set size, e.g. 3 for {ultraman_tiga_multi, ultraman_tiga_sky,
        // ultraman_tiga_strong}.
        return unlockedForms.size();
    }

    /**
     * Ends stone mode for one player and fully detransforms them. Stone is switched off, energy is
     * zeroed, the glow effect is sent and a 20-tick re-transform delay is set. The transform and
     * depletion flags are cleared, the data is saved, and the transform teardown runs. Returns 1,
     * or 0 if the player was not in stone mode.
     */
    private static int exitStoneMode(CommandSourceStack src, ServerPlayer player) {
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);

        // Not being in stone mode is refused before anything changes.
        if (!data.isStoneMode()) {
            src.sendFailure(Component.translatable("commands.ultraman.exitstone.not_stone", 
                    player.getGameProfile().getName()));
            return 0;
        }

        // 获取玩家当前的石化时间（分钟）用于显示
        float remainingMinutes = data.getStoneModeDurationMinutes();

        // 退出石化模式并清零能量
        data.setStoneMode(false);
        // The remaining duration was read before stone mode was switched off, so the admin message
        // reports the value as it stood. Energy is zeroed, and exiting stone does not refill it.
        data.setCurrentEnergy(0.0f);
        
        // 同步石化模式状态到客户端
        var stoneModeMsg = new StoneModeMessage(player.getId(), false, 0);
        // sendToPlayersTrackingEntityAndSelf reaches trackers and the player in one call, unlike
        // the paired calls used elsewhere.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, stoneModeMsg);
        
        // 解除石化时触发慢慢消失特效
        try {
            // The glow effect is sent only when a form type is set. A null or empty type skips it,
            // and any failure here is swallowed.
            String ultramanType = data.getUltramanType();
            if (ultramanType != null && !ultramanType.isEmpty()) {
                var glowMsg = new DetransformGlowMessage(player.getId(), ultramanType);
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, glowMsg);
            }
        } catch (Throwable ignored) {}
        
        // 设置变身延迟，防止检测引擎立即重新变身（1秒 = 20ticks）
        data.setDetransformDelayActive(true, 20);
        
        // 退出石化时解除变身状态
        data.setTransformed(false);
        
        // 重置能量耗尽状态
        data.setEnergyDepleted(false);
        // Both the depletion flag and its timer are reset, so the player does not come out of
        // stone mode still marked as depleted.
        data.setEnergyDepletedTimer(0);
        
        // 保存数据
        data.saveToFile(player);

        // 同步能量变化到客户端
        var energySyncMsg = new EnergySyncMessage(player.getId(), 0.0f);
        // The energy sync goes only to the player, not to trackers.
        PacketDistributor.sendToPlayer(player, energySyncMsg);
        
        // 解除石化时触发变身解除特效（白光消失 + 卸载装备）
        try {
            // The teardown runs after the data was saved. A failure is logged with its stack trace
            // but does not stop the success messages.
            UltramanTransformHandler.onTransformEnd(player);
            UltramanTransformHandler.scheduleEquipmentRestore(player, 1000L);
        } catch (Throwable e) {
            // Unlike the silent catches elsewhere, this failure is written to the log.
            UltramanMod.LOGGER.error("Failed to detransform after exit stone mode: {}", e.getMessage(), e);
        }

        // 给出成功消息
        src.sendSuccess(() -> Component.translatable("commands.ultraman.exitstone.success",
                player.getGameProfile().getName(), 
                String.format("%.1f", remainingMinutes)), true);
        
        // The player always gets the exit message, on top of the admin feedback.
        player.sendSystemMessage(Component.translatable("message.ultraman_mod.stone_mode.exited"));
        
        return 1;
    }
    
    /**
     * 设置玩家的石化时间（秒）
     * 可以进入变身状态的石化模式或更改现有石化时间
     * @param src 命令源
     * @param player 目标玩家
     * @param seconds 石化时间（秒）
     * @return 成功返回1
     */
    private static int setStoneTime(CommandSourceStack src, ServerPlayer player, int seconds) {
        // Sets or changes the stone countdown for a transformed player. Zero seconds exits stone
        // mode. A positive value first stops active abilities when entering fresh, then sets stone
        // on with the new tick count, zeroes energy, saves and syncs.
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);

        // 检查是否已变身
        if (!data.isTransformed()) {
            // Stone time can only be set on a transformed player, whether entering stone or
            // changing its time.
            src.sendFailure(Component.translatable("commands.ultraman.stonetime.not_transformed",
                    player.getGameProfile().getName()));
            return 0;
        }

        // 将秒数转换为 ticks（1秒 = 20 ticks）
        int ticks = seconds * 20;

        // 如果seconds为0且已在石化模式，退出石化
        if (seconds == 0) {
            // For seconds == 0, stone mode is left without detransforming or zeroing energy,
            // unlike exitStoneMode.
            if (data.isStoneMode()) {
                data.setStoneMode(false);
                // The timer is cleared along with the flag, and the sync carries 0 ticks.
                data.setStoneModeTimer(0);
                
                // 同步到客户端
                var stoneModeMsg = new StoneModeMessage(player.getId(), false, 0);
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, stoneModeMsg);
                
                // 保存数据
                data.saveToFile(player);
                
                src.sendSuccess(() -> Component.translatable("commands.ultraman.stonetime.exited",
                        player.getGameProfile().getName()), true);
                player.sendSystemMessage(Component.translatable("message.ultraman_mod.stone_mode.exited"));
                // Returns 1 only for an actual exit; zero seconds on a player not in stone mode is
                // a failure with 0.
                return 1;
            } else {
                src.sendFailure(Component.translatable("commands.ultraman.stonetime.not_stone",
                        player.getGameProfile().getName()));
                return 0;
            }
        }

        // Captured before stone mode is set, to choose between entering and updating below and in
        // the messages.
        boolean wasStoneMode = data.isStoneMode();
        
        // 如果不在石化模式，先停止正在使用的技能
        if (!wasStoneMode) {
            // 停止念力技能
            if (data.isTelekineticActive()) {
                // On a fresh entry, telekinesis, eye sluggers and beam state are shut down; an
                // update to an existing stone keeps them as they are.
                data.setTelekineticActive(false);
            }
            
            // 收回所有头镖
            cleanupPlayerEyeSluggers(player);
            
            // 停止光束发射状态
            boolean wasBeamActive = BeamStateMessage.isBeamActive(player.getUUID());
            // The active flag is read before the state is cleared, so the decision below reflects
            // the beam as it was.
            BeamStateMessage.clearPlayerSoundState(player.getUUID());
            
            // 如果光束正在激活，发送停止消息给客户端
            if (wasBeamActive) {
                // The beam stop goes to trackers and to the player so every viewer stops rendering
                // it.
                var beamStopMsg = new BeamStateSyncMessage(player.getId(), false, false, player.isFallFlying());
                PacketDistributor.sendToPlayersTrackingEntity(player, beamStopMsg);
                PacketDistributor.sendToPlayer(player, beamStopMsg);
                
                // 发送停止音效消息
                var soundStopMsg = SoundSyncMessage.stopSound(
                        player.getId(), 
                        ModSounds.SPACIUM.get(),
                        player.getX(), player.getEyeY(), player.getZ()
                );
                // The sound-stop message is sent only to trackers, positioned at the player's eye
                // height.
                PacketDistributor.sendToPlayersTrackingEntity(player, soundStopMsg);
            }
        }

        // 进入或更新石化模式
        data.setStoneMode(true);
        // For example, 90 seconds becomes 1800 ticks (90 × 20).
        data.setStoneModeTimer(ticks);
        
        // 清空能量
        data.setCurrentEnergy(0.0f);
        
        // 保存数据
        data.saveToFile(player);

        // 同步石化模式状态到客户端
        var stoneModeMsg = new StoneModeMessage(player.getId(), true, ticks);
        // Carries the same tick count so clients can show the countdown.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, stoneModeMsg);
        
        // 同步能量状态到客户端
        var energySyncMsg = new EnergySyncMessage(player.getId(), 0.0f);
        // Energy was set to 0 just above; only the player is told.
        PacketDistributor.sendToPlayer(player, energySyncMsg);

        // 给出成功消息
        if (wasStoneMode) {
            // The admin message says "updated" or "entered" depending on wasStoneMode, with the
            // raw seconds value.
            src.sendSuccess(() -> Component.translatable("commands.ultraman.stonetime.updated",
                    player.getGameProfile().getName(), seconds), true);
            // The player's message formats the seconds as minutes and seconds via
            // formatTimeComponent.
            player.sendSystemMessage(formatTimeComponent(seconds, "message.ultraman_mod.stone_mode.time_updated"));
        } else {
            src.sendSuccess(() -> Component.translatable("commands.ultraman.stonetime.entered",
                    player.getGameProfile().getName(), seconds), true);
            player.sendSystemMessage(formatTimeComponent(seconds, "message.ultraman_mod.stone_mode.entered_with_time"));
        }

        // Both the enter and update paths return 1.
        return 1;
    }

    /**
     * 收回玩家的所有头镖投射物
     */
    private static void cleanupPlayerEyeSluggers(ServerPlayer player) {
        // Any exception during the search or recall is swallowed, so setStoneTime always
        // continues.
        try {
            var level = player.serverLevel();
            // 查找玩家周围的所有头镖并强制收回
            var searchBox = player.getBoundingBox().inflate(200.0);
            // The box is the player's bounding box grown by 200 blocks on every side, and only
            // loaded entities inside it are found.
            var sluggers = level.getEntitiesOfClass(EyeSluggerProjectile.class, searchBox);
            for (var slugger : sluggers) {
                // Ownership is compared by reference to this player object, and sluggers already
                // marked removed are skipped.
                if (slugger.getOwner() == player && !slugger.isRemoved()) {
                    // Each matching projectile is told to return, not discarded outright.
                    slugger.forceReturn();
                }
            }
        } catch (Exception ignored) {
            // 清理过程出错时忽略
        }
    }

    /**
     * 格式化时间为易读的文本
     */
    private static Component formatTimeComponent(int seconds, String translationKey) {
        // Splits seconds into whole minutes and the rest, e.g. 90 gives minutes 1 and secs 30, and
        // 45 gives minutes 0 and secs 45.
        int minutes = seconds / 60;
        int secs = seconds % 60;
        
        // With at least one minute, the minutes-and-seconds format is used: 90 gives (1, 30) and
        // 120 gives (2, 0).
        if (minutes > 0) {
            return Component.translatable(translationKey, 
                Component.translatable("message.ultraman_mod.stone_mode.time_format.minutes",
                    minutes, secs));
        } else {
            // Under a minute only the seconds count is passed, e.g. 45.
            return Component.translatable(translationKey,
                Component.translatable("message.ultraman_mod.stone_mode.time_format.seconds",
                    secs));
        }
    }

    /**
     * 解锁玩家所有可解锁的技能
     */
    private static int unlockAllAbilities(CommandSourceStack src, ServerPlayer player) {
        // Counts abilities before and after unlockAllAbilities to report how many were new, then
        // syncs the set to the player. Always returns 1.
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);

        // 获取玩家当前已解锁的技能数量
        int beforeCount = data.getUnlockedAbilities().size();

        // 解锁所有技能
        data.unlockAllAbilities(player);

        // 获取解锁后的技能数量
        int afterCount = data.getUnlockedAbilities().size();
        // For example, 4 before and 10 after gives 6 new out of 10.
        int newUnlocked = afterCount - beforeCount;

        // 同步解锁的技能到客户端
        var abilitiesSyncMessage = new UnlockedAbilitiesSyncMessage(
                player.getId(),
                data.getUnlockedAbilities()
        );
        // Sent only to the player, as with every ability sync in this class.
        PacketDistributor.sendToPlayer(player, abilitiesSyncMessage);

        // 给出成功消息
        src.sendSuccess(() -> Component.translatable("commands.ultraman.unlockall.success",
                player.getGameProfile().getName(), newUnlocked, afterCount), true);

        // The log line repeats the new and total counts for server records.
        UltramanMod.LOGGER.info("Unlocked all abilities for player {} (new: {}, total: {})",
                player.getGameProfile().getName(), newUnlocked, afterCount);

        // Returns 1 even when nothing new was unlocked.
        return 1;
    }

    /**
     * 清除玩家所有已解锁的技能，以及迪迦、特利迦、戴拿的额外形态
     */
    private static int clearUnlockedAbilities(CommandSourceStack src, ServerPlayer player) {
        // Clears all ability unlocks plus the sky, strong and miracle variants of tiga, trigger
        // and dyna, from the unlocked and the permanent extra forms. Base forms are kept.
        var data = UltramanEnergyData.getData(player);
        // Loads before the counts are taken, so the reported numbers reflect the stored state.
        data.ensureLoaded(player);

        // 获取玩家当前已解锁的技能数量
        int clearedAbilityCount = data.getUnlockedAbilities().size();

        // 计算将被清除的形态数量
        int clearedFormCount = 0;
        // Counts only the listed variants present in the unlocked set before removal; extras that
        // are not unlocked do not add to the count.
        for (String formId : data.getUnlockedForms()) {
            if (formId.contains("tiga_sky") || formId.contains("tiga_strong") || 
                formId.contains("trigger_sky") || formId.contains("trigger_strong") ||
                formId.contains("dyna_miracle") || formId.contains("dyna_strong")) {
                clearedFormCount++;
            }
        }

        // 清除所有已解锁的技能
        data.clearUnlockedAbilities(player);

        // 清除迪迦、特利迦、戴拿的额外形态解锁
        data.removeForm("ultraman_tiga_sky");
        // Each variant is removed individually; removeForm is called whether or not the form was
        // present.
        data.removeForm("ultraman_tiga_strong");
        data.removeForm("ultraman_trigger_sky");
        data.removeForm("ultraman_trigger_strong");
        data.removeForm("ultraman_dyna_miracle");
        data.removeForm("ultraman_dyna_strong");
        Set<String> extras = data.getPermanentExtraForms(); // unlockForm also keeps them there
        // Drops the same six IDs from the extras, so giveForm's extras rebuild cannot restore them
        // later.
        extras.removeAll(Set.of("ultraman_tiga_sky", "ultraman_tiga_strong", "ultraman_trigger_sky",
                "ultraman_trigger_strong", "ultraman_dyna_miracle", "ultraman_dyna_strong"));
        // Written back so the change takes effect whether the getter returned the live set or a
        // copy.
        data.setPermanentExtraFormsFromSync(extras);

        // 保存数据
        data.saveToFile(player);

        // 同步到客户端
        var abilitiesSyncMessage = new UnlockedAbilitiesSyncMessage(
                player.getId(),
                data.getUnlockedAbilities()
        );
        // Abilities and forms are synced only to the player here, not to trackers.
        PacketDistributor.sendToPlayer(player, abilitiesSyncMessage);

        var formsSyncMessage = new UnlockedFormsSyncMessage(
                player.getId(),
                data.getUnlockedForms(),
                data.getPermanentExtraForms()
        );
        PacketDistributor.sendToPlayer(player, formsSyncMessage);

        // 给出成功消息
        int totalCleared = clearedAbilityCount + clearedFormCount;
        
        // The reported total adds abilities and forms, e.g. 5 abilities plus tiga_sky and
        // tiga_strong gives 7.
        src.sendSuccess(() -> Component.translatable("commands.ultraman.clearunlocks.success",
                player.getGameProfile().getName(), totalCleared), true);

        UltramanMod.LOGGER.info("Cleared all unlocked abilities and forms for player {} (abilities: {}, forms: {})",
                player.getGameProfile().getName(), clearedAbilityCount, clearedFormCount);

        // Returns 1 whatever was cleared.
        return 1;
    }

    /**
     * Reads current and maximum energy and reports both truncated to int.
     */
    private static int getEnergy(CommandSourceStack src, ServerPlayer player) {
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);
        float cur = data.getCurrentEnergy();
        float max = data.getMaxEnergy();
        // The cast drops fractions: 12.7 of 100.0 shows as "12/100".
        src.sendSuccess(() -> Component.literal(player.getGameProfile().getName() + " Energy: " + (int) cur + "/" + (int) max), true);
        // The command result is the truncated current energy, which the multi-target loop sums.
        return (int) cur;
    }

    /**
     * Sets energy to an absolute value clamped to [0, max], reapplies infinite energy if it is
     * enabled, saves, and syncs to the player and trackers.
     */
    private static int setEnergy(CommandSourceStack src, ServerPlayer player, float value) {
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);
        // If getMaxEnergy returned 100, a value of 150 is stored as 100; values below 0 cannot
        // arrive here because of floatArg(0).
        float clamped = Math.max(0, Math.min(data.getMaxEnergy(), value));
        data.setCurrentEnergy(clamped);
        // 如果启用了无限能量，保持能量为最大值
        data.applyInfiniteEnergyIfEnabled();
        // Read after applyInfiniteEnergyIfEnabled, so the message and the sync show the value that
        // actually stands, not the requested one.
        float finalEnergy = data.getCurrentEnergy(); // 获取最终能量值
        data.saveToFile(player); // 立即持久化玩家数据
        // One message object is sent both to the player and to trackers.
        var syncMsg = new EnergySyncMessage(player.getId(), finalEnergy);
        PacketDistributor.sendToPlayer(player, syncMsg); // 同步到本人
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMsg); // 同步到追踪玩家
        // The message truncates the final value to int.
        src.sendSuccess(() -> Component.literal("Set " + player.getGameProfile().getName() + " energy to " + (int) finalEnergy), true);
        return (int) finalEnergy;
    }

    /**
     * Adds a signed delta to current energy and clamps to [0, max], then follows the same
     * infinite-energy, save and sync steps as setEnergy.
     */
    private static int addEnergy(CommandSourceStack src, ServerPlayer player, float delta) {
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);
        // If max were 100 and current 30, a delta of -50 gives -20, clamped to 0, and a delta of
        // 90 gives 120, clamped to 100.
        float clamped = Math.max(0, Math.min(data.getMaxEnergy(), data.getCurrentEnergy() + delta));
        data.setCurrentEnergy(clamped);
        // 确保无限能量开启时能量为最大值
        data.applyInfiniteEnergyIfEnabled();
        float finalEnergy = data.getCurrentEnergy(); // 获取最终能量值
        data.saveToFile(player); // 立即持久化玩家数据
        var syncMsg = new EnergySyncMessage(player.getId(), finalEnergy);
        PacketDistributor.sendToPlayer(player, syncMsg); // 同步到本人
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMsg); // 同步到追踪玩家
        // Both the delta and the result are truncated in the message: adding 2.9 reads "Added 2".
        src.sendSuccess(() -> Component.literal("Added " + (int) delta + ", now " + player.getGameProfile().getName() + " energy is " + (int) finalEnergy), true);
        return (int) finalEnergy;
    }

    /**
     * Subtracts a non-negative delta with the same clamping, infinite-energy, save and sync steps
     * as addEnergy.
     */
    private static int removeEnergy(CommandSourceStack src, ServerPlayer player, float delta) {
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);
        // If current were 30, removing 50 gives -20, which is clamped to 0.
        float clamped = Math.max(0, Math.min(data.getMaxEnergy(), data.getCurrentEnergy() - delta));
        data.setCurrentEnergy(clamped);
        // 确保无限能量开启时能量为最大值
        data.applyInfiniteEnergyIfEnabled();
        float finalEnergy = data.getCurrentEnergy(); // 获取最终能量值
        data.saveToFile(player); // 立即持久化玩家数据
        var syncMsg = new EnergySyncMessage(player.getId(), finalEnergy);
        PacketDistributor.sendToPlayer(player, syncMsg); // 同步到本人
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMsg); // 同步到追踪玩家
        src.sendSuccess(() -> Component.literal("Removed " + (int) delta + ", now " + player.getGameProfile().getName() + " energy is " + (int) finalEnergy), true);
        return (int) finalEnergy;
    }

    /**
     * 设置无限能量状态
     * @param src 命令源
     * @param player 目标玩家
     * @param enable true开启无限能量，false关闭无限能量
     * @return 成功返回1
     */
    private static int setInfiniteEnergy(CommandSourceStack src, ServerPlayer player, boolean enable) {
        // Switches infinite energy on or off, refills when turning on, saves, syncs the resulting
        // energy to the player and trackers, and messages both sides.
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);

        // 设置无限能量状态
        data.setInfiniteEnergy(enable);

        // 如果开启无限能量，立即将能量充满
        if (enable) {
            // Refill happens only on enable; turning it off leaves the current energy as it is.
            data.applyInfiniteEnergyIfEnabled();
        }

        // 保存到文件
        data.saveToFile(player);

        // 同步到客户端
        float currentEnergy = data.getCurrentEnergy();
        // The value read after the change is what both the player and trackers receive.
        var syncMsg = new EnergySyncMessage(player.getId(), currentEnergy);
        PacketDistributor.sendToPlayer(player, syncMsg);
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMsg);

        // The admin and the player each get an enabled or disabled message.
        if (enable) {
            src.sendSuccess(() -> Component.translatable("command.ultraman_mod.infinite_energy.enabled",
                    player.getGameProfile().getName()), true);
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.infinite_energy.enabled"));
        } else {
            src.sendSuccess(() -> Component.translatable("command.ultraman_mod.infinite_energy.disabled",
                    player.getGameProfile().getName()), true);
            player.sendSystemMessage(Component.translatable("message.ultraman_mod.infinite_energy.disabled"));
        }

        return 1;
    }

    /**
     * 查看无限能量状态
     * @param src 命令源
     * @param player 目标玩家
     * @return 如果开启返回1，关闭返回0
     */
    private static int getInfiniteStatus(CommandSourceStack src, ServerPlayer player) {
        // Reports whether infinite energy is on, with current energy truncated to int.
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);

        boolean hasInfinite = data.hasInfiniteEnergy();
        float currentEnergy = data.getCurrentEnergy();

        if (hasInfinite) {
            src.sendSuccess(() -> Component.translatable("command.ultraman_mod.infinite_energy.status.on",
                    player.getGameProfile().getName(), (int) currentEnergy), false);
        } else {
            src.sendSuccess(() -> Component.translatable("command.ultraman_mod.infinite_energy.status.off",
                    player.getGameProfile().getName(), (int) currentEnergy), false);
        }

        // Returns 1 when on and 0 when off, which lets the status command count enabled targets.
        return hasInfinite ? 1 : 0;
    }

    /**
     * 获取玩家的闪耀能量
     */
    private static int getGlitterEnergy(CommandSourceStack src, ServerPlayer player) {
        // Reads glitter energy and reports it against the fixed ceiling of 3600.
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);
        int glitterEnergy = data.getGlitterEnergy();
        // The "/3600" in the text matches the upper bound on the set argument, not a value read
        // from data.
        src.sendSuccess(() -> Component.literal(player.getGameProfile().getName() + " glitter energy: " + glitterEnergy + "/3600"), false);
        return glitterEnergy;
    }

    /**
     * 设置玩家的闪耀能量
     */
    private static int setGlitterEnergy(CommandSourceStack src, ServerPlayer player, int value) {
        // Sets glitter energy to an absolute value in 0..3600, only for transformed players.
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);
        
        // 只在变身状态下才能获得闪耀能量
        if (!data.isTransformed()) {
            // Non-transformed players are refused with a literal English message, and nothing is
            // changed.
            src.sendFailure(Component.literal("Player " + player.getGameProfile().getName() + " must be transformed to gain glitter energy"));
            return 0;
        }
        
        // No extra clamping here; the argument range already limits the value.
        data.setGlitterEnergy(value);
        data.saveToFile(player);
        
        // 同步闪耀能量到客户端
        var glitterSyncMsg = new GlitterEnergySyncMessage(player.getId(), value);
        // Glitter syncs go only to the player, never to trackers.
        PacketDistributor.sendToPlayer(player, glitterSyncMsg);
        
        src.sendSuccess(() -> Component.literal("Set " + player.getGameProfile().getName() + " glitter energy to " + value), true);
        // Returns the value just set, so the multi-target result is the sum of those values.
        return value;
    }

    /**
     * 增加玩家的闪耀能量
     */
    private static int addGlitterEnergy(CommandSourceStack src, ServerPlayer player, int delta) {
        // Adds glitter energy for a transformed player and reports both the amount applied and the
        // new total.
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);
        
        // 只在变身状态下才能获得闪耀能量
        if (!data.isTransformed()) {
            src.sendFailure(Component.literal("Player " + player.getGameProfile().getName() + " must be transformed to gain glitter energy"));
            return 0;
        }
        
        // The message reports the amount addGlitterEnergy returns, which is read separately from
        // the final total, rather than the requested delta.
        int actualAdded = data.addGlitterEnergy(delta);
        int finalEnergy = data.getGlitterEnergy();
        data.saveToFile(player);
        
        // 同步闪耀能量到客户端
        var glitterSyncMsg = new GlitterEnergySyncMessage(player.getId(), finalEnergy);
        PacketDistributor.sendToPlayer(player, glitterSyncMsg);
        
        src.sendSuccess(() -> Component.literal("Added " + actualAdded + " glitter energy, now " + player.getGameProfile().getName() + " has " + finalEnergy), true);
        // Returns the new total, not the amount added.
        return finalEnergy;
    }

    /**
     * 清空玩家的闪耀能量
     */
    private static int clearGlitterEnergy(CommandSourceStack src, ServerPlayer player) {
        // Clears glitter energy with no transformed check, then saves and syncs 0 to the player.
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);
        data.clearGlitterEnergy();
        data.saveToFile(player);
        
        // 同步闪耀能量到客户端
        var glitterSyncMsg = new GlitterEnergySyncMessage(player.getId(), 0);
        // A literal 0 is sent instead of reading the value back.
        PacketDistributor.sendToPlayer(player, glitterSyncMsg);
        
        src.sendSuccess(() -> Component.literal("Cleared " + player.getGameProfile().getName() + " glitter energy"), true);
        // Always returns 1.
        return 1;
    }

    /**
     * 释放指定形态的资格
     * 如果拥有者在线且正在变身，会强制退出变身
     */
    private static int releaseForm(CommandSourceStack src, String shortForm) {
        // Frees a family's base ID in global data. If the owner is online, it also removes that ID
        // from their data, detransforms them when they are using exactly that ID, and notifies
        // them. An offline owner's saved data is left unchanged.
        String fullFormId = getFullFormId(shortForm);
        if (fullFormId == null) {
            src.sendFailure(Component.translatable("commands.ultraman.release.invalid_form", shortForm));
            return 0;
        }

        // 检查是否有人持有此资格
        var globalData = UltramanGlobalData.get(src.getServer().overworld());
        // Ownership is read from the overworld's level for this command.
        if (!globalData.isTaken(fullFormId)) {
            src.sendFailure(Component.translatable("command.ultraman_mod.release.not_taken", getDisplayName(shortForm)));
            return 0;
        }

        UUID ownerUUID = globalData.getOwner(fullFormId);
        // Stays "Unknown" when neither the profile cache nor the online list can name the UUID.
        String ownerName = "Unknown";
        ServerPlayer onlineOwner = null;
        
        // 尝试获取所有者信息
        try {
            // The cache supplies a name for offline owners. Any exception in the lookup block is
            // swallowed, leaving the defaults in place.
            var profileCache = src.getServer().getProfileCache();
            if (profileCache != null) {
                var profile = profileCache.get(ownerUUID);
                if (profile.isPresent()) {
                    ownerName = profile.get().getName();
                }
            }
            
            // An online player's current name replaces the cached one.
            onlineOwner = src.getServer().getPlayerList().getPlayer(ownerUUID);
            if (onlineOwner != null) {
                ownerName = onlineOwner.getGameProfile().getName();
            }
        } catch (Exception ignored) {}

        // Copied to a final local because the success lambda below needs it.
        final String finalOwnerName = ownerName;

        // 如果拥有者在线且正在变身此形态，强制退出变身
        if (onlineOwner != null) {
            // Only an online owner's data is loaded and changed.
            var data = UltramanEnergyData.getData(onlineOwner);
            data.ensureLoaded(onlineOwner);
            
            // Detransform happens only when the current type equals the base ID exactly. An owner
            // on a variant such as ultraman_gaia_v2 keeps their transformation.
            if (data.isTransformed() && data.getUltramanType().equals(fullFormId)) {
                // 强制退出变身
                try {
                    data.setTransformed(false);
                    UltramanTransformHandler.onTransformEnd(onlineOwner);
                    UltramanTransformHandler.scheduleEquipmentRestore(onlineOwner, 1000L);
                    
                    // 同步变身状态到客户端
                    var transformSyncMsg = new TransformStateSyncMessage(
                            onlineOwner.getId(), 
                            false, 
                            data.isFullScale(), 
                            data.getUltramanType(), 
                            false
                    );
                    PacketDistributor.sendToPlayersTrackingEntity(onlineOwner, transformSyncMsg);
                    PacketDistributor.sendToPlayer(onlineOwner, transformSyncMsg);
                } catch (Throwable ignored) {}
            }

            // 移除资格
            data.removeForm(fullFormId);
            // Only the base ID is removed from the owner's unlocked forms; variants and permanent
            // extras stay.
            data.saveToFile(onlineOwner);
            
            // 同步已解锁形态到客户端
            var syncMessage = new UnlockedFormsSyncMessage(
                    onlineOwner.getId(),
                    data.getUnlockedForms(),
                    data.getPermanentExtraForms()
            );
            // The owner's form list is synced to trackers and to the owner.
            PacketDistributor.sendToPlayersTrackingEntity(onlineOwner, syncMessage);
            PacketDistributor.sendToPlayer(onlineOwner, syncMessage);
            
            // 通知所有者
            onlineOwner.sendSystemMessage(Component.translatable("command.ultraman_mod.release.notify_player", getDisplayName(shortForm)));
        }

        // 释放资格
        globalData.removeOwner(fullFormId);

        // 成功消息
        src.sendSuccess(() -> Component.translatable("command.ultraman_mod.release.success", getDisplayName(shortForm), finalOwnerName), true);
        // The global lock is removed whether or not the owner was online. Returns 1.
        return 1;
    }

    /**
     * 解锁盖亚V2形态
     * 仅在玩家已拥有盖亚资格时才能使用
     */
    private static int unlockGaiaForm(CommandSourceStack src, ServerPlayer player, String formShort) {
        // Unlocks gaia V2 for a player who holds any gaia form. If V2 is already unlocked and the
        // player is on V1, it only switches the type. Otherwise the form is unlocked, the type
        // changes if the player is on a gaia form, and the data is saved, synced and announced
        // with a sound.
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);
        
        // 检查玩家是否已拥有盖亚资格
        String currentType = data.getUltramanType();
        // Gaia counts as held if the current type contains "gaia" or, per the loop below, any
        // unlocked form does.
        boolean hasGaia = currentType != null && currentType.contains("gaia");
        
        // 也检查是否拥有盖亚相关资格
        if (!hasGaia) {
            // The search stops at the first unlocked form whose ID contains "gaia".
            for (String form : data.getUnlockedForms()) {
                if (form.contains("gaia")) {
                    hasGaia = true;
                    break;
                }
            }
        }
        
        if (!hasGaia) {
            src.sendFailure(Component.translatable("commands.ultraman.gaia.no_qualification", 
                player.getGameProfile().getName()));
            return 0;
        }
        
        // 确定要解锁的形态
        String fullFormId;
        String displayName;
        // Only "v2" is accepted; the command nodes never pass anything else.
        if (formShort.equalsIgnoreCase("v2")) {
            fullFormId = "ultraman_gaia_v2";
            displayName = "盖亚V2";
        } else {
            // Any other value is refused before data changes.
            src.sendFailure(Component.translatable("command.ultraman_mod.gaia.invalid_form", formShort));
            return 0;
        }
        
        // 检查是否已经解锁
        if (data.hasUnlockedForm(fullFormId)) {
            // 如果当前是V1，允许切换到V2
            if (currentType != null && currentType.equals("ultraman_gaia_v1") && fullFormId.equals("ultraman_gaia_v2")) {
                // 切换到V2形态
                data.setUltramanType("ultraman_gaia_v2");
                // An already-unlocked V2 on a player whose type is exactly ultraman_gaia_v1 is
                // treated as a switch: only the type changes. The transform sync is sent whether
                // or not the player is transformed.
                data.saveToFile(player);
                
                // 同步形态变化
                var transformSyncMsg = new TransformStateSyncMessage(
                    player.getId(), 
                    data.isTransformed(), 
                    data.isFullScale(), 
                    "ultraman_gaia_v2", 
                    player.isFallFlying()
                );
                PacketDistributor.sendToPlayersTrackingEntity(player, transformSyncMsg);
                PacketDistributor.sendToPlayer(player, transformSyncMsg);
                
                src.sendSuccess(() -> Component.translatable("command.ultraman_mod.gaia.unlock_success",
                    player.getGameProfile().getName(), displayName), true);
                player.sendSystemMessage(Component.translatable("command.ultraman_mod.gaia.unlock_notify", displayName));
                // The switch path reuses the unlock success messages but plays no sound.
                return 1;
            } else {
                // Already unlocked while not on V1 (e.g. already on V2) is a failure returning 0.
                src.sendFailure(Component.translatable("command.ultraman_mod.gaia.already_unlocked",
                    player.getGameProfile().getName(), displayName));
                return 0;
            }
        }
        
        // 解锁V2形态
        data.unlockForm(fullFormId);
        
        // 如果玩家当前是盖亚相关形态，自动切换到V2
        if (currentType != null && currentType.contains("gaia")) {
            // The type moves to V2 only when the current type is a gaia form. A player who only
            // has gaia in their unlocked set keeps their current type.
            data.setUltramanType(fullFormId);
            
            // 如果正在变身，同步形态变化
            if (data.isTransformed()) {
                // The transform sync goes out only while transformed, so an untransformed player's
                // client learns the new type later.
                var transformSyncMsg = new TransformStateSyncMessage(
                    player.getId(), 
                    data.isTransformed(), 
                    data.isFullScale(), 
                    fullFormId, 
                    player.isFallFlying()
                );
                PacketDistributor.sendToPlayersTrackingEntity(player, transformSyncMsg);
                PacketDistributor.sendToPlayer(player, transformSyncMsg);
            }
        }
        
        // Saved once after the unlock and any type change.
        data.saveToFile(player);
        
        // 同步已解锁形态到客户端
        var syncMessage = new UnlockedFormsSyncMessage(
            player.getId(), 
            data.getUnlockedForms(), 
            data.getPermanentExtraForms()
        );
        // The updated form list is synced to trackers and to the player.
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMessage);
        PacketDistributor.sendToPlayer(player, syncMessage);
        
        // 成功消息
        src.sendSuccess(() -> Component.translatable("command.ultraman_mod.gaia.unlock_success",
            player.getGameProfile().getName(), displayName), true);
        // After the messages, a challenge-complete sound is played at the player's position with a
        // null source player, so the player and nearby players hear it.
        player.sendSystemMessage(Component.translatable("command.ultraman_mod.gaia.unlock_notify", displayName));
        
        // 发送解锁音效
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), 
            SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0F, 1.0F);
        
        UltramanMod.LOGGER.info("Player {} unlocked Gaia {} form", 
            player.getGameProfile().getName(), formShort.toUpperCase());
        
        // Returns 1 on a fresh unlock.
        return 1;
    }
    
    /**
     * 重置盖亚形态到V1
     * 移除V2形态解锁，将当前形态切换回V1
     */
    private static int resetGaiaForm(CommandSourceStack src, ServerPlayer player) {
        // Removes gaia V2 from the unlocked forms and the extras and sets the type to
        // ultraman_gaia_v1 for any player who holds a gaia form. Returns 1 whether or not V2 was
        // present.
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);
        
        // 检查玩家是否已拥有盖亚资格
        String currentType = data.getUltramanType();
        // The same qualification check as unlockGaiaForm: the current type or any unlocked form
        // must contain "gaia".
        boolean hasGaia = currentType != null && currentType.contains("gaia");
        
        // 也检查是否拥有盖亚相关资格
        if (!hasGaia) {
            for (String form : data.getUnlockedForms()) {
                if (form.contains("gaia")) {
                    hasGaia = true;
                    break;
                }
            }
        }
        
        if (!hasGaia) {
            src.sendFailure(Component.translatable("commands.ultraman.gaia.no_qualification", 
                player.getGameProfile().getName()));
            return 0;
        }
        
        // 检查是否有V2形态需要重置
        boolean hadV2 = data.hasUnlockedForm("ultraman_gaia_v2");
        
        // 移除V2形态解锁
        data.removeForm("ultraman_gaia_v2");
        Set<String> extras = data.getPermanentExtraForms(); // unlockForm also keeps V2 there
        // Only V2 is dropped from the extras; an SV entry is not touched here.
        extras.remove("ultraman_gaia_v2");
        data.setPermanentExtraFormsFromSync(extras);
        
        // 将当前形态设置为V1
        data.setUltramanType("ultraman_gaia_v1");
        // The type is set to V1 whenever the check passed, even if the current type was not a gaia
        // form.
        data.saveToFile(player);
        
        // 如果正在变身，同步形态变化
        if (data.isTransformed()) {
            // A transformed player's clients are told the new V1 type; an untransformed player
            // gets no transform sync.
            var transformSyncMsg = new TransformStateSyncMessage(
                player.getId(), 
                data.isTransformed(), 
                data.isFullScale(), 
                "ultraman_gaia_v1", 
                player.isFallFlying()
            );
            PacketDistributor.sendToPlayersTrackingEntity(player, transformSyncMsg);
            PacketDistributor.sendToPlayer(player, transformSyncMsg);
        }
        
        // 同步已解锁形态到客户端
        var syncMessage = new UnlockedFormsSyncMessage(
            player.getId(), 
            data.getUnlockedForms(), 
            data.getPermanentExtraForms()
        );
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMessage);
        PacketDistributor.sendToPlayer(player, syncMessage);
        
        // 成功消息
        if (hadV2) {
            // hadV2 was read before removal, so it picks the reset message over the already-V1
            // message; only the reset case also tells the player.
            src.sendSuccess(() -> Component.translatable("command.ultraman_mod.gaia.reset_success",
                player.getGameProfile().getName()), true);
            player.sendSystemMessage(Component.translatable("command.ultraman_mod.gaia.reset_notify"));
        } else {
            // 如果原本就是V1，也显示成功消息
            src.sendSuccess(() -> Component.translatable("command.ultraman_mod.gaia.already_v1",
                player.getGameProfile().getName()), false);
        }
        
        // Returns 1 in both outcomes.
        return 1;
    }

    /**
     * 解锁阿古茹V2或SV形态
     * 仅在玩家已拥有阿古茹资格时才能使用
     */
    private static int unlockAgulForm(CommandSourceStack src, ServerPlayer player, String formShort) {
        // Unlocks agul V2 or SV for a player holding any agul form. SV requires V2 first.
        // Otherwise the flow matches unlockGaiaForm: switch-only when V1 already has V2, else
        // unlock, change the type if the player is on an agul form, save, sync and announce with a
        // sound.
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);

        // 检查玩家是否已拥有阿古茹资格
        String currentType = data.getUltramanType();
        boolean hasAgul = currentType != null && currentType.contains("agul");

        // 也检查是否拥有阿古茹相关资格
        if (!hasAgul) {
            for (String form : data.getUnlockedForms()) {
                if (form.contains("agul")) {
                    hasAgul = true;
                    break;
                }
            }
        }

        if (!hasAgul) {
            src.sendFailure(Component.translatable("commands.ultraman.agul.no_qualification",
                    player.getGameProfile().getName()));
            return 0;
        }

        // 确定要解锁的形态
        String fullFormId;
        String displayName;
        // Two forms are accepted here, "v2" and "sv", matched without regard to case.
        if (formShort.equalsIgnoreCase("v2")) {
            fullFormId = "ultraman_agul_v2";
            displayName = "阿古茹V2";
        } else if (formShort.equalsIgnoreCase("sv")) {
            // SV is the second accepted form; its precondition check follows.
            fullFormId = "ultraman_agul_sv";
            displayName = "阿古茹SV";

            // 检查V2是否已解锁
            if (!data.hasUnlockedForm("ultraman_agul_v2")) {
                // SV is refused until V2 is in the unlocked set, so the order must be V2 first,
                // then SV.
                src.sendFailure(Component.translatable("message.ultraman_mod.agul_sv.need_v2"));
                return 0;
            }
        } else {
            src.sendFailure(Component.translatable("command.ultraman_mod.agul.invalid_form", formShort));
            return 0;
        }

        // 检查是否已经解锁
        if (data.hasUnlockedForm(fullFormId)) {
            // 如果当前是V1，允许切换到V2
            if (currentType != null && currentType.equals("ultraman_agul_v1") && fullFormId.equals("ultraman_agul_v2")) {
                // 切换到V2形态
                data.setUltramanType("ultraman_agul_v2");
                // The switch-only path applies just for V2 requested while the type is exactly
                // ultraman_agul_v1. An already-unlocked SV always fails.
                data.saveToFile(player);

                // 同步形态变化
                var transformSyncMsg = new TransformStateSyncMessage(
                        player.getId(),
                        data.isTransformed(),
                        data.isFullScale(),
                        "ultraman_agul_v2",
                        player.isFallFlying()
                );
                PacketDistributor.sendToPlayersTrackingEntity(player, transformSyncMsg);
                PacketDistributor.sendToPlayer(player, transformSyncMsg);

                src.sendSuccess(() -> Component.translatable("command.ultraman_mod.agul.unlock_success",
                        player.getGameProfile().getName(), displayName), true);
                player.sendSystemMessage(Component.translatable("command.ultraman_mod.agul.unlock_notify", displayName));
                return 1;
            } else {
                src.sendFailure(Component.translatable("command.ultraman_mod.agul.already_unlocked",
                        player.getGameProfile().getName(), displayName));
                return 0;
            }
        }

        // 解锁V2或SV形态
        data.unlockForm(fullFormId);

        // 如果玩家当前是阿古茹相关形态，自动切换到新解锁的形态
        if (currentType != null && currentType.contains("agul")) {
            // A player on any agul form moves to the newly unlocked one, so unlocking SV while on
            // V2 sets the type to ultraman_agul_sv.
            data.setUltramanType(fullFormId);

            // 如果正在变身，同步形态变化
            if (data.isTransformed()) {
                var transformSyncMsg = new TransformStateSyncMessage(
                        player.getId(),
                        data.isTransformed(),
                        data.isFullScale(),
                        fullFormId,
                        player.isFallFlying()
                );
                PacketDistributor.sendToPlayersTrackingEntity(player, transformSyncMsg);
                PacketDistributor.sendToPlayer(player, transformSyncMsg);
            }
        }

        // Saved once, after the unlock and any type change.
        data.saveToFile(player);

        // 同步已解锁形态到客户端
        var syncMessage = new UnlockedFormsSyncMessage(
                player.getId(),
                data.getUnlockedForms(),
                data.getPermanentExtraForms()
        );
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMessage);
        PacketDistributor.sendToPlayer(player, syncMessage);

        // 成功消息
        src.sendSuccess(() -> Component.translatable("command.ultraman_mod.agul.unlock_success",
                player.getGameProfile().getName(), displayName), true);
        player.sendSystemMessage(Component.translatable("command.ultraman_mod.agul.unlock_notify", displayName));

        // 发送解锁音效
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0F, 1.0F);

        UltramanMod.LOGGER.info("Player {} unlocked Agul {} form",
                player.getGameProfile().getName(), formShort.toUpperCase());

        // Returns 1 on a fresh unlock, after the sound and the log line.
        return 1;
    }

    /**
     * 重置阿古茹形态到V1
     * 移除V2形态解锁，将当前形态切换回V1
     */
    private static int resetAgulForm(CommandSourceStack src, ServerPlayer player) {
        // Mirrors resetGaiaForm for agul: removes V2 from the unlocked forms and the extras and
        // forces the type to ultraman_agul_v1.
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);

        // 检查玩家是否已拥有阿古茹资格
        String currentType = data.getUltramanType();
        boolean hasAgul = currentType != null && currentType.contains("agul");

        // 也检查是否拥有阿古茹相关资格
        if (!hasAgul) {
            for (String form : data.getUnlockedForms()) {
                if (form.contains("agul")) {
                    hasAgul = true;
                    break;
                }
            }
        }

        if (!hasAgul) {
            src.sendFailure(Component.translatable("commands.ultraman.agul.no_qualification",
                    player.getGameProfile().getName()));
            return 0;
        }

        // 检查是否有V2形态需要重置
        boolean hadV2 = data.hasUnlockedForm("ultraman_agul_v2");

        // 移除V2形态解锁
        data.removeForm("ultraman_agul_v2");
        Set<String> extras = data.getPermanentExtraForms(); // unlockForm also keeps V2 there
        // Only V2 leaves the extras; SV entries stay in both the unlocked set and the extras.
        extras.remove("ultraman_agul_v2");
        data.setPermanentExtraFormsFromSync(extras);

        // 将当前形态设置为V1
        data.setUltramanType("ultraman_agul_v1");
        // The type is forced to V1 even if the player is currently on SV.
        data.saveToFile(player);

        // 如果正在变身，同步形态变化
        if (data.isTransformed()) {
            var transformSyncMsg = new TransformStateSyncMessage(
                    player.getId(),
                    data.isTransformed(),
                    data.isFullScale(),
                    "ultraman_agul_v1",
                    player.isFallFlying()
            );
            PacketDistributor.sendToPlayersTrackingEntity(player, transformSyncMsg);
            PacketDistributor.sendToPlayer(player, transformSyncMsg);
        }

        // 同步已解锁形态到客户端
        var syncMessage = new UnlockedFormsSyncMessage(
                player.getId(),
                data.getUnlockedForms(),
                data.getPermanentExtraForms()
        );
        PacketDistributor.sendToPlayersTrackingEntity(player, syncMessage);
        PacketDistributor.sendToPlayer(player, syncMessage);

        // 成功消息
        if (hadV2) {
            // The message depends on whether V2 was held before the removal.
            src.sendSuccess(() -> Component.translatable("command.ultraman_mod.agul.reset_success",
                    player.getGameProfile().getName()), true);
            player.sendSystemMessage(Component.translatable("command.ultraman_mod.agul.reset_notify"));
        } else {
            // 如果原本就是V1，也显示成功消息
            src.sendSuccess(() -> Component.translatable("command.ultraman_mod.agul.already_v1",
                    player.getGameProfile().getName()), false);
        }

        // Returns 1 in both outcomes.
        return 1;
    }

    /**
     * 列出所有形态资格的持有者
     * 显示每个资格的拥有者和状态
     */
    private static int listOwners(CommandSourceStack src) {
        // Only the base ID of each AVAILABLE_FORMS entry is checked, the ID giveForm records.
        var globalData = UltramanGlobalData.get(src.getServer().overworld());
        
        // 显示表头
        src.sendSuccess(() -> Component.translatable("command.ultraman_mod.list.header"), false);
        
        // Counts taken forms for the summary and the return value.
        int count = 0;
        
        // 遍历所有可用的奥特曼形态
        for (String shortForm : AVAILABLE_FORMS) {
            // Every entry of AVAILABLE_FORMS has a mapping, so this skip does not trigger for the
            // current list.
            String fullFormId = getFullFormId(shortForm);
            if (fullFormId == null) continue;
            
            String displayName = getDisplayName(shortForm);
            // Ownership is checked under the base ID, the same key giveForm records.
            boolean isTaken = globalData.isTaken(fullFormId);
            
            if (isTaken) {
                // The owner's name defaults to "Unknown" when no lookup succeeds.
                UUID ownerUUID = globalData.getOwner(fullFormId);
                String ownerName = "Unknown";
                boolean isOnline = false;
                
                // 尝试获取所有者信息
                try {
                    // 先检查是否在线
                    ServerPlayer onlineOwner = src.getServer().getPlayerList().getPlayer(ownerUUID);
                    // An online player gives the current name and the online marker; the profile
                    // cache is consulted only otherwise.
                    if (onlineOwner != null) {
                        ownerName = onlineOwner.getGameProfile().getName();
                        isOnline = true;
                    } else {
                        // 如果不在线，从缓存获取名字
                        var profileCache = src.getServer().getProfileCache();
                        // For offline owners the cached profile name is used when present. Any
                        // exception leaves the defaults.
                        if (profileCache != null) {
                            var profile = profileCache.get(ownerUUID);
                            if (profile.isPresent()) {
                                ownerName = profile.get().getName();
                            }
                        }
                    }
                } catch (Exception ignored) {}
                
                // 显示已占用的资格
                final String finalOwnerName = ownerName;
                // These copies are final so the supplier lambda below can capture them.
                final boolean finalIsOnline = isOnline;
                final String finalDisplayName = displayName;
                src.sendSuccess(() -> {
                    // Online and offline owners get different formatting codes and a different
                    // trailing marker in this literal line.
                    String status = finalIsOnline ? "§a" : "§7";
                    return Component.literal("§e" + finalDisplayName + "§r: §c已占用 §7→ " + status + finalOwnerName + (finalIsOnline ? " §a[在线]" : " §8[离线]"));
                }, false);
                // Only taken forms increase the count.
                count++;
            } else {
                // 显示未占用的资格
                final String finalDisplayName = displayName;
                // Free forms are shown through a translation key with the display name.
                src.sendSuccess(() -> Component.translatable("command.ultraman_mod.list.free", finalDisplayName), false);
            }
        }
        
        final int finalCount = count;
        // 显示统计信息
        src.sendSuccess(() -> Component.translatable("command.ultraman_mod.list.footer"), false);
        // Free is the array length minus taken: with 16 forms and 3 taken, the summary shows 3 and
        // 13.
        src.sendSuccess(() -> Component.translatable("command.ultraman_mod.list.summary", finalCount, AVAILABLE_FORMS.length - finalCount), false);
        src.sendSuccess(() -> Component.translatable("command.ultraman_mod.list.help"), false);
        
        // The command result is the number of taken forms.
        return finalCount;
    }

    /**
     * 激活超级泰罗模式命令
     */
    private static int activateSuperTaroCommand(CommandSourceStack src, ServerPlayer player) {
        // Checks that the player's type is taro and that the mode is not already active, then sets
        // energy to 3600, saves, and hands over to SuperTaroHandler.
        var data = UltramanEnergyData.getData(player);
        data.ensureLoaded(player);

        // 检查是否为泰罗奥特曼形态
        String ultramanType = data.getUltramanType();
        // The taro test is done by the static UltramanEnergyData.isTaro on the current type.
        if (!UltramanEnergyData.isTaro(ultramanType)) {
            src.sendFailure(Component.translatable("command.ultraman_mod.supertaro.not_taro", 
                    player.getGameProfile().getName()));
            return 0;
        }

        // 检查是否已经在超级泰罗模式
        if (data.isSuperTaroMode()) {
            // An active mode is refused with 0 and no changes.
            src.sendFailure(Component.translatable("command.ultraman_mod.supertaro.already_active",
                    player.getGameProfile().getName()));
            return 0;
        }

        // 设置能量为满值
        data.setCurrentEnergy(3600.0f);
        
        // 保存数据
        data.saveToFile(player);

        // 激活超级泰罗模式
        SuperTaroHandler.completeSuperTaroTransformation(player);

        // 成功消息
        src.sendSuccess(() -> Component.translatable("command.ultraman_mod.supertaro.success",
                player.getGameProfile().getName()), true);

        // Returns 1 after energy was set to 3600 and saved, and after
        // completeSuperTaroTransformation ran. The save comes before the handler call, so the
        // stored data has the full energy but nothing the handler changes.
        return 1;
    }

    /**
     * 定位最近的圆环之臂方块
     */
    @SuppressWarnings("unused")
    private static int locateCircleArms(CommandSourceStack src) {
        // Works only when the source's level is a ServerLevel; otherwise it reports a failure and
        // returns 0.
        if (!(src.getLevel() instanceof ServerLevel serverLevel)) {
            src.sendFailure(Component.literal("§c只能在服务端使用此指令"));
            return 0;
        }

        // The search is centred on the source's block position, not on a player.
        BlockPos playerPos = BlockPos.containing(src.getPosition());
        
        // 搜索范围：200格
        int searchRadius = 200;
        // The scan compares each block state against this one block type.
        Block targetBlock = ModBlocks.CIRCLE_ARMS_BLOCK.get();
        BlockPos closest = null;
        // Starts at Double.MAX_VALUE so the first match always becomes the closest.
        double closestDist = Double.MAX_VALUE;

        // 按区块扫描范围内已加载的方块
        int minCX = (playerPos.getX() - searchRadius) >> 4;
        // Block coordinates become chunk coordinates by an arithmetic shift of 4, which floors
        // negatives. At x = 0 the range is -200 >> 4 = -13 to 200 >> 4 = 12, so 26 chunks per
        // axis.
        int maxCX = (playerPos.getX() + searchRadius) >> 4;
        int minCZ = (playerPos.getZ() - searchRadius) >> 4;
        int maxCZ = (playerPos.getZ() + searchRadius) >> 4;

        // The region is a square of chunks, so matches near its corners can lie farther than 200
        // blocks away.
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                // Only chunks already loaded are scanned; hasChunk keeps the search from loading
                // or generating any.
                if (serverLevel.hasChunk(cx, cz)) {
                    var chunk = serverLevel.getChunk(cx, cz);
                    // 扫描该区块
                    int startX = cx << 4;
                    int startZ = cz << 4;
                    // Each loaded chunk checks all 16 × 16 columns.
                    for (int x = 0; x < 16; x++) {
                        for (int z = 0; z < 16; z++) {
                            // Each column is scanned from the minimum to the maximum build height.
                            for (int y = serverLevel.getMinBuildHeight(); y < serverLevel.getMaxBuildHeight(); y++) {
                                BlockPos checkPos = new BlockPos(startX + x, y, startZ + z);
                                if (chunk.getBlockState(checkPos).is(targetBlock)) {
                                    // Squared distances are compared, so no square root is taken
                                    // inside the loop.
                                    double dist = checkPos.distSqr(playerPos);
                                    if (dist < closestDist) {
                                        closestDist = dist;
                                        closest = checkPos;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (closest != null) {
            // The square root is taken only once, for the reported distance, and truncated to
            // whole blocks.
            int dist = (int) Math.sqrt(closestDist);
            BlockPos foundPos = closest;
            src.sendSuccess(() -> Component.literal(
                "§a找到圆环之臂方块！位置: §e" + foundPos.getX() + ", " + foundPos.getY() + ", " + foundPos.getZ() + 
                " §a(距离: §e" + dist + "§a 格)"), false);
            return 1;
        } else {
            // Reports the radius in the failure text and returns 0 when no loaded chunk contained
            // the block.
            src.sendFailure(Component.literal("§c在 " + searchRadius + " 格范围内未找到圆环之臂方块。尝试去未探索的区域。"));
            return 0;
        }
    }

}
