/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/** A HashMap with a few functional helpers. */
public class Collection<K, V> extends HashMap<K, V> {
    public Collection() {}

    /** A null map gives an empty collection. */
    public Collection(Map<? extends K, ? extends V> map) {
        if (map != null) putAll(map);
    }

    public void add(K key, V value) {
        put(key, value);
    }

    /** The entries whose value passes the filter. */
    public Collection<K, V> filter(Function<V, Boolean> filter) {
        Collection<K, V> result = new Collection<>();
        forEach((k, v) -> {
            if (filter.apply(v)) result.put(k, v);
        });
        return result;
    }

    public <K2, V2> Collection<K2, V2> map(BiFunction<K, V, K2> keyMapper, BiFunction<K, V, V2> valueMapper) {
        Collection<K2, V2> result = new Collection<>();
        forEach((k, v) -> result.put(keyMapper.apply(k, v), valueMapper.apply(k, v)));
        return result;
    }

    /** Calls the action with each key and its index. */
    public void foreachKeys(BiConsumer<K, Integer> action) {
        CollectionList<K> keys = keysList();
        for (int i = 0; i < keys.size(); i++) action.accept(keys.get(i), i);
    }

    public CollectionList<K> keysList() {
        return new CollectionList<>(keySet());
    }

    public CollectionList<V> valuesList() {
        return new CollectionList<>(values());
    }
}
