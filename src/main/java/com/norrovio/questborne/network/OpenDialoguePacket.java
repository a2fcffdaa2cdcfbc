/*
 * Builds, on the server, everything a client needs to open an NPC's dialogue screen, and ships it
 * as one payload. create reads the player's quest data for the NPC type and records the first
 * meeting. It then assembles the quest list (active quests first, then daily quests) and the
 * discounted shop list with reputation-gated crates, flattening both into the nested records.
 * encode and decode walk those records in one matching order, with an int count before each list,
 * and handle passes the decoded fields to the client handler. Calling create marks the NPC type as
 * met, so it is not free of side effects.
 */
package com.norrovio.questborne.network;

import com.norrovio.questborne.capability.PlayerQuestData;
import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.client.ClientPacketHandler;
import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.quest.ItemReward;
import com.norrovio.questborne.quest.Quest;
import com.norrovio.questborne.quest.QuestInstance;
import com.norrovio.questborne.quest.QuestLoader;
import com.norrovio.questborne.quest.QuestObjective;
import com.norrovio.questborne.quest.QuestRotation;
import com.norrovio.questborne.shop.ShopItem;
import com.norrovio.questborne.shop.ShopManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → Client packet: open the dialogue screen for a specific NPC.
 * Contains NPC info, first meeting status, available quests, and shop items.
 */
public class OpenDialoguePacket implements CustomPacketPayload {

    public static final Type<OpenDialoguePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("questborne", "open_dialogue"));

    public static final StreamCodec<FriendlyByteBuf, OpenDialoguePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> encode(msg, buf),
                    buf -> decode(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The objective type travels as its enum name and the target as a resource-location string;
     * count is the target count the client displays.
     */
    public record ObjectiveData(String type, String target, int count, boolean consume) {}
    public record ItemRewardData(String displayName, int count) {}

    public record QuestData(
            String id,
            String rarity,
            int reputationRequired,
            // Quest points awarded for this quest (quest.getQuestPoints())
            int questPoints,
            // +N reputation for this specific quest (quest.getReputation())
            int reputation,
            int bonusXp,
            int timeLimitTicks,
            // Empty "" = no prerequisite
            String prerequisiteId,
            // true = prerequisite completed (or no prerequisite); false = still locked
            boolean prerequisiteMet,
            String description,
            String acceptLine,
            String declineLine,
            String inProgressLine,
            String completeLine,
            List<ObjectiveData> objectives,
            List<ItemRewardData> itemRewards
    ) {}

    /**
     * create assigns the crate indices as -1 bronze, -2 silver and -3 gold.
     */
    public record ShopItemData(
            int index,        // Index in the daily stock, or negative for crates
            String displayName,
            int cost
    ) {}

    private final int entityId;
    private final String npcType;
    private final String npcName;
    private final boolean firstMeeting;
    private final List<QuestData> quests;
    private final List<ShopItemData> shopItems;

    public OpenDialoguePacket(int entityId, String npcType, String npcName, boolean firstMeeting,
                              List<QuestData> quests, List<ShopItemData> shopItems) {
        this.entityId = entityId;
        this.npcType = npcType;
        this.npcName = npcName;
        this.firstMeeting = firstMeeting;
        this.quests = quests;
        this.shopItems = shopItems;
    }

    /** Creates the packet from server-side data for a player talking to an NPC. */
    public static OpenDialoguePacket create(int entityId, NPCType type, String name,
                                             ServerPlayer player) {
        // Get player data
        int playerRep = PlayerQuestDataProvider.get(player)
                .map(d -> d.getReputation(type)).orElse(0);
        // Missing player data yields false. The flag is read before markNpcTypeMet below, so only
        // the first create for a type reports true.
        boolean firstMeeting = PlayerQuestDataProvider.get(player)
                .map(d -> !d.hasMetNpcType(type.getId())).orElse(false);

        // Mark as met
        if (firstMeeting) {
            PlayerQuestDataProvider.get(player).ifPresent(d -> d.markNpcTypeMet(type.getId()));
        }

        // ── Quests ────────────────────────────────────────────────────────
        // Start with quests that are ALREADY accepted by this player for this NPC.
        // Then add daily quests until our total reaches questsPerNpc.
        List<Quest> dailyQuests = QuestRotation.getDailyQuests(type, playerRep);
        // Active quests of this NPC type are listed whatever questsPerNpc is, and activeIds lets
        // the daily loop skip them so none appears twice.
        List<Quest> activeForType = new ArrayList<>();
        Set<ResourceLocation> activeIds = new HashSet<>();
        PlayerQuestDataProvider.get(player).ifPresent(data -> {
             for (QuestInstance active : data.getActiveQuests()) {
                 Quest q = QuestLoader.getQuest(active.getQuestId());
                 if (q != null && q.getNpcType() == type) {
                     activeForType.add(q);
                     activeIds.add(q.getId());
                 }
             }
        });
        List<Quest> serverQuests = new ArrayList<>(activeForType);

        int questsPerNpc = QuestborneConfig.QUESTS_PER_NPC.get();
        PlayerQuestData playerData = PlayerQuestDataProvider.get(player).orElse(null);
        for (Quest q : dailyQuests) {
            if (activeIds.contains(q.getId())) continue; // already added above
            // Active quests count toward the limit. With a limit of 3 and 1 active quest, at most
            // 2 daily quests are added; with 3 or more active, none are.
            if (serverQuests.size() >= questsPerNpc) break;

            // Skip if already completed and not repeatable
            if (playerData != null && !q.isRepeatable() && playerData.hasCompletedOnce(q.getId())) continue;
            // Skip if prerequisite not met
            if (playerData != null && q.hasPrerequisite() && !playerData.hasCompletedOnce(q.getPrerequisite())) continue;
            // The completion and prerequisite filters only run when player data exists. Without
            // it, every daily quest up to the limit is offered.
            serverQuests.add(q);
        }

        List<QuestData> questData = new ArrayList<>();
        for (Quest q : serverQuests) {
            List<ObjectiveData> objectives = new ArrayList<>();

            // If we have an active quest, use its persistent target counts
            QuestInstance activeInstance = PlayerQuestDataProvider.get(player)
                    .map(d -> d.getActiveQuest(q.getId())).orElse(null);

            // gameTime / 24000 is the day count, so preview counts stay fixed for one player and
            // quest all day and change the next day. For example, game time 50000 gives day 2, so
            // the seed is 62 plus the two hash codes. Adding i per objective makes each objective
            // roll differently.
            long rollSeed = (player.level().getGameTime() / 24000L) * 31L
                    + q.getId().hashCode() + player.getUUID().hashCode();
            for (int i = 0; i < q.getObjectives().size(); i++) {
                QuestObjective obj = q.getObjectives().get(i);
                // Use locked target count — (i) index matches index in activeInstance.targetCounts
                int rolledCount = activeInstance != null
                        ? activeInstance.getTargetCount(i)
                        : obj.rollCount(rollSeed + i);

                objectives.add(new ObjectiveData(
                        obj.getType().name(), obj.getTarget().toString(),
                        rolledCount, obj.shouldConsume()));
            }

            String prereqId = q.hasPrerequisite() ? q.getPrerequisite().toString() : "";
            // Active quests bypass the prerequisite filter above, so this can be false for them.
            // It is also false when a prerequisite exists and player data is missing.
            boolean prereqMet = !q.hasPrerequisite()
                    || PlayerQuestDataProvider.get(player)
                            .map(d -> d.hasCompletedOnce(q.getPrerequisite())).orElse(false);

            List<ItemRewardData> itemRewards = new ArrayList<>();
            for (ItemReward ir : q.getItemRewards())
                itemRewards.add(new ItemRewardData(ir.getDisplayName(), ir.count()));

            questData.add(new QuestData(
                    q.getId().toString(),
                    q.getRarity().getId(),
                    q.getReputationRequired(),
                    q.getQuestPoints(),
                    q.getReputation(),
                    q.getBonusXp(),
                    q.getTimeLimitTicks(),
                    prereqId,
                    prereqMet,
                    q.getDescription(),
                    q.getAcceptLine(),
                    q.getDeclineLine(),
                    q.getInProgressLine(),
                    q.getCompleteLine(),
                    objectives,
                    itemRewards
            ));
        }

        // ── Shop ──────────────────────────────────────────────────────────
        int playerTierLevel = PlayerQuestDataProvider.get(player)
                .map(d -> d.getReputationTierLevel(type)).orElse(PlayerQuestData.TIER_WANDERER);
        // A player without data is priced at TIER_WANDERER.
        List<ShopItemData> shopData = new ArrayList<>();
        List<ShopItem> stock = ShopManager.getDailyStock(type, playerRep);
        for (int i = 0; i < stock.size(); i++) {
            ShopItem item = stock.get(i);
            // Apply reputation-tier discount to cost
            int discountedCost = PlayerQuestData.applyShopDiscount(item.getCost(), playerTierLevel);
            // The index is the item's position in this stock list, which the client gets back as
            // its only reference to the item.
            shopData.add(new ShopItemData(i, item.getDisplayName(), discountedCost));
        }

        // Add crate entries
        shopData.add(new ShopItemData(-1, "Bronze Crate",
                PlayerQuestData.applyShopDiscount(ShopManager.getBronzeCrateCost(), playerTierLevel)));
        // The bronze crate is always offered. Silver and gold need the player's tier to reach
        // TIER_VETERAN and TIER_LEGEND, and crate costs get the same tier discount as stock items.
        if (playerTierLevel >= PlayerQuestData.TIER_VETERAN)
            shopData.add(new ShopItemData(-2, "Silver Crate",
                    PlayerQuestData.applyShopDiscount(ShopManager.getSilverCrateCost(), playerTierLevel)));
        if (playerTierLevel >= PlayerQuestData.TIER_LEGEND)
            shopData.add(new ShopItemData(-3, "Gold Crate",
                    PlayerQuestData.applyShopDiscount(ShopManager.getGoldCrateCost(), playerTierLevel)));

        return new OpenDialoguePacket(entityId, type.getId(), name, firstMeeting, questData, shopData);
    }

    /**
     * Layout: header fields, then an int quest count with each quest's fields, objectives and item
     * rewards, then an int shop count with its entries. decode must read in exactly this order.
     */
    public static void encode(OpenDialoguePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeUtf(msg.npcType);
        buf.writeUtf(msg.npcName);
        buf.writeBoolean(msg.firstMeeting);

        buf.writeInt(msg.quests.size());
        for (QuestData q : msg.quests) {
            buf.writeUtf(q.id);
            buf.writeUtf(q.rarity);
            buf.writeInt(q.reputationRequired);
            buf.writeInt(q.questPoints);
            buf.writeInt(q.reputation);
            buf.writeInt(q.bonusXp);
            buf.writeInt(q.timeLimitTicks);
            buf.writeUtf(q.prerequisiteId);
            buf.writeBoolean(q.prerequisiteMet);
            buf.writeUtf(q.description);
            buf.writeUtf(q.acceptLine);
            buf.writeUtf(q.declineLine);
            buf.writeUtf(q.inProgressLine);
            buf.writeUtf(q.completeLine);

            buf.writeInt(q.objectives.size());
            for (ObjectiveData obj : q.objectives) {
                buf.writeUtf(obj.type);
                buf.writeUtf(obj.target);
                buf.writeInt(obj.count);
                buf.writeBoolean(obj.consume);
            }

            buf.writeInt(q.itemRewards.size());
            for (ItemRewardData ir : q.itemRewards) {
                buf.writeUtf(ir.displayName);
                buf.writeInt(ir.count);
            }
        }

        buf.writeInt(msg.shopItems.size());
        for (ShopItemData si : msg.shopItems) {
            buf.writeInt(si.index);
            buf.writeUtf(si.displayName);
            buf.writeInt(si.cost);
        }
    }

    /**
     * Counts are read as plain ints to match encode's writeInt calls. Any change to field order on
     * one side misaligns every later read.
     */
    public static OpenDialoguePacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readInt();
        String npcType = buf.readUtf();
        String npcName = buf.readUtf();
        boolean firstMeeting = buf.readBoolean();

        int questCount = buf.readInt();
        List<QuestData> quests = new ArrayList<>();
        for (int i = 0; i < questCount; i++) {
            String id = buf.readUtf();
            String rarity = buf.readUtf();
            int repReq = buf.readInt();
            int qp = buf.readInt();
            int rep = buf.readInt();
            int xp = buf.readInt();
            int timeLimit = buf.readInt();
            String prereqId = buf.readUtf();
            boolean prereqMet = buf.readBoolean();
            String desc = buf.readUtf();
            String accept = buf.readUtf();
            String decline = buf.readUtf();
            String inProgress = buf.readUtf();
            String complete = buf.readUtf();

            int objCount = buf.readInt();
            List<ObjectiveData> objectives = new ArrayList<>();
            for (int j = 0; j < objCount; j++) {
                // Arguments are evaluated left to right, so the four reads follow encode's order:
                // type, target, count, consume.
                objectives.add(new ObjectiveData(
                        buf.readUtf(), buf.readUtf(), buf.readInt(), buf.readBoolean()));
            }

            int rewardCount = buf.readInt();
            List<ItemRewardData> itemRewards = new ArrayList<>();
            for (int j = 0; j < rewardCount; j++) {
                itemRewards.add(new ItemRewardData(buf.readUtf(), buf.readInt()));
            }

            quests.add(new QuestData(id, rarity, repReq, qp, rep, xp, timeLimit,
                    prereqId, prereqMet,
                    desc, accept, decline, inProgress, complete,
                    objectives, itemRewards));
        }

        int shopCount = buf.readInt();
        List<ShopItemData> shopItems = new ArrayList<>();
        for (int i = 0; i < shopCount; i++) {
            shopItems.add(new ShopItemData(buf.readInt(), buf.readUtf(), buf.readInt()));
        }

        return new OpenDialoguePacket(entityId, npcType, npcName, firstMeeting, quests, shopItems);
    }

    /**
     * Runs on the receiving client and only forwards the decoded fields to the screen handler.
     */
    public static void handle(OpenDialoguePacket msg, IPayloadContext ctx) {
        ClientPacketHandler.handleOpenDialogue(
                msg.entityId, msg.npcType, msg.npcName, msg.firstMeeting,
                msg.quests, msg.shopItems);
    }
}
