// Stand-in for FML's FMLEnvironment: the physical side, always the client here (one process plays both sides).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
