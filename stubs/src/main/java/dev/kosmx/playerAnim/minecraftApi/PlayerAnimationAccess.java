// Stand-in for PlayerAnimator's PlayerAnimationAccess: per player, a stack of the layers the registered factories build (also by id).
package dev.kosmx.playerAnim.minecraftApi;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    private PlayerAnimationAccess() {
    }

    /** The player's data; layers of factories registered since the last call are built now. */
    public static synchronized PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        PlayerAssociatedAnimationData data = DATA.computeIfAbsent(player, p -> new PlayerAssociatedAnimationData());
        for (PlayerAnimationFactory.Entry entry : PlayerAnimationFactory.ANIMATION_DATA_FACTORY.getFactories()) {
            if (!data.built.add(entry)) {
                continue;
            }
            IAnimation layer = entry.factory().invoke(player);
            if (layer != null) {
                data.stack.addAnimLayer(entry.priority(), layer);
                if (entry.id() != null) {
                    data.set(entry.id(), layer);
                }
            }
        }
        return data;
    }

    /** The player's whole stack of layers; ticking it advances every layer. */
    public static AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) {
        return getPlayerAssociatedData(player).stack;
    }

    public static class PlayerAssociatedAnimationData {
        private final AnimationStack stack = new AnimationStack();
        private final Map<ResourceLocation, IAnimation> byId = new HashMap<>();
        private final Set<PlayerAnimationFactory.Entry> built = Collections.newSetFromMap(new IdentityHashMap<>());

        public IAnimation get(ResourceLocation id) {
            return this.byId.get(id);
        }

        public void set(ResourceLocation id, IAnimation animation) {
            this.byId.put(id, animation);
        }
    }
}
