// Stand-in for the host's IPayloadContext (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.network.handling;

public class IPayloadContext {
}
