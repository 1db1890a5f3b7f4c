// Stand-in for the host's EventBusSubscriber (skeleton; members follow the mod's calls).
package net.neoforged.fml.common;

public class EventBusSubscriber {
    public static class Bus {
    }
}
