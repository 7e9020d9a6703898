package app.channel;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * Orders maps by their "name" entry without regard to case. Lower-casing with Locale.ROOT keeps
 * the order independent of the device locale. A missing or null name throws NullPointerException.
 */
public final class NameComparator implements Comparator<Map<String, Object>> {

    @Override
    public final int compare(
            final Map<String, Object> a,
            final Map<String, Object> b) {
        String nameA = (String) a.get("name");
        final String nameACmp = nameA.toLowerCase(Locale.ROOT);

        String nameB = (String) b.get("name");
        final String nameBCmp = nameB.toLowerCase(Locale.ROOT);

        return nameACmp.compareTo(nameBCmp);
    }
}
