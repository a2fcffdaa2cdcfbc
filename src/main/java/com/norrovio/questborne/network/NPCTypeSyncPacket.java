/*
 * Mirrors the server's NPC type table onto a client so both sides know the same types. create
 * snapshots every NPCType into flat Entry records. encode writes a varint count followed by each
 * entry's fields, and decode rebuilds the list in that order. handle registers each entry on the
 * receiving side. Workstation blocks and icons travel as resource-location strings and are
 * resolved back to registry objects in handle, with a barrel as the fallback workstation.
 */
package com.norrovio.questborne.network;

import com.norrovio.questborne.entity.NPCType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C packet.
 * Syncs server-registered NPCTypes so they are registered on the client as well.
 */
public class NPCTypeSyncPacket implements CustomPacketPayload {

    public static final Type<NPCTypeSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("questborne", "npc_type_sync"));

    public static final StreamCodec<FriendlyByteBuf, NPCTypeSyncPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> encode(msg, buf),
                    buf -> decode(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Flat, string-based form of one NPCType; icon is an empty string when the type has no icon
     * item.
     */
    public record Entry(String id, String displayName, String textureNamespace, String workstationId, int skinVariants, int itemOverrideIndex, String icon) {}

    private final List<Entry> entries;

    public NPCTypeSyncPacket(List<Entry> entries) {
        this.entries = entries;
    }

    public static NPCTypeSyncPacket create() {
        List<Entry> list = new ArrayList<>();
        for (NPCType type : NPCType.values()) {
            // A null key is replaced with minecraft:barrel, the same block handle falls back to on
            // the client.
            ResourceLocation workstationId = BuiltInRegistries.BLOCK.getKey(type.getWorkstation());
            list.add(new Entry(
                    type.getId(),
                    type.getDisplayName(),
                    type.getTextureNamespace(),
                    workstationId != null ? workstationId.toString() : "minecraft:barrel",
                    type.getSkinVariants(),
                    type.getItemOverrideIndex(),
                    type.getIconItem() != null ? type.getIconItem().toString() : ""
            ));
        }
        return new NPCTypeSyncPacket(list);
    }

    public static void encode(NPCTypeSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeVarInt(msg.entries.size());
        for (Entry e : msg.entries) {
            buf.writeUtf(e.id());
            buf.writeUtf(e.displayName());
            buf.writeUtf(e.textureNamespace());
            buf.writeUtf(e.workstationId());
            buf.writeVarInt(e.skinVariants());
            buf.writeVarInt(e.itemOverrideIndex());
            buf.writeUtf(e.icon());
        }
    }

    public static NPCTypeSyncPacket decode(FriendlyByteBuf buf) {
        int count = buf.readVarInt();
        // The count sizes the list up front. Left-to-right argument evaluation keeps each entry's
        // seven reads in the order encode wrote them.
        List<Entry> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(new Entry(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readUtf()));
        }
        return new NPCTypeSyncPacket(list);
    }

    public static void handle(NPCTypeSyncPacket msg, IPayloadContext ctx) {
        for (Entry e : msg.entries) {
            // tryParse returns null for a malformed id, and containsKey rejects ids of
            // unregistered blocks; both cases fall back to Blocks.BARREL.
            ResourceLocation workstationId = ResourceLocation.tryParse(e.workstationId());
            Block workstation = (workstationId != null && BuiltInRegistries.BLOCK.containsKey(workstationId))
                    ? BuiltInRegistries.BLOCK.get(workstationId)
                    : Blocks.BARREL;
            // The display name fills both string arrays. Skin variants, item override index and
            // icon are not register arguments, so they are set on the returned type afterwards.
            NPCType type = NPCType.register(
                    e.id(), e.displayName(),
                    e.textureNamespace(),
                    workstation,
                    new String[]{e.displayName()},
                    new String[]{e.displayName()});
            type.setSkinVariants(e.skinVariants());
            type.setItemOverrideIndex(e.itemOverrideIndex());
            // An empty icon string means the server type had no icon, so the client type's icon is
            // left as it is.
            if (!e.icon().isEmpty())
                type.setIconItem(ResourceLocation.tryParse(e.icon()));
        }
    }
}
