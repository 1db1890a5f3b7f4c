// Stand-in for Minecraft's ClientLevel: the client-side Level of a dimension; lists its client players and the entities and block entities it draws; plays local
// sounds through the sound manager and adds particles through the particle engine (the server's particle packets too). Made from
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

    /** The block entities the level renderer draws in a frame. */
    public List<net.minecraft.world.level.block.entity.BlockEntity> blockEntitiesForRendering() {
        return allBlockEntities();
    }

    /** Made by the particle engine, unless more than 32 blocks from the camera (the player's eyes). */
    @Override
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z,
                            double xSpeed, double ySpeed, double zSpeed) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.getEyePosition().distanceToSqr(x, y, z) <= 1024.0) {
            mc.particleEngine.createParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }

    /**
     * The server's particle packet: a count of 0 is one particle moving at the speed times the offsets; else count
     * particles, each spread from the position by the offsets times a gaussian, moving at the speed times gaussians.
     */
    public void handleParticles(net.minecraft.core.particles.ParticleOptions particle, int count, double x, double y, double z,
                                double xDist, double yDist, double zDist, double speed) {
        java.util.Random random = new java.util.Random();
        if (count == 0) {
            addParticle(particle, x, y, z, speed * xDist, speed * yDist, speed * zDist);
        }
        for (int i = 0; i < count; i++) {
            addParticle(particle, x + random.nextGaussian() * xDist, y + random.nextGaussian() * yDist, z + random.nextGaussian() * zDist,
                    random.nextGaussian() * speed, random.nextGaussian() * speed, random.nextGaussian() * speed);
        }
    }
}
