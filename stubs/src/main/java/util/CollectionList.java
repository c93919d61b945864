/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** An ArrayList with a few functional helpers. */
public class CollectionList<T> extends ArrayList<T> {
    public CollectionList() {}

    public CollectionList(java.util.Collection<? extends T> collection) {
        super(collection);
    }

    @SafeVarargs
    public CollectionList(T... values) {
        super(List.of(values));
    }

    @SafeVarargs
    public static <T> CollectionList<T> of(T... values) {
        return new CollectionList<>(values);
    }

    public <R> CollectionList<R> map(Function<T, R> mapper) {
        CollectionList<R> result = new CollectionList<>();
        forEach(t -> result.add(mapper.apply(t)));
        return result;
    }

    public CollectionList<T> filter(Function<T, Boolean> filter) {
        CollectionList<T> result = new CollectionList<>();
        forEach(t -> {
            if (filter.apply(t)) result.add(t);
        });
        return result;
    }

    /** The first element, or null when empty. */
    public T first() {
        return isEmpty() ? null : get(0);
    }

    /** The last element, or null when empty. */
    public T last() {
        return isEmpty() ? null : get(size() - 1);
    }

    /** Removes and returns the first element, or null when empty. */
    public T shift() {
        return isEmpty() ? null : remove(0);
    }

    public String join(String separator) {
        return String.join(separator, map(String::valueOf));
    }

    /** A new list with the other list's elements after these. */
    public CollectionList<T> concat(List<? extends T> other) {
        CollectionList<T> result = clone();
        result.addAll(other);
        return result;
    }

    @Override
    public CollectionList<T> clone() {
        return new CollectionList<>(this);
    }

    public List<T> toList() {
        return new ArrayList<>(this);
    }

    public <K, V> Collection<K, V> toMap(Function<T, K> keyMapper, Function<T, V> valueMapper) {
        Collection<K, V> result = new Collection<>();
        forEach(t -> result.put(keyMapper.apply(t), valueMapper.apply(t)));
        return result;
    }
}
