// Stand-in for the host's IConfigScreenFactory (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.gui;

public class IConfigScreenFactory {
}
