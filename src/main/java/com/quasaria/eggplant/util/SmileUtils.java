package com.quasaria.eggplant.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class SmileUtils {

	// Emoticon codes of the chat keyboard and the emoji each stands for
	private static final String[][] SMILES = {
			{ "[):]", "\ud83d\ude0a" }, { "[:D]", "\ud83d\ude03" }, { "[;)]", "\ud83d\ude09" },
			{ "[:-o]", "\ud83d\ude2e" }, { "[:p]", "\ud83d\ude1b" }, { "[(H)]", "\ud83d\ude0e" },
			{ "[:@]", "\ud83d\ude21" }, { "[:s]", "\ud83d\ude15" }, { "[:$]", "\ud83d\ude33" },
			{ "[:(]", "\ud83d\ude1e" }, { "[:'(]", "\ud83d\ude22" }, { "[:|]", "\ud83d\ude10" } };

	// The chat text with every emoticon code replaced by its emoji ("" for no text)
	public static Spannable getSmiledText(Context context, String text) {
		String smiled = text == null ? "" : text;
		// Codes are replaced in table order, each matched literally wherever it occurs.
		for (String[] smile : SMILES) {
			smiled = smiled.replace(smile[0], smile[1]);
		}
		// The emoji are plain characters, so no image spans are set and context goes unused.
		return new SpannableString(smiled);
	}
}
