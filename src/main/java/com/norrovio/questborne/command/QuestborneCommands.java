/*
 * Registers the /qb command tree when RegisterCommandsEvent fires and runs each subcommand against
 * the executing player's quest data, the NPC types and the loaded quest content. Every subcommand
 * except info requires permission level 2. Each branch that changes quest data gets the player's
 * data through PlayerQuestDataProvider, changes it, then calls SyncQuestDataPacket.syncToPlayer so
 * the player receives the updated data. The icons branch hands off to giveIcons, which builds one
 * hire item per gender and skin variant. The validate branch only reads QuestLoader, NPCType and
 * AddonLoadReport and changes nothing.
 */
package com.norrovio.questborne.command;

import com.norrovio.questborne.capability.PlayerQuestData;
import com.norrovio.questborne.capability.PlayerQuestDataProvider;
import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.entity.QuestNPC;
import com.norrovio.questborne.network.SyncQuestDataPacket;
import com.norrovio.questborne.quest.Quest;
import com.norrovio.questborne.quest.QuestInstance;
import com.norrovio.questborne.quest.QuestLoader;
import com.norrovio.questborne.registry.QBEntities;
import com.norrovio.questborne.shop.HiredNPCItem;
import com.norrovio.questborne.util.AddonLoadReport;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * The annotation subscribes the static onRegisterCommands to RegisterCommandsEvent, so the tree is
 * registered whenever the event fires and no instance of this class is ever made.
 */
@EventBusSubscriber(modid = "questborne")
public class QuestborneCommands {

    /**
     * Give hire items for the given NPC type, or for every type when none is
     * named. For each type that is 2 × skin-variants items: male variant 0..N-1,
     * then female variant 0..N-1, attributed to that NPC type. Items that do not
     * fit in the inventory are dropped at the player's feet rather than lost.
     */
    private static int giveIcons(CommandSourceStack source, String npcTypeId) throws CommandSyntaxException {
        // getPlayerOrException throws CommandSyntaxException when the source is not a player, such
        // as the server console, so the command fails before anything is created.
        ServerPlayer player = source.getPlayerOrException();
        List<NPCType> types = new ArrayList<>();
        if (npcTypeId == null) {
            types.addAll(NPCType.values());
        } else {
            // The name is checked with exists before fromId, so a mistyped type returns 0 with a
            // hint instead of reaching the item loop.
            if (!NPCType.exists(npcTypeId)) {
                source.sendFailure(Component.literal("No NPC type '" + npcTypeId
                    + "'. Try /qb validate to see what loaded."));
                return 0;
            }
            types.add(NPCType.fromId(npcTypeId));
        }
        // given counts every item created, including those later dropped, while dropped counts
        // only the ones that did not fit; for a type with 3 skin variants and room for 4 items,
        // given is 6 and dropped is 2.
        int given = 0;
        int dropped = 0;
        for (NPCType type : types) {
            for (String gender : new String[] {"male", "female"}) {
                for (int variant = 0; variant < type.getSkinVariants(); variant++) {
                    // The display label is the gender followed by the variant index, such as
                    // "female 2", and the last argument is passed as null.
                    ItemStack stack = HiredNPCItem.createForNPC(type, gender + " " + variant, gender, variant, null);
                    // When add returns false, the same stack is dropped at the player, so no
                    // created item is silently discarded.
                    if (!player.getInventory().add(stack)) {
                        player.drop(stack, false);
                        dropped++;
                    }
                    given++;
                }
            }
        }
        // given and dropped change inside the loop, so they are copied into these effectively
        // final locals before the feedback lambda captures them.
        int total = given;
        int onFloor = dropped;
        // Pluralisation follows the counts, so with the numbers above the message reads "Gave 6
        // hire items across 1 type (2 dropped, inventory full)"; the true flag lets other
        // operators see the feedback.
        source.sendSuccess(() -> Component.literal("Gave " + total + " hire item" + (total == 1 ? "" : "s")
            + " across " + types.size() + " type" + (types.size() == 1 ? "" : "s")
            + (onFloor > 0 ? " (" + onFloor + " dropped, inventory full)" : "")), true);
        // The count of created items is the command result, so a run over types with no skin
        // variants yields 0.
        return total;
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Permission checks are placed on each subcommand rather than on the root, which leaves
        // info open to every player.
        dispatcher.register(Commands.literal("qb")
            // /qb qp - Quest Points commands
            .then(Commands.literal("qp")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("add")
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            int amount = IntegerArgumentType.getInteger(context, "amount");
                            PlayerQuestDataProvider.get(player).ifPresent(data -> {
                                data.addQuestPoints(amount);
                                // The sync is inside ifPresent, so a packet is sent only when the
                                // data existed and was changed.
                                SyncQuestDataPacket.syncToPlayer(player);
                            });
                            context.getSource().sendSuccess(() -> Component.literal("Added " + amount + " QP"), true);
                            return 1;
                        })))
                .then(Commands.literal("set")
                    .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            int amount = IntegerArgumentType.getInteger(context, "amount");
                            PlayerQuestDataProvider.get(player).ifPresent(data -> {
                                data.setQuestPoints(amount);
                                SyncQuestDataPacket.syncToPlayer(player);
                            });
                            context.getSource().sendSuccess(() -> Component.literal("Set QP to " + amount), true);
                            return 1;
                        }))))
            // /qb rep - Reputation commands
            .then(Commands.literal("rep")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("add")
                    .then(Commands.argument("npctype", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // Suggestions only help tab completion, because word() still accepts
                            // any single unquoted word.
                            for (NPCType t : NPCType.values()) builder.suggest(t.getId());
                            return builder.buildFuture();
                        })
                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                            .executes(context -> {
                                ServerPlayer player = context.getSource().getPlayerOrException();
                                String typeStr = StringArgumentType.getString(context, "npctype");
                                int amount = IntegerArgumentType.getInteger(context, "amount");
                                // The typed string is resolved with fromId directly, without the
                                // exists check that giveIcons performs first.
                                NPCType type = NPCType.fromId(typeStr);
                                PlayerQuestDataProvider.get(player).ifPresent(data -> {
                                    data.addReputation(type, amount);
                                    SyncQuestDataPacket.syncToPlayer(player);
                                });
                                context.getSource().sendSuccess(() ->
                                    Component.literal("Added " + amount + " " + type.getDisplayName() + " rep"), true);
                                return 1;
                            }))))
                .then(Commands.literal("set")
                    .then(Commands.argument("npctype", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (NPCType t : NPCType.values()) builder.suggest(t.getId());
                            return builder.buildFuture();
                        })
                        .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                            .executes(context -> {
                                ServerPlayer player = context.getSource().getPlayerOrException();
                                String typeStr = StringArgumentType.getString(context, "npctype");
                                int amount = IntegerArgumentType.getInteger(context, "amount");
                                NPCType type = NPCType.fromId(typeStr);
                                PlayerQuestDataProvider.get(player).ifPresent(data -> {
                                    // set overwrites the stored value for the type, while add at
                                    // the matching step above increases it by the given amount.
                                    data.setReputation(type, amount);
                                    SyncQuestDataPacket.syncToPlayer(player);
                                });
                                context.getSource().sendSuccess(() ->
                                    Component.literal("Set " + type.getDisplayName() + " rep to " + amount), true);
                                return 1;
                            })))))
            // /qb info - Show player data
            .then(Commands.literal("info")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    PlayerQuestDataProvider.get(player).ifPresent(data -> {
                        // The false flag keeps these lines private to the player who ran info, and
                        // the § codes are Minecraft colour codes: gold heading, yellow labels,
                        // white values.
                        context.getSource().sendSuccess(() -> Component.literal("§6--- Questborne Info ---"), false);
                        context.getSource().sendSuccess(() ->
                            Component.literal("§eQuest Points: §f" + data.getQuestPoints()), false);
                        // The limit is read from config on each call, so the line shows active
                        // quests against the current setting, for example "2/5".
                        int maxQuests = QuestborneConfig.MAX_ACTIVE_QUESTS.get();
                        context.getSource().sendSuccess(() ->
                            Component.literal("§eActive Quests: §f" + data.getActiveQuests().size() + "/" + maxQuests), false);

                        // One line is printed per NPC type, showing the tier name followed by the
                        // raw reputation number in brackets.
                        for (NPCType type : NPCType.values()) {
                            int rep = data.getReputation(type);
                            String tier = data.getReputationTier(type);
                            context.getSource().sendSuccess(() ->
                                Component.literal("§e" + type.getDisplayName() + ": §f" + tier + " (" + rep + ")"), false);
                        }
                    });
                    return 1;
                }))
            // /qb spawn <type> - Debug: spawn an NPC
            .then(Commands.literal("spawn")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("npctype", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        for (NPCType t : NPCType.values()) builder.suggest(t.getId());
                        return builder.buildFuture();
                    })
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        String typeStr = StringArgumentType.getString(context, "npctype");
                        NPCType type = NPCType.fromId(typeStr);

                        // create can return null, in which case nothing is spawned, no message is
                        // sent and the command still returns 1.
                        QuestNPC npc = QBEntities.QUEST_NPC.get()
                            .create(player.level());
                        if (npc != null) {
                            // The NPC is initialised with the player's block position and a seed
                            // from the level's random source, then moved 2 blocks along X so it
                            // does not appear inside the player.
                            npc.initializeNPC(type, player.blockPosition(), player.level().random.nextLong());
                            npc.setPos(player.getX() + 2, player.getY(), player.getZ());
                            // The entity joins the world only after initialisation and
                            // positioning, so it is added in its final state.
                            player.level().addFreshEntity(npc);
                            context.getSource().sendSuccess(() ->
                                Component.literal("Spawned " + type.getDisplayName() + " NPC"), true);
                        }
                        return 1;
                    })))
            // /qb unlock <type> - Clear an NPC type's hire lock for the executing player
            .then(Commands.literal("unlock")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("npctype", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        for (NPCType t : NPCType.values()) builder.suggest(t.getId());
                        return builder.buildFuture();
                    })
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        String typeStr = StringArgumentType.getString(context, "npctype");
                        PlayerQuestDataProvider.get(player).ifPresent(data -> {
                            // The raw argument is passed to removeHiredType as typed, without
                            // being resolved through NPCType.
                            data.removeHiredType(typeStr);
                            SyncQuestDataPacket.syncToPlayer(player);
                        });
                        context.getSource().sendSuccess(() ->
                            Component.literal("Cleared hire lock for '" + typeStr + "'"), true);
                        return 1;
                    })))
            // /qb reset - Reset all player data
            .then(Commands.literal("reset")
                .requires(source -> source.hasPermission(2))
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    PlayerQuestDataProvider.get(player).ifPresent(data -> {
                        // Copying from a brand-new PlayerQuestData sets every field to a fresh
                        // instance's defaults while keeping the same attached data object.
                        data.copyFrom(new PlayerQuestData());
                        SyncQuestDataPacket.syncToPlayer(player);
                    });
                    context.getSource().sendSuccess(() -> Component.literal("Reset all Questborne data"), true);
                    return 1;
                }))
            // /qb abandon <quest_id> - Remove an active quest
            .then(Commands.literal("abandon")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("quest", StringArgumentType.greedyString())
                    .suggests((ctx, builder) -> {
                        // Suggestions come from the executing player's active quests, so only ids
                        // that can actually be abandoned are offered.
                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                        PlayerQuestDataProvider.get(p).ifPresent(d -> {
                            for (QuestInstance qi : d.getActiveQuests()) {
                                builder.suggest(qi.getQuestId().toString());
                            }
                        });
                        return builder.buildFuture();
                    })
                    .executes(context -> {
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        String questStr = StringArgumentType.getString(context, "quest");
                        // ResourceLocation.parse puts an id with no namespace under minecraft, so
                        // "intro" becomes minecraft:intro and will not match questborne:intro;
                        // malformed text throws instead.
                        ResourceLocation questId = ResourceLocation.parse(questStr);
                        PlayerQuestDataProvider.get(player).ifPresent(data -> {
                            // The quest is looked up first so an unknown id gives a failure
                            // message instead of calling abandonQuest on it.
                            if (data.getActiveQuest(questId) != null) {
                                data.abandonQuest(questId);
                                SyncQuestDataPacket.syncToPlayer(player);
                                context.getSource().sendSuccess(() ->
                                    Component.literal("Abandoned quest: " + questStr), true);
                            } else {
                                context.getSource().sendFailure(Component.literal("No active quest with that ID"));
                            }
                        });
                        return 1;
                    })))
            // /qb icons [type] - Create hire items on demand: male 0..N-1 then female 0..N-1
            // for one specific NPC type, or for every type when none is named.
            .then(Commands.literal("icons")
                .requires(source -> source.hasPermission(2))
                .executes(context -> giveIcons(context.getSource(), null))
                .then(Commands.argument("npctype", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        for (NPCType t : NPCType.values()) builder.suggest(t.getId());
                        return builder.buildFuture();
                    })
                    .executes(context -> giveIcons(context.getSource(),
                        StringArgumentType.getString(context, "npctype")))))
            // /qb validate - Report loaded content and load errors
            .then(Commands.literal("validate")
                .requires(source -> source.hasPermission(2))
                .executes(context -> {
                    CommandSourceStack source = context.getSource();
                    source.sendSuccess(() -> Component.literal("§6--- Questborne Content ---"), false);

                    // Quest counts per namespace
                    Map<String, Integer> namespaceCounts = new TreeMap<>();
                    for (Quest q : QuestLoader.getAllQuests()) {
                        // merge adds 1 per quest, so three quests in questborne and one in addon
                        // give {addon=1, questborne=3}.
                        namespaceCounts.merge(q.getId().getNamespace(), 1, Integer::sum);
                    }

                    // NPC types
                    source.sendSuccess(() -> Component.literal(
                        "§eNPC types: §f" + NPCType.values().size()), false);
                    // Each type is listed with its texture namespace in dark grey, and a red tag
                    // is added when it is disabled.
                    for (NPCType t : NPCType.values()) {
                        source.sendSuccess(() -> Component.literal("  §7" + t.getId()
                            + " §8(" + t.getTextureNamespace() + ")"
                            + (t.isDisabled() ? " §c[disabled]" : "")), false);
                    }

                    // Quests
                    int missing = QuestLoader.uncompletableCount();
                    int disabled = QuestLoader.disabledCount();
                    StringBuilder skipped = new StringBuilder();
                    // The two skip counts are joined with a comma only when both are non-zero; 2
                    // missing and 1 disabled give "2 targets missing, 1 disabled in config".
                    if (missing > 0) skipped.append(missing).append(" targets missing");
                    if (disabled > 0) {
                        if (skipped.length() > 0) skipped.append(", ");
                        skipped.append(disabled).append(" disabled in config");
                    }
                    // The bracketed "not offered" note appears only when the builder is non-empty,
                    // so with both counts at zero just the total is shown.
                    source.sendSuccess(() -> Component.literal(
                        "§eQuests: §f" + QuestLoader.getAllQuests().size()
                        + (skipped.length() > 0 ? " §7(not offered: " + skipped + ")" : "")), false);
                    // The namespace breakdown is printed after the total, one indented grey line
                    // per namespace in sorted order.
                    namespaceCounts.forEach((ns, n) -> source.sendSuccess(() ->
                        Component.literal("  §7" + ns + ": §f" + n), false));

                    // Load errors
                    if (!AddonLoadReport.hasFailures()) {
                        source.sendSuccess(() -> Component.literal("§aNo load errors."), false);
                    } else {
                        source.sendSuccess(() -> Component.literal(
                            "§cLoad errors (" + AddonLoadReport.failureCount() + "):"), false);
                        // Each line returned by summary(10) is printed in red under the header.
                        for (String line : AddonLoadReport.summary(10)) {
                            source.sendSuccess(() -> Component.literal("§c" + line), false);
                        }
                    }
                    // validate always returns 1, because it only reports state and has no failure
                    // path of its own.
                    return 1;
                })));
    }
}
