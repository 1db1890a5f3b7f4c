// Stand-in for Minecraft's EntityArgument: a player name or @s, @a, @p, @r, resolved through the source's server player
// list when the command runs; where any entities are allowed, also @e with an optional [type=<entity id>].
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean playersOnly;

    private EntityArgument(boolean playersOnly) {
        this.playersOnly = playersOnly;
    }

    public static EntityArgument players() {
        return new EntityArgument(true);
    }

    public static EntityArgument entities() {
        return new EntityArgument(false);
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        Collection<? extends Entity> entities = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (entities.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return entities;
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        Collection<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw reader.error("Missing selector type");
            char type = reader.read();
            // @e is refused here even as @e[type=player], which Minecraft accepts for player-only
            // arguments.
            if (type == 'e' && playersOnly) {
                reader.setCursor(start);
                throw reader.error("Only players may be affected by this command, but the provided selector includes entities");
            }
            if (type == 'e') {
                EntityType<?> entityType = null;
                // Only a lone type= option is read here; Minecraft parses other selector options
                // and lets @s, @a, @p and @r take them too.
                if (reader.canRead() && reader.peek() == '[') {
                    int end = reader.getString().indexOf(']', reader.getCursor());
                    String option = end < 0 ? "" : reader.getString().substring(reader.getCursor() + 1, end);
                    if (!option.startsWith("type=")) throw reader.error("Expected [type=<entity id>]");
                    entityType = EntityType.byString(option.substring(5)).orElseThrow(() -> reader.error("Unknown entity type '" + option.substring(5) + "'"));
                    reader.setCursor(end + 1);
                }
                return new EntitySelector('e', null, entityType);
            }
            if (type != 's' && type != 'a' && type != 'p' && type != 'r') {
                reader.setCursor(start);
                throw reader.error("Unknown selector type '@" + type + "'");
            }
            return new EntitySelector(type, null);
        }
        // Only a name of up to 16 characters is accepted here, though the message mentions UUIDs;
        // Minecraft also takes a UUID.
        String name = reader.readUnquotedString();
        if (name.isEmpty() || name.length() > 16) {
            reader.setCursor(start);
            throw reader.error("Invalid name or UUID");
        }
        return new EntitySelector('\0', name);
    }
}
