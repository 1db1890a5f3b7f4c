// Stand-in for Minecraft's ServerEntity: the server's tracker of one entity for the players that see it. A player
// that starts seeing it gets a copy in its client level (made from the entity's type, with its id and UUID, as the
// host's add-entity packet makes one); each tick the copy takes the entity's position, rotation, motion, flags,
// synched data, syncable attributes (as they change), health and riders; when the player stops seeing it, the copy is discarded. The pairing fires the
// host's StartTracking.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerEntity {
    private final Entity entity;
    private final Map<ServerPlayer, Entity> copies = new LinkedHashMap<>();
    /** Per copy, the syncable attributes as last sent to it. */
    private final Map<Entity, Map<Holder<Attribute>, Object>> sentAttributes = new java.util.HashMap<>();

    public ServerEntity(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    /** The copy the player's client holds, or null while the player doesn't see the entity. */
    public Entity getCopy(ServerPlayer player) {
        return copies.get(player);
    }

    public List<ServerPlayer> getSeenBy() {
        return new ArrayList<>(copies.keySet());
    }

    /** The moment the player starts seeing the entity: the player's client level gets its copy, then StartTracking. */
    public void addPairing(ServerPlayer player) {
        ClientLevel client = player.connection.clientLevel();
        Entity copy = entity instanceof Player other ? new RemotePlayer(client, other.getGameProfile()) : entity.getType().create(client);
        if (copy == null) {
            return;  // a type the client can't make
        }
        copy.setId(entity.getId());
        copy.setUUID(entity.getUUID());
        copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
        update(copy);
        copies.put(player, copy);
        client.addFreshEntity(copy);
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
    }

    /** The player stops seeing the entity: its copy leaves the client level, as the host's remove packet takes it. */
    public void removePairing(ServerPlayer player) {
        Entity copy = copies.remove(player);
        sentAttributes.remove(copy);
        if (copy != null) {
            copy.remove(Entity.RemovalReason.DISCARDED);
            copy.level().removeEntity(copy);
        }
    }

    /** This tick's state of the entity to each copy. */
    public void sendChanges() {
        for (Entity copy : copies.values()) {
            update(copy);
        }
    }

    /** The entity's riders to each copy: the client's entities of the same ids ride it, others get off. */
    public void sendPassengers() {
        for (Entity copy : copies.values()) {
            for (Entity rider : copy.getPassengers()) {
                if (entity.getPassengers().stream().noneMatch(p -> p.getId() == rider.getId())) {
                    rider.stopRiding();
                }
            }
            for (Entity rider : entity.getPassengers()) {
                Entity seen = copy.level().getEntity(rider.getId());
                if (seen != null && seen.getVehicle() != copy) {
                    seen.startRiding(copy, true);
                }
            }
        }
    }

    private void update(Entity copy) {
        copy.setPos(entity.getX(), entity.getY(), entity.getZ());
        copy.setYRot(entity.getYRot());
        copy.setXRot(entity.getXRot());
        copy.setYHeadRot(entity.getYHeadRot());
        copy.setDeltaMovement(entity.getDeltaMovement());
        copy.setOnGround(entity.onGround());
        copy.setInvisible(entity.isInvisible());
        copy.setNoGravity(entity.isNoGravity());
        copy.setSprinting(entity.isSprinting());
        copy.setShiftKeyDown(entity.isShiftKeyDown());
        copy.setPose(entity.pose());
        copy.getEntityData().assignValues(entity.getEntityData());
        if (entity instanceof LivingEntity living && copy instanceof LivingEntity seen) {
            sendAttributes(living, seen, sentAttributes.computeIfAbsent(copy, c -> new java.util.HashMap<>()));
            seen.setHealth(living.getHealth());
        }
    }

    /**
     * Each syncable attribute whose base value or modifiers changed since last sent (all at first), as the host's
     * attribute packet carries it: the client's instance takes that base value and just those modifiers.
     */
    static void sendAttributes(LivingEntity from, LivingEntity to, Map<Holder<Attribute>, Object> sent) {
        for (AttributeInstance source : from.getAttributes().getSyncableAttributes()) {
            AttributeInstance target = to.getAttribute(source.getAttribute());
            Object state = List.of(source.getBaseValue(), source.getModifiers());
            if (target == null || state.equals(sent.put(source.getAttribute(), state))) {
                continue;
            }
            target.setBaseValue(source.getBaseValue());
            for (AttributeModifier modifier : target.getModifiers()) {
                target.removeModifier(modifier.id());
            }
            for (AttributeModifier modifier : source.getModifiers()) {
                target.addTransientModifier(modifier);
            }
        }
    }
}
