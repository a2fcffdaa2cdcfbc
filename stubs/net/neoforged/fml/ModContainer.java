// Stand-in for FML's ModContainer: a loaded mod's id, display name and registered configs.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
    private final IModInfo info;
    public final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, String displayName) {
        this.modId = modId;
        this.info = () -> displayName;
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return info;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml");
    }

    /** Stores the spec and loads its file under {@link ModConfig#configDir} at once. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, fileName);
        configs.add(config);
        spec.load(ModConfig.configDir.resolve(fileName));
    }
}
