// Stand-in for Minecraft's Climate: only the Sampler type, which the host's biome source ignores.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    public static final class Sampler {}
}
