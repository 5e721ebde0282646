package com.quasaria.eggplant.my.entity;

import java.util.Comparator;

import com.quasaria.eggplant.my.activity.PinyinUtils;

/**
 * Sorts friends by the pinyin first letters of WorkerName, as the list groups them; names without
 * a letter ("-1") come first, under "#".
 */
public class SortByName implements Comparator<Person> {

    @Override
    public int compare(Person p1, Person p2) {
        // Names are upper-cased so case does not split groups. "-1" sorts before every letter
        // because '-' precedes 'A'.
        return PinyinUtils.converterToFirstSpell(p1.getWorkerName()).toUpperCase()
                .compareTo(PinyinUtils.converterToFirstSpell(p2.getWorkerName()).toUpperCase());
    }
}
