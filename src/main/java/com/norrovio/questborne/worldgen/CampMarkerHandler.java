package com.norrovio.questborne.worldgen;

import com.norrovio.questborne.Questborne;
import com.norrovio.questborne.entity.NPCType;
import com.norrovio.questborne.entity.QuestNPC;
import com.norrovio.questborne.registry.QBEntities;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Replaces marker armorstands (placed in camp templates) with real NPCs once they join the level.
 *
 * The marker's custom name tells us which NPC type to spawn: {@code npc:<type_id>}
 * (for example {@code npc:blacksmith}). A plain {@code npc} marker takes its type from the
 * camp structure it stands in.
 */
@EventBusSubscriber(modid = "questborne")
public class CampMarkerHandler {

    /** Markers collected as they join, processed at the end of the server tick. */
    private static final List<ArmorStand> PENDING_STANDS = new CopyOnWriteArrayList<>();

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ArmorStand stand)) return;

        // NPC marker: invisible marker stand named "npc" or "npc:<type_id>"
        if (!stand.isMarker() || !stand.isInvisible() || !stand.hasCustomName()) return;
        String markerName = stand.getCustomName().getString();
        if (!"npc".equals(markerName) && !markerName.startsWith("npc:")) return;

        // Spawning inline while the entity is still joining is avoided; collect first and let
        // onServerTick process the batch.
        PENDING_STANDS.add(stand);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Most ticks have nothing queued, so this returns before copying anything.
        if (PENDING_STANDS.isEmpty()) return;

        // Swap the list out first so spawning never mutates what we iterate.
        List<ArmorStand> batch = List.copyOf(PENDING_STANDS);
        // A stand that joins between the copy and this clear is dropped without being processed.
        PENDING_STANDS.clear();

        for (ArmorStand stand : batch) {
            // Skip stands that are already gone.
            if (stand.isRemoved()) continue;
            // The stand may have changed level since it was queued, so the level is read now
            // rather than at join time.
            if (!(stand.level() instanceof ServerLevel level)) continue;

            BlockPos pos = stand.blockPosition();

            // Prefer the type requested by the marker itself; only fall back to guessing the
            // camp from its structure for a plain "npc" marker.
            NPCType type = typeFromMarker(stand);
            if (type == null) {
                type = detectTypeFromStructure(level, pos);
            }

            // The marker is discarded before the NPC is created, so if create() returns null the
            // marker is gone and no NPC replaces it.
            stand.discard();

            QuestNPC npc = QBEntities.QUEST_NPC.get().create(level);
            if (npc != null) {
                // Each NPC gets its own seed from the level's random source.
                npc.initializeNPC(type, pos, level.getRandom().nextLong());
                // Adding 0.5 centres the NPC in the marker's block instead of at its corner.
                npc.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                level.addFreshEntity(npc);
                Questborne.LOGGER.debug("Spawned {} NPC at camp {}", type.getDisplayName(), pos);
            }
        }
    }

    /** Server start and stop both drop anything still queued. */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Stands queued for a previous server hold that server's levels, so they must not reach a
        // new one.
        PENDING_STANDS.clear();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        PENDING_STANDS.clear();
    }

    /**
     * Reads the NPC type from a marker's {@code npc:<type_id>} name.
     * Returns null for a plain {@code npc} marker or an unknown type id (with a warning for typos).
     */
    private static NPCType typeFromMarker(ArmorStand stand) {
        if (!stand.hasCustomName()) return null;
        String markerName = stand.getCustomName().getString();
        if (!markerName.startsWith("npc:")) return null;

        // Whitespace around the id is trimmed, so "npc: blacksmith" works; "npc:" with nothing
        // after it counts as a plain marker.
        String typeId = markerName.substring("npc:".length()).trim();
        if (typeId.isEmpty()) return null;
        if (!NPCType.exists(typeId)) {
            Questborne.LOGGER.warn("Camp marker asked for NPC type '{}', which is not registered — falling back to structure detection", typeId);
            return null;
        }
        return NPCType.fromId(typeId);
    }

    /**
     * Fallback for markers without an explicit type: check which camp structure contains
     * this position (a structure with id path {@code camp_<type_id>}).
     */
    private static NPCType detectTypeFromStructure(ServerLevel level, BlockPos pos) {
        Registry<Structure> structureRegistry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        StructureManager structureManager = level.structureManager();

        // The first matching camp structure in registry iteration order wins if several contain
        // the position.
        for (Map.Entry<ResourceKey<Structure>, Structure> entry : structureRegistry.entrySet()) {
            ResourceLocation id = entry.getKey().location();
            // Only structures whose id path starts with "camp_" are checked, in any namespace.
            if (!id.getPath().startsWith("camp_")) continue;

            StructureStart start = structureManager.getStructureAt(pos, entry.getValue());
            if (start.isValid()) {
                String typeId = id.getPath().substring("camp_".length());
                Questborne.LOGGER.debug("Detected camp structure {} at {}", id, pos);
                // The suffix after "camp_" is passed to fromId without the exists() check that
                // typeFromMarker does.
                return NPCType.fromId(typeId);
            }
        }

        Questborne.LOGGER.warn("No camp structure found at {}, defaulting to Hunter", pos);
        return NPCType.HUNTER;
    }
}
