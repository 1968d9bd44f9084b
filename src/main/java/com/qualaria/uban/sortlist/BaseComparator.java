/*
 * Orders sort models so that entries whose first letter is "#" come after all others, with each
 * group ordered by whole spelling.
 */
package com.qualaria.uban.sortlist;

import java.util.Comparator;

public class BaseComparator<T> implements Comparator<BaseSortModel<T>> {

    @Override
    public int compare(BaseSortModel<T> o1, BaseSortModel<T> o2) {
        if (o1.getFirstLetter().equals("#")) {
            if (o2.getFirstLetter().equals("#")) {
                return o1.getWholeSpell().compareTo(o2.getWholeSpell());
            } else {
                // So "#" versus "A" returns 1.
                return 1;
            }
        } else if (o2.getFirstLetter().equals("#")) {
            return -1;
        } else {
            return o1.getWholeSpell().compareTo(o2.getWholeSpell());
        }
    }

}
