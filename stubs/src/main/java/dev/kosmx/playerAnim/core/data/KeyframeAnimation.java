// Stand-in for PlayerAnimator's KeyframeAnimation: an animation's length in ticks and whether it loops (no keyframes).
package dev.kosmx.playerAnim.core.data;

import dev.kosmx.playerAnim.api.IPlayable;

public class KeyframeAnimation implements IPlayable {
    public final int endTick;
    public final boolean isInfinite;

    public KeyframeAnimation(int endTick, boolean isInfinite) {
        this.endTick = endTick;
        this.isInfinite = isInfinite;
    }
}
