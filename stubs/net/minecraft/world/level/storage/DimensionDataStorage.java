// Stand-in for Minecraft's DimensionDataStorage: SavedData by name, kept in memory and saved to <folder>/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag saved;
            try {
                // Reads plain NBT and throws on a read error here; Minecraft's data files are
                // gzip-compressed, and a file that fails to load is logged and replaced by a new
                // instance.
                saved = NbtIo.read(dataFolder.resolve(name + ".dat"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data = saved != null ? factory.deserializer().apply(saved.getCompound("data"), registries) : factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every dirty SavedData to its file. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag file = new CompoundTag();
            file.put("data", data.save(new CompoundTag(), registries));
            try {
                NbtIo.write(file, dataFolder.resolve(name + ".dat"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}
