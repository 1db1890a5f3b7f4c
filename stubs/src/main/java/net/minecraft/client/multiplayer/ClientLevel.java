// Stand-in for Minecraft's ClientLevel: the client-side Level of a dimension; lists its client players and the entities it draws; plays local sounds through the sound manager. Made from
// the server's level of that dimension, it gets that level's registries, its clock and every block change made there (as block
// updates reach a client); the server's tracking (ServerEntity) adds, moves and removes its copies of that level's entities.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final RegistryAccess registryAccess;
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true);
        this.registryAccess = serverLevel.registryAccess();
        serverLevel.addWatcher(this);
        this.serverLevel = serverLevel;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** The client's clock is the server level's, as the host's time packets keep it. */
    @Override
    public long getGameTime() {
        return serverLevel.getGameTime();
    }

    @Override
    public long getDayTime() {
        return serverLevel.getDayTime();
    }

    /** Plays the sound at the position through the client's sound manager. */
    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                               float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound.getLocation(), source, volume, pitch,
                RandomSource.create(), false, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false));
    }

    /** The entities the level renderer draws in a frame. */
    public Iterable<Entity> entitiesForRendering() {
        return allEntities();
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
