package app.channel;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * Orders maps case-insensitively by their "name" entry, using Locale.ROOT so the order does not
 * depend on the device language.
 */
public final class NameComparator implements Comparator<Map<String, Object>> {

    @Override
    public final int compare(
            final Map<String, Object> a,
            final Map<String, Object> b) {
        String nameA = (String) a.get("name");
        // A map without a "name" entry throws NullPointerException here.
        nameA.getClass();
        final Comparable<String> nameACmp = nameA.toLowerCase(Locale.ROOT);
        nameACmp.getClass();

        String nameB = (String) b.get("name");
        nameB.getClass();
        final String nameBCmp = nameB.toLowerCase(Locale.ROOT);
        nameBCmp.getClass();

        return (nameACmp == nameBCmp) ? 0 : nameACmp.compareTo(nameBCmp);
    }
}
