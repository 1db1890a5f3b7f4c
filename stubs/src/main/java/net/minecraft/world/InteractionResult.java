// Stand-in for Minecraft's InteractionResult: the outcomes of a use.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    /** A success or consume: the click did something, so nothing else is tried. */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
