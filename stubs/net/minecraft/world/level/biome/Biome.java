// Stand-in for Minecraft's Biome: only its base temperature (from the vanilla id list or a data pack).
package net.minecraft.world.level.biome;

public final class Biome {
    private final float temperature;

    public Biome(float temperature) { this.temperature = temperature; }

    public float getBaseTemperature() { return temperature; }
}
