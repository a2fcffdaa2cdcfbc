// Stand-in for Minecraft's DataComponentPatch: the components a stack sets beyond its item's defaults.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DataComponentPatch {
    private final Map<DataComponentType<?>, Object> map;

    private DataComponentPatch(Map<DataComponentType<?>, Object> map) { this.map = Collections.unmodifiableMap(map); }

    public static Builder builder() { return new Builder(); }

    public boolean isEmpty() { return map.isEmpty(); }
    @Override public String toString() { return map.toString(); }

    public static class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        /**
         * This builder can only set components, whereas Minecraft's builder can also mark a
         * component as removed.
         */
        public <T> Builder set(DataComponentType<T> type, T value) { map.put(type, value); return this; }
        public DataComponentPatch build() { return new DataComponentPatch(new LinkedHashMap<>(map)); }
    }
}
