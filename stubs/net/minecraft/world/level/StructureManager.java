// Stand-in for Minecraft's StructureManager: the structure starts the host placed in a level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.server.level.ServerLevel;

public class StructureManager {
    private final ServerLevel level;
    private final List<StructureStart> starts = new ArrayList<>();

    public StructureManager(ServerLevel level) { this.level = level; }

    /** The start of that structure whose box holds the position, or INVALID_START. */
    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (StructureStart start : starts) {
            if (start.getStructure() == structure && start.getBoundingBox().isInside(pos)) return start;
        }
        return StructureStart.INVALID_START;
    }

    /** Host: records a placed start. */
    public void addStart(StructureStart start) { starts.add(start); }

    /** Host: the starts as NBT (structure id, chunk, pieces), for a restart. */
    public ListTag save() {
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        StructurePieceSerializationContext context = new StructurePieceSerializationContext(level.getServer().getStructureManager());
        ListTag list = new ListTag();
        for (StructureStart start : starts) {
            ResourceLocation id = registry.getKey(start.getStructure());
            if (id == null) continue;
            CompoundTag tag = new CompoundTag();
            tag.putString("id", id.toString());
            tag.putInt("ChunkX", start.getChunkPos().x);
            tag.putInt("ChunkZ", start.getChunkPos().z);
            ListTag children = new ListTag();
            for (StructurePiece piece : start.getPieces()) children.add(piece.createTag(context));
            tag.put("Children", children);
            list.add(tag);
        }
        return list;
    }

    /** Host: restores starts saved by save(); ones whose structure or piece type is gone are dropped. */
    public void load(ListTag list) {
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        StructurePieceSerializationContext context = new StructurePieceSerializationContext(level.getServer().getStructureManager());
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            Structure structure = registry.get(ResourceLocation.parse(tag.getString("id")));
            if (structure == null) continue;
            List<StructurePiece> pieces = new ArrayList<>();
            ListTag children = tag.getList("Children", Tag.TAG_COMPOUND);
            for (int j = 0; j < children.size(); j++) {
                CompoundTag piece = children.getCompound(j);
                var type = BuiltInRegistries.STRUCTURE_PIECE.get(ResourceLocation.parse(piece.getString("id")));
                if (type != null) pieces.add(type.load(context, piece));
            }
            starts.add(new StructureStart(structure, new ChunkPos(tag.getInt("ChunkX"), tag.getInt("ChunkZ")), pieces));
        }
    }
}
