// Stand-in for Minecraft's ClientLevel: the client-side Level; lists its client players and shares the
// registries it is given (in single player, the server's).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final RegistryAccess registryAccess;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true);
        this.registryAccess = registryAccess;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> list = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof AbstractClientPlayer player) {
                list.add(player);
            }
        }
        return list;
    }
}
