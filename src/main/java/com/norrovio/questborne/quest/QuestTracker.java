/*
 * Advances per-player quest objectives from game events and periodic server-tick polling, and
 * pushes any change to the client. Each handler fetches the player's quest data through
 * PlayerQuestDataProvider, walks the active QuestInstances, resolves each Quest definition through
 * QuestLoader, and matches objectives by type and target id. The tick handler runs polling checks
 * on different schedules: inventory and expiry every 20 ticks, travel, height, biome and survival
 * every 40, and structures every 60. Every 100 ticks it also drives shop reset, quest rotation and
 * NPC respawn timers. A pass calls sendFieldCompletionFeedback when checkCompleted reports a
 * finished quest, and sends at most one SyncQuestDataPacket, only when something changed.
 */
package com.norrovio.questborne.quest;

import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.entity.NPCRespawnData;
import com.norrovio.questborne.entity.QuestNPC;
import com.norrovio.questborne.network.SyncQuestDataPacket;
import com.norrovio.questborne.registry.QBSounds;
import com.norrovio.questborne.shop.ShopManager;
import com.norrovio.questborne.util.QuestborneUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.AnimalTameEvent;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * NeoForge event handler that tracks quest objective completion based on game events.
 * Registered automatically on the game bus via @EventBusSubscriber.
 */
@EventBusSubscriber(modid = "questborne")
public class QuestTracker {

    /**
     * Track KILL objectives when a player kills an entity.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only deaths whose damage source credits a server-side player as the causing entity
        // count. Environmental deaths and deaths with no player credit are ignored here.
        if (event.getSource().getEntity() instanceof ServerPlayer player) {
            // KILL objective tracking
            LivingEntity killed = event.getEntity();
            // The registry id of the killed entity's type is what KILL objective targets are
            // compared against with equals, so targets must be full entity-type ids.
            ResourceLocation killedType = BuiltInRegistries.ENTITY_TYPE.getKey(killed.getType());

            // Players with no quest data attached are skipped silently, because ifPresent does
            // nothing on an empty result.
            PlayerQuestDataProvider.get(player).ifPresent(data -> {
                // Collects whether any instance moved so the client gets a single sync per kill,
                // however many quests advanced.
                boolean changed = false;
                for (QuestInstance instance : data.getActiveQuests()) {
                    // Finished instances are left alone, so a quest already waiting for turn-in
                    // does not receive more kills or trigger the completion feedback again.
                    if (instance.isCompleted()) continue;
                    Quest quest = QuestLoader.getQuest(instance.getQuestId());
                    // An instance whose id has no loaded definition is skipped but stays in the
                    // active list.
                    if (quest == null) continue;

                    for (int i = 0; i < quest.getObjectives().size(); i++) {
                        QuestObjective obj = quest.getObjectives().get(i);
                        // The progress-below-target guard lets a full objective pass the kill on.
                        // Example: with objectives [KILL zombie x2, KILL zombie x3], kills one and
                        // two fill index 0 and kill three goes to index 1.
                        if (obj.getType() == QuestObjective.ObjectiveType.KILL &&
                            obj.getTarget().equals(killedType) &&
                            instance.getProgress(i) < instance.getTargetCount(i)) {
                            instance.incrementProgress(i);
                            // checkCompleted runs right after the progress change, so the feedback
                            // comes on the same kill that finishes the last objective.
                            if (instance.checkCompleted(quest)) {
                                sendFieldCompletionFeedback(player, quest);
                            }
                            changed = true;
                            // The break stops only the inner loop. Every other active quest in the
                            // outer loop can still count the same kill.
                            break; // One kill increments only one objective per quest
                        }
                    }
                }
                // Sync happens after all quests are processed, and only when at least one
                // objective moved.
                if (changed) SyncQuestDataPacket.syncToPlayer(player);
            });
        }
    }

    /**
     * When a player dies, reset the survival anchor and all unfinished SURVIVE_DAYS objectives back to 0 progress.
     */
    @SubscribeEvent
    public static void onPlayerDied(LivingDeathEvent event) {
        // SURVIVE_DAYS anchor reset - check if the DYING entity is a player
        if (event.getEntity() instanceof ServerPlayer player) {
            // This second LivingDeathEvent handler looks at the dying entity rather than the
            // killer. In a player-versus-player kill, the killer's KILL progress and the victim's
            // survival reset both come from the same event.
            PlayerQuestDataProvider.get(player).ifPresent(data -> {
                boolean changed = false;
                // The new anchor is the level's total game time in ticks. checkSurviveObjectives
                // counts whole days from this value.
                long gameTime = player.level().getGameTime();

                for (QuestInstance instance : data.getActiveQuests()) {
                    if (instance.isCompleted()) continue;
                    Quest quest = QuestLoader.getQuest(instance.getQuestId());
                    if (quest == null) continue;

                    for (int i = 0; i < quest.getObjectives().size(); i++) {
                        QuestObjective obj = quest.getObjectives().get(i);
                        // Only unfinished SURVIVE_DAYS objectives are reset, so a survival
                        // objective that is already met keeps its progress after death.
                        if (obj.getType() == QuestObjective.ObjectiveType.SURVIVE_DAYS &&
                            instance.getProgress(i) < instance.getTargetCount(i)) {
                            // Reset anchor time to now
                            instance.setSurviveAnchor(gameTime);
                            // Reset progress back to 0
                            if (instance.getProgress(i) != 0) {
                                // The anchor is stored per instance, not per objective index, so
                                // every SURVIVE_DAYS objective in a quest restarts from the same
                                // moment.
                                instance.setProgress(i, 0);
                                // Moving the anchor alone does not set changed. A death with
                                // progress already at 0 updates the anchor but sends no sync.
                                changed = true;
                            }
                        }
                    }
                }
                if (changed) SyncQuestDataPacket.syncToPlayer(player);
            });
        }
    }

    /**
     * Track CRAFT objectives when a player crafts an item.
     */
    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        // Crafting events whose entity is not a server-side player stop here, before any registry
        // or quest lookup.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The crafted result's item id is matched against CRAFT objective targets.
        ResourceLocation craftedItem = BuiltInRegistries.ITEM.getKey(event.getCrafting().getItem());
        // The stack count of the crafted result is added, so one craft that yields several items
        // counts them all at once.
        int craftedCount = event.getCrafting().getCount();

        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            boolean changed = false;
            for (QuestInstance instance : data.getActiveQuests()) {
                if (instance.isCompleted()) continue;
                Quest quest = QuestLoader.getQuest(instance.getQuestId());
                if (quest == null) continue;

                // This loop has no break, so every matching CRAFT objective in a quest receives
                // the full crafted count.
                for (int i = 0; i < quest.getObjectives().size(); i++) {
                    QuestObjective obj = quest.getObjectives().get(i);
                    if (obj.getType() == QuestObjective.ObjectiveType.CRAFT &&
                        obj.getTarget().equals(craftedItem) &&
                        instance.getProgress(i) < instance.getTargetCount(i)) {
                        // Progress is capped at the target. Example: progress 6, target 8,
                        // crafting 4 gives min(10, 8) = 8.
                        int newProgress = Math.min(instance.getProgress(i) + craftedCount, instance.getTargetCount(i));
                        instance.setProgress(i, newProgress);
                        if (instance.checkCompleted(quest)) {
                            sendFieldCompletionFeedback(player, quest);
                        }
                        changed = true;
                    }
                }
            }
            if (changed) SyncQuestDataPacket.syncToPlayer(player);
        });
    }

    /**
     * Track BREED objectives when a player breeds two animals.
     */
    @SubscribeEvent
    public static void onAnimalBreed(BabyEntitySpawnEvent event) {
        // getCausedByPlayer may be null. The instanceof test rejects both null and non-server
        // players.
        if (event.getCausedByPlayer() instanceof ServerPlayer player) {
            // Only parent A's entity type is compared with the BREED target. Parent B is not
            // checked.
            ResourceLocation parentType = BuiltInRegistries.ENTITY_TYPE.getKey(
                event.getParentA().getType()
            );

            PlayerQuestDataProvider.get(player).ifPresent(data -> {
                boolean changed = false;
                for (QuestInstance instance : data.getActiveQuests()) {
                    if (instance.isCompleted()) continue;
                    Quest quest = QuestLoader.getQuest(instance.getQuestId());
                    if (quest == null) continue;

                    for (int i = 0; i < quest.getObjectives().size(); i++) {
                        QuestObjective obj = quest.getObjectives().get(i);
                        if (obj.getType() == QuestObjective.ObjectiveType.BREED &&
                            obj.getTarget().equals(parentType) &&
                            instance.getProgress(i) < instance.getTargetCount(i)) {
                            // Each breeding counts as one, regardless of the target's count.
                            instance.incrementProgress(i);
                            if (instance.checkCompleted(quest)) {
                                sendFieldCompletionFeedback(player, quest);
                            }
                            changed = true;
                            // As with kills, one breeding fills at most one BREED objective per
                            // quest, but other quests still count it.
                            break;
                        }
                    }
                }
                if (changed) SyncQuestDataPacket.syncToPlayer(player);
            });
        }
    }

    /**
     * Track TAME objectives when a player tames an animal.
     */
    @SubscribeEvent
    public static void onAnimalTame(AnimalTameEvent event) {
        // Tames by anything other than a server-side player are ignored.
        if (event.getTamer() instanceof ServerPlayer player) {
            // The tamed animal's entity-type id is compared against TAME objective targets.
            ResourceLocation tamedType = BuiltInRegistries.ENTITY_TYPE.getKey(event.getAnimal().getType());

            PlayerQuestDataProvider.get(player).ifPresent(data -> {
                boolean changed = false;
                for (QuestInstance instance : data.getActiveQuests()) {
                    if (instance.isCompleted()) continue;
                    Quest quest = QuestLoader.getQuest(instance.getQuestId());
                    if (quest == null) continue;

                    for (int i = 0; i < quest.getObjectives().size(); i++) {
                        QuestObjective obj = quest.getObjectives().get(i);
                        if (obj.getType() == QuestObjective.ObjectiveType.TAME &&
                            obj.getTarget().equals(tamedType) &&
                            instance.getProgress(i) < instance.getTargetCount(i)) {
                            instance.incrementProgress(i);
                            if (instance.checkCompleted(quest)) {
                                sendFieldCompletionFeedback(player, quest);
                            }
                            changed = true;
                            // The break limits one tame to a single matching objective in this
                            // quest.
                            break;
                        }
                    }
                }
                if (changed) SyncQuestDataPacket.syncToPlayer(player);
            });
        }
    }

    /**
     * Periodically check OBTAIN objectives + expired quests.
     * Runs every 20 ticks (1 second) for inventory/expiry checks.
     * Structure, travel, and height checks run at various intervals within this block.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The server's tick counter drives all the modulo schedules below, so every dimension
        // shares the same check timing.
        long tick = event.getServer().getTickCount();

        // Minecraft day = 24000 ticks
        if (tick % 100 == 0) { // ~5 seconds
            // Only the first level drives the daily reset / rotation check
            boolean rotationChecked = false;
            for (ServerLevel level : event.getServer().getAllLevels()) {
                if (!rotationChecked) {
                    // The day index is the level's day time divided by the 24000-tick day length.
                    // Example: day time 50000 gives day 2.
                    long day = level.getDayTime() / 24000L;
                    ShopManager.checkDailyReset(day);
                    QuestRotation.checkRotation(day, level.getSeed());
                    rotationChecked = true;
                }
                // Tick NPC respawn timers
                NPCRespawnData.get(level).tick(level);
            }
        }

        // This early return sits after the 100-tick block, so that block runs on every 100th tick.
        // The 40- and 60-tick blocks below are only reached on multiples of 20, which covers all
        // their multiples. Example: tick 120 runs the 20-, 40- and 60-tick checks. Tick 100 runs
        // the rotation block and the 20-tick checks only.
        if (tick % 20 != 0) return; // Run inventory/expiry checks every 20 ticks

        for (ServerLevel level : event.getServer().getAllLevels()) {
            // Expiry is judged against each level's own game time, not a single server-wide clock.
            long gameTime = level.getGameTime();
            for (ServerPlayer player : level.players()) {
                // The inventory-based checks run before expiry in the same pass, so progress is
                // refreshed even for a quest that is about to expire.
                checkObtainObjectives(player);
                checkObtainTagObjectives(player);
                checkExpiredQuests(player, gameTime);
            }
        }

        // Structure checks every 60 ticks (3 seconds)
        if (tick % 60 == 0) {
            for (ServerLevel level : event.getServer().getAllLevels()) {
                for (ServerPlayer player : level.players()) {
                    // The level passed here is the one the player is in. Structure lookups
                    // therefore only see structures of the player's current dimension.
                    checkStructureObjectives(player, level);
                }
            }
        }

        // Travel distance + reach height + survive days + visit biome checks every 40 ticks (2 seconds)
        if (tick % 40 == 0) {
            for (ServerLevel level : event.getServer().getAllLevels()) {
                for (ServerPlayer player : level.players()) {
                    checkTravelObjectives(player);
                    checkHeightObjectives(player);
                    checkBiomeObjectives(player);
                    // The survival check receives the current level's game time as the "now" that
                    // the anchor is measured against.
                    checkSurviveObjectives(player, level.getGameTime());
                }
            }
        }
    }

    /**
     * Track VISIT_DIMENSION objectives when a player changes dimension.
     */
    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Only server-side player dimension changes are tracked.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The destination dimension's id is used, so arriving in the target dimension is what
        // counts, not leaving it.
        ResourceLocation dimension = event.getTo().location();

        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            boolean changed = false;
            for (QuestInstance instance : data.getActiveQuests()) {
                if (instance.isCompleted()) continue;
                Quest quest = QuestLoader.getQuest(instance.getQuestId());
                if (quest == null) continue;

                for (int i = 0; i < quest.getObjectives().size(); i++) {
                    QuestObjective obj = quest.getObjectives().get(i);
                    // This check compares against the objective's own count rather than the
                    // instance target count, and the next line jumps straight to that value. One
                    // arrival completes the objective.
                    if (obj.getType() == QuestObjective.ObjectiveType.VISIT_DIMENSION &&
                        obj.getTarget().equals(dimension) &&
                        instance.getProgress(i) < obj.getCount()) {
                        // There is no break, so every matching VISIT_DIMENSION objective in the
                        // quest is filled by the same arrival.
                        instance.setProgress(i, obj.getCount());
                        if (instance.checkCompleted(quest)) {
                            sendFieldCompletionFeedback(player, quest);
                        }
                        changed = true;
                    }
                }
            }
            if (changed) SyncQuestDataPacket.syncToPlayer(player);
        });
    }

    /**
     * When a player tries to sleep in a bed, check if a QuestNPC is sleeping next to it.
     * If so, wake the NPC, block the sleep attempt and show the player a message.
     */
    @SubscribeEvent
    public static void onPlayerSleep(CanPlayerSleepEvent event) {
        // The check only runs on the logical server, so NPCs are woken and the problem is set
        // once, not also on the client.
        if (event.getEntity().level().isClientSide()) return;
        BlockPos bedPos = event.getPos();
        // A null bed position leaves the sleep attempt untouched.
        if (bedPos == null) return;

        // Search for sleeping QuestNPCs within 1 block of the bed
        AABB area = new AABB(bedPos).inflate(1.0);
        // Only QuestNPCs currently in the sleeping pose are collected. An awake NPC nearby does
        // not block the player.
        List<QuestNPC> sleepingNPCs = event.getEntity().level().getEntitiesOfClass(
            QuestNPC.class, area, npc -> npc.getPose() == Pose.SLEEPING
        );

        // Every sleeping NPC found is woken, not just the nearest one.
        if (!sleepingNPCs.isEmpty()) {
            // Wake the NPCs
            for (QuestNPC npc : sleepingNPCs) {
                npc.wakeUp();
            }

            // Prevent sleeping and show the NPC wake message
            event.setProblem(Player.BedSleepingProblem.OTHER_PROBLEM);
            // The true flag shows the translated message in the action bar instead of the chat
            // log.
            event.getEntity().displayClientMessage(
                Component.translatable("questborne.ui.npc_wake"), true);
        }
    }

    /**
     * Check if any active quests have expired.
     */
    private static void checkExpiredQuests(ServerPlayer player, long gameTime) {
        // Quests are abandoned only here, when isExpired reports true for the level's current game
        // time.
        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            // Expired instances are gathered first and abandoned afterwards. Calling abandonQuest
            // inside the loop over getActiveQuests could change the collection being looped over.
            List<QuestInstance> expired = new ArrayList<>();
            for (QuestInstance instance : data.getActiveQuests()) {
                if (instance.isExpired(gameTime)) {
                    expired.add(instance);
                }
            }

            if (!expired.isEmpty()) {
                for (QuestInstance instance : expired) {
                    // The display name and definition are read before abandonQuest removes the
                    // instance.
                    String name = formatName(instance.getQuestId().getPath());
                    Quest quest = QuestLoader.getQuest(instance.getQuestId());
                    // Abandoning happens even when the definition is missing. In that case only
                    // the reputation step is skipped.
                    data.abandonQuest(instance.getQuestId());

                    // Reputation penalty for expired quest
                    if (quest != null) {
                        // Reputation drops by 3 with the NPC type that owns the quest.
                        data.addReputation(quest.getNpcType(), -3);
                    }

                    player.sendSystemMessage(Component.literal("\u00a7c[Questborne] \u00a77Quest expired: \u00a7f" + name + " \u00a77(-3 reputation)"));
                }
                // One sync covers every quest expired in this pass.
                SyncQuestDataPacket.syncToPlayer(player);
            }
        });
    }

    /**
     * Check OBTAIN and DELIVER objectives by counting matching items in the player's inventory.
     * Uses setProgress instead of incrementProgress since the inventory scan gives an absolute count.
     */
    private static void checkObtainObjectives(ServerPlayer player) {
        // The value is a fresh inventory snapshot, so progress can go down as well as up.
        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            boolean changed = false;
            // Completed instances are not skipped here, so a finished OBTAIN quest can fall back
            // to incomplete if the items leave the inventory.
            for (QuestInstance instance : data.getActiveQuests()) {
                Quest quest = QuestLoader.getQuest(instance.getQuestId());
                if (quest == null) continue;

                for (int i = 0; i < quest.getObjectives().size(); i++) {
                    QuestObjective obj = quest.getObjectives().get(i);
                    if (obj.getType() == QuestObjective.ObjectiveType.OBTAIN ||
                        obj.getType() == QuestObjective.ObjectiveType.DELIVER) {

                        // Each objective counts the whole inventory on its own. Two objectives
                        // naming the same item both see the full stack total.
                        int count = countItemInInventory(player, obj.getTarget());
                        int target = instance.getTargetCount(i);
                        int prev = instance.getProgress(i);
                        // Progress tracks the capped inventory count. Example: with target 10,
                        // holding 12 gives 10. Dropping down to 7 gives 7.
                        instance.setProgress(i, Math.min(count, target));
                        if (instance.getProgress(i) != prev) {
                            changed = true;
                        }
                    }
                }

                // Check if quest completed after objective update
                boolean wasCompleted = instance.isCompleted();
                boolean nowCompleted = instance.checkCompleted(quest);
                if (nowCompleted && !wasCompleted) {
                    // Feedback fires only on the move from incomplete to complete, not on every
                    // scan while the items are held.
                    sendFieldCompletionFeedback(player, quest);
                }
                // A drop back to incomplete also forces a sync, so the client stops showing the
                // quest as ready.
                if (wasCompleted != nowCompleted) {
                    changed = true;
                }
            }
            if (changed) SyncQuestDataPacket.syncToPlayer(player);
        });
    }

    /**
     * Check OBTAIN_TAG objectives - updates progress based on # of items matching an item tag.
     */
    private static void checkObtainTagObjectives(ServerPlayer player) {
        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            boolean changed = false;
            // Like the OBTAIN scan, this loop includes completed instances so losing tagged items
            // can undo completion.
            for (QuestInstance instance : data.getActiveQuests()) {
                Quest quest = QuestLoader.getQuest(instance.getQuestId());
                if (quest == null) continue;

                for (int i = 0; i < quest.getObjectives().size(); i++) {
                    QuestObjective obj = quest.getObjectives().get(i);
                    if (obj.getType() == QuestObjective.ObjectiveType.OBTAIN_TAG) {
                        // The objective target is read as an item tag id, not an item id.
                        var tag = TagKey.create(Registries.ITEM, obj.getTarget());
                        int count = countTagInInventory(player, tag);
                        int target = instance.getTargetCount(i);
                        int prev = instance.getProgress(i);
                        // Progress is capped at the target, the same as the single-item scan.
                        instance.setProgress(i, Math.min(count, target));
                        if (instance.getProgress(i) != prev) {
                            changed = true;
                        }
                    }
                }

                // The before/after comparison below mirrors the OBTAIN scan, so completion can be
                // gained or lost here too.
                boolean wasCompleted = instance.isCompleted();
                boolean nowCompleted = instance.checkCompleted(quest);
                if (nowCompleted && !wasCompleted) {
                    sendFieldCompletionFeedback(player, quest);
                }
                if (wasCompleted != nowCompleted) {
                    changed = true;
                }
            }
            if (changed) SyncQuestDataPacket.syncToPlayer(player);
        });
    }

    /**
     * Count items matching a tag across both main inventory and offhand.
     */
    private static int countTagInInventory(ServerPlayer player, TagKey<Item> tag) {
        int count = 0;
        // Only the main inventory list and the offhand are scanned. Armor slots are not counted.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(tag)) {
                count += stack.getCount();
            }
        }
        // Offhand stacks are added on top of the main inventory total.
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.is(tag)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Count items matching a ResourceLocation in the player's main inventory and offhand.
     */
    private static int countItemInInventory(ServerPlayer player, ResourceLocation itemId) {
        int count = 0;
        // An id missing from the item registry counts as zero. The caller then sets that
        // objective's progress to 0.
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) return 0;
        // Stacks are compared by item only, so components such as names or enchantments do not
        // affect the count.
        Item targetItem = BuiltInRegistries.ITEM.get(itemId);
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(targetItem)) {
                count += stack.getCount();
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.is(targetItem)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Check VISIT_STRUCTURE objectives - if the player is inside a matching structure,
     * mark the objective as complete using StructureManager.
     */
    private static void checkStructureObjectives(ServerPlayer player, ServerLevel level) {
        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            // Fast exit: skip if no active quest has VISIT_STRUCTURE objectives
            boolean hasStructureQuest = false;
            for (QuestInstance inst : data.getActiveQuests()) {
                if (inst.isCompleted()) continue;
                Quest q = QuestLoader.getQuest(inst.getQuestId());
                if (q == null) continue;
                for (QuestObjective obj : q.getObjectives()) {
                    if (obj.getType() == QuestObjective.ObjectiveType.VISIT_STRUCTURE) {
                        hasStructureQuest = true;
                        break;
                    }
                }
                // The outer loop stops as soon as one structure objective is found.
                if (hasStructureQuest) break;
            }
            if (!hasStructureQuest) return;

            StructureManager structureManager = level.structureManager();

            boolean changed = false;
            for (QuestInstance instance : data.getActiveQuests()) {
                if (instance.isCompleted()) continue;
                Quest quest = QuestLoader.getQuest(instance.getQuestId());
                if (quest == null) continue;

                for (int i = 0; i < quest.getObjectives().size(); i++) {
                    QuestObjective obj = quest.getObjectives().get(i);
                    if (obj.getType() == QuestObjective.ObjectiveType.VISIT_STRUCTURE &&
                        instance.getProgress(i) < obj.getCount()) {

                        // Look up the structure from the registry and ask StructureManager
                        // if the player is inside any instance of it
                        var structureRegistry = level.registryAccess()
                            .registryOrThrow(Registries.STRUCTURE);
                        // A target id with no entry in the structure registry gives null, and that
                        // objective is skipped.
                        var structure = structureRegistry.get(obj.getTarget());
                        if (structure != null) {
                            // A valid start means the player's block position falls inside a
                            // generated instance of that structure in this level.
                            var start = structureManager.getStructureAt(player.blockPosition(), structure);
                            if (start.isValid()) {
                                // Being inside the structure once fills the objective to its full
                                // count.
                                instance.setProgress(i, obj.getCount());
                                if (instance.checkCompleted(quest)) {
                                    sendFieldCompletionFeedback(player, quest);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            if (changed) SyncQuestDataPacket.syncToPlayer(player);
        });
    }

    /**
     * Check TRAVEL_DISTANCE objectives - update progress based on distance from quest-accept position.
     * Only counts distance within the same dimension the quest was accepted in.
     */
    private static void checkTravelObjectives(ServerPlayer player) {
        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            boolean changed = false;
            for (QuestInstance instance : data.getActiveQuests()) {
                if (instance.isCompleted()) continue;
                Quest quest = QuestLoader.getQuest(instance.getQuestId());
                if (quest == null) continue;

                for (int i = 0; i < quest.getObjectives().size(); i++) {
                    QuestObjective obj = quest.getObjectives().get(i);
                    if (obj.getType() == QuestObjective.ObjectiveType.TRAVEL_DISTANCE &&
                        instance.getProgress(i) < obj.getCount()) {
                        // Objectives on instances without a recorded start position are skipped.
                        // The continue moves to the next objective, not the next quest.
                        BlockPos startPos = instance.getStartPos();
                        if (startPos == null) continue;
                        // Dimension lock: only count distance in the quest's start dimension
                        String startDim = instance.getStartDimension();
                        // The dimension is compared as the id string, such as
                        // "minecraft:overworld". An instance with no stored start dimension is not
                        // locked to one.
                        if (startDim != null && !player.level().dimension().location().toString().equals(startDim)) {
                            continue;
                        }
                        double dist = Math.sqrt(player.blockPosition().distSqr(startPos));
                        // Fractional distance is truncated toward zero, so 49.9 blocks counts as
                        // 49.
                        int blocks = (int) dist;
                        // Progress only rises. Walking back toward the start never lowers it.
                        if (blocks > instance.getProgress(i)) {
                            instance.setProgress(i, blocks);
                            changed = true;
                            if (instance.checkCompleted(quest)) {
                                sendFieldCompletionFeedback(player, quest);
                            }
                        }
                    }
                }
            }
            if (changed) SyncQuestDataPacket.syncToPlayer(player);
        });
    }

    /**
     * Check REACH_HEIGHT objectives - mark complete if the player's Y-level meets the target.
     * Handles both directions: ascending (>= targetY) and descending (<= targetY, accepted above the target).
     * Directionality is inferred from startY: if startY > target -> descending quest, else -> ascending.
     */
    private static void checkHeightObjectives(ServerPlayer player) {
        // The player's Y is read once and shared by every quest checked in this pass.
        int currentY = player.blockPosition().getY();

        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            boolean changed = false;
            for (QuestInstance instance : data.getActiveQuests()) {
                if (instance.isCompleted()) continue;
                Quest quest = QuestLoader.getQuest(instance.getQuestId());
                if (quest == null) continue;

                for (int i = 0; i < quest.getObjectives().size(); i++) {
                    QuestObjective obj = quest.getObjectives().get(i);
                    if (obj.getType() == QuestObjective.ObjectiveType.REACH_HEIGHT &&
                        instance.getProgress(i) < instance.getTargetCount(i)) {
                        // For REACH_HEIGHT, the instance target count is the Y level to reach
                        // rather than an amount.
                        int targetY = instance.getTargetCount(i);
                        BlockPos start = instance.getStartPos();

                        // Descending quest: accepted above the target height
                        boolean descending = start != null && start.getY() > targetY;
                        boolean reached = descending ? (currentY <= targetY) : (currentY >= targetY);

                        if (reached) {
                            // Use targetY as progress so displayed count = target count
                            instance.setProgress(i, targetY);
                            changed = true;
                            if (instance.checkCompleted(quest)) {
                                sendFieldCompletionFeedback(player, quest);
                            }
                        }
                    }
                }
            }
            if (changed) SyncQuestDataPacket.syncToPlayer(player);
        });
    }

    /**
     * Check VISIT_BIOME objectives - mark complete if the player is currently standing
     * in the target biome.
     */
    private static void checkBiomeObjectives(ServerPlayer player) {
        // The biome holder may have no registry key, and the check is skipped for this player if
        // so.
        ResourceLocation currentBiome = player.level()
            .getBiome(player.blockPosition())
            .unwrapKey()
            .map(ResourceKey::location)
            .orElse(null);
        if (currentBiome == null) return;

        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            boolean changed = false;
            for (QuestInstance instance : data.getActiveQuests()) {
                if (instance.isCompleted()) continue;
                Quest quest = QuestLoader.getQuest(instance.getQuestId());
                if (quest == null) continue;

                for (int i = 0; i < quest.getObjectives().size(); i++) {
                    QuestObjective obj = quest.getObjectives().get(i);
                    // The target is compared with the exact biome id at the player's block
                    // position, so standing there during any 40-tick check is enough.
                    if (obj.getType() == QuestObjective.ObjectiveType.VISIT_BIOME &&
                        instance.getProgress(i) < obj.getCount() &&
                        obj.getTarget().equals(currentBiome)) {
                        // Progress jumps straight to the full count on the first matching check.
                        instance.setProgress(i, obj.getCount());
                        if (instance.checkCompleted(quest)) {
                            sendFieldCompletionFeedback(player, quest);
                        }
                        changed = true;
                    }
                }
            }
            if (changed) SyncQuestDataPacket.syncToPlayer(player);
        });
    }

    /**
     * Check SURVIVE_DAYS objectives - update progress based on elapsed Minecraft days
     * since the survival anchor time. Progress resets to 0 on player death.
     */
    private static void checkSurviveObjectives(ServerPlayer player, long gameTime) {
        PlayerQuestDataProvider.get(player).ifPresent(data -> {
            boolean changed = false;
            for (QuestInstance instance : data.getActiveQuests()) {
                if (instance.isCompleted()) continue;
                Quest quest = QuestLoader.getQuest(instance.getQuestId());
                if (quest == null) continue;

                for (int i = 0; i < quest.getObjectives().size(); i++) {
                    QuestObjective obj = quest.getObjectives().get(i);
                    if (obj.getType() == QuestObjective.ObjectiveType.SURVIVE_DAYS &&
                        instance.getProgress(i) < instance.getTargetCount(i)) {
                        // 1 Minecraft day = 24000 ticks
                        int daysSurvived = (int) ((gameTime - instance.getSurviveAnchor()) / 24000L);
                        // Progress is only written when it would increase, so repeated checks
                        // within the same day cause no sync.
                        if (daysSurvived > instance.getProgress(i)) {
                            // The day count is capped at the target.
                            instance.setProgress(i, Math.min(daysSurvived, instance.getTargetCount(i)));
                            if (instance.checkCompleted(quest)) {
                                sendFieldCompletionFeedback(player, quest);
                            }
                            changed = true;
                        }
                    }
                }
            }
            if (changed) SyncQuestDataPacket.syncToPlayer(player);
        });
    }

    // Sound and chat feedback when a quest becomes ready to turn in
    private static void sendFieldCompletionFeedback(ServerPlayer player, Quest quest) {
        // With a null player argument the sound is played at the player's position for everyone in
        // range, at volume 0.7 and normal pitch.
        player.level().playSound(null, player.blockPosition(), QBSounds.QUEST_COMPLETE.get(), SoundSource.PLAYERS, 0.7f, 1.0f);
        // The message names the display name of the quest's NPC type as the place to turn the
        // quest in.
        player.sendSystemMessage(Component.literal("\u00a7a[Questborne] \u00a7fQuest ready to turn in! Return to the "
            + quest.getNpcType().getDisplayName() + "."));
    }

    /**
     * Turns a quest id path into the readable name used in the expiry message.
     */
    private static String formatName(String path) {
        return QuestborneUtil.formatQuestName(path);
    }
}
