// Stand-in for Minecraft's CriterionTrigger: an advancement trigger, known by the codec of its instances; a loaded
// advancement's criterion listens to it for each player.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import net.minecraft.server.PlayerAdvancements;

public interface CriterionTrigger<T> {
    Codec<T> codec();

    void addPlayerListener(PlayerAdvancements playerAdvancements, Listener<T> listener);

    /** An advancement's criterion listening with its trigger instance; run awards the criterion. */
    record Listener<T>(T trigger, AdvancementHolder advancement, String criterion) {
        public void run(PlayerAdvancements playerAdvancements) {
            playerAdvancements.award(advancement, criterion);
        }
    }
}
