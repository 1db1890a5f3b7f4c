// Stand-in for Minecraft's Commands: owns the server's command dispatcher (with the host's own /summon and /time) and runs command lines, reporting bad input to the source as a failure.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The host's own /summon <entity> <x> <y> <z>: a new entity of that type at the position. */
    public Commands() {
        dispatcher.register(literal("summon").then(argument("args", com.mojang.brigadier.arguments.StringArgumentType.greedyString())
                .executes(ctx -> {
                    String[] args = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "args").split(" ");
                    net.minecraft.world.level.Level level = ctx.getSource().getLevel();
                    net.minecraft.world.entity.Entity entity = net.minecraft.world.entity.EntityType.byString(args[0])
                            .orElseThrow(() -> new IllegalArgumentException("Unknown entity " + args[0])).create(level);
                    entity.moveTo(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
                    level.addFreshEntity(entity);
                    return 1;
                })));
        registerTime();
    }

    /** The host's /time set day|noon|night|midnight|<time>: every level's day time, told back as the host does. */
    private void registerTime() {
        LiteralArgumentBuilder<CommandSourceStack> set = literal("set");
        for (java.util.Map.Entry<String, Integer> named : java.util.Map.of("day", 1000, "noon", 6000, "night", 13000, "midnight", 18000).entrySet()) {
            set.then(literal(named.getKey()).executes(ctx -> setTime(ctx.getSource(), named.getValue())));
        }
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
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", line, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }
}
