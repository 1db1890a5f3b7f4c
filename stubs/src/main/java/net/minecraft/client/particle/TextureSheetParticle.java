// Stand-in for Minecraft's TextureSheetParticle: a camera-facing quad of quadSize drawn with one sprite of its set; keeps the sprite, draws nothing.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends Particle {
    protected float quadSize = 0.1f;
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    /** Picks the sprite of the set matching this particle's age through its lifetime. */
    public void setSpriteFromAge(SpriteSet sprites) {
        if (this.isAlive()) {
            this.sprite = sprites.get(this.age, this.lifetime);
        }
    }
}
