/*
 * Writes custom payload packets into Replay Mod's recording through reflection, without depending
 * on it at compile time. init resolves the recording singleton and three methods once and caches
 * them in static fields. recordPacket calls init first. On each call it fetches the current packet
 * listener and hands it a ClientboundCustomPayloadPacket wrapping the payload. If the classes are
 * missing or any lookup fails, recording stays off for the rest of the session.
 */
package com.melrovan.ultraman.client.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ReplayModIntegration {
    /**
     * This flag is set before the lookup begins, so a failed lookup is never retried.
     */
    private static boolean initialized = false;
    private static boolean isReplayModPresent = false;


    /**
     * The singleton read from the static instance field; every recordPacket call reaches the
     * current connection handler through it.
     */
    private static Object recordingInstance;
    private static Method getPacketListenerMethod;
    private static Method saveMethod;
    private static Method getConnectionEventHandlerMethod;

    private static void init() {
        if (initialized) return;
        initialized = true;

        try {
            Class<?> recordingClass = Class.forName("com.replaymod.recording.ReplayModRecording");
            Class<?> listenerClass = Class.forName("com.replaymod.recording.packet.PacketListener");

            Field instanceField = recordingClass.getField("instance");
            recordingInstance = instanceField.get(null);

            getConnectionEventHandlerMethod = recordingClass.getMethod("getConnectionEventHandler");

            Object connectionEventHandler = getConnectionEventHandlerMethod.invoke(recordingInstance);

            // The getter is looked up on the runtime class of the handler returned at init time. A
            // later handler of a different class would make invoke throw, and recordPacket would
            // catch that.
            getPacketListenerMethod = connectionEventHandler.getClass().getMethod("getPacketListener");

            saveMethod = listenerClass.getMethod("save", Packet.class);

            isReplayModPresent = true;
            System.out.println("Ultraman Mod: Replay Mod detected and integrated.");

        } catch (ClassNotFoundException e) {
            System.out.println("Ultraman Mod: Replay Mod not found, skipping integration.");
            isReplayModPresent = false;
        } catch (Exception e) {
            e.printStackTrace();
            isReplayModPresent = false;
        }
    }

    public static void recordPacket(CustomPacketPayload payload) {
        init();
        if (!isReplayModPresent) return;

        try {
            // The handler and listener are fetched again on every call, not cached. A null
            // listener means nothing is saved.
            Object connectionEventHandler = getConnectionEventHandlerMethod.invoke(recordingInstance);
            Object packetListener = getPacketListenerMethod.invoke(connectionEventHandler);

            if (packetListener != null) {
                ClientboundCustomPayloadPacket packet = new ClientboundCustomPayloadPacket(payload);

                saveMethod.invoke(packetListener, packet);
            }
        } catch (Exception ignored) {
        }
    }
}
