// Stand-in for DFU's MapCodec: encodes a value as fields of a map (a JSON object here).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);
    /** Adds this codec's fields to prefix and returns it. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<S>() {
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) { return self.decode(ops, input).map(to); }
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }
        };
    }

    /** The whole-value codec: a map holding these fields. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<A>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                Map<String, T> map = new LinkedHashMap<>(ops.getMapValues(prefix).result().orElse(Map.of()));
                return self.encode(input, ops, map).map(ops::createMap);
            }
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                // The remainder is ops.empty() here; DFU's MapCodec codec returns the whole input
                // as the remainder instead.
                return ops.getMapValues(input).flatMap(m -> self.decode(ops, m)).map(a -> Pair.of(a, ops.empty()));
            }
        };
    }
}
