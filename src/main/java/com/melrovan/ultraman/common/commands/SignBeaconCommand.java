/*
 * Registers the operator command "/sign_beacon tp <uuid>", limited to permission level 2, which
 * moves the executing player to the online player with that UUID. The target may be in another
 * dimension. The command reports a translated message either way and returns 1 on success or 0 on
 * failure.
 */
package com.melrovan.ultraman.common.commands;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "ultraman_mod")
public class SignBeaconCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("sign_beacon")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("tp")
                                .then(Commands.argument("target", UuidArgument.uuid())
                                        .executes(ctx -> teleportToTarget(
                                                ctx.getSource(),
                                                UuidArgument.getUuid(ctx, "target")))))
        );
    }

    private static int teleportToTarget(CommandSourceStack source, UUID targetUuid) {
        ServerPlayer self = source.getPlayer();
        // A source with no player behind it, such as the console, has no one to move, so it fails
        // with 0 and sends no message.
        if (self == null) return 0;

        // The lookup only finds players who are currently online, so an offline UUID takes the
        // not-found branch.
        ServerPlayer target = self.server.getPlayerList().getPlayer(targetUuid);
        if (target == null) {
            self.sendSystemMessage(Component.translatable("message.ultraman_mod.sign_beacon.not_found"));
            return 0;
        }

        ServerLevel targetLevel = target.serverLevel();
        // Passing the target's ServerLevel lets the move cross dimensions, and the target's yaw
        // and pitch become the caller's facing.
        self.teleportTo(targetLevel,
                target.getX(), target.getY(), target.getZ(),
                target.getYRot(), target.getXRot());
        // Fall distance from before the jump is cleared so it does not cause fall damage once the
        // player lands at the destination.
        self.fallDistance = 0;

        self.sendSystemMessage(Component.translatable("message.ultraman_mod.sign_beacon.teleported", target.getName()));
        return 1;
    }
}
