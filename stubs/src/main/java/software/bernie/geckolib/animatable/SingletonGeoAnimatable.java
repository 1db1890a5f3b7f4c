// Stand-in for the host's SingletonGeoAnimatable (skeleton; members follow the mod's calls).
package software.bernie.geckolib.animatable;

public class SingletonGeoAnimatable {
}
