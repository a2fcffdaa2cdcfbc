// Stand-in for NeoForge's PacketDistributor: encodes a payload with its stream codec, decodes a copy, and hands it to the other side's handler in this JVM.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PacketDistributor {
    private static final Logger LOGGER = LoggerFactory.getLogger("Network");
    private static final ArrayDeque<Runnable> PENDING = new ArrayDeque<>();
    private static boolean delivering;
    private static boolean holding;

    /** Host: the client-side player that receives what is sent to this server player; null drops it (no client). */
    public static Function<ServerPlayer, Player> clientPlayerOf = player -> null;
    /** Host: the server player for whom the integrated client sends; null drops it. */
    public static Supplier<ServerPlayer> serverPlayerOfClient = () -> null;
    /** Host: registry access put into each RegistryFriendlyByteBuf. */
    public static RegistryAccess registryAccess;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(payload, true, clientPlayerOf.apply(player));
        for (CustomPacketPayload p : payloads) send(p, true, clientPlayerOf.apply(player));
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(payload, false, serverPlayerOfClient.get());
        for (CustomPacketPayload p : payloads) send(p, false, serverPlayerOfClient.get());
    }

    private static void send(CustomPacketPayload payload, boolean toClient, Player receiver) {
        PayloadRegistrar.Registration<?> reg = PayloadRegistrar.PAYLOADS.get(payload.type().id());
        if (reg == null || reg.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent to the "
                    + (toClient ? "client" : "server"));
        }
        // With no receiver the payload is dropped silently, after the direction check; NeoForge
        // sends it over the player's connection.
        if (receiver == null) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
        encode(reg, buf, payload);
        // Delivered after whatever handler is running now, in send order, as a connection would.
        PENDING.add(() -> deliver(reg, buf, receiver));
        if (!holding) flush();
    }

    /** Host: while the client handles one input, what it sends waits until the input is done, as over a connection. */
    public static void hold(boolean on) {
        holding = on;
        if (!on) flush();
    }

    private static void flush() {
        // A send made inside a handler only queues; this outer loop delivers it afterwards on the
        // same thread, and logs a failing handler and goes on.
        if (delivering) return;
        delivering = true;
        try {
            while (!PENDING.isEmpty()) {
                try {
                    PENDING.poll().run();
                } catch (RuntimeException e) {
                    LOGGER.error("Error handling payload", e);
                }
            }
        } finally {
            delivering = false;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void encode(PayloadRegistrar.Registration<T> reg,
            RegistryFriendlyByteBuf buf, CustomPacketPayload payload) {
        reg.codec().encode(buf, (T) payload);
    }

    private static <T extends CustomPacketPayload> void deliver(PayloadRegistrar.Registration<T> reg,
            RegistryFriendlyByteBuf buf, Player receiver) {
        T copy = reg.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + reg.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        boolean client = Entity.clientView;
        Entity.clientView = receiver.level().isClientSide;
        try {
            reg.handler().handle(copy, () -> receiver);
        } finally {
            Entity.clientView = client;
        }
    }
}
