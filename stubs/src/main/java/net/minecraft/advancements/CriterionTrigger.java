// Stand-in for Minecraft's CriterionTrigger: an advancement trigger, known by the codec of its instances.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

public interface CriterionTrigger<T> {
    Codec<T> codec();
}
