// Stand-in for NeoForge's NetworkRegistry: payload registrations; delivers an encoded-then-decoded copy to a handler.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new ConcurrentHashMap<>();

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer, String version) {
    }

    static void register(Registration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (PAYLOADS.putIfAbsent(id, registration) != null) {
            throw new IllegalStateException("Payload " + id + " registered twice");
        }
    }

    public static boolean isRegistered(ResourceLocation id) {
        return PAYLOADS.containsKey(id);
    }

    // Encodes the payload, decodes a copy and hands it to the handler registered for the given direction, with
    // receiver as context.player(). An unregistered payload, or one sent the wrong way, is an error.
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toServer, Player receiver, RegistryAccess registryAccess) {
        ResourceLocation id = payload.type().id();
        Registration<T> reg = (Registration<T>) PAYLOADS.get(id);
        if (reg == null) {
            throw new IllegalStateException("Payload " + id + " is not registered");
        }
        if (reg.toServer() != toServer) {
            throw new IllegalStateException("Payload " + id + " may not be sent to the " + (toServer ? "server" : "client"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
        reg.codec().encode(buf, (T) payload);
        T copy = reg.codec().decode(buf);
        reg.handler().handle(copy, () -> receiver);
    }
}
