// Stand-in for the host's ClientPlayerNetworkEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.client.event;

public class ClientPlayerNetworkEvent {
    public static class LoggingIn {
    }
    public static class LoggingOut {
    }
}
