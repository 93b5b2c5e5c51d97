/*
 * Builds two-coloured text: the prefix plus an optional delimiter in one colour, the value after
 * it in another. For example, "Speed", ": " and "10" colour characters 0–6 with prefixColor and
 * 7–8 with whatColor.
 */
package ru.ralladex.client.android.utils;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class TextStyleManager {
	public static CharSequence pair(String prefix, String what, String delimeter, int prefixColor, int whatColor) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(prefix + (delimeter == null ? "" : delimeter));
		int idx = ssb.length();
		ssb.setSpan(new ForegroundColorSpan(prefixColor), 0, ssb.length(), 0);
		ssb.append(what);
		ssb.setSpan(new ForegroundColorSpan(whatColor), idx, ssb.length(), 0);
		return ssb;
	}
}
