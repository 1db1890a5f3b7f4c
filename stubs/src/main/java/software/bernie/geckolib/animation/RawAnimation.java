// Stand-in for GeckoLib's RawAnimation: an ordered list of stages (animation name and whether it loops).
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class RawAnimation {
    private final List<Stage> animationList = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        this.animationList.add(new Stage(animationName, false));
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        this.animationList.add(new Stage(animationName, true));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return this.animationList;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RawAnimation other && this.animationList.equals(other.animationList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.animationList);
    }

    /**
     * A stage here records looping as a boolean, unlike GeckoLib, whose stages carry a loop type
     * and extra wait ticks.
     */
    public record Stage(String animationName, boolean loop) {
    }
}
