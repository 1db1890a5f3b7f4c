// Stand-in for Minecraft's EntitySelector: a name or @s/@a/@p/@r (players), or @e (the entities of every level, of one
// type if given), resolved against a command source.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    private final char type;
    private final String playerName;
    private final EntityType<?> entityType;

    public EntitySelector(char type, String playerName) {
        this(type, playerName, null);
    }

    public EntitySelector(char type, String playerName, EntityType<?> entityType) {
        this.type = type;
        this.playerName = playerName;
        this.entityType = entityType;
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) {
        // In Minecraft @s gives the executing entity whatever its kind; here findEntities hands @s
        // to findPlayers, so a source that is not a player yields nothing.
        if (type != 'e') return findPlayers(source);
        List<Entity> found = new ArrayList<>();
        for (ServerLevel level : source.getServer().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity.isAlive() && (entityType == null || entity.getType() == entityType)) found.add(entity);
            }
        }
        return found;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        if (type == 's') {
            ServerPlayer self = source.getPlayer();
            return self == null ? List.of() : List.of(self);
        }
        if (source.getServer() == null) return List.of();
        if (playerName != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
            return player == null ? List.of() : List.of(player);
        }
        List<ServerPlayer> all = new ArrayList<>(source.getServer().getPlayerList().getPlayers());
        if (type == 'a' || all.isEmpty()) return all;
        if (type == 'r') {
            Collections.shuffle(all);
            return List.of(all.get(0));
        }
        Vec3 pos = source.getPosition();
        if (pos == null) return List.of(all.get(0));
        ServerPlayer nearest = null;
        double best = Double.MAX_VALUE;
        for (ServerPlayer p : all) {
            double dx = p.getX() - pos.x;
            double dy = p.getY() - pos.y;
            double dz = p.getZ() - pos.z;
            double d = dx * dx + dy * dy + dz * dz;
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        return List.of(nearest);
    }
}
