/*
 * Registers the Questborne payloads with NeoForge under one protocol version and offers two small
 * send helpers. register runs on the RegisterPayloadHandlersEvent and pairs each payload's TYPE
 * and STREAM_CODEC with its static handle method. It splits them into client-bound payloads
 * (playToClient) and server-bound payloads (playToServer). Server handlers such as the quest
 * accept and turn-in ones reply through sendToPlayer, and client-side callers use sendToServer.
 */
package com.norrovio.questborne.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Central registration point for every Questborne network packet. All payloads are registered
 * under protocol version "1".
 */
public class QuestborneNetwork {

    /**
     * Passed to the registrar for every payload below, so all these payloads share one version
     * string in NeoForge's client-server negotiation.
     */
    private static final String PROTOCOL_VERSION = "1";

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);

        // Client-bound payloads: the server creates them and the client runs their handle methods.
        registrar.playToClient(
            OpenDialoguePacket.TYPE,
            OpenDialoguePacket.STREAM_CODEC,
            (payload, context) -> OpenDialoguePacket.handle(payload, context)
        );

        registrar.playToClient(
            SyncQuestDataPacket.TYPE,
            SyncQuestDataPacket.STREAM_CODEC,
            (payload, context) -> SyncQuestDataPacket.handle(payload, context)
        );

        registrar.playToClient(
            QuestActionResultPacket.TYPE,
            QuestActionResultPacket.STREAM_CODEC,
            (payload, context) -> QuestActionResultPacket.handle(payload, context)
        );

        registrar.playToClient(
            NPCTypeSyncPacket.TYPE,
            NPCTypeSyncPacket.STREAM_CODEC,
            (payload, context) -> NPCTypeSyncPacket.handle(payload, context)
        );

        // These fully qualified names point into this same package, so they resolve to the same
        // classes a plain name would.
        registrar.playToClient(
            com.norrovio.questborne.network.ConfigSyncPacket.TYPE,
            com.norrovio.questborne.network.ConfigSyncPacket.STREAM_CODEC,
            (payload, context) -> com.norrovio.questborne.network.ConfigSyncPacket.handle(payload, context)
        );

        // Server-bound payloads: handle receives the sending player through the context.
        // QuestAcceptPacket and QuestTurnInPacket use it to check that the sender is a
        // ServerPlayer and to re-validate the NPC and quest the client named.
        registrar.playToServer(
            QuestAcceptPacket.TYPE,
            QuestAcceptPacket.STREAM_CODEC,
            (payload, context) -> QuestAcceptPacket.handle(payload, context)
        );

        registrar.playToServer(
            QuestTurnInPacket.TYPE,
            QuestTurnInPacket.STREAM_CODEC,
            (payload, context) -> QuestTurnInPacket.handle(payload, context)
        );

        registrar.playToServer(
            QuestAbandonPacket.TYPE,
            QuestAbandonPacket.STREAM_CODEC,
            (payload, context) -> QuestAbandonPacket.handle(payload, context)
        );

        registrar.playToServer(
            ShopPurchasePacket.TYPE,
            ShopPurchasePacket.STREAM_CODEC,
            (payload, context) -> ShopPurchasePacket.handle(payload, context)
        );

        registrar.playToServer(
            HireNPCPacket.TYPE,
            HireNPCPacket.STREAM_CODEC,
            (payload, context) -> HireNPCPacket.handle(payload, context)
        );

        registrar.playToServer(
            NPCSettingsPacket.TYPE,
            NPCSettingsPacket.STREAM_CODEC,
            (payload, context) -> NPCSettingsPacket.handle(payload, context)
        );

        registrar.playToServer(
            com.norrovio.questborne.network.DismissNPCPacket.TYPE,
            com.norrovio.questborne.network.DismissNPCPacket.STREAM_CODEC,
            (payload, context) -> com.norrovio.questborne.network.DismissNPCPacket.handle(payload, context)
        );

        registrar.playToServer(
            com.norrovio.questborne.network.CloseDialoguePacket.TYPE,
            com.norrovio.questborne.network.CloseDialoguePacket.STREAM_CODEC,
            (payload, context) -> com.norrovio.questborne.network.CloseDialoguePacket.handle(payload, context)
        );
    }

    /**
     * The payload's type must be one of the playToClient registrations above, such as
     * QuestActionResultPacket or SyncQuestDataPacket.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload msg) {
        PacketDistributor.sendToPlayer(player, msg);
    }

    /**
     * The payload's type must be one of the playToServer registrations above, such as
     * QuestAcceptPacket or QuestTurnInPacket.
     */
    public static void sendToServer(CustomPacketPayload msg) {
        PacketDistributor.sendToServer(msg);
    }
}
