/*
 * Declares the element stream operations, most with raw parameter and return types. On top of them
 * it adds a default toList built from toArray, and two static factories that wrap a spliterator
 * through StreamSupport. The false flag passed in both factories makes the resulting stream
 * sequential, not parallel. Implementations supply every abstract operation.
 */
package j$.util.stream;

import j$.util.Optional;
import j$.util.Spliterators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BinaryOperator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

/**
 * A sequence of elements supporting sequential and parallel aggregate
 * operations.
 *
 * @param <T> the type of the stream elements
 *
 * @see IntStream
 * @see LongStream
 * @see DoubleStream
 */
public interface Stream<T> extends BaseStream<T,Stream<T>> {

    boolean allMatch(Predicate predicate);

    boolean anyMatch(Predicate predicate);

    <R,A> R collect(Collector<? super T, A, R> collector);

    Object collect(Supplier supplier,
                  BiConsumer accumulator,
                  BiConsumer combiner);

    long count();

    Stream distinct();

    Stream dropWhile(Predicate predicate);

    Stream filter(Predicate predicate);

    Optional findAny();

    Optional findFirst();

    Stream flatMap(Function mapper);

    DoubleStream flatMapToDouble(Function mapper);

    IntStream flatMapToInt(Function mapper);

    LongStream flatMapToLong(Function mapper);

    void forEach(Consumer<? super T> action);

    void forEachOrdered(Consumer<? super T> action);

    Stream limit(long maxSize);

    <R> Stream<R> map(Function<? super T,? extends R> mapper);

    DoubleStream mapToDouble(ToDoubleFunction mapper);

    IntStream mapToInt(ToIntFunction mapper);

    LongStream mapToLong(ToLongFunction mapper);

    Optional max(Comparator comparator);

    Optional min(Comparator comparator);

    boolean noneMatch(Predicate predicate);

    Stream<T> peek(Consumer<? super T> action);

    Optional reduce(BinaryOperator accumulator);

    Object reduce(Object identity, BinaryOperator accumulator);

    Object reduce(Object identity,
                 BiFunction accumulator,
                 BinaryOperator combiner);

    Stream skip(long n);

    Stream sorted();

    Stream sorted(Comparator comparator);

    Stream takeWhile(Predicate predicate);

    Object[] toArray();

    Object[] toArray(IntFunction generator);

    default List toList() {
        // Copies the result of toArray into a new ArrayList, so later writes to that array do not
        // reach the list. It then wraps the copy so that any add, remove or set throws
        // UnsupportedOperationException. An empty stream yields an empty list, and null elements
        // are kept.
        return Collections.unmodifiableList(new ArrayList(Arrays.asList(toArray())));
    }

    // Static factories

    /**
     *
     * @param <T> the type of stream elements
     * @return an empty sequential stream
     */
    public static<T> Stream<T> empty() {
        // Backed by the empty spliterator, so terminal operations see no elements; for example,
        // count returns 0.
        return StreamSupport.stream(Spliterators.<T>emptySpliterator(), false);
    }

    /**
     *
     * @param <T> The type of stream elements
     * @param t the single element
     * @return a singleton sequential stream
     */
    public static<T> Stream<T> of(T t) {
        // The single element is handed to Streams.StreamBuilderImpl, which serves as the
        // spliterator. A null element is passed on as given.
        return StreamSupport.stream(new Streams.StreamBuilderImpl<>(t), false);
    }
}
