// Stand-in for DFU's JsonOps: DynamicOps over Gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    /**
     * Takes no compressed flag, so there is only the plain instance, unlike DFU's JsonOps, which
     * also offers a COMPRESSED one.
     */
    protected JsonOps() {}

    @Override public JsonElement empty() { return JsonNull.INSTANCE; }
    @Override public JsonElement createNumeric(Number n) { return new JsonPrimitive(n); }
    @Override public JsonElement createBoolean(boolean v) { return new JsonPrimitive(v); }
    @Override public JsonElement createString(String v) { return new JsonPrimitive(v); }

    @Override public JsonElement createMap(Map<String, JsonElement> map) {
        JsonObject o = new JsonObject();
        map.forEach((k, v) -> { if (v != null && !v.isJsonNull()) o.add(k, v); });
        return o;
    }

    @Override public JsonElement createList(Stream<JsonElement> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    @Override public DataResult<Number> getNumberValue(JsonElement in) {
        if (in instanceof JsonPrimitive p) {
            if (p.isNumber()) return DataResult.success(p.getAsNumber());
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + in);
    }

    @Override public DataResult<Boolean> getBooleanValue(JsonElement in) {
        if (in instanceof JsonPrimitive p) {
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean());
            if (p.isNumber()) return DataResult.success(p.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + in);
    }

    @Override public DataResult<String> getStringValue(JsonElement in) {
        if (in instanceof JsonPrimitive p && p.isString()) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + in);
    }

    @Override public DataResult<Map<String, JsonElement>> getMapValues(JsonElement in) {
        if (!(in instanceof JsonObject o)) return DataResult.error(() -> "Not a JSON object: " + in);
        Map<String, JsonElement> map = new LinkedHashMap<>();
        o.entrySet().forEach(e -> { if (!e.getValue().isJsonNull()) map.put(e.getKey(), e.getValue()); });
        return DataResult.success(map);
    }

    @Override public DataResult<Stream<JsonElement>> getStream(JsonElement in) {
        if (in instanceof JsonArray a) return DataResult.success(a.asList().stream());
        return DataResult.error(() -> "Not a json array: " + in);
    }

    @Override public String toString() { return "JSON"; }
}
