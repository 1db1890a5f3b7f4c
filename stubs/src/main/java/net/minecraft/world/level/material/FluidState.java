// Stand-in for Minecraft's FluidState: whether a position holds fluid and whether it is a source; water is the
// only fluid a level holds.
package net.minecraft.world.level.material;

public class FluidState {
    public static final FluidState EMPTY = new FluidState(true, false);
    public static final FluidState WATER = new FluidState(false, true);

    private final boolean empty;
    private final boolean source;

    public FluidState(boolean empty, boolean source) {
        this.empty = empty;
        this.source = source;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isSource() {
        return source;
    }
}
