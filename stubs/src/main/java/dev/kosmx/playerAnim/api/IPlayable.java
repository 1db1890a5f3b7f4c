// Stand-in for PlayerAnimator's IPlayable: anything the animation registry can hold.
package dev.kosmx.playerAnim.api;

public interface IPlayable {
}
