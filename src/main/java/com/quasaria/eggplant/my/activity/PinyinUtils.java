package com.quasaria.eggplant.my.activity;

import com.quasaria.eggplant.util.CnToSpell;

/**
 * Pinyin of names (through CnToSpell), for sorting and indexing friends by letter.
 */
public class PinyinUtils {

    /**
     * The whole pinyin in lower case, e.g. "张三" gives "zhangsan"; "#" for a null or empty name.
     */
    public static String getPinyin(String text) {
        return CnToSpell.getPingYin(text);
    }

    /**
     * The first letter of each Chinese character's pinyin, other characters kept, e.g. "张三" gives
     * "zs". Gives "-1" when it would not start with a letter (null, empty, or a name starting with
     * a digit or sign).
     */
    public static String converterToFirstSpell(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; text != null && i < text.length(); i++) {
            char c = text.charAt(i);
            // Only Han characters are converted. Letters, digits and signs pass through, so "Li张"
            // gives "Liz".
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                // Each Han character adds exactly one character, so the result is as long as the
                // input.
                sb.append(CnToSpell.getPingYin(String.valueOf(c)).charAt(0));
            } else {
                sb.append(c);
            }
        }
        // The 128 check rejects non-ASCII letters that isLetter alone would accept.
        if (sb.length() == 0 || sb.charAt(0) >= 128 || !Character.isLetter(sb.charAt(0))) {
            return "-1";
        }
        return sb.toString();
    }
}
