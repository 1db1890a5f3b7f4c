// Stand-in for PlayerAnimator's PlayerAnimationFactory: builds a player's layer; the holder keeps factories with id and priority.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dev.kosmx.playerAnim.api.layered.IAnimation;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    IAnimation invoke(AbstractClientPlayer player);

    final class FactoryHolder {
        private final List<Entry> factories = new CopyOnWriteArrayList<>();

        private FactoryHolder() {
        }

        /**
         * Registering only adds an entry here; PlayerAnimationAccess builds its layer for each
         * player at that player's next lookup, so players that already exist get it too, unlike
         * the library, which builds layers when a player is created.
         */
        public void registerFactory(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
            this.factories.add(new Entry(id, priority, factory));
        }

        public List<Entry> getFactories() {
            return this.factories;
        }
    }

    record Entry(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
    }
}
