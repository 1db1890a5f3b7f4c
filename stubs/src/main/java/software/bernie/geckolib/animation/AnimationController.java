// Stand-in for GeckoLib's AnimationController: keeps name, handler, triggerable animations, current animation and state; plays no keyframes.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final int transitionLength;
    protected final AnimationStateHandler<T> stateHandler;
    protected final Map<String, RawAnimation> triggerableAnimations = new LinkedHashMap<>();
    protected RawAnimation currentRawAnimation;
    protected RawAnimation triggeredAnimation;
    protected State animationState = State.STOPPED;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return this.name;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        this.triggerableAnimations.put(name, animation);
        return this;
    }

    /** Starts a registered triggerable animation; false when the name is unknown. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation anim = this.triggerableAnimations.get(animName);
        if (anim == null) {
            return false;
        }
        this.triggeredAnimation = anim;
        this.currentRawAnimation = anim;
        this.animationState = State.RUNNING;
        return true;
    }

    /** Plays this animation (an empty or null one stops the controller). */
    public void setAnimation(RawAnimation rawAnimation) {
        if (rawAnimation == null || rawAnimation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        this.currentRawAnimation = rawAnimation;
        this.animationState = State.RUNNING;
    }

    /** Drops the current and triggered animation, so the next frame starts afresh. */
    public void forceAnimationReset() {
        this.currentRawAnimation = null;
        this.triggeredAnimation = null;
        this.animationState = State.STOPPED;
    }

    public void stop() {
        this.animationState = State.STOPPED;
    }

    public RawAnimation getCurrentRawAnimation() {
        return this.currentRawAnimation;
    }

    public State getAnimationState() {
        return this.animationState;
    }

    /** One frame: a triggered animation keeps playing, otherwise the handler decides. */
    public void process(AnimationState<T> state) {
        state.withController(this);
        if (this.triggeredAnimation != null) {
            this.currentRawAnimation = this.triggeredAnimation;
            this.animationState = State.RUNNING;
            return;
        }
        if (this.stateHandler.handle(state) == PlayState.STOP) {
            stop();
        }
    }

    public enum State {
        RUNNING,
        STOPPED
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
