// Stand-in for FML's ModConfig: the config types, and the folder config files live in.
package net.neoforged.fml.config;

import java.nio.file.Path;

public class ModConfig {
    /** Host: where config files live; a relative path resolves against the working directory. */
    public static Path configDir = Path.of("config");

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
