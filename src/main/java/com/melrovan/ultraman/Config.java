package com.melrovan.ultraman;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The common config that UltramanMod registers. The mod's tunables live in DebugConfig and
 * UltramanStats, so the spec holds no values of its own.
 */
public class Config
{
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec SPEC = BUILDER.build();
}
