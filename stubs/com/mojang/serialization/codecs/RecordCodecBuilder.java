// Stand-in for DFU's RecordCodecBuilder: builds a record MapCodec/Codec from getter-bound fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) { this.getter = getter; this.codec = codec; }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) { return new RecordCodecBuilder<>(getter, codec); }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) { return mapCodec(builder).codec(); }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        return built.codec;
    }

    // Offers group for three, six and seven fields only, unlike DFU's Instance, which has
    // overloads for one to sixteen fields.
    public static final class Instance<O> {
        public <A,B,C> P3<O, A,B,C> group(RecordCodecBuilder<O, A> f0, RecordCodecBuilder<O, B> f1, RecordCodecBuilder<O, C> f2) { return new P3<>(List.of(f0, f1, f2)); }
        public <A,B,C,D,E,F> P6<O, A,B,C,D,E,F> group(RecordCodecBuilder<O, A> f0, RecordCodecBuilder<O, B> f1, RecordCodecBuilder<O, C> f2, RecordCodecBuilder<O, D> f3, RecordCodecBuilder<O, E> f4, RecordCodecBuilder<O, F> f5) { return new P6<>(List.of(f0, f1, f2, f3, f4, f5)); }
        public <A,B,C,D,E,F,G> P7<O, A,B,C,D,E,F,G> group(RecordCodecBuilder<O, A> f0, RecordCodecBuilder<O, B> f1, RecordCodecBuilder<O, C> f2, RecordCodecBuilder<O, D> f3, RecordCodecBuilder<O, E> f4, RecordCodecBuilder<O, F> f5, RecordCodecBuilder<O, G> f6) { return new P7<>(List.of(f0, f1, f2, f3, f4, f5, f6)); }
    }

    /** The grouped fields; apply decodes each field in turn and passes the values to the constructor. */
    public abstract static class Product<O> {
        final List<RecordCodecBuilder<O, ?>> fields;
        Product(List<RecordCodecBuilder<O, ?>> fields) { this.fields = fields; }

        <R> RecordCodecBuilder<O, R> build(Function<Object[], R> ctor) {
            MapCodec<R> codec = new MapCodec<R>() {
                public <T> DataResult<R> decode(DynamicOps<T> ops, Map<String, T> input) {
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        DataResult<?> r = fields.get(i).codec.decode(ops, input);
                        if (r.isError()) return (DataResult<R>) r;
                        values[i] = r.getOrThrow();
                    }
                    return DataResult.success(ctor.apply(values));
                }
                public <T> DataResult<Map<String, T>> encode(R input, DynamicOps<T> ops, Map<String, T> prefix) {
                    for (RecordCodecBuilder f : fields) {
                        DataResult<Map<String, T>> r = f.codec.encode(f.getter.apply(input), ops, prefix);
                        if (r.isError()) return r;
                    }
                    return DataResult.success(prefix);
                }
            };
            return new RecordCodecBuilder<>(o -> (R) o, codec);
        }
    }

    public static final class P3<O, A,B,C> extends Product<O> {
        P3(List<RecordCodecBuilder<O, ?>> f) { super(f); }
        /**
         * The Instance argument is ignored here, unlike DFU, where it supplies the applicative
         * that combines the decoded fields.
         */
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> i, Function3<A,B,C, R> f) { return build(v -> f.apply((A) v[0], (B) v[1], (C) v[2])); }
    }
    public interface Function3<A,B,C, R> { R apply(A a, B b, C c); }
    public static final class P6<O, A,B,C,D,E,F> extends Product<O> {
        P6(List<RecordCodecBuilder<O, ?>> f) { super(f); }
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> i, Function6<A,B,C,D,E,F, R> f) { return build(v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5])); }
    }
    public interface Function6<A,B,C,D,E,F, R> { R apply(A a, B b, C c, D d, E e, F f); }
    public static final class P7<O, A,B,C,D,E,F,G> extends Product<O> {
        P7(List<RecordCodecBuilder<O, ?>> f) { super(f); }
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> i, Function7<A,B,C,D,E,F,G, R> f) { return build(v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6])); }
    }
    public interface Function7<A,B,C,D,E,F,G, R> { R apply(A a, B b, C c, D d, E e, F f, G g); }
}
