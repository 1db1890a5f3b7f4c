// Stand-in for the host's EntityArgument (skeleton; members follow the mod's calls).
package net.minecraft.commands.arguments;

public class EntityArgument {
}
