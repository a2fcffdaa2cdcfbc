// Stand-in for DFU's Codec: encodes a value to a DynamicOps format and decodes it back.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Codec<A> {
    /** Encodes input; prefix is merged into when the result is a map (MapCodec.codec()), ignored otherwise. */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);
    /** Returns the value and the unused rest of the input (empty for these codecs). */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input).map(Pair::getFirst); }

    Codec<String> STRING = prim((o, v) -> o.createString(v), DynamicOps::getStringValue);
    Codec<Boolean> BOOL = prim((o, v) -> o.createBoolean(v), DynamicOps::getBooleanValue);
    Codec<Integer> INT = prim((o, v) -> o.createInt(v), (o, t) -> o.getNumberValue(t).map(Number::intValue));

    @SuppressWarnings("unchecked")
    private static <A> Codec<A> prim(BiFunction<DynamicOps<Object>, A, Object> enc,
                                     BiFunction<DynamicOps<Object>, Object, DataResult<A>> dec) {
        return new Codec<A>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // The prefix is ignored here, while DFU's primitive codecs merge into it and fail
                // when it is not the empty value.
                return DataResult.success((T) enc.apply((DynamicOps<Object>) ops, input));
            }
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return dec.apply((DynamicOps<Object>) ops, input).map(a -> Pair.of(a, ops.empty()));
            }
        };
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<S>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return from.apply(input).flatMap(a -> self.encode(a, ops, prefix));
            }
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).map(s -> Pair.of((S) s, p.getSecond())));
            }
        };
    }
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }
    default Codec<List<A>> listOf() {
        Codec<A> elem = this;
        return new Codec<List<A>>() {
            // The prefix is ignored, unlike DFU's list codec, which appends the encoded elements
            // to a list prefix.
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (A e : input) {
                    DataResult<T> r = elem.encodeStart(ops, e);
                    if (r.isError()) return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                // Decoding stops at the first bad element and keeps no partial list, unlike DFU's
                // list codec, which reads every element and returns the partial result along with
                // its error.
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T t : (Iterable<T>) stream::iterator) {
                        DataResult<A> r = elem.parse(ops, t);
                        if (r.isError()) return DataResult.error(() -> "List element " + out.size() + ": " + r.error().get().message());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(Pair.of(List.copyOf(out), ops.empty()));
                });
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<A>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input);
                return self.parse(ops, value).mapError(m -> name + ": " + m);
            }
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return self.encodeStart(ops, input).map(t -> { prefix.put(name, t); return prefix; });
            }
        };
    }

    /** A missing key decodes as empty; a present but bad value is an error. Empty is not written. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<Optional<A>>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                return self.parse(ops, value).map(Optional::of).mapError(m -> name + ": " + m);
            }
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> prefix) {
                if (input.isEmpty()) return DataResult.success(prefix);
                return self.encodeStart(ops, input.get()).map(t -> { prefix.put(name, t); return prefix; });
            }
        };
    }

    /** Missing key gives the default; a value equal to the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
            a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
}
