/*
 * Keeps client-side beam state for each entity id in two concurrent maps: activeBeams holds the
 * beams currently shown, and pending holds updates queued by id until that id resolves to a
 * player. queue stores an update, and flushPending later applies each update whose id is a Player
 * in the given level through setBeamState. When a player leaves the level, the handler removes
 * that player's entry from both maps.
 */
package com.melrovan.ultraman.client.renderer;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * Client-side cache and helpers for beam rendering state.
 */
@EventBusSubscriber(modid = "ultraman_mod", value = Dist.CLIENT)
public final class BreathBeamVisuals {

    private static final BreathBeamVisuals INSTANCE = new BreathBeamVisuals();
    private final Map<Integer, State> activeBeams = new ConcurrentHashMap<>();
    private final Map<Integer, State> pending = new ConcurrentHashMap<>();

    private BreathBeamVisuals() {
    }

    public static BreathBeamVisuals get() {
        return INSTANCE;
    }

    public Map<Integer, State> getActiveBeams() {
        return activeBeams;
    }

    /**
     * An active update replaces any earlier State with a fresh one, and an inactive update removes
     * the entry, so activeBeams only ever holds states whose active flag is true.
     */
    public void setBeamState(Player player, boolean active, boolean continuous) {
        if (active) {
            activeBeams.put(player.getId(), new State(true, continuous));
        } else {
            activeBeams.remove(player.getId());
        }
    }

    public void queue(int entityId, boolean active, boolean continuous) {
        pending.put(entityId, new State(active, continuous));
    }

    public void flushPending(Level level) {
        if (pending.isEmpty()) {
            return;
        }
        // An explicit iterator lets resolved entries be removed during the walk. Ids that are not
        // yet a Player in this level stay queued and are retried on the next call, and a queued
        // State with active false removes the beam.
        Iterator<Map.Entry<Integer, State>> iterator = pending.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, State> entry = iterator.next();
            Entity entity = level.getEntity(entry.getKey());
            if (entity instanceof Player player) {
                State state = entry.getValue();
                setBeamState(player, state.active(), state.continuous());
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        Entity entity = event.getEntity();
        if (entity instanceof Player player) {
            // Both maps are cleared so that a stale queued update cannot re-light a beam if the
            // same id is seen again.
            INSTANCE.activeBeams.remove(player.getId());
            INSTANCE.pending.remove(player.getId());
        }
    }

    public record State(boolean active, boolean continuous) {
    }
}
