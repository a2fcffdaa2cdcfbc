// Stand-in for NeoForge's PayloadRegistrar: records each payload's type, stream codec, handler and direction.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** Host: every registered payload by id (read by PacketDistributor). */
    public static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
    }

    /**
     * The version is ignored in this stub; NeoForge compares it with the other side's when
     * connecting.
     */
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, codec, handler, true));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, codec, handler, false));
    }

    private PayloadRegistrar add(Registration<?> registration) {
        if (PAYLOADS.putIfAbsent(registration.type().id(), registration) != null) {
            throw new IllegalStateException("Payload " + registration.type().id() + " registered twice");
        }
        return this;
    }
}
