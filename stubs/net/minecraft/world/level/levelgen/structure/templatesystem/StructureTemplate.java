// Stand-in for Minecraft's StructureTemplate: blocks and entities read from the game's structure NBT (size, palette, blocks, entities).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    /** A placed block; marker is the metadata of a data-mode structure block, else null. */
    public record StructureBlockInfo(BlockPos pos, BlockState state, String marker) {}
    private record EntityInfo(double[] pos, BlockPos blockPos, CompoundTag nbt) {}

    private final int[] size = new int[3];
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<EntityInfo> entities = new ArrayList<>();

    public StructureTemplate() {}

    /** Host: reads a template: size, palette (Name, Properties), blocks (pos, state, nbt) and entities (pos, blockPos, nbt). */
    public static StructureTemplate load(CompoundTag tag) {
        StructureTemplate t = new StructureTemplate();
        ListTag size = tag.getList("size", Tag.TAG_INT);
        for (int i = 0; i < size.size(); i++) t.size[i] = ((NumericTag) size.get(i)).getAsInt();
        List<BlockState> palette = new ArrayList<>();
        for (Tag e : tag.getList("palette", Tag.TAG_COMPOUND)) {
            CompoundTag state = (CompoundTag) e, props = state.getCompound("Properties");
            StringJoiner text = new StringJoiner(",", "[", "]");
            for (String key : props.getAllKeys()) text.add(key + "=" + props.getString(key));
            palette.add(BlockState.parse(state.getString("Name") + text));
        }
        for (Tag e : tag.getList("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag b = (CompoundTag) e, nbt = b.getCompound("nbt");
            t.blocks.add(new StructureBlockInfo(blockPos(b.getList("pos", Tag.TAG_INT)), palette.get(b.getInt("state")),
                    nbt.getString("mode").equals("DATA") ? nbt.getString("metadata") : null));
        }
        for (Tag e : tag.getList("entities", Tag.TAG_COMPOUND)) {
            CompoundTag en = (CompoundTag) e;
            ListTag p = en.getList("pos", Tag.TAG_DOUBLE);
            double[] pos = new double[3];
            for (int i = 0; i < 3; i++) pos[i] = ((NumericTag) p.get(i)).getAsDouble();
            t.entities.add(new EntityInfo(pos, blockPos(en.getList("blockPos", Tag.TAG_INT)), en.getCompound("nbt")));
        }
        return t;
    }

    private static BlockPos blockPos(ListTag p) {
        return new BlockPos(((NumericTag) p.get(0)).getAsInt(), ((NumericTag) p.get(1)).getAsInt(), ((NumericTag) p.get(2)).getAsInt());
    }

    /**
     * The settings argument is ignored here, unlike Minecraft, which turns the box by the
     * settings' rotation and mirror; a size of 5,3,7 at 10,64,20 gives 10..14, 64..66, 20..26.
     */
    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        return new BoundingBox(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + Math.max(size[0] - 1, 0),
                pos.getY() + Math.max(size[1] - 1, 0), pos.getZ() + Math.max(size[2] - 1, 0));
    }

    /** Host: the template's blocks, positions relative to its origin. */
    public List<StructureBlockInfo> blocks() { return blocks; }

    public boolean placeInWorld(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        // With no blocks this returns false and places no entities, whereas Minecraft still places
        // the entities when blocks are empty and entities are not ignored.
        if (blocks.isEmpty()) return false;
        BoundingBox clip = settings.getBoundingBox();
        for (StructureBlockInfo info : blocks) {
            BlockPos at = pos.offset(info.pos().getX(), info.pos().getY(), info.pos().getZ());
            if (clip != null && !clip.isInside(at)) continue;
            BlockState state = info.state();
            for (StructureProcessor p : settings.getProcessors()) {
                if (state != null) state = p.process(state);
            }
            if (state != null) level.setBlock(at, state, flags);
        }
        for (EntityInfo info : entities) {
            BlockPos at = pos.offset(info.blockPos().getX(), info.blockPos().getY(), info.blockPos().getZ());
            if (clip != null && !clip.isInside(at)) continue;
            Entity entity = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(info.nbt().getString("id"))).create(level.getLevel());
            entity.load(info.nbt());
            // The game stores a custom name as a JSON text component, here a plain string such as "npc".
            if (info.nbt().contains("CustomName")) {
                // Only a name stored as a bare JSON string works here, whereas Minecraft reads any
                // JSON text component.
                entity.setCustomName(Component.literal(JsonParser.parseString(info.nbt().getString("CustomName")).getAsString()));
            }
            // Yaw and pitch are set to zero, dropping any stored facing, whereas Minecraft keeps
            // the saved rotation adjusted for the placement's rotation and mirror.
            entity.moveTo(pos.getX() + info.pos()[0], pos.getY() + info.pos()[1], pos.getZ() + info.pos()[2], 0, 0);
            level.getLevel().addFreshEntity(entity);
        }
        return true;
    }
}
