// Stand-in for Minecraft's UuidArgument: a UUID written in its usual hyphenated hex form.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the run of hex digits and hyphens at the cursor; the cursor moves only if UUID.fromString
 * accepts it.
 */
public class UuidArgument implements ArgumentType<UUID> {
    private static final Pattern UUID_PATTERN = Pattern.compile("^([-A-Fa-f0-9]+)");

    public static UuidArgument uuid() {
        return new UuidArgument();
    }

    public static UUID getUuid(CommandContext<?> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    @Override
    public UUID parse(StringReader reader) throws CommandSyntaxException {
        Matcher m = UUID_PATTERN.matcher(reader.getRemaining());
        if (m.find()) {
            String text = m.group(1);
            try {
                UUID uuid = UUID.fromString(text);
                reader.setCursor(reader.getCursor() + text.length());
                return uuid;
            } catch (IllegalArgumentException ignored) {
            }
        }
        throw reader.error("Invalid UUID");
    }
}
