// Stand-in for Minecraft's StructureStart: one generated structure: its pieces and their overall box.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), List.of());

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = List.copyOf(pieces);
    }

    public boolean isValid() { return !pieces.isEmpty(); }

    public Structure getStructure() { return structure; }

    public ChunkPos getChunkPos() { return chunkPos; }

    public List<StructurePiece> getPieces() { return pieces; }

    public BoundingBox getBoundingBox() {
        BoundingBox box = pieces.get(0).getBoundingBox();
        for (StructurePiece p : pieces) box = box.encapsulate(p.getBoundingBox());
        return box;
    }

    /** Places every piece's part that lies inside the given chunk's bounds. */
    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                             RandomSource random, BoundingBox chunkBounds, ChunkPos chunk) {
        if (!isValid()) return;
        BoundingBox first = pieces.get(0).getBoundingBox();
        BlockPos pivot = new BlockPos((first.minX() + first.maxX()) / 2, first.minY(), (first.minZ() + first.maxZ()) / 2);
        // Every piece is processed here, unlike Minecraft, which post-processes only pieces whose
        // box intersects the chunk bounds and then runs the structure's afterPlace.
        for (StructurePiece p : pieces) p.postProcess(level, structureManager, generator, random, chunkBounds, chunk, pivot);
    }
}
