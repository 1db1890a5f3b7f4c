// Stand-in for Minecraft's Structure: a kind of generated structure; nothing is generated here.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
