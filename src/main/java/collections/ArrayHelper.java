/*
 * Static helper that turns an array into a list that can grow.
 */
package collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ArrayHelper {
    private ArrayHelper() {
    }

    /**
     * A new mutable list holding the array's elements in order.
     */
    public static List toList(final Object[] array) {
        // Copying the fixed-size view from Arrays.asList is what makes add and remove work.
        return new ArrayList<>(Arrays.asList(array));
    }
}
