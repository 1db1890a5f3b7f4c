// Stand-in for the host's StructureTemplate (skeleton; members follow the mod's calls).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplate {
    public static class StructureBlockInfo {
    }
}
