/*
 * Declares the mod's common config as one NeoForge spec. A static initializer walks a single
 * builder through named sections (general, npcs, quests, shop, worldgen, rarity, packs,
 * reputation). In each section it defines bounded numbers, booleans or string lists, each with a
 * file comment and a translation key, and then builds the spec. Other code reads the typed handles
 * through get(), and SyncedConfig checks SPEC.isLoaded() before reading a list handle. register
 * must be called with the mod's container so the spec is attached as a COMMON config.
 */
package com.norrovio.questborne.config;

import java.util.List;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * All members are static; the class holds the spec and its value handles, filled once when the
 * class initializes.
 */
public class QuestborneConfig {
    /**
     * Shared by the whole static block: each push or pop changes the section the next define lands
     * in, so each definition must stay between its section's push and pop.
     */
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /**
     * Assigned only at the end of the static block, after every value has been defined on BUILDER.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Prefix for every translation key, e.g. KEY + "maxActiveQuests" gives
     * "questborne.config.maxActiveQuests".
     */
    private static final String KEY = "questborne.config.";

    // General
    public static final ModConfigSpec.IntValue MAX_ACTIVE_QUESTS;
    public static final ModConfigSpec.DoubleValue QP_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue REP_MULTIPLIER;

    // NPC
    public static final ModConfigSpec.IntValue NPC_WANDER_RADIUS;
    public static final ModConfigSpec.BooleanValue NPC_INVULNERABLE;
    public static final ModConfigSpec.IntValue NPC_RESPAWN_TICKS;

    // Quest generation
    public static final ModConfigSpec.IntValue QUESTS_PER_NPC;
    public static final ModConfigSpec.DoubleValue COOLDOWN_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue CONSUME_ITEMS_ON_TURN_IN;

    // Shop
    public static final ModConfigSpec.IntValue BRONZE_CRATE_COST;
    public static final ModConfigSpec.IntValue SILVER_CRATE_COST;
    public static final ModConfigSpec.IntValue GOLD_CRATE_COST;

    // World generation
    public static final ModConfigSpec.IntValue CAMPSITE_SPACING;
    public static final ModConfigSpec.IntValue CAMPSITE_SEPARATION;
    public static final ModConfigSpec.IntValue MIN_NPCS_PER_CAMP;
    public static final ModConfigSpec.IntValue MAX_NPCS_PER_CAMP;

    // Quest reward multipliers by rarity
    public static final ModConfigSpec.DoubleValue RARITY_COMMON;
    public static final ModConfigSpec.DoubleValue RARITY_UNCOMMON;
    public static final ModConfigSpec.DoubleValue RARITY_RARE;
    public static final ModConfigSpec.DoubleValue RARITY_EPIC;

    // Content disabling
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DISABLED_QUESTS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DISABLED_NPC_TYPES;

    // Reputation thresholds
    public static final ModConfigSpec.IntValue REP_ADVENTURER;
    public static final ModConfigSpec.IntValue REP_VETERAN;
    public static final ModConfigSpec.IntValue REP_CHAMPION;
    public static final ModConfigSpec.IntValue REP_LEGEND;

    // Hiring
    public static final ModConfigSpec.IntValue HIRE_TIER;

    static {
        // The header comment is attached to the general section, which holds the three values up
        // to the first pop.
        BUILDER.comment("Northwind's Questborne Configuration").push("general");

        // Default 5, accepted range 1 to 20; SyncedConfig falls back to this value until server
        // values arrive.
        MAX_ACTIVE_QUESTS = BUILDER
                .comment("Maximum number of quests a player can have active at once")
                .translation(KEY + "maxActiveQuests")
                .defineInRange("maxActiveQuests", 5, 1, 20);

        // The spec accepts nothing below 0.1 here, so a zero multiplier cannot be configured,
        // unlike cooldownMultiplier and the rarity multipliers, which allow 0.0.
        QP_MULTIPLIER = BUILDER
                .comment("Multiplier for Quest Points earned (1.0 = normal, 2.0 = double)")
                .translation(KEY + "qpMultiplier")
                .defineInRange("qpMultiplier", 1.0, 0.1, 10.0);

        REP_MULTIPLIER = BUILDER
                .comment("Multiplier for reputation earned (1.0 = normal, 2.0 = double)")
                .translation(KEY + "repMultiplier")
                .defineInRange("repMultiplier", 1.0, 0.1, 10.0);

        // pop() closes general before push opens npcs; pushing without the pop would nest npcs
        // inside general and change every key path below.
        BUILDER.pop().push("npcs");

        NPC_WANDER_RADIUS = BUILDER
                .comment("Maximum distance (blocks) NPCs will wander from their home position")
                .translation(KEY + "wanderRadius")
                .defineInRange("wanderRadius", 10, 3, 32);

        NPC_INVULNERABLE = BUILDER
                .comment("If true, NPCs cannot be killed by players")
                .translation(KEY + "npcInvulnerable")
                .define("npcInvulnerable", false);

        // At 24000 ticks per in-game day, the range runs from 1200 ticks (one twentieth of a day)
        // to 72000 ticks (three days).
        NPC_RESPAWN_TICKS = BUILDER
                .comment("Ticks until a killed NPC respawns at their campsite (24000 = 1 in-game day)")
                .translation(KEY + "respawnTicks")
                .defineInRange("respawnTicks", 24000, 1200, 72000);

        BUILDER.pop().push("quests");

        QUESTS_PER_NPC = BUILDER
                .comment("Number of quests each NPC offers at a time")
                .translation(KEY + "questsPerNpc")
                .defineInRange("questsPerNpc", 3, 1, 8);

        // The lower bound of 0.0 admits a zero multiplier; going by the documented meaning of 0.5
        // as half, 0.0 scales the cooldown to nothing.
        COOLDOWN_MULTIPLIER = BUILDER
                .comment("Multiplier for quest cooldowns (1.0 = normal, 0.5 = half cooldown)")
                .translation(KEY + "cooldownMultiplier")
                .defineInRange("cooldownMultiplier", 1.0, 0.0, 5.0);

        CONSUME_ITEMS_ON_TURN_IN = BUILDER
                .comment("If true, obtain quests consume items from player inventory on turn-in")
                .translation(KEY + "consumeItemsOnTurnIn")
                .define("consumeItemsOnTurnIn", true);

        BUILDER.pop().push("shop");

        // Defaults rise from bronze 10 to silver 25 and gold 70; each cost is checked on its own
        // against 1 to 1000.
        BRONZE_CRATE_COST = BUILDER
                .comment("QP cost for a Bronze Crate")
                .translation(KEY + "bronzeCrateCost")
                .defineInRange("bronzeCrateCost", 10, 1, 1000);

        SILVER_CRATE_COST = BUILDER
                .comment("QP cost for a Silver Crate")
                .translation(KEY + "silverCrateCost")
                .defineInRange("silverCrateCost", 25, 1, 1000);

        GOLD_CRATE_COST = BUILDER
                .comment("QP cost for a Gold Crate")
                .translation(KEY + "goldCrateCost")
                .defineInRange("goldCrateCost", 70, 1, 1000);

        BUILDER.pop().push("worldgen");

        // Default 32 chunks within 8 to 128; separation below has its own, lower range of 4 to 64
        // with default 12.
        CAMPSITE_SPACING = BUILDER
                .comment("Average distance (chunks) between campsites.",
                        "Only affects chunks generated after the change; existing terrain keeps its campsites.")
                .translation(KEY + "campsiteSpacing")
                .defineInRange("campsiteSpacing", 32, 8, 128);

        CAMPSITE_SEPARATION = BUILDER
                .comment("Minimum distance (chunks) between campsites.",
                        "Only affects chunks generated after the change; existing terrain keeps its campsites.")
                .translation(KEY + "campsiteSeparation")
                .defineInRange("campsiteSeparation", 12, 4, 64);

        // Both NPC counts share the 1 to 5 range, with defaults 1 and 3.
        MIN_NPCS_PER_CAMP = BUILDER
                .comment("Minimum number of NPCs per campsite.",
                        "Applied when a campsite first generates, so existing camps are unaffected.")
                .translation(KEY + "minNpcsPerCamp")
                .defineInRange("minNpcsPerCamp", 1, 1, 5);

        MAX_NPCS_PER_CAMP = BUILDER
                .comment("Maximum number of NPCs per campsite.",
                        "Applied when a campsite first generates, so existing camps are unaffected.")
                .translation(KEY + "maxNpcsPerCamp")
                .defineInRange("maxNpcsPerCamp", 3, 1, 5);

        BUILDER.pop().push("rarity");

        // In this section the stored key (commonMultiplier) and the translation suffix
        // (rarityCommon) differ, so a rename must update each string separately.
        RARITY_COMMON = BUILDER
                .comment("Reward multiplier for Common quests.",
                        "Applies to Quest Points, reputation and bonus XP together.")
                .translation(KEY + "rarityCommon")
                .defineInRange("commonMultiplier", 1.0, 0.0, 10.0);

        RARITY_UNCOMMON = BUILDER
                .comment("Reward multiplier for Uncommon quests.")
                .translation(KEY + "rarityUncommon")
                .defineInRange("uncommonMultiplier", 1.15, 0.0, 10.0);

        RARITY_RARE = BUILDER
                .comment("Reward multiplier for Rare quests.")
                .translation(KEY + "rarityRare")
                .defineInRange("rareMultiplier", 1.30, 0.0, 10.0);

        // The epic default of 1.50 continues the steps from common 1.0 through 1.15 and 1.30; all
        // four multipliers accept 0.0 up to 10.0.
        RARITY_EPIC = BUILDER
                .comment("Reward multiplier for Epic quests.",
                        "Defaults are deliberately gentle: rarer quests already carry higher base",
                        "rewards, so steep multipliers double up and inflate late-game income.")
                .translation(KEY + "rarityEpic")
                .defineInRange("epicMultiplier", 1.50, 0.0, 10.0);

        BUILDER.pop().push("packs");

        // The validator accepts only String entries containing a colon, so namespaced ids like the
        // example pass and a bare path such as "hunter/x" is rejected; the empty default list
        // disables nothing.
        DISABLED_QUESTS = BUILDER
                .comment("Quest ids that will never be offered, e.g. \"questborne:hunter/mob_slayer_wither\".",
                        "A quest already in a player's log still finishes normally; it is simply not handed out again.",
                        "Run /qb validate to list what is loaded.")
                .translation(KEY + "disabledQuests")
                .defineList("disabledQuests", List.of(), entry -> entry instanceof String s && s.contains(":"));

        // Entries here need no namespace, only a non-blank String, which fits bare type ids such
        // as "explorer".
        DISABLED_NPC_TYPES = BUILDER
                .comment("NPC type ids that offer nothing, e.g. \"explorer\".",
                        "They still spawn and can be talked to, so camps stay populated — they just have",
                        "no quests, no shop and cannot be hired. Use this to cut content without leaving",
                        "empty campsites behind.")
                .translation(KEY + "disabledNpcTypes")
                .defineList("disabledNpcTypes", List.of(), entry -> entry instanceof String s && !s.isBlank());

        BUILDER.pop().push("reputation");

        // Defaults 100, 300, 600 and 1000 ascend with the tiers; each threshold has its own upper
        // limit (1000, 5000, 10000, 20000).
        REP_ADVENTURER = BUILDER
                .comment("Reputation needed for Adventurer tier")
                .translation(KEY + "adventurerThreshold")
                .defineInRange("adventurerThreshold", 100, 1, 1000);

        REP_VETERAN = BUILDER
                .comment("Reputation needed for Veteran tier")
                .translation(KEY + "veteranThreshold")
                .defineInRange("veteranThreshold", 300, 1, 5000);

        REP_CHAMPION = BUILDER
                .comment("Reputation needed for Champion tier")
                .translation(KEY + "championThreshold")
                .defineInRange("championThreshold", 600, 1, 10000);

        REP_LEGEND = BUILDER
                .comment("Reputation needed for Legend tier")
                .translation(KEY + "legendThreshold")
                .defineInRange("legendThreshold", 1000, 1, 20000);

        // Defined before the final pop, so it lives in the reputation section; its 1 to 4 range
        // matches the four tiers named in its comment, and the default 3 means Champion.
        HIRE_TIER = BUILDER
                .comment("Reputation tier required to hire an NPC (1=Adventurer, 2=Veteran, 3=Champion, 4=Legend)")
                .translation(KEY + "hireTier")
                .defineInRange("hireTier", 3, 1, 4);

        // Closes reputation and returns the builder to the root, so every push in the block has a
        // matching pop before build().
        BUILDER.pop();

        SPEC = BUILDER.build();
    }

    /**
     * COMMON configs are loaded on both client and server; SyncedConfig still lets server-sent
     * values take precedence over the client's copy of several of these.
     */
    public static void register(ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, SPEC);
    }
}
