package com.melrovan.ultraman.network;

import com.melrovan.ultraman.UltramanMod;
import com.melrovan.ultraman.common.handlers.UltramanTransformHandler;
import com.melrovan.ultraman.registry.attachments.UltramanEnergyData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Toggles between Gaia SV and Gaia V2 forms.
 * Switching to SV requires the player to have unlocked the ultraman_gaia_sv form.
 * Client → Server packet.
 */
public record GaiaFormChangeMessage() implements CustomPacketPayload {

    public static final Type<GaiaFormChangeMessage> ID =
            new Type<>(UltramanMod.prefix("gaia_form_change"));

    /**
     * Carries no bytes; the server reads the current form from the player's own data.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GaiaFormChangeMessage> CODEC =
            new StreamCodec<>() {
                @Override
                public GaiaFormChangeMessage decode(RegistryFriendlyByteBuf buf) {
                    return new GaiaFormChangeMessage();
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, GaiaFormChangeMessage value) {
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /** Server handler – toggle Gaia form. */
    public static void handleServer(GaiaFormChangeMessage msg, ServerPlayer player) {
        if (player == null) return;

        UltramanEnergyData data = UltramanEnergyData.getData(player);
        // Ignored unless the player is currently transformed.
        if (!data.isTransformed()) return;

        String currentType = data.getUltramanType();
        // Null and non-Gaia types stop here. Any other type containing "gaia" passes this check
        // but reaches the final else and changes nothing.
        if (currentType == null || !currentType.contains("gaia")) return;

        // Toggle between Gaia SV and Gaia V2
        String newUltramanType;
        if (currentType.equals("ultraman_gaia_v2")) {
            // V2 → SV (requires unlocked SV form)
            newUltramanType = "ultraman_gaia_sv";
            // If SV is still locked, the handler returns before anything is changed or sent.
            if (!data.hasUnlockedForm("ultraman_gaia_sv")) return;
        } else if (currentType.equals("ultraman_gaia_sv")) {
            // SV → V2
            newUltramanType = "ultraman_gaia_v2";
        } else {
            return;
        }

        // Update ultraman type (keep all other state)
        data.setUltramanType(newUltramanType);

        // Save to file; failures are ignored
        try {
            // The type is already set before this save, the attribute reapply and the broadcast,
            // so all three run with the new form in place.
            data.saveToFile(player);
        } catch (Throwable e) {
        }

        // Re-apply attributes for the new form
        UltramanTransformHandler.applyServerAttributes(player);

        // Sync transform state to clients
        UltramanTransformHandler.broadcastTransformState(player, true);

        com.melrovan.ultraman.UltramanMod.LOGGER.info(
                "Player {} changed Gaia form: {} -> {}",
                player.getName().getString(), currentType, newUltramanType);
    }
}
