package com.norrovio.questborne;

import com.norrovio.questborne.config.QuestborneConfig;
import com.norrovio.questborne.network.QuestborneNetwork;
import com.norrovio.questborne.registry.QBAttachments;
import com.norrovio.questborne.registry.QBDataComponents;
import com.norrovio.questborne.registry.QBEntities;
import com.norrovio.questborne.registry.QBItems;
import com.norrovio.questborne.registry.QBSounds;
import com.norrovio.questborne.registry.QBStructures;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

@Mod(Questborne.MOD_ID)
public class Questborne {
    public static final String MOD_ID = "questborne";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Config is registered before the deferred registers and listeners, so anything they set up
     * can already refer to the config values.
     */
    public Questborne(IEventBus modEventBus, ModContainer container) {
        // Register config first (before anything that depends on it)
        QuestborneConfig.register(container);

        // Register deferred registrations on the mod event bus
        QBEntities.register(modEventBus);
        QBItems.register(modEventBus);
        QBSounds.SOUNDS.register(modEventBus);
        QBStructures.register(modEventBus);

        // Register data components and attachments on the mod event bus
        QBDataComponents.register(modEventBus);
        QBAttachments.register(modEventBus);

        // Register networking on the mod event bus
        modEventBus.addListener(QuestborneNetwork::register);

        // Setup tasks on the mod lifecycle bus (common setup: config validation, etc.)
        modEventBus.addListener(this::commonSetup);
    }

    /**
     * Runs once on the mod bus during common setup. Config problems found here are only logged,
     * never thrown.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        validateConfig();
        LOGGER.info("Questborne initialized");
    }

    /**
     * Warns about any contradictory or nonsensical config combinations.
     * These are logged as warnings - they won't crash the game, but they
     * might produce surprising results the modpack creator should know about.
     */
    private void validateConfig() {
        // Check tier thresholds are in ascending order
        int adv = QuestborneConfig.REP_ADVENTURER.get();
        int vet = QuestborneConfig.REP_VETERAN.get();
        int champ = QuestborneConfig.REP_CHAMPION.get();
        int legend = QuestborneConfig.REP_LEGEND.get();

        // Needs strictly ascending values; equal neighbours also warn. For example, 100, 100, 300,
        // 600 warns because Adventurer and Veteran would share a threshold.
        if (!(adv < vet && vet < champ && champ < legend)) {
            LOGGER.warn("Reputation tier thresholds are not in ascending order! ({} < {} < {} < {}). " +
                "This may cause unexpected behavior.", adv, vet, champ, legend);
        }

        // Campsite separation must be less than spacing
        int spacing = QuestborneConfig.CAMPSITE_SPACING.get();
        int separation = QuestborneConfig.CAMPSITE_SEPARATION.get();
        // Equal values also warn. For example, spacing 32 with separation 32 is flagged.
        if (separation >= spacing) {
            LOGGER.warn("Campsite separation ({}) must be less than spacing ({}). Camps may not generate.",
                separation, spacing);
        }
    }
}
