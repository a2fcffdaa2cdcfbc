/*
 * Carries the server's hire tier, active quest limit, four reputation thresholds and list of
 * disabled NPC type ids to a client. create takes a snapshot of the current QuestborneConfig
 * values, and STREAM_CODEC routes to encode and decode. handle passes the decoded values to
 * SyncedConfig.accept. encode and decode must write and read the fields in the same order, because
 * the buffer carries no field names.
 */
package com.norrovio.questborne.network;

import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.config.SyncedConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → client push of the gameplay-critical config values. The client
 * receives these through {@link com.norrovio.questborne.config.SyncedConfig}.
 */
public class ConfigSyncPacket implements CustomPacketPayload {

    public static final Type<ConfigSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("questborne", "config_sync"));

    public static final StreamCodec<FriendlyByteBuf, ConfigSyncPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(msg, buf), ConfigSyncPacket::decode);

    private final int hireTier;
    private final int maxActiveQuests;
    private final int repAdventurer;
    private final int repVeteran;
    private final int repChampion;
    private final int repLegend;
    /**
     * Stored as given; both create and decode pass in a fresh ArrayList.
     */
    private final List<String> disabledNpcTypes;

    @Override
    public Type<? extends CustomPacketPayload> type() {
               return TYPE;
          }

    public ConfigSyncPacket(int hireTier, int maxActiveQuests, int repAdventurer, int repVeteran,
                            int repChampion, int repLegend, List<String> disabledNpcTypes) {
        this.hireTier = hireTier;
        this.maxActiveQuests = maxActiveQuests;
        this.repAdventurer = repAdventurer;
        this.repVeteran = repVeteran;
        this.repChampion = repChampion;
        this.repLegend = repLegend;
        this.disabledNpcTypes = disabledNpcTypes;
    }

    public static ConfigSyncPacket create() {
        // The configured ids are copied into a new list, so the packet does not hold the config's
        // own list object.
        List<String> disabled = new ArrayList<>();
        for (String id : QuestborneConfig.DISABLED_NPC_TYPES.get()) {
            disabled.add(id);
        }
        return new ConfigSyncPacket(
                QuestborneConfig.HIRE_TIER.get(),
                QuestborneConfig.MAX_ACTIVE_QUESTS.get(),
                QuestborneConfig.REP_ADVENTURER.get(),
                QuestborneConfig.REP_VETERAN.get(),
                QuestborneConfig.REP_CHAMPION.get(),
                QuestborneConfig.REP_LEGEND.get(),
                disabled);
    }

    public static void encode(ConfigSyncPacket msg, FriendlyByteBuf buf) {
        // VarInts take fewer bytes for small numbers; negative values still round-trip but take
        // five bytes.
        buf.writeVarInt(msg.hireTier);
        buf.writeVarInt(msg.maxActiveQuests);
        buf.writeVarInt(msg.repAdventurer);
        buf.writeVarInt(msg.repVeteran);
        buf.writeVarInt(msg.repChampion);
        buf.writeVarInt(msg.repLegend);
        // The count is written before the strings so decode knows how many to read, and an empty
        // list writes just a zero.
        buf.writeVarInt(msg.disabledNpcTypes.size());
        for (String id : msg.disabledNpcTypes) {
            buf.writeUtf(id);
        }
    }

    public static ConfigSyncPacket decode(FriendlyByteBuf buf) {
        int hireTier = buf.readVarInt();
        int maxActiveQuests = buf.readVarInt();
        int repAdventurer = buf.readVarInt();
        int repVeteran = buf.readVarInt();
        int repChampion = buf.readVarInt();
        int repLegend = buf.readVarInt();
        int count = buf.readVarInt();
        // The count sizes the list up front, and a count of zero gives an empty list with no
        // string reads.
        List<String> disabled = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            disabled.add(buf.readUtf());
        }
        return new ConfigSyncPacket(hireTier, maxActiveQuests, repAdventurer, repVeteran,
                repChampion, repLegend, disabled);
    }

    public static void handle(ConfigSyncPacket msg, IPayloadContext ctx) {
        // Values are applied exactly as received, in the same order as the constructor's
        // parameters.
        SyncedConfig.accept(msg.hireTier, msg.maxActiveQuests, msg.repAdventurer, msg.repVeteran,
                msg.repChampion, msg.repLegend, msg.disabledNpcTypes);
    }
}
