// Stand-in for Minecraft's GameEvent: a named in-world event (vibrations); only its identity matters here.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static final GameEvent ENTITY_PLACE = new GameEvent("entity_place");

    private final String name;

    private GameEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "GameEvent[" + name + "]";
    }
}
