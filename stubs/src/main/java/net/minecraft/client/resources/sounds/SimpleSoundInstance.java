// Stand-in for Minecraft's SimpleSoundInstance: a fixed sound; forUI makes a non-positional master-volume one.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Only the forUI factories and this constructor exist here. Minecraft's class also has record,
 * music, ambient and positional factories.
 */
public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch,
                               RandomSource random, boolean looping, int delay,
                               SoundInstance.Attenuation attenuation, double x, double y, double z,
                               boolean relative) {
        super(location, source, random);
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
        this.looping = looping;
        this.delay = delay;
        this.attenuation = attenuation;
        this.relative = relative;
    }

    public static SimpleSoundInstance forUI(SoundEvent soundEvent, float pitch) {
        return forUI(soundEvent, pitch, 0.25f);
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> soundEvent, float pitch) {
        return forUI(soundEvent.value(), pitch);
    }

    public static SimpleSoundInstance forUI(SoundEvent soundEvent, float pitch, float volume) {
        return new SimpleSoundInstance(soundEvent.getLocation(), SoundSource.MASTER, volume, pitch,
                SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true);
    }
}
