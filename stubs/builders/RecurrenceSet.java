// Stand-in for the Play Billing library's pricing phases list of a subscription offer.
package builders;

import java.util.ArrayList;

public final class RecurrenceSet {
    public final ArrayList items;

    public RecurrenceSet(final ArrayList items) {
        this.items = items;
    }
}
