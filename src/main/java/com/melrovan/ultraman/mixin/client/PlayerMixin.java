/*
 * Adds a per-player AnimatablePlayerLayer slot to every client player through
 * UltramanPlayerInterface. The getter creates the layer on first use and caches it. The setter can
 * replace the layer, or clear it with null so that the next get builds a fresh one.
 */
package com.melrovan.ultraman.mixin.client;

import com.melrovan.ultraman.client.animation.AnimatablePlayerLayer;
import com.melrovan.ultraman.client.interfaces.UltramanPlayerInterface;

import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(AbstractClientPlayer.class)
public class PlayerMixin implements UltramanPlayerInterface {
    // 注意：这里不要调用 new AnimatablePlayerLayer(...)
    // 初始化为 null 或者在此不做任何事，利用 @Unique 自动合并字段
    @Unique
    private AnimatablePlayerLayer ultramanmod$animatablePlayerLayer;

    /**
     * 实现接口方法：用于获取 AnimatablePlayerLayer，首次调用时创建
     */
    @Override
    public AnimatablePlayerLayer ultramanmod$getAnimatablePlayerLayer() {
        if (this.ultramanmod$animatablePlayerLayer == null) {
            // The new layer is bound to this player instance, reached through a cast via Object.
            this.ultramanmod$animatablePlayerLayer = new AnimatablePlayerLayer((AbstractClientPlayer) (Object) this);
        }
        return this.ultramanmod$animatablePlayerLayer;
    }

    /**
     * 实现接口方法：用于设置 AnimatablePlayerLayer 实例
     */
    @Override
    public void ultramanmod$setAnimatablePlayerLayer(AnimatablePlayerLayer animatablePlayerLayer) {
        this.ultramanmod$animatablePlayerLayer = animatablePlayerLayer;
    }
}
