// Stand-in for PlayerAnimator's Ease: easing curves over progress 0..1.
package dev.kosmx.playerAnim.core.util;

public enum Ease {
    INOUTSINE;

    public float invoke(float t) {
        return (float) (-(Math.cos(Math.PI * t) - 1) / 2);
    }
}
