// Stand-in for Minecraft's CommandSourceStack: who runs a command (entity, position, level, server, permission level); collects what sendSuccess/sendFailure say and passes it on to a player source, unless output is suppressed.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;
    private final List<Component> messages;

    public CommandSourceStack(Vec3 position, ServerLevel level, int permissionLevel, String textName,
                              MinecraftServer server, Entity entity) {
        this(position, level, permissionLevel, textName, server, entity, false, new ArrayList<>());
    }

    private CommandSourceStack(Vec3 position, ServerLevel level, int permissionLevel, String textName,
                               MinecraftServer server, Entity entity, boolean silent, List<Component> messages) {
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
        this.messages = messages;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(position, level, permissionLevel, textName, server, entity, true, messages);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public String getTextName() {
        return textName;
    }

    public Vec3 getPosition() {
        return position;
    }

    /** Typed as Level (the host says ServerLevel) so the mod's `instanceof ServerLevel` test compiles on Java 17. */
    public Level getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** Everything said through this source (and the sources derived from it), in order. */
    public List<Component> getMessages() {
        return messages;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored here. Minecraft's sendSuccess also relays the message to
        // operators when it is true and the game rules allow it.
        if (silent) return;
        tell(message.get());
    }

    public void sendFailure(Component message) {
        if (silent) return;
        tell(message.copy().withStyle(ChatFormatting.RED));
    }

    private void tell(Component message) {
        messages.add(message);
        // Here only a player entity hears the message. Minecraft sends output to the stack's
        // CommandSource, which under execute as stays the original runner rather than the new
        // entity.
        if (entity instanceof ServerPlayer player) player.sendSystemMessage(message);
    }
}
