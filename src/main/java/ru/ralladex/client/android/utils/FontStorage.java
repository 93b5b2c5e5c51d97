/*
 * Loads typefaces from the "fonts/" asset folder of the running game activity and memoizes them by
 * file name in an instance map, so each font file is read once per FontStorage instance.
 */
package ru.ralladex.client.android.utils;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import ru.ralladex.client.android.GameActivity;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public class FontStorage {
	public static final String TAHOMA = "tahoma.ttf";
	public static final String FUTURA_CONDENSED = "futura_condensed.ttf";
	public static final String TAHOMA_BOLD = "tahoma-bold.ttf";
	
	private final Map<String, Typeface> m_mapTypeFaces = new HashMap<String, Typeface>();
	
	public Typeface getTypeface(String font)
	{
		Typeface tf = m_mapTypeFaces.get(font);
		if (tf == null) {
			try {
				tf = Typeface.createFromAsset(GameActivity.getInstance().getAssets(), String.format("fonts/%s", font));
				m_mapTypeFaces.put(font, tf);
			}
			catch (Exception e) {
				Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, e);
			}
		}
		return tf;
	}
}
