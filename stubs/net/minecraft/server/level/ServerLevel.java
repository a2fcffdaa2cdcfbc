// Stand-in for Minecraft's ServerLevel: a server dimension with data storage, structure starts, ticking and saving.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final Path folder;
    private final long seed;
    private final ChunkGenerator generator = new ChunkGenerator(this);
    private final RandomState randomState = new RandomState();
    private final StructureManager structureManager = new StructureManager(this);
    private final DimensionDataStorage dataStorage;

    /** Host: the level keeps its files (level.dat, data/*.dat) in folder. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder, long seed) {
        super(dimension, false, server.registryAccess());
        this.server = server;
        this.folder = folder;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public ServerLevel getLevel() { return this; }

    @Override
    public long getSeed() { return seed; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public StructureManager structureManager() { return structureManager; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** Adds an entity arriving from another level (it joins as a fresh one does). */
    public void addDuringTeleport(Entity entity) { addFreshEntity(entity); }

    /** Takes the player out of this level; marked removed unless it is only changing dimension. */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        removeEntity(player);
        // The game calls remove with every reason, CHANGED_DIMENSION included; here a player
        // changing dimension is only taken out of the entity list and never marked removed.
        if (reason != Entity.RemovalReason.CHANGED_DIMENSION) player.remove(reason);
    }

    /** Host: one game tick: time advances and every entity ticks. */
    public void tick() {
        gameTime++;
        // Day time advances on every tick here; the game advances it only while the
        // doDaylightCycle game rule is on.
        dayTime++;
        for (Entity e : entities()) if (!e.isRemoved()) e.tick();
    }

    /**
     * Host: generates the structure with its start in this chunk, as world generation would: finds the
     * generation point, builds the pieces, records the start and places it chunk by chunk.
     */
    public StructureStart placeStructure(Structure structure, ChunkPos chunk) {
        var context = new Structure.GenerationContext(generator, randomState, server.getStructureManager(), chunk, this);
        Optional<Structure.GenerationStub> stub = structure.findGenerationPoint(context);
        if (stub.isEmpty()) return StructureStart.INVALID_START;
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        StructureStart start = new StructureStart(structure, chunk, builder.pieces());
        if (!start.isValid()) return start;
        structureManager.addStart(start);
        BoundingBox box = start.getBoundingBox();
        for (int cx = box.minX() >> 4; cx <= box.maxX() >> 4; cx++) {
            for (int cz = box.minZ() >> 4; cz <= box.maxZ() >> 4; cz++) {
                BoundingBox chunkBox = new BoundingBox(cx << 4, getMinBuildHeight(), cz << 4,
                        (cx << 4) + 15, getMaxBuildHeight() - 1, (cz << 4) + 15);
                start.placeInChunk(this, structureManager, generator, random, chunkBox, new ChunkPos(cx, cz));
            }
        }
        return start;
    }

    /** Host: writes level.dat (times, blocks, non-player entities, structure starts) and the dirty SavedData. */
    public void save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("GameTime", gameTime);
        tag.putLong("DayTime", dayTime);
        ListTag blockList = new ListTag();
        blocks().forEach((pos, state) -> {
            CompoundTag b = new CompoundTag();
            b.putIntArray("Pos", new int[] {pos.getX(), pos.getY(), pos.getZ()});
            b.putString("State", state.toString());
            blockList.add(b);
        });
        tag.put("Blocks", blockList);
        ListTag entityList = new ListTag();
        for (Entity e : entities()) {
            CompoundTag et = new CompoundTag();
            if (!(e instanceof Player) && e.save(et)) entityList.add(et);
        }
        tag.put("Entities", entityList);
        tag.put("Structures", structureManager.save());
        try {
            NbtIo.write(tag, folder.resolve("level.dat"));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        dataStorage.save();
    }

    /** Host: reads what save() wrote, if anything; entities join through addFreshEntity. */
    public void load() {
        CompoundTag tag;
        try {
            tag = NbtIo.read(folder.resolve("level.dat"));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        if (tag == null) return;
        gameTime = tag.getLong("GameTime");
        dayTime = tag.getLong("DayTime");
        ListTag blockList = tag.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockList.size(); i++) {
            int[] p = blockList.getCompound(i).getIntArray("Pos");
            setBlock(new BlockPos(p[0], p[1], p[2]), BlockState.parse(blockList.getCompound(i).getString("State")), 2);
        }
        structureManager.load(tag.getList("Structures", Tag.TAG_COMPOUND));
        ListTag entityList = tag.getList("Entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entityList.size(); i++) {
            CompoundTag et = entityList.getCompound(i);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(et.getString("id")));
            Entity e = type == null ? null : type.create(this);
            if (e == null) continue;
            e.load(et);
            addFreshEntity(e);
        }
    }
}
