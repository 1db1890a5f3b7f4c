// Stand-in for Minecraft's Commands: owns the server's command dispatcher with the host's own commands the start needs
// (summon, give, tp, experience, damage, kill, time, setblock) and runs command lines, reporting bad input to the source as a failure.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleUnaryOperator;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.network.chat.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The host's own /summon <entity> [<x> <y> <z>]: a new entity of that type at the position (~ relative), or at the source's. */
    public Commands() {
        // Unlike Minecraft's /summon, this needs no permission level and leaves a whole x or z
        // uncentred (summon pig 10 64 10 puts it at 10, 64, 10, not 10.5, 64, 10.5). It also runs
        // no spawn setup for mobs and reports no success.
        dispatcher.register(literal("summon").then(argument("entity", resourceId()).executes(ctx -> summon(ctx, ctx.getSource().getPosition()))
                .then(argument("x", coordinate(false)).then(argument("y", coordinate(false)).then(argument("z", coordinate(false))
                        .executes(ctx -> summon(ctx, position(ctx))))))));
        registerPlayerCommands();
        registerTime();
    }

    /**
     * The host's /give <players> <item> [count], /tp <x> <y> <z> (the facing kept), /experience add <players> <amount>
     * levels, /damage <target> <amount> [<damage type> [by <entity>]] (generic by default; the entity the source's direct
     * and causing entity; target and entity one each), /setblock <x> <y> <z> <block> and /kill [targets], in those forms
     * only (targets are players here, but /kill's and /damage's may also be @e[type=<entity id>]).
     */
    private void registerPlayerCommands() {
        ArgumentType<Item> item = reader -> {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            String id = reader.getString().substring(start, reader.getCursor());
            ResourceLocation key = ResourceLocation.tryParse(id);
            Item found = key == null ? null : BuiltInRegistries.ITEM.getOptional(key).orElse(null);
            if (found == null || found == Items.AIR) {
                reader.setCursor(start);
                throw reader.error("Unknown item '" + id + "'");
            }
            return found;
        };
        // No upper bound on count here. Minecraft's /give fails once the count exceeds 100 times
        // the item's stack size.
        dispatcher.register(literal("give").requires(s -> s.hasPermission(2)).then(argument("targets", EntityArgument.players())
                .then(argument("item", item).executes(ctx -> give(ctx, 1))
                        .then(argument("count", IntegerArgumentType.integer(1)).executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
        dispatcher.register(literal("tp").requires(s -> s.hasPermission(2)).then(argument("x", coordinate(true))
                .then(argument("y", coordinate(false)).then(argument("z", coordinate(true)).executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    double x = ctx.getArgument("x", DoubleUnaryOperator.class).applyAsDouble(player.getX());
                    double y = ctx.getArgument("y", DoubleUnaryOperator.class).applyAsDouble(player.getY());
                    double z = ctx.getArgument("z", DoubleUnaryOperator.class).applyAsDouble(player.getZ());
                    player.teleportTo(player.serverLevel(), x, y, z, player.getYRot(), player.getXRot(), true);
                    ctx.getSource().sendSuccess(() -> Component.translatable("commands.teleport.success.location.single",
                            player.getName(), String.format(Locale.ROOT, "%f", x), String.format(Locale.ROOT, "%f", y), String.format(Locale.ROOT, "%f", z)), true);
                    return 1;
                })))));
        dispatcher.register(literal("experience").requires(s -> s.hasPermission(2)).then(literal("add").then(argument("targets", EntityArgument.players())
                .then(argument("amount", IntegerArgumentType.integer()).then(literal("levels").executes(ctx -> {
                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                    targets.forEach(player -> player.giveExperienceLevels(amount));
                    ctx.getSource().sendSuccess(() -> targets.size() == 1
                            ? Component.translatable("commands.experience.add.levels.success.single", amount, targets.iterator().next().getName())
                            : Component.translatable("commands.experience.add.levels.success.multiple", amount, targets.size()), true);
                    return targets.size();
                }))))));
        dispatcher.register(literal("damage").requires(s -> s.hasPermission(2)).then(argument("target", EntityArgument.entities())
                .then(argument("amount", FloatArgumentType.floatArg(0)).executes(ctx -> damage(ctx, DamageTypes.GENERIC.location(), null))
                        .then(argument("type", resourceId()).executes(ctx -> damage(ctx, ctx.getArgument("type", ResourceLocation.class), null))
                                .then(literal("by").then(argument("entity", EntityArgument.entities())
                                        .executes(ctx -> damage(ctx, ctx.getArgument("type", ResourceLocation.class), one(ctx, "entity")))))))));
        dispatcher.register(literal("setblock").requires(s -> s.hasPermission(2)).then(argument("x", coordinate(false)).then(argument("y", coordinate(false))
                .then(argument("z", coordinate(false)).then(argument("block", resourceId()).executes(ctx -> {
                    BlockPos pos = BlockPos.containing(position(ctx));
                    ResourceLocation key = ctx.getArgument("block", ResourceLocation.class);
                    Block block = BuiltInRegistries.BLOCK.getOptional(key).orElseThrow(() -> new CommandSyntaxException("Unknown block type '" + key + "'"));
                    // Fails on the same block in any state. Minecraft's fails only when the block
                    // state would be unchanged.
                    if (ctx.getSource().getLevel().getBlockState(pos).is(block)) throw new CommandSyntaxException("commands.setblock.failed");
                    // Flag 3 updates neighbours as the block is placed. Minecraft's /setblock
                    // places with flag 2 and then calls blockUpdated.
                    ctx.getSource().getLevel().setBlock(pos, block.defaultBlockState(), 3);
                    ctx.getSource().sendSuccess(() -> Component.translatable("commands.setblock.success", pos.getX(), pos.getY(), pos.getZ()), true);
                    return 1;
                }))))));
        // Without targets this needs a player source. Minecraft's /kill kills whatever entity runs
        // it.
        dispatcher.register(literal("kill").requires(s -> s.hasPermission(2))
                .executes(ctx -> kill(ctx.getSource(), List.of(ctx.getSource().getPlayerOrException())))
                .then(argument("targets", EntityArgument.entities()).executes(ctx -> kill(ctx.getSource(), EntityArgument.getEntities(ctx, "targets")))));
    }

    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
        Item item = ctx.getArgument("item", Item.class);
        int max = new ItemStack(item).getMaxStackSize();
        for (ServerPlayer player : targets) {
            for (int left = count; left > 0; ) { // whole stacks into the inventory, what does not fit dropped at the player
                ItemStack stack = new ItemStack(item, Math.min(left, max));
                left -= stack.getCount();
                if (!player.getInventory().add(stack)) player.drop(stack, false);
            }
        }
        Component name = Component.literal("[" + BuiltInRegistries.ITEM.getKey(item) + "]"); // the item's name: its id here
        ctx.getSource().sendSuccess(() -> targets.size() == 1
                ? Component.translatable("commands.give.success.single", count, name, targets.iterator().next().getName())
                : Component.translatable("commands.give.success.multiple", count, name, targets.size()), true);
        return targets.size();
    }

    private static int damage(CommandContext<CommandSourceStack> ctx, ResourceLocation type, Entity by) throws CommandSyntaxException {
        Entity target = one(ctx, "target");
        float amount = FloatArgumentType.getFloat(ctx, "amount");
        Holder<DamageType> holder = BuiltInRegistries.getOrCreate(Registries.DAMAGE_TYPE).get(ResourceKey.create(Registries.DAMAGE_TYPE, type))
                .orElseThrow(() -> new CommandSyntaxException("Can't find element '" + type + "' of type 'minecraft:damage_type'"));
        if (!target.hurt(new DamageSource(holder, by, by), amount)) throw new CommandSyntaxException("commands.damage.invulnerable");
        ctx.getSource().sendSuccess(() -> Component.translatable("commands.damage.success", amount, target.getName()), true);
        return 1;
    }

    /** The selector's one entity: none or more than one is a failure. */
    private static Entity one(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        Collection<? extends Entity> found = EntityArgument.getEntities(ctx, name);
        if (found.size() > 1) throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        return found.iterator().next();
    }

    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        targets.forEach(Entity::kill);
        source.sendSuccess(() -> targets.size() == 1
                ? Component.translatable("commands.kill.success.single", targets.iterator().next().getName())
                : Component.translatable("commands.kill.success.multiple", targets.size()), true);
        return targets.size();
    }

    private static int summon(CommandContext<CommandSourceStack> ctx, Vec3 at) {
        ResourceLocation type = ctx.getArgument("entity", ResourceLocation.class);
        net.minecraft.world.level.Level level = ctx.getSource().getLevel();
        Entity entity = net.minecraft.world.entity.EntityType.byString(type.toString())
                .orElseThrow(() -> new IllegalArgumentException("Unknown entity " + type)).create(level);
        entity.moveTo(at.x, at.y, at.z);
        level.addFreshEntity(entity);
        return 1;
    }

    /** The x, y and z coordinate arguments, relative to the source's position. */
    private static Vec3 position(CommandContext<CommandSourceStack> ctx) {
        Vec3 at = ctx.getSource().getPosition();
        return new Vec3(ctx.getArgument("x", DoubleUnaryOperator.class).applyAsDouble(at.x),
                ctx.getArgument("y", DoubleUnaryOperator.class).applyAsDouble(at.y), ctx.getArgument("z", DoubleUnaryOperator.class).applyAsDouble(at.z));
    }

    /** A resource id: namespace:path, the namespace minecraft if left out. */
    private static ArgumentType<ResourceLocation> resourceId() {
        return reader -> {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            ResourceLocation key = ResourceLocation.tryParse(reader.getString().substring(start, reader.getCursor()));
            if (key == null) throw reader.error("Invalid ID");
            return key;
        };
    }

    /** One coordinate: a number, or ~ with an optional offset from the player's own; a whole x or z is a block's centre. */
    private static ArgumentType<DoubleUnaryOperator> coordinate(boolean centre) {
        // Only absolute and ~ forms are read. Minecraft's coordinates also accept ^ local ones.
        return reader -> {
            boolean relative = reader.canRead() && reader.peek() == '~';
            if (relative) reader.skip();
            int start = reader.getCursor();
            double n = relative && (!reader.canRead() || reader.peek() == ' ') ? 0 : reader.readDouble();
            boolean whole = !relative && centre && !reader.getString().substring(start, reader.getCursor()).contains(".");
            return base -> relative ? base + n : whole ? n + 0.5 : n;
        };
    }

    /** The host's /time set day|noon|night|midnight|<time>: every level's day time, told back as the host does. */
    private void registerTime() {
        LiteralArgumentBuilder<CommandSourceStack> set = literal("set");
        for (java.util.Map.Entry<String, Integer> named : java.util.Map.of("day", 1000, "noon", 6000, "night", 13000, "midnight", 18000).entrySet()) {
            set.then(literal(named.getKey()).executes(ctx -> setTime(ctx.getSource(), named.getValue())));
        }
        // Takes whole ticks only. Minecraft's time argument also reads units such as 1d or 30s.
        set.then(argument("time", com.mojang.brigadier.arguments.IntegerArgumentType.integer(0))
                .executes(ctx -> setTime(ctx.getSource(), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "time"))));
        dispatcher.register(literal("time").requires(source -> source.hasPermission(2)).then(set));
    }

    private static int setTime(CommandSourceStack source, int time) {
        for (net.minecraft.server.level.ServerLevel level : source.getServer().getAllLevels()) {
            level.setDayTime(time);
        }
        source.sendSuccess(() -> Component.translatable("commands.time.set", time), true);
        return time % 24000;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs one command line (a leading '/' is dropped); returns the command's result, or 0 if it failed. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            // No CommandEvent is posted here. NeoForge's Commands posts one before executing, and
            // it can cancel or change the command.
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            // Only the exception's message is sent. Minecraft adds a second red line quoting the
            // input up to the error, ended by <--[HERE].
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", line, e);
            // Minecraft sends this as the command.failed translation, with the exception's message
            // on hover.
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }
}
