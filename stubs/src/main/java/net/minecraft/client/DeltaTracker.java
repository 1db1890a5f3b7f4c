// Stand-in for Minecraft's DeltaTracker: keeps the partial tick of the frame being drawn (settable by the host).
package net.minecraft.client;

public class DeltaTracker {
    private float partialTick;

    public DeltaTracker() {
    }

    public DeltaTracker(float partialTick) {
        this.partialTick = partialTick;
    }

    /** The partial tick of this frame (the stand-in has no frozen-game state, so the flag changes nothing). */
    public float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame) {
        return partialTick;
    }

    public void setPartialTick(float partialTick) {
        this.partialTick = partialTick;
    }
}
