// Stand-in for Minecraft's StructureTemplate: a block list read from the host's JSON template format.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Template format (stand-in for the binary .nbt): {"size":[x,y,z],"blocks":[{"pos":[x,y,z],
 * "state":"minecraft:red_bed[facing=east,part=head]","marker":"optional data marker name"}],
 * "entities":[{"pos":[x,y,z],"name":"npc"}]} where each entity is a named marker armor stand.
 */
public class StructureTemplate {
    public record StructureBlockInfo(BlockPos pos, BlockState state, String marker) {}
    private record MarkerInfo(BlockPos pos, String name) {}

    private final int[] size = new int[3];
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<MarkerInfo> markers = new ArrayList<>();

    public StructureTemplate() {}

    /** Host: reads the JSON template format. */
    public static StructureTemplate fromJson(JsonObject json) {
        StructureTemplate t = new StructureTemplate();
        if (json.has("size")) {
            JsonArray s = json.getAsJsonArray("size");
            for (int i = 0; i < 3; i++) t.size[i] = s.get(i).getAsInt();
        }
        if (json.has("blocks")) {
            for (JsonElement e : json.getAsJsonArray("blocks")) {
                JsonObject b = e.getAsJsonObject();
                JsonArray p = b.getAsJsonArray("pos");
                t.blocks.add(new StructureBlockInfo(new BlockPos(p.get(0).getAsInt(), p.get(1).getAsInt(), p.get(2).getAsInt()),
                        BlockState.parse(b.get("state").getAsString()), b.has("marker") ? b.get("marker").getAsString() : null));
            }
        }
        if (json.has("entities")) {
            for (JsonElement e : json.getAsJsonArray("entities")) {
                JsonArray p = e.getAsJsonObject().getAsJsonArray("pos");
                t.markers.add(new MarkerInfo(new BlockPos(p.get(0).getAsInt(), p.get(1).getAsInt(), p.get(2).getAsInt()),
                        e.getAsJsonObject().get("name").getAsString()));
            }
        }
        return t;
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos pos) {
        return new BoundingBox(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + Math.max(size[0] - 1, 0),
                pos.getY() + Math.max(size[1] - 1, 0), pos.getZ() + Math.max(size[2] - 1, 0));
    }

    /** Host: the template's blocks, positions relative to its origin. */
    public List<StructureBlockInfo> blocks() { return blocks; }

    public boolean placeInWorld(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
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
        for (MarkerInfo info : markers) {
            BlockPos at = pos.offset(info.pos().getX(), info.pos().getY(), info.pos().getZ());
            if (clip != null && !clip.isInside(at)) continue;
            ArmorStand stand = EntityType.ARMOR_STAND.create(level.getLevel());
            stand.setMarker(true);
            stand.setInvisible(true);
            stand.setCustomName(Component.literal(info.name()));
            stand.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
            level.getLevel().addFreshEntity(stand);
        }
        return true;
    }
}
