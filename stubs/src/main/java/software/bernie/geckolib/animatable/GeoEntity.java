// Stand-in for GeckoLib's GeoEntity: an animatable entity whose animation clock is its tick count.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

public interface GeoEntity extends GeoAnimatable {
    @Override
    default double getTick(Object entity) {
        return ((Entity) this).tickCount;
    }
}
