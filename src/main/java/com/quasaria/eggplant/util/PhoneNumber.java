package com.quasaria.eggplant.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Input checks; each rule is the one the caller's failure toast states.
 */
public class PhoneNumber {

	// Text that is not an emoji or other picture symbol
	private static final String TEXT = "[^\\p{So}\\p{Cs}\\p{Co}]";

	// The rule of ContactActivity.isMobileNO
	public static boolean isMobileNum(String s) {
		return s != null && s.matches("^((13[0-9])|(15[^4,\\D])|(1[46-9][0-9]))\\d{8}$");
	}

	// Password: 6-20 letters, digits or symbols (printable ASCII, no space)
	public static boolean isPassword(String s) {
		return s != null && s.matches("[\\x21-\\x7e]{6,20}");
	}

	// Login name: 4-20 letters or digits; also the register screen's "letters and digits" password rule
	public static boolean isLettersAndDigits(String s) {
		return s != null && s.matches("[A-Za-z0-9]{4,20}");
	}

	// Password of at most 20 letters, digits or symbols; the caller checks the minimum length next
	public static boolean getRegisterPassWord(String s) {
		return s != null && s.matches("[\\x21-\\x7e]{1,20}");
	}

	// Clinic name: 2-50 Chinese characters
	public static boolean isHanzi3(String s) {
		return s != null && s.matches("[\\u4e00-\\u9fa5]{2,50}");
	}

	// Patient tag: 1-10 Chinese characters, letters or digits
	public static boolean isHanziAll(String s) {
		return s != null && s.matches("[\\u4e00-\\u9fa5A-Za-z0-9]{1,10}");
	}

	public static boolean RegexEmail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	// Case title: Chinese characters, letters, digits, punctuation and spaces
	public static boolean isPoientNumberHanzi(String s) {
		return s != null && s.matches("[\\u4e00-\\u9fa5A-Za-z0-9\\p{P}\\p{Sm}\\p{Sc}\\p{Sk}\\s]+");
	}

	// Description: text characters only, no emoji
	public static boolean isAll(String s) {
		return s != null && s.matches("(?s)" + TEXT + "*");
	}

	// True when a contact name holds an emoji or picture symbol; such contacts are not imported
	public static boolean contectAll(String s) {
		return !isAll(s);
	}

	// The first 4-6 digit run of a verification SMS, or null when there is none
	public static String patternCode(String smsBody) {
		if (smsBody == null) {
			return null;
		}
		Matcher m = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(smsBody);
		return m.find() ? m.group() : null;
	}
}
