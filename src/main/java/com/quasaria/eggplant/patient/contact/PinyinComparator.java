/*
 * Orders SortModel rows by sort letter and keeps every "#" row after every lettered row.
 */
package com.quasaria.eggplant.patient.contact;

import java.util.Comparator;

/**
 * Sorts contacts by their letter, A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        if (other1 || other2) {
            // Two "#" rows tie, and a lone "#" goes after the other row: ("#", "B") gives 1.
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
