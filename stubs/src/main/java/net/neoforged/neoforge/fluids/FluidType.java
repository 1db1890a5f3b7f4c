// Stand-in for NeoForge's FluidType: the fluid an entity's eyes are in: air or water.
package net.neoforged.neoforge.fluids;

public class FluidType {
    public static final FluidType AIR = new FluidType(true);
    public static final FluidType WATER = new FluidType(false);

    private final boolean air;

    private FluidType(boolean air) {
        this.air = air;
    }

    public boolean isAir() {
        return air;
    }
}
