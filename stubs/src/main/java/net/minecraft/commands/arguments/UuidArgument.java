// Stand-in for the host's UuidArgument (skeleton; members follow the mod's calls).
package net.minecraft.commands.arguments;

public class UuidArgument {
}
