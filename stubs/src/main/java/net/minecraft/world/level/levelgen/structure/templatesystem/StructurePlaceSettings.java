// Stand-in for Minecraft's StructurePlaceSettings: how a template is placed; only the plain (unrotated,
// unmirrored) placement exists here.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
}
