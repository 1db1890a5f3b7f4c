/*
 * Declares a getter and setter so an implementing class can hold and hand back an
 * AnimatablePlayerLayer.
 */
package com.melrovan.ultraman.client.interfaces;

import com.melrovan.ultraman.client.animation.AnimatablePlayerLayer;

public interface UltramanPlayerInterface {
    AnimatablePlayerLayer ultramanmod$getAnimatablePlayerLayer();

    void ultramanmod$setAnimatablePlayerLayer(AnimatablePlayerLayer animatablePlayerLayer);
}
