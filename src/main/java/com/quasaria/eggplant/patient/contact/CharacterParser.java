package com.quasaria.eggplant.patient.contact;

import com.quasaria.eggplant.util.CnToSpell;

/**
 * 汉字转拼音: names to pinyin for sorting and filtering contacts.
 */
public class CharacterParser {
    /**
     * Holds no state, so one instance created at class load serves every caller.
     */
    private static final CharacterParser instance = new CharacterParser();

    public static CharacterParser getInstance() {
        return instance;
    }

    /**
     * The pinyin of the text in lower case, e.g. "张三" gives "zhangsan"; never empty ("#" for an
     * empty text), as callers take its first letter.
     */
    public String getSelling(String text) {
        // CnToSpell serializes these calls.
        return CnToSpell.getPingYin(text);
    }
}
