// Stand-in for NeoForge's ModConfigSpec: a built config spec; the mod's common spec holds no values.
package net.neoforged.neoforge.common;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    // Stand-in for the spec builder: build() gives the spec.
    public static class Builder {
        public ModConfigSpec build() {
            return new ModConfigSpec();
        }
    }
}
