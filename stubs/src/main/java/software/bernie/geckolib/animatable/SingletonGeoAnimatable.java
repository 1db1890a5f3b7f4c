// Stand-in for GeckoLib's SingletonGeoAnimatable: one object shared by many instances; keeps the set of synced animatables.
package software.bernie.geckolib.animatable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public interface SingletonGeoAnimatable extends GeoAnimatable {
    Set<SingletonGeoAnimatable> SYNCED_ANIMATABLES = Collections.synchronizedSet(new LinkedHashSet<>());

    static void registerSyncedAnimatable(GeoAnimatable animatable) {
        if (animatable instanceof SingletonGeoAnimatable singleton) {
            SYNCED_ANIMATABLES.add(singleton);
        }
    }

    /** Animation clock for singletons: time since start, in ticks of 50 ms. */
    static double clientTick() {
        return (System.nanoTime() - Clock.START) / 50_000_000.0;
    }

    final class Clock {
        static final long START = System.nanoTime();

        private Clock() {
        }
    }
}
