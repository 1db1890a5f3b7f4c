// Stand-in for the host's Component (skeleton; members follow the mod's calls).
package net.minecraft.network.chat;

public class Component {
}
