package ru.ralladex.client.core.utils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Various string methods
 */
public class StringUtils 
{
	/**
	 * Name with nickname pattern
	 */
	private final static Pattern NAME_WITH_NICKNAME_PATTERN = Pattern.compile("(.+)( aka ).+");
	
	/**
	 * Converts value to a readable string 
	 * @param value original numeric data
	 * @return number dispatched by thousands
	*/
	public static String number(int value) 
	{
		int result = value;
		String st = "";
		
		// The threshold shrinks tenfold per step: 100000 gives "100K", 1000000 gives "1000K",
		// 12345678 gives 12345 then 12, that is "12M". Values up to 99999 and negatives stay
		// unchanged.
		for (int margin = 99999; result > margin && st.length() < 2; margin /= 10) 
		{
			result /= 1000;
			st += "K";
		}
		
		// Only exactly two divisions become "M"; one stays "K".
		if (st.compareTo("KK") == 0)
		{
			st = "M";
		}
		
		return Integer.toString(result) + st;
	}

	/**
	 * Creates HTML formatted parameters display by set text and set other color
	 * @param parameters parameters collection: in this array parameters grouped by pairs like:
	 * <code>{ "name1", "value1", "name2", "value2" }</code>
	 * @param textColor text color
	 * @param valueColor value color
	 * @return collection with HTML formatted pairs <br/>
	 */
	public static String getHTMLParameters( List<String> parameters, int textColor, int valueColor)
	{
		StringBuffer buffer = new StringBuffer("<html><body>");
		// Drops the first two hex digits, the alpha of an ARGB value: 0xFFFF0000 gives "ff0000".
		// Always yields 6 digits, zero-padded, so plain RGB values work too.
		String clrName = String.format("%06x", textColor & 0xFFFFFF);
		String clrValue = String.format("%06x", valueColor & 0xFFFFFF);
		// The list must hold name/value pairs; an odd size throws IndexOutOfBoundsException on the
		// last value.
		for (int index = 0; index < parameters.size(); index += 2)
		{
			// 12 is the length of "<html><body>", so the break goes only between pairs, never
			// before the first.
			if(buffer.length() > 12)
			{
				buffer.append("<br/>");
			}
			buffer.append("<font color=\"#");
			buffer.append(clrName);
			buffer.append("\">");
			buffer.append(parameters.get(index));
			// Adds a colon only when the name lacks one.
			if(!parameters.get(index).endsWith(":"))
			{
				buffer.append(":");
			}
			buffer.append("</font>");
			buffer.append("<font color=\"#");
			buffer.append(clrValue);
			buffer.append("\"> ");
			buffer.append(parameters.get(index + 1));
			buffer.append("</font>");
		}
		buffer.append("</body></html>");
		return buffer.toString();
	}
	
	/**
	 * Truncates union name and optionally adds quotes
	 * @param fullUnionName full union name 
	 * @param quote true if need to use quotes
	 * @return truncated union name 
	 */
	public static String getUnionName(String fullUnionName, boolean quote)
	{
		String unionName = fullUnionName;
		// matches() needs the whole string, and the greedy group keeps everything before the last
		// " aka ": "Red Team aka Reds" gives "Red Team".
		Matcher m = NAME_WITH_NICKNAME_PATTERN.matcher(fullUnionName);
		if(m.matches())
		{
			unionName = m.group(1);
		}
		// Quotes are added only for names that contain a space.
		if(quote && unionName.indexOf(' ') != -1)
		{
			unionName = "\""+ unionName + "\"";
		}
		return unionName;
	}
	
}
