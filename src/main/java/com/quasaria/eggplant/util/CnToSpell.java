package com.quasaria.eggplant.util;

import android.icu.text.Transliterator;

public class CnToSpell {

	private static Transliterator toLatin;

	/**
	 * The full pinyin of a name in lower case without tones or spaces, e.g. "李明" gives
	 * "liming"; never empty ("#" for an empty name), because callers take its first letter.
	 */
	public static synchronized String getPingYin(String name) {
		if (name == null || name.trim().length() == 0) {
			return "#";
		}
		// Built on first use and then reused; the synchronized method guards both the lazy
		// creation and the shared transliterator.
		if (toLatin == null) {
			// Names reads characters as surnames; Latin-ASCII drops the tone marks; Lower gives
			// lower case.
			toLatin = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Lower");
		}
		String pinyin = toLatin.transliterate(name.trim()).replace(" ", "");
		return pinyin.length() == 0 ? "#" : pinyin;
	}
}
