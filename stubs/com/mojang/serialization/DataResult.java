// Stand-in for DFU's DataResult: a value or an error message from encoding/decoding.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public final class DataResult<R> {
    /**
     * An error here holds only its message, unlike DFU's DataResult.Error, which can also carry a
     * partial result and a lifecycle.
     */
    public record Error<R>(Supplier<String> messageSupplier) {
        public String message() { return messageSupplier.get(); }
    }

    private final R value;
    private final Supplier<String> error; // null on success

    private DataResult(R value, Supplier<String> error) { this.value = value; this.error = error; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public boolean isSuccess() { return error == null; }
    public boolean isError() { return error != null; }
    public Optional<R> result() { return isSuccess() ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<Error<R>> error() { return isError() ? Optional.of(new Error<>(error)) : Optional.empty(); }

    @SuppressWarnings("unchecked")
    public <U> DataResult<U> map(Function<? super R, ? extends U> f) {
        return isSuccess() ? success(f.apply(value)) : (DataResult<U>) this;
    }
    @SuppressWarnings("unchecked")
    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> f) {
        return isSuccess() ? f.apply(value) : (DataResult<U>) this;
    }
    public DataResult<R> mapError(UnaryOperator<String> f) {
        return isSuccess() ? this : error(() -> f.apply(error.get()));
    }


    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }
    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (isError()) throw exception.apply(error.get());
        return value;
    }

    @Override public String toString() { return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.get() + "']"; }
}
