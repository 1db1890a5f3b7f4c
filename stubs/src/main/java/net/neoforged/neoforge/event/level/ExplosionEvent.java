// Stand-in for the host's ExplosionEvent (skeleton; members follow the mod's calls).
package net.neoforged.neoforge.event.level;

public class ExplosionEvent {
    public static class Start {
    }
}
