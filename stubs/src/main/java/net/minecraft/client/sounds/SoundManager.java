// Stand-in for Minecraft's SoundManager: keeps the set of playing sound instances (each asked of PlaySoundEvent first),
// ticks the tickable ones; no audio.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    /** Started since the last tick: they play through that tick. */
    private final List<SoundInstance> started = new ArrayList<>();

    /** Starts the sound, as PlaySoundEvent leaves it (none: not played): silent ones only if they may start silent, stopped tickables never. */
    public void play(SoundInstance sound) {
        sound = NeoForge.EVENT_BUS.post(new PlaySoundEvent(sound)).getSound();
        if (sound == null || !sound.canPlaySound() || playing.contains(sound)) {
            return;
        }
        if (sound instanceof TickableSoundInstance t && t.isStopped()) {
            return;
        }
        if (sound.getVolume() <= 0.0f && !sound.canStartSilent()) {
            return;
        }
        playing.add(sound);
        started.add(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    /** Stops every playing sound with this id (null: any) in this source (null: any). */
    public void stop(ResourceLocation location, SoundSource source) {
        playing.removeIf(s -> (location == null || location.equals(s.getLocation()))
                && (source == null || source == s.getSource()));
    }

    public void stop() {
        playing.clear();
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /**
     * Ticks the tickable sounds and drops those that stopped or ended (a non-looping sound lasts one tick here: it
     * ends at the first tick after the one it started in).
     */
    public void tick(boolean paused) {
        if (paused) {
            return;
        }
        List<SoundInstance> fresh = new ArrayList<>(started);
        started.clear();
        for (SoundInstance s : new ArrayList<>(playing)) {
            if (s instanceof TickableSoundInstance t) {
                t.tick();
                if (t.isStopped()) {
                    playing.remove(s);
                }
            } else if (!s.isLooping() && !fresh.contains(s)) {
                playing.remove(s);
            }
        }
    }

    public List<SoundInstance> getPlayingSounds() {
        return Collections.unmodifiableList(playing);
    }
}
