// Stand-in for NeoForge's FluidType: the fluid an entity's eyes are in; only air is told apart.
package net.neoforged.neoforge.fluids;

public class FluidType {
    public static final FluidType AIR = new FluidType(true);

    private final boolean air;

    private FluidType(boolean air) {
        this.air = air;
    }

    public boolean isAir() {
        return air;
    }
}
