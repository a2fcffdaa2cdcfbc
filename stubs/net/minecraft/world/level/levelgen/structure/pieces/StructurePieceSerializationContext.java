// Stand-in for Minecraft's StructurePieceSerializationContext: what a saved piece needs to load again.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * The game's record also holds the resource manager and registries.
 */
public record StructurePieceSerializationContext(StructureTemplateManager structureTemplateManager) {}
