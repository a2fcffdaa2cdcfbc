package com.norrovio.questborne.worldgen;

import com.norrovio.questborne.registry.QBStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * A camp template piece that places a structure template and fills a ground foundation.
 * BlockIgnoreProcessor.STRUCTURE_BLOCK keeps structure blocks from being placed.
 * After template placement, foundation fills ground under the template's bottom layer so the
 * structure doesn't float over the terrain.
 */
public class CampStructurePiece extends TemplateStructurePiece {

    private static final int MAX_FILL_DEPTH = 8;

    public CampStructurePiece(StructureTemplateManager templateManager, ResourceLocation templateLocation, BlockPos origin) {
        // The template location string is also used as the piece's template name.
        super(QBStructures.CAMP_PIECE.get(), 0, templateManager, templateLocation,
                templateLocation.toString(), makeSettings(), origin);
    }

    public CampStructurePiece(StructureTemplateManager templateManager, CompoundTag tag) {
        // Used when a saved piece is loaded; the settings must match the other constructor so a
        // reloaded piece is placed the same way.
        super(QBStructures.CAMP_PIECE.get(), tag, templateManager,
                loc -> makeSettings());
    }

    private static StructurePlaceSettings makeSettings() {
        return new StructurePlaceSettings()
                .setRotation(Rotation.NONE)
                .addProcessor(BlockIgnoreProcessor.STRUCTURE_BLOCK);
    }

    @Override
    protected void handleDataMarker(String marker, BlockPos pos, ServerLevelAccessor level,
                                     RandomSource random, BoundingBox chunkBounds) {
        // NPCs are spawned via structure marker entities — no data-marker spawning needed.
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator chunkGenerator, RandomSource random,
                            BoundingBox chunkBounds, ChunkPos chunkPos, BlockPos pivot) {
        super.postProcess(level, structureManager, chunkGenerator, random, chunkBounds, chunkPos, pivot);
        // The foundation is filled after the template is placed, because it checks which
        // bottom-layer blocks the template actually placed.
        fillFoundation(level, chunkBounds);
    }

    /**
     * Fill ground under each non-air block of the template's bottom layer so the structure has a
     * visible foundation. Depth is capped by distance to the structure edge (+2) and MAX_FILL_DEPTH.
     */
    private void fillFoundation(WorldGenLevel level, BoundingBox chunkBounds) {
        BoundingBox bb = getBoundingBox();
        int bottomY = bb.minY();
        int sizeX = bb.maxX() - bb.minX();
        int sizeZ = bb.maxZ() - bb.minZ();

        for (int x = bb.minX(); x <= bb.maxX(); x++) {
            for (int z = bb.minZ(); z <= bb.maxZ(); z++) {
                BlockPos structureBase = new BlockPos(x, bottomY, z);
                // Only columns inside the chunk currently being generated are touched;
                // neighbouring chunks fill their own part when they generate.
                if (!chunkBounds.isInside(structureBase)) continue;

                BlockState baseState = level.getBlockState(structureBase);
                if (baseState.isAir()) continue; // Nothing placed at this column's base

                int distX = Math.min(x - bb.minX(), bb.maxX() - x);
                int distZ = Math.min(z - bb.minZ(), bb.maxZ() - z);
                int edgeDist = Math.min(distX, distZ);
                // Short skirt at the edges, deeper towards the middle, never beyond MAX_FILL_DEPTH
                int maxDepth = Math.min(MAX_FILL_DEPTH, edgeDist + 2);

                // The fill material is chosen per column, so the foundation matches the ground
                // under each part.
                BlockState fillBlock = chooseFillBlock(level, x, bottomY, z);

                for (int depth = 1; depth <= maxDepth; depth++) {
                    BlockPos fillPos = structureBase.below(depth);
                    // Stops at the chunk bounds' lower edge to avoid writing outside the region
                    // being generated.
                    if (!chunkBounds.isInside(fillPos)) break;
                    BlockState existing = level.getBlockState(fillPos);
                    // Replace air, fluids, snow layers and grass; stop at the first other block
                    if (existing.isAir() || !existing.getFluidState().isEmpty()
                        || existing.getBlock() == Blocks.SNOW
                        || existing.getBlock() == Blocks.TALL_GRASS
                        || existing.getBlock() == Blocks.SHORT_GRASS) {
                        // Flag 2 sends the change to clients without updating neighbouring blocks.
                        level.setBlock(fillPos, fillBlock, 2);
                    } else {
                        break; // Original solid block reached
                    }
                }
            }
        }
    }

    /**
     * Scan downward from the structure bottom to find the original ground material.
     * Returns dirt in place of grass, podzol or mycelium.
     */
    private BlockState chooseFillBlock(WorldGenLevel level, int x, int bottomY, int z) {
        // The scan goes at most 12 blocks down, and the first solid non-fluid block of a listed
        // kind sets the material; unlisted blocks are skipped, not a stopping point.
        for (int scan = 1; scan <= 12; scan++) {
            BlockPos scanPos = new BlockPos(x, bottomY - scan, z);
            BlockState scanState = level.getBlockState(scanPos);
            if (!scanState.isAir() && scanState.getFluidState().isEmpty()) {
                Block block = scanState.getBlock();
                if (block == Blocks.GRASS_BLOCK || block == Blocks.DIRT || block == Blocks.SAND
                    || block == Blocks.RED_SAND || block == Blocks.GRAVEL
                    || block == Blocks.STONE || block == Blocks.DEEPSLATE
                    || block == Blocks.SANDSTONE || block == Blocks.RED_SANDSTONE
                    || block == Blocks.SNOW_BLOCK || block == Blocks.PODZOL
                    || block == Blocks.MYCELIUM || block == Blocks.MUD
                    || block == Blocks.CLAY || block == Blocks.COARSE_DIRT
                    || block == Blocks.ROOTED_DIRT) {
                    // If scan hit grass/podzol/mycelium, use dirt for foundation fill
                    if (block == Blocks.GRASS_BLOCK || block == Blocks.MYCELIUM || block == Blocks.PODZOL) {
                        // Grass, mycelium and podzol would look wrong as buried layers, so they
                        // become dirt.
                        return Blocks.DIRT.defaultBlockState();
                    }
                    return scanState;
                }
            }
        }
        // Fallback: dirt
        return Blocks.DIRT.defaultBlockState();
    }
}
