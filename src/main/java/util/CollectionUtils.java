/*
 * Sizes a new list from an Iterable: the exact count for a Collection, otherwise a fallback of 10.
 */
package util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /**
     * The size of a collection, else 10: a starting capacity for a list built from it.
     */
    public static int collectionSize(final Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
