/* Stand-in for the maker's library (not served by any registry): only the members JoinChecker calls. */
package util;

import java.util.List;

public interface ICollectionList {
    static <T> CollectionList<T> asList(T[] array) {
        return new CollectionList<>(List.of(array));
    }

    static <T> CollectionList<T> asList(java.util.Collection<T> collection) {
        return new CollectionList<>(collection);
    }
}
