// Stand-in for DFU's DynamicOps: how a format (JSON here) builds and reads primitives, lists and maps.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();
    T createNumeric(Number n);
    default T createInt(int v) { return createNumeric(v); }
    T createBoolean(boolean v);
    T createString(String v);
    /** Entries keep their insertion order. */
    T createMap(Map<String, T> map);
    T createList(Stream<T> values);

    DataResult<Number> getNumberValue(T input);
    DataResult<Boolean> getBooleanValue(T input);
    DataResult<String> getStringValue(T input);
    /** Present keys only; a null value counts as absent. */
    DataResult<Map<String, T>> getMapValues(T input);
    DataResult<Stream<T>> getStream(T input);
}
