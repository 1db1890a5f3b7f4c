// Stand-in for Minecraft's ClientLevel: the client-side Level of a dimension; lists its client players. Made from
// the server's level of that dimension, it gets that level's registries and every block change made there (as block
// updates reach a client); its entities are its own.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final RegistryAccess registryAccess;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true);
        this.registryAccess = serverLevel.registryAccess();
        serverLevel.addWatcher(this);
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
