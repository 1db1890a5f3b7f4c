// Stand-in for the host's PayloadRegistrar (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
