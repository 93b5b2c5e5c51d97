package ru.ralladex.client.core.utils;

/**
 * Various math methods
 */
public class MathUtils 
{
	/**
	 * Sinus values of 0, 10, ..., 90 degree angles multiplied by 1000
	 */
	private static int[] sin_t = { 0, 174, 342, 500, 643, 766, 866, 940, 985, 1000 };

	/**
	 * Obtains sinus value of the angle
	 * @param t an angle in degrees
	 * @return t angle sinus multiplied by 1000
	 */
	private static int sinus1000(int t) 
	{
		// Valid only for 0..90 degrees; interpolates linearly between 10-degree entries. For 15:
		// (342-174)*5/10+174 = 258. For exact multiples such as 90, k+1 is never read.
		int k = t / 10;
		if (t % 10 == 0)
		{
			return sin_t[k];
		}

		return ((sin_t[k + 1] - sin_t[k]) * (t % 10)) / 10 + sin_t[k];
	}

	/**
	 * Obtains sinus value of the angle
	 * @param t an angle in degrees
	 * @return t angle sinus multiplied by 1000
	 */
	public static int sin1000(int t) 
	{
		int sign = 1;
		// Java's % keeps the sign, so negative angles use sin(-x) = -sin(x): -30 gives -500.
		int i = t % 360;

		if (i < 0) 
		{
			i = -i;
			sign = -1;
		}

		return i <= 90 ? (sinus1000(i) * sign) 
				: i <= 180 
				? (sinus1000(180 - i) * sign) 
				: i <= 270 ? (-sign * sinus1000(i - 180)) 
						: (-sign * sinus1000(360 - i));
	}
	
	/**
	 * Obtains cosinus value of the angle
	 * 
	 * @param t an angle in degrees
	 * @return t angle cosinus multiplied by 1000
	 */
	public static int cos1000(int t) 
	{
		// Cosine is even, so the sign is dropped: 120 gives -sinus1000(30) = -500.
		int i = t % 360;

		if (i < 0)
		{
			i = -i;
		}

		return i <= 90 ? sinus1000(90 - i) 
				: i <= 180 ? -sinus1000(i - 90) 
						: i <= 270 ? -sinus1000(270 - i) : sinus1000(i - 270);
	}
}
