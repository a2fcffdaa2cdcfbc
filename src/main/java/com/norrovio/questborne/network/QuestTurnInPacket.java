package com.norrovio.questborne.network;

import com.norrovio.questborne.advancement.QuestborneAdvancements;
import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.entity.QuestNPC;
import com.norrovio.questborne.quest.ItemReward;
import com.norrovio.questborne.quest.Quest;
import com.norrovio.questborne.quest.QuestInstance;
import com.norrovio.questborne.quest.QuestLoader;
import com.norrovio.questborne.quest.QuestObjective;
import com.norrovio.questborne.util.QuestborneUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-bound message asking the server to turn in a completed quest at a specific NPC. The
 * server re-checks the state that matters (quest exists, NPC matches, the quest is actually
 * marked completed in the player's own data, required items are still held when consumption
 * is enabled), then pays out XP and any configured item rewards. The client can't grant itself
 * rewards; it can only ask.
 */
public class QuestTurnInPacket implements CustomPacketPayload {

    /**
     * Registry id of this payload; it must be distinct from the accept and action-result ids.
     */
    public static final Type<QuestTurnInPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("questborne", "quest_turn_in"));

    public static final StreamCodec<FriendlyByteBuf, QuestTurnInPacket> STREAM_CODEC = StreamCodec.of(
        (buf, msg) -> QuestTurnInPacket.encode(msg, buf),
        QuestTurnInPacket::decode
    );

    private final int npcEntityId;
    private final String questId;

    public QuestTurnInPacket(int npcEntityId, String questId) {
        this.npcEntityId = npcEntityId;
        this.questId = questId;
    }

    public static void encode(QuestTurnInPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.npcEntityId);
        buf.writeUtf(msg.questId);
    }

    public static QuestTurnInPacket decode(FriendlyByteBuf buf) {
        return new QuestTurnInPacket(buf.readInt(), buf.readUtf());
    }

    public static void handle(QuestTurnInPacket msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ResourceLocation questId = ResourceLocation.tryParse(msg.questId);
        if (questId == null) return;

        QuestNPC npc = QuestborneUtil.findInteractableNPC(player, msg.npcEntityId);
        if (npc == null) return;

        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            QuestInstance instance = data.getActiveQuest(questId);
            // Only quests that the player's own data marks completed can be turned in; anything
            // else is dropped with no reply.
            if (instance == null || !instance.isCompleted()) return;
            Quest quest = QuestLoader.getQuest(questId);
            // The NPC type check comes after the completion check; an NPC of the wrong type
            // ignores the request silently.
            if (quest == null || quest.getNpcType() != npc.getNPCType()) return;

            // verify the player still holds the required items before paying out
            if (QuestborneConfig.CONSUME_ITEMS_ON_TURN_IN.get()) {
                // sum the amounts per item and per tag so several objectives for the same
                // target never under-count
                Map<ResourceLocation, Integer> requireItem = new HashMap<>();
                // Tag requirements are counted separately from item requirements, so one stack can
                // satisfy both an item and a tag objective.
                Map<ResourceLocation, Integer> requireTag = new HashMap<>();
                for (int i = 0; i < quest.getObjectives().size(); i++) {
                    QuestObjective obj = quest.getObjectives().get(i);
                    if (!obj.shouldConsume()) continue;
                    if (obj.getType() == QuestObjective.ObjectiveType.OBTAIN || obj.getType() == QuestObjective.ObjectiveType.DELIVER) {
                        // Amounts come from the instance's target counts, so they track the quest
                        // as it was rolled for this player.
                        requireItem.merge(obj.getTarget(), instance.getTargetCount(i), Integer::sum);
                    } else if (obj.getType() == QuestObjective.ObjectiveType.OBTAIN_TAG) {
                        requireTag.merge(obj.getTarget(), instance.getTargetCount(i), Integer::sum);
                    }
                }

                // check availability BEFORE consuming anything, so a failed turn-in takes nothing
                boolean haveAll = true;
                for (Map.Entry<ResourceLocation, Integer> req : requireItem.entrySet()) {
                    // Count returns 0 for an item id missing from the registry, so a nonzero
                    // requirement for an unknown item always fails.
                    if (countItems(player, req.getKey()) < req.getValue()) { haveAll = false; break; }
                }
                if (haveAll) {
                    for (Map.Entry<ResourceLocation, Integer> req : requireTag.entrySet()) {
                        if (countTagItems(player, req.getKey()) < req.getValue()) { haveAll = false; break; }
                    }
                }
                if (!haveAll) {
                    player.sendSystemMessage(Component.literal("§c[Questborne] §7You no longer have the required items to turn in this quest."));
                    // The client showed "Turn In" from stale data; the resync corrects its view
                    // before the decline is reported.
                    SyncQuestDataPacket.syncToPlayer(player); // pull the client's stale "Turn In" view back in sync
                    // report the declined turn-in to the client
                    QuestborneNetwork.sendToPlayer(player, new QuestActionResultPacket(QuestActionResultPacket.ACTION_TURN_IN, msg.questId, false));
                    return;
                }

                // pull the known amounts off the player. Stacks without extra components are taken
                // first; modified stacks are only used if needed.
                for (Map.Entry<ResourceLocation, Integer> req : requireItem.entrySet()) consumeItems(player, req.getKey(), req.getValue());
                // Item requirements are taken before tag requirements, so a stack matching both is
                // used for the item objective first.
                for (Map.Entry<ResourceLocation, Integer> req : requireTag.entrySet()) consumeTagItems(player, req.getKey(), req.getValue());
            }

            long gameTime = player.level().getGameTime();
            // Captured before completeQuest so a tier change caused by this turn-in can be
            // detected.
            String prevTier = data.getReputationTier(quest.getNpcType());
            // Items have already been consumed at this point; if completeQuest returns false,
            // nothing is refunded and no result packet is sent.
            boolean completed = data.completeQuest(questId, gameTime);
            if (completed) {
                player.giveExperiencePoints(quest.getBonusXp());

                for (ItemReward reward : quest.getItemRewards()) {
                    ItemStack stack = reward.createStack();
                    // Empty reward stacks are skipped. If add fails, the stack is dropped so the
                    // reward is never lost.
                    if (!stack.isEmpty() && !player.getInventory().add(stack)) {
                        // inventory full: drop the reward at the player's feet
                        player.drop(stack, false);
                    }
                }

                QuestborneAdvancements.onQuestCompleted(player, quest.getRarity());
                // completing the quest may have moved the reputation tier; if it changed, fire the
                // milestone advancement
                String newTier = data.getReputationTier(quest.getNpcType());
                // The tier may also move past several steps at once, but only the final tier
                // triggers an advancement.
                if (!newTier.equals(prevTier)) {
                    QuestborneAdvancements.onReputationTierReached(player, newTier);
                }
                SyncQuestDataPacket.syncToPlayer(player);
                QuestborneNetwork.sendToPlayer(player, new QuestActionResultPacket(QuestActionResultPacket.ACTION_TURN_IN, msg.questId, true));
            }
        });
    }

    private static int countItems(ServerPlayer player, ResourceLocation itemId) {
        // An unknown id gives 0 instead of a registry default item.
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) return 0;
        Item targetItem = BuiltInRegistries.ITEM.get(itemId);
        int count = 0;
        // Only the main inventory and offhand are counted; armor slots never satisfy a
        // requirement.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(targetItem)) count += stack.getCount();
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.is(targetItem)) count += stack.getCount();
        }
        return count;
    }

    private static void consumeItems(ServerPlayer player, ResourceLocation itemId, int amount) {
        // An unknown id consumes nothing, which matches countItems reporting 0 for it.
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) return;
        Item targetItem = BuiltInRegistries.ITEM.get(itemId);
        consumePreferringPlain(player, stack -> stack.is(targetItem), amount);
    }

    private static int countTagItems(ServerPlayer player, ResourceLocation tagId) {
        // An unknown tag matches no stacks, so its count is 0 and any nonzero requirement fails.
        TagKey<Item> tag = TagKey.create(Registries.ITEM, tagId);
        int count = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(tag)) count += stack.getCount();
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.is(tag)) count += stack.getCount();
        }
        return count;
    }

    private static void consumeTagItems(ServerPlayer player, ResourceLocation tagId, int amount) {
        TagKey<Item> tag = TagKey.create(Registries.ITEM, tagId);
        consumePreferringPlain(player, stack -> stack.is(tag), amount);
    }

    /**
     * Deducts {@code amount} from the player's matching stacks. Plain stacks (no component
     * changes) in the main inventory and offhand are consumed first, then any matching stack.
     */
    private static void consumePreferringPlain(ServerPlayer player, Predicate<ItemStack> matches, int amount) {
        // A stack with any component patch, such as a rename or enchantment, is excluded from the
        // first pass.
        Predicate<ItemStack> plain = matches.and(stack -> stack.getComponentsPatch().isEmpty());
        int remaining = consumeFromList(player.getInventory().items, plain, amount);
        remaining = consumeFromList(player.getInventory().offhand, plain, remaining);
        remaining = consumeFromList(player.getInventory().items, matches, remaining);
        // The leftover is discarded. The earlier availability check ensures it is 0 by this point.
        consumeFromList(player.getInventory().offhand, matches, remaining);
    }

    private static int consumeFromList(NonNullList<ItemStack> list, Predicate<ItemStack> matches, int remaining) {
        // Stops as soon as the amount is met. Example: needing 10 with stacks of 6 and 8 takes 6,
        // then 4, leaving 4.
        for (int i = 0; i < list.size() && remaining > 0; i++) {
            ItemStack stack = list.get(i);
            if (matches.test(stack)) {
                int toRemove = Math.min(remaining, stack.getCount());
                // Shrinks the stack held in the inventory list, so the player's inventory changes
                // directly.
                stack.shrink(toRemove);
                remaining -= toRemove;
            }
        }
        return remaining;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
